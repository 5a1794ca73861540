/*
 * Shows MediaStore micro thumbnails in ImageViews, using a byte-sized LRU memory cache keyed by
 * path and a single background loader thread. displayImage serves cache hits at once and pushes
 * misses onto a pending stack, so the newest request is served first. sendRequest hands one
 * request at a time to the loader thread and records it in a FIFO in-flight queue. The loader
 * caches the thumbnail and replies to the main-thread handler. That handler sets the bitmap if the
 * view still shows that path, marks the loader idle and dispatches the next request.
 */
package com.prilavia.jinxin.manager;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

/**
 * 图片管理器
 */
public class BitmapCacheManager {

    /**
     * Single shared instance, created on the first call to from().
     */
    private static BitmapCacheManager manager = null;
    /**
     * Content resolver taken from the first context that reaches from(); the loader thread reads
     * thumbnails through it.
     */
    private static ContentResolver cr = null;
    
    private static final int MSG_REQUEST = 1;
    private static final int MSG_REPLY = 2;
    private static final int MSG_STOP = 3;

    /**
     * Created lazily, together with its thread, by the first sendRequest call.
     */
    private Handler mImageLoaderHandler;
    private Stack<ImageRef> mImageQuene = new Stack<ImageRef>();
    /**
     * Requests already handed to the loader. Only one is out at a time, so replies pair with them
     * in order.
     */
    private Queue<ImageRef> mRequestQuene = new LinkedList<ImageRef>();
    public LruCache<String, Bitmap> mMemoryCache;
    /**
     * Cleared when a request is sent and set again when its reply is handled, so the loader never
     * has more than one request.
     */
    private boolean mImageLoaderIdle = true;

    /**
     * A Handler built without a Looper binds to the creating thread, which from() requires to be
     * the main thread, so view updates run on the UI thread.
     */
    private Handler mImageManagerHandler = new Handler() {

        public void handleMessage(Message msg) {
            if(msg != null) {
                switch (msg.what) {
                    case MSG_REPLY:
                        Log.v("TestIn", "---------------进入mImageManagerHandler");
                        // Takes the oldest in-flight request. Since only one is outstanding, this
                        // is the request the reply belongs to.
                        ImageRef ref = mRequestQuene.remove();
                        if(  ref == null 
                           ||ref.imageView == null  
                           ||ref.imageView.getTag() == null 
                           ||ref.path == null) {
                            // break only leaves the switch, so the idle reset and the next
                            // dispatch below still run.
                            break;
                        }
                        if(msg.obj instanceof Bitmap) {
                            if(msg.obj == null) {
                                break;
                            }
                            Bitmap avatar = (Bitmap) msg.obj;
                            
                            // The view's tag holds the last path asked of it; a reused view now
                            // showing another path ignores the stale bitmap.
                            if (ref.path.equals((String) ref.imageView.getTag())) {
                                ref.imageView.setImageBitmap(avatar);
                            }
                        }
                        break;
                }
            }
            // Runs for every message, including failed loads with a null bitmap, so the pipeline
            // keeps moving.
            mImageLoaderIdle = true;//恢复发送MSG_REQUEST的权限
            if(mImageLoaderHandler != null) {
                sendRequest();
            }
        }

    };

    private BitmapCacheManager(Context context) {
        
        final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Capacity in bytes is min(memClass, 20) MB divided by 8: memClass 16 gives 2,097,152
        // bytes, and memClass 64 is capped at 20, giving 2,621,440 bytes.
        final int cacheSize =  ( memClass > 20 ? 20 : memClass ) * 1024 * 1024 / 8;//内存最大缓存容量为总内存除以8
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Size is the bitmap's byte count, which matches the byte-based capacity.
                return  bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }
    
    public static BitmapCacheManager from(Context context) {
        // Enforced because the reply handler binds to the calling thread's looper when the
        // instance is first created.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("-----Cannot instantiate outside UI thread.-----");
        }

        if (manager == null) {
            manager = new BitmapCacheManager(context);
        }
        if(null == cr) {
            cr = context.getContentResolver();
        }
        return manager;
    }
    
    /**
     * A non-negative defaultImage sets a placeholder background only if the view has none, and
     * clears the current drawable even when path is empty.
     */
    public void displayImage(ImageView imageView, String path, int defaultImage, long id) {
        if(imageView == null) {
            return;
        }
        if(defaultImage >= 0) {
            if(imageView.getBackground() == null) {
                imageView.setBackgroundResource(defaultImage);
            }
            imageView.setImageDrawable(null);
        }
        
        if(path == null || "".equals(path)) {
            return ;
        }
        
        // The tag is set before the lookup so the reply handler can tell whether this path is
        // still wanted.
        imageView.setTag(path);
        Bitmap ref = mMemoryCache.get(path);
        if(ref != null) { //从内存取图片
            imageView.setImageBitmap(ref);
        } else { //进入缓存队列，分配线程进行异步获取
            queueImage(new ImageRef(imageView, path, id));
        }
    }
    
    /**
     * Drops pending requests for the same view (compared by identity), so each view waits for its
     * latest path only. Requests already sent are not affected.
     */
    public void queueImage(ImageRef imageRef) {
        
        Iterator<ImageRef> iterator = mImageQuene.iterator();
        while(iterator.hasNext()) { //清除放入队列中相同的 ImageView
            if(iterator.next().imageView == imageRef.imageView) {
                iterator.remove();
            }
        }

        mImageQuene.push(imageRef);

        sendRequest();
    }
    
    /**
     * Does nothing while a request is out; the reply handler calls this method again when it
     * finishes.
     */
    public void sendRequest() {
        if(mImageLoaderHandler == null) {
            HandlerThread thread = new HandlerThread("image_loader");
            thread.start();
            mImageLoaderHandler = new ImageLoaderHandler(thread.getLooper());
        }
        if (mImageLoaderIdle && mImageQuene.size() > 0) {
            ImageRef imageRef = mImageQuene.pop();
            Message msg = mImageLoaderHandler.obtainMessage(MSG_REQUEST, imageRef);
            mImageLoaderHandler.sendMessage(msg);
            mImageLoaderIdle = false;//禁止继续发送MSG_REQUEST，等 MSG_REPLY 完成时才能再发送
            // Appended after sending, in dispatch order, which the reply handler relies on when it
            // removes from the head.
            mRequestQuene.add(imageRef);
        }
    }
    
    
    /**
     * Clears only pending requests; an in-flight request still completes and replies.
     */
    public void stop() {
        mImageQuene.clear();
    }
    
    private class ImageLoaderHandler extends Handler {
        public ImageLoaderHandler(Looper looper) {
            super(looper);
    
        }
    
        public void handleMessage(Message msg) {
            if(msg == null) {
                return;
            }
            switch (msg.what) {
            
                case MSG_REQUEST:
                    Bitmap bitmap = null;
                    // The thumbnail is looked up by MediaStore id; the path serves only as the
                    // cache key.
                    if(msg.obj != null && msg.obj instanceof ImageRef) {
                        ImageRef imageRef = (ImageRef) msg.obj;
                        String path = imageRef.path;
                        if(path == null) {
                            break;
                        }
                        
                            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr,
                                imageRef.id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                        
                        if(bitmap != null) {
                            // An existing cache entry for the path is kept, not replaced.
                            if(mMemoryCache.get(path) == null) {
                                mMemoryCache.put(path, bitmap);
                            }
                        }
                    }
                    // The reply goes out even when bitmap is null, because the main-thread handler
                    // is what makes the loader idle again.
                    if(mImageManagerHandler != null) {//回调之后，抛给UI线程
                        Message reply = mImageManagerHandler.obtainMessage(MSG_REPLY, bitmap);
                        mImageManagerHandler.sendMessage(reply);
                    }
                    break;
            
                case MSG_STOP:
                    // Quitting the looper ends the loader thread.
                    Looper.myLooper().quit();
                    
                    break;
            }
        }
    }
    
    /**
     * Pairs a target view with the path used as tag and cache key, and the MediaStore id of the
     * image.
     */
    class ImageRef {
        ImageView imageView;
        String path;
        long id;
        public ImageRef(ImageView imageView, String path, long id) {
            this.imageView = imageView;
            this.path = path;
            this.id = id;
        }
    }
}
