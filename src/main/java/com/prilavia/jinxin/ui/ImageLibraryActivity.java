/*
 * Shows the device's external images in a grid, newest first, lets the user check up to a set
 * number of them, and returns their paths to the caller. Loads run on background threads that
 * build fresh id and path lists and pass them to showImages. On the main thread, showImages copies
 * them into the lists the grid reads and posts a code to mHandler, which dismisses the loading
 * dialog and refreshes the grid. A popup lists the folders found in the image paths; picking one
 * sets where, which getDatabase turns into a path filter, and reloads. A tap on an image opens
 * LocalImageActivity, and getView applies the check state it returns once the grid redraws.
 */
package com.prilavia.jinxin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.manager.BitmapCacheManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Callers may pass key_max_selected_image; on OK the checked paths come back under
 * key_selected_image_path with RESULT_OK.
 */
public class ImageLibraryActivity extends Activity
    implements View.OnClickListener {

    /**
     * Set in initView; every media query in this class goes through getDatabase with it.
     */
    private ContentResolver cr;
    /**
     * 从SD卡里读取本地图片,数据库名称,列名称
     */
    private String []columns = new String[] {
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.TITLE,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.DATE_ADDED
    };
    /**
     * 对应图片Id和图片路径的链表
     */
    private List<Long> imageIdLists;
    /**
     * Runs parallel to imageIdLists, so index i holds the path whose media id is
     * imageIdLists.get(i). The grid adapter keeps this same list object, so it must be cleared and
     * refilled, never reassigned.
     */
    private List<String> imageLists;

    /**
     * 加载完成
     */
    private final int LOAD_SUCCESS = 1;
    /**
     * 重新加载完成
     */
    private final int RELOAD_SUCCESS = 2;
    /**
     * 检查更新完成
     */
    private final int CHECK_SUCCESS = 3;

    /**
     * 声明图片适配
     * */
    private ImageLibraryAdapter adapter;

    /**
     * Built in the constructor with the no-argument Handler, so it delivers on the thread that
     * creates the activity, which is the main thread.
     */
    private Handler mHandler;
    /**
     * 数据库中图片的总数
     */
    private int totalCount;

    GridView gridView;
    TextView textSelected;

    /**
     * Default limit of 3, replaced in initView by the key_max_selected_image extra when the caller
     * sends one.
     */
    public int max_selected_image = 3;

    /**
     * Checked paths in the order they were checked; this order is what the OK button returns.
     */
    private List<String> listSelected;
    /**
     * Request code for LocalImageActivity; onActivityResult acts only on results that carry it.
     */
    private final int RESULT_ACTION_PICK = 110;

    /**
     * Path returned by LocalImageActivity. getView applies it to the matching row once, then sets
     * it back to null.
     */
    private String resultPath;
    /**
     * Set from the result; onActivityResult refreshes the grid only when it is not -1.
     */
    private int resultPosition = -1;
    private boolean resultCheck;

    Context mContext;
    Button buttonOk;
    Button buttonCancel;
    ImageButton back;
    ImageView popButton;
    TextView textViewTitle;
    private PopupWindow popWindow;
    /**
     * 0 is the "all images" row; a value k above 0 means the folder listPath.get(k - 1).
     */
    private int popupSelectIndex = 0;
    /**
     * Distinct parent folders of all images, in first-seen order. The query is newest first, so
     * each folder appears at the position of its newest image.
     */
    private List<String> listPath;
    /**
     * null means no filter; otherwise a folder path that getDatabase matches as a prefix.
     */
    private String where;
    /**
     * Loading dialog shared by every load. The handler dismisses it and sets it to null, so the
     * next showLoadingDialog builds a new one.
     */
    private Dialog mDialog;

    public ImageLibraryActivity() {
        // All three messages dismiss the loading dialog and tell the grid that its lists, filled on
        // the main thread just before, have changed.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // The codes 1, 2 and 3 are the values of LOAD_SUCCESS, RELOAD_SUCCESS and
                // CHECK_SUCCESS.
                switch (msg.what) {
                case 1:
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    // Only a folder reload also asks for a new layout, since the grid may now hold
                    // a very different number of cells.
                    gridView.requestLayout();
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 标题栏不显示
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        setContentView(R.layout.activity_gridview);

        initView();
    }

    /**
     * 初始化数据
     *
     */
    public void initView() {
        // Without the extra, the field keeps its default of 3.
        max_selected_image = getIntent().getIntExtra("key_max_selected_image",
                max_selected_image);

        mContext = this;
        cr = this.getContentResolver();
        gridView = (GridView) findViewById(R.id.gridview);
        textSelected = (TextView) findViewById(R.id.textSelected);

        textViewTitle = (TextView) findViewById(R.id.main_title);
        textViewTitle.setText("选择图片");

        buttonOk = (Button) findViewById(R.id.buttonOK);
        buttonOk.setOnClickListener(this);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);
        back = (ImageButton) findViewById(R.id.backIv);
      	back.setOnClickListener(this);
        popButton = (ImageView) findViewById(R.id.headRightBtn);
        popButton.setVisibility(View.VISIBLE);
        popButton.setBackgroundResource(R.drawable.img_filter_icon);
        popButton.setOnClickListener(this);
        // All three lists must exist before initImageList starts its thread and before the adapter
        // is built on imageLists.
        listSelected = new ArrayList<String>();
        imageLists = new ArrayList<String>();
        imageIdLists = new ArrayList<Long>();

        // 加载进度条
        showLoadingDialog();

        // 初始化照片列表
        initImageList();
        // 初始化文件夹视图
        createPopWindow();

        // A new touch scroll or touch-down re-queries the media count, so images added while the
        // screen is open trigger a reload.
        gridView.setOnScrollListener(new OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 开始滑动屏幕时，检查图片数量是否变化
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    checkListSize();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        gridView.setOnTouchListener(new OnTouchListener() {

            // Returns false, so the grid still gets the event for scrolling and item taps.
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    checkListSize();
                }
                return false;
            }
        });

        // Shows the starting count, for example "0 / 3".
        refreshSelected();

		/**初始化适配器*/
        adapter = new ImageLibraryAdapter(imageLists);
        gridView.setAdapter(adapter);

    }

    /**
     * 初始化所有图片列表
     */
    public void initImageList() {
        // Runs the media query and a bounds-only decode of every file off the UI thread, into
        // lists of its own that the grid's lists take on the main thread (showImages).
        new Thread() {
            public void run() {
                // 保存sdcard图片路径
                // 获取所有图片列表
                Cursor cursor = getDatabase();
                List<Long> ids = new ArrayList<Long>();
                List<String> paths = new ArrayList<String>();
                // Each row gives the media id and file path; both go into the lists together or
                // not at all.
                while (cursor.moveToNext()) {
                    // 列名
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // 图片Id
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // 图片路径
                    String path = cursor.getString(columnIndex);

                    // 处理获取图片的宽高越界异常问题--所谓的异常就是有图片的id，却获取不到对应id的图片
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;// 只读边,不读内容
                    // With inJustDecodeBounds set, only the header is read to fill outWidth and
                    // outHeight; no pixel data is decoded.
                    BitmapFactory.decodeFile(path, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    options.inJustDecodeBounds = false;
                    // A row whose width or height reads as 0 is skipped, which keeps ids and paths
                    // the same length.
                    if (width == 0 || height == 0) {
                        // 如果宽度或高度等于0则不添加进列表中
                    } else {
                        ids.add(id);
                        paths.add(path);
                    }
                }
                // 保存一下图片的数量,用来判断数量发生变化时是否继续重新加载数据
                totalCount = cursor.getCount();
                cursor.close();
                // The lists are handed over only here; the grid never sees a half-built list.
                showImages(ids, paths, LOAD_SUCCESS);
            }
        }.start();
    }

    /**
     * 初始化文件夹视图
     */
    private void createPopWindow() {
        // 弹窗显示的内容
        final ListView list = new ListView(mContext);
        // 创建PopupWindow的时候需要传入View,width,height的值
        popWindow = new PopupWindow(list, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // 以下对popWindow属性的设置，两个一套，缺一不可
        // 这个属性是用来对外点判断，只有popWindow设置了可以获取焦点，
        // 并且setBackgroundDrawable不能为空，判断才会起作用
        // 并且这个属性还决定了popWindow的弹出和返回按钮事件是否起作用
        // 总起来说就是当popWindow弹出时，才能处理对外点事件或返回按钮事件
        popWindow.setTouchable(true);
        // Focusable lets the popup take the back key and taps outside it; for outside taps to
        // work, the background below must be set as well.
        popWindow.setFocusable(true);
        // 对外点事件进行判断
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0xfff5f5f5));

        listPath = new ArrayList<String>();
        where = null;
        // Runs on the main thread with where still null, so the folder list is built from all
        // images whatever folder is later picked.
        Cursor cursor = getDatabase();
        // With no cursor, the popup keeps an empty ListView with no adapter.
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            int index = cursor.getColumnIndex(columns[0]);
            String path = cursor.getString(index);
            if (path == null || ("").equals(path)) {
                continue;
            }
            // For example, "/sdcard/DCIM/Camera/a.jpg" gives the folder "/sdcard/DCIM/Camera".
            String filedir = path.substring(0, path.lastIndexOf("/"));

            // A linear scan keeps each folder once; the popup only needs a few entries.
            boolean isAdded = false;
            // 判断listPath是否已经加入该路径，如果已经加入了，跳出循环，并且isAdded = true
            for (String str : listPath) {
                if (str.equals(filedir)) {
                    isAdded = true;
                    break;
                }
            }
            // 如果该路径没有加入（false）就加入路径
            if (!isAdded) {
                listPath.add(filedir);
            }
        }
        cursor.close();

        BaseAdapter baseAdapter = new BaseAdapter() {

            @Override
            public View getView(final int position, View convertView,
                    ViewGroup parent) {

                // A fresh row is inflated on every call; convertView is not reused here.
                View view = View.inflate(mContext,
                        R.layout.item_popup_imagelibrary, null);
                TextView text = (TextView) view.findViewById(R.id.textPath);
                ImageView imageSelected = (ImageView) view
                        .findViewById(R.id.imageSelected);

                if (position == 0) {
                    // 第一个文件夹
                    text.setText("所有图片");
                } else {
                    // Row k maps to listPath.get(k - 1), and only the last segment is shown, so
                    // "/sdcard/DCIM/Camera" shows as "Camera".
                    String path = listPath.get(position - 1);
                    int index = path.lastIndexOf("/");
                    String overPath = path.substring(index + 1);
                    // 其他文件夹名称
                    text.setText(overPath);
                }
                // The mark follows popupSelectIndex, so after a pick the adapter must be notified
                // for it to move.
                if (position == popupSelectIndex) {
                    imageSelected.setVisibility(View.VISIBLE);
                } else {
                    imageSelected.setVisibility(View.INVISIBLE);
                }

                return view;
            }

            @Override
            public long getItemId(int position) {

                return 0;
            }

            @Override
            public Object getItem(int position) {

                return null;
            }

            @Override
            public int getCount() {

                // One more than the folder count, for the "all images" row at position 0.
                return listPath.size() + 1;
            }
        };

        list.setAdapter(baseAdapter);
        baseAdapter.notifyDataSetChanged();

        list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // 在这个地方进行判断，将要显示的图像集合改变，并且刷新UI显示
                popWindow.dismiss();
                // where is set before reloadFolderImage starts its thread, which reads it through
                // getDatabase.
                if (position == 0) {
                    where = null;
                } else {
                    where = listPath.get(position - 1);
                }
                // Picking the folder already shown only closes the popup, with no reload.
                if (popupSelectIndex != position) {
                    popupSelectIndex = position;
                    // 强制刷新
                    list.requestLayout();
                    BaseAdapter adapter = (BaseAdapter) list.getAdapter();
                    adapter.notifyDataSetChanged();
                    // 重新加载
                    reloadFolderImage();
                }
            }

        });
    }

    /**
     * 重新加载图片
     */
    public void reloadFolderImage() {
        // 加载进度条
        showLoadingDialog();

        new Thread() {
            public void run() {
                // 保存sdcard图片路径
                // 获取所有图片列表
                Cursor cursor = getDatabase();

                // The folder's images replace the grid's on the main thread, then RELOAD_SUCCESS
                // refreshes it.
                List<Long> ids = new ArrayList<Long>();
                List<String> paths = new ArrayList<String>();

                while (cursor.moveToNext()) {
                    // 列名
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // 图片Id
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // 图片路径
                    String path = cursor.getString(columnIndex);

                    // 处理获取图片的宽高越界异常问题--所谓的异常就是有图片的id，却获取不到对应id的图片
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;// 只读边,不读内容
                    BitmapFactory.decodeFile(path, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    options.inJustDecodeBounds = false;
                    if (width == 0 || height == 0) {
                        // 如果宽度或高度等于0则不添加进列表中
                    } else {
                        ids.add(id);
                        paths.add(path);
                    }
                }
                // 保存一下图片的数量,用来判断数量发生变化时是否继续重新加载数据
                totalCount = cursor.getCount();
                cursor.close();
                showImages(ids, paths, RELOAD_SUCCESS);
            }
        }.start();
    }

    /**
     * 检查图片列表
     */
    public boolean checkListSize() {
        boolean check = false;
        Cursor cursor = getDatabase();
        if (cursor.getCount() != totalCount) {
            check = true;
            cursor.close();
            // 显示进度条
            showLoadingDialog();
            // The count is checked again on the thread, because the images may change between the
            // two queries.
            new Thread() {
                public void run() {
                    Cursor cursor = getDatabase();
                    if (cursor.getCount() != totalCount) {
                        List<Long> ids = new ArrayList<Long>();
                        List<String> paths = new ArrayList<String>();

                        while (cursor.moveToNext()) {
                            // 列名
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            // 图片Id
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            // 图片路径
                            String path = cursor.getString(columnIndex);

                            // 处理获取图片的宽高越界异常问题--所谓的异常就是有图片的id，却获取不到对应id的图片
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;// 只读边,不读内容
                            BitmapFactory.decodeFile(path, options);
                            int height = options.outHeight;
                            int width = options.outWidth;
                            options.inJustDecodeBounds = false;
                            if (width == 0 || height == 0) {
                                // 如果宽度或高度等于0则不添加进列表中
                            } else {
                                ids.add(id);
                                paths.add(path);
                            }
                        }
                        totalCount = cursor.getCount();
                        // CHECK_SUCCESS has the same effect as LOAD_SUCCESS: dismiss the dialog
                        // and refresh the grid.
                        showImages(ids, paths, CHECK_SUCCESS);
                    }
                    cursor.close();
                };
            }.start();
        } else {
            cursor.close();
        }
        return check;
    }

    /** On the main thread, the grid's lists take what a loader thread found, then what is sent. */
    private void showImages(final List<Long> ids, final List<String> paths, final int what) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Both lists change in the same main-thread step, so getView never reads an id
                // list and a path list that are out of step.
                imageIdLists.clear();
                imageIdLists.addAll(ids);
                imageLists.clear();
                imageLists.addAll(paths);
                // Sent only after the lists are filled, so the refresh that follows reads the new
                // data.
                mHandler.sendEmptyMessage(what);
            }
        });
    }

    /**
     * Builds the image query, newest first by date added. A folder such as "/sdcard/DCIM" becomes
     * "_data like ?" with "/sdcard/DCIM/%", and since % matches slashes too, images in its
     * subfolders match as well.
     */
    private Cursor getDatabase() {
        String selection = null;
        String[] selectionArgs = null;
        if (where != null) {
            selection = MediaStore.Images.Media.DATA + " like ?";
            selectionArgs = new String[] { where + "/%" };
        }
        return cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                selection, selectionArgs, columns[4] + " DESC");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below to mark the screen's visible span for the analytics
        // agent.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 为GridView设置适配器展示图片
     */
    private class ImageLibraryAdapter extends BaseAdapter {

        /**
         * The same list object as the activity's imageLists, so changes made in showImages show
         * here without a new adapter.
         */
        List<String> imageLists;

        public ImageLibraryAdapter(List<String> imageLists) {
            this.imageLists = imageLists;
        }

        @Override
        public int getCount() {
            return imageLists.size();
        }

        /**
         * Positions are read from the list object that showImages refills on the main thread.
         */
        @Override
        public Object getItem(int position) {
            return imageLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses the child views cached in the tag when the grid hands back a recycled row.
            if (convertView == null) {

                convertView = LayoutInflater.from(mContext).inflate(R.layout.imagelibrary_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.view = convertView.findViewById(R.id.view);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // An out-of-range position returns the row as is rather than throwing.
            if (imageLists == null || imageLists.size() <= position) {
                return convertView;
            }
            // Captured as final for the checkbox listener below, so a click acts on the path this
            // row was bound to.
            final String path = imageLists.get(position);

            // Applies the check state returned from LocalImageActivity to the row showing the same
            // path, once; onImageSelected then adds or removes it from listSelected under the same
            // maximum rule as a direct tap.
            if (resultPath != null && resultPath.equals(path)) {
                if (resultCheck) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
                // onImageSelected reads the checkbox just set, so the returned state goes through
                // the same limit check as a tap.
                onImageSelected(viewHolder.view, viewHolder.checkBox, resultPath);
                resultPath = null;
            }
            final ViewHolder holder = viewHolder;
            // A tap on the image opens LocalImageActivity with the path, position, current count,
            // limit and check state; its answer comes back in onActivityResult.
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reads the list when the tap happens, at the position this row was bound to.
                    String path = imageLists.get(position);
                    Intent intent = new Intent(mContext, LocalImageActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("position", position);
                    intent.putExtra("checkedCount", listSelected.size());
                    intent.putExtra("count", max_selected_image);
                    intent.putExtra("checked", holder.checkBox.isChecked());
                    startActivityForResult(intent, RESULT_ACTION_PICK);
                }
            });
            // A CheckBox toggles itself before its click listener runs, so onImageSelected sees
            // the new state.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onImageSelected(holder.view, holder.checkBox, path);
                }
            });

            //判断CheckBox是否选择
            if (listSelected.size() != 0) {
                // Check state and shading come from listSelected by path, since rows are recycled
                // across positions.
                if (isImageChecked(path)) {
                    viewHolder.checkBox.setChecked(true);
                    viewHolder.view.setBackgroundColor(0x55000000);
                } else {
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            // Called for every bind, so a recycled row gets the image for its new position.
            loadImageView(viewHolder.imageView, viewHolder.checkBox, viewHolder.view, path, position);

            return convertView;
        }

        /**
         * 判断图片是否选中
         *
         * @param path
         * @return
         */
        public boolean isImageChecked(String path) {
            boolean check = false;
            for (int i = 0; i < listSelected.size(); i++) {
                if(path.equals(listSelected.get(i))){
                    check = true;
                    break;
                }
            }
            return check;
        }
    }

    private class ViewHolder {
        ImageView imageView;
        View view;
        CheckBox checkBox;
    }

    public void onClick(View v) {
    	switch (v.getId()) {
			case R.id.backIv: {
	        finish();
	        break;
			}
	        case R.id.headRightBtn: {
	        // 将文件夹弹窗显示在按钮的正下面
	        popWindow.showAsDropDown(v);
	        break;
			}
	        // Copies listSelected into an ArrayList, the type putStringArrayListExtra needs.
	        case R.id.buttonOK: {
        		// 结束Activity并返回数据
        		ArrayList<String> result = new ArrayList<String>();
        		for (String path : listSelected) {
        			result.add(path);
        		}
        		Intent intent = new Intent();
                intent.putStringArrayListExtra("key_selected_image_path", result);
        		setResult(RESULT_OK, intent);
        		finish();
        		break;
	        }
	        // Finishes without setResult, so the caller gets RESULT_CANCELED.
	        case R.id.buttonCancel: {
	            finish();
	            break;
	        }
    	}
    }

    /**
     * 点击选中GridView内容事件
     *
     * @param view
     * @param path
     * @param check
     */
    void onImageSelected(View view, CheckBox check, String path) {
        // 判断是否已经选中
        if (check.isChecked() && listSelected.size() >= max_selected_image) {
            // Reverts the tick that took the count over the limit. With max 3 and three already
            // checked, ticking a fourth unticks it and shows a short toast (duration 0 is
            // LENGTH_SHORT).
            check.setChecked(!check.isChecked());
            Toast.makeText(mContext, "最多选择" + max_selected_image + "张图片", 0).show();
        } else {
            if (check.isChecked()) {
            	// A path already in the list is not added again, and the count is not redrawn.
            	if (listSelected.contains(path)) {
            		return;
            	}
                listSelected.add(path);
                view.setBackgroundColor(0x55000000);
            } else {
                // Removes the first entry equal to this path; nothing changes if it is absent.
                listSelected.remove(path);
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            refreshSelected();
        }
    }

    /**
     * 刷新选中
     */
    void refreshSelected() {
        // Shown as "checked / limit", for example "2 / 3".
        textSelected.setText(listSelected.size() + " / " + max_selected_image);
    }

    /**
     * Opens the current query only to check that a row exists at this position; if not, the cell
     * is left as it is. Otherwise it passes the path, a placeholder drawable and the media id to
     * BitmapCacheManager.
     */
    public void loadImageView(ImageView imageView, CheckBox checkBox, View view, String path, int position) {
        Cursor cursor = getDatabase();
        boolean isExist = cursor.moveToPosition(position);
        if (!isExist) {
            cursor.close();
            return;
        }
        cursor.close();

        // imageIdLists and imageLists are filled in step by the same loop, so the id at a position
        // belongs to the path at that position; any exception is swallowed and the cell keeps its
        // previous image.
        try {
            long id = imageIdLists.get(position);
            BitmapCacheManager.from(mContext).displayImage(imageView, path, R.drawable.default_pic, id);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_ACTION_PICK && resultCode == RESULT_OK) {
            // Stores the result for getView, which applies it when it next binds the row with this
            // path.
            resultPath = data.getStringExtra("path");
            resultPosition = data.getIntExtra("position", 0);
            resultCheck = data.getBooleanExtra("check", false);
            if (resultPosition != -1) {
                // If checkListSize started a reload, its CHECK_SUCCESS refresh will redraw the
                // grid and apply the result; otherwise the grid is redrawn here so getView can
                // apply it.
                if (!checkListSize()) {
                    gridView.requestLayout();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * 垃圾回收
     */
    public void rubbishRecycle(){
        // Asks the runtime to run pending finalizers and then to collect garbage; both are only
        // requests.
        System.runFinalization();//运行所有等待终止的对象的终止方法
        System.gc();
    }

    /**
	 * 显示加载进度对话框
	 */
	public void showLoadingDialog() {
		// Reuses a dialog that is still open, so overlapping loads show a single dialog.
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(mContext).create();
		}
		mDialog.show();
		// Set after show(), because an AlertDialog installs its own layout when first shown and
		// would otherwise replace this one.
		mDialog.setContentView(R.layout.wait_for_loading);
		mDialog.setCanceledOnTouchOutside(false);
		// Back cancels the dialog, while taps outside it are ignored.
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new OnCancelListener() {

			// Cancelling with back only hides the dialog; the loader thread keeps running, and the
			// grid shows its images once it is done.
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
			}
		});
	}

	/** The pictures a result of this screen hands back; with none (the camera's crop came back), cropped. */
	public static List<File> picked(Intent data, File cropped) {
		// A null intent or one without key_selected_image_path falls back to the cropped file.
		ArrayList<String> paths = data != null ? data.getStringArrayListExtra("key_selected_image_path") : null;
		if (paths == null) {
			// The single-item list cannot be changed by the caller.
			return Collections.singletonList(cropped);
		}
		List<File> files = new ArrayList<File>();
		for (String path : paths) {
			// Each returned path becomes a File in the same order, so ["/a.jpg", "/b.jpg"] gives
			// two files in that order.
			files.add(new File(path));
		}
		return files;
	}
}
