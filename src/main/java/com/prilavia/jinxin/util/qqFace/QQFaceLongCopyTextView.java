/*
 * A TextView that draws face codes as images and can report a long touch. Every setText runs the
 * text through QQFaceHandler.addQQFace, using a face size taken from the QQFace styleable
 * attribute or from the text size. dispatchTouchEvent schedules a callback on touch-down after the
 * system long-press timeout and cancels it on lift, on cancel, or on a move past TOUCH_SLOP, so
 * onLongTouched fires only for a held, still touch. The static copy puts trimmed text on the
 * clipboard.
 */
package com.prilavia.jinxin.util.qqFace;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilavia.jinxin.R;

public class QQFaceLongCopyTextView extends TextView {
    private int mQQFaceTextSize;
    PopupWindow window = null;
    View.OnLongClickListener onLongClickListener;
    OnLongTouchListener onLongTouchListener;
    private int mFirstMotionX;
    private int mFirstMotionY;
    private int mLastMotionX;
    private int mLastMotionY;
    private boolean isMoved;
    private Runnable mLongPressRunnable;
    /**
     * The number of pixels a touch may drift from its down point on either axis before the long
     * touch is dropped.
     */
    private static final int TOUCH_SLOP = 20;

    public QQFaceLongCopyTextView(Context context) {
        super(context);
        init(null);
    }

    public QQFaceLongCopyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public QQFaceLongCopyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs == null) {
            mQQFaceTextSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.QQFace);
            // Without the attribute, the face size falls back to the text size.
            mQQFaceTextSize = (int)a.getDimension(0, getTextSize());
            a.recycle();
        }
        // The TextView constructor already called the overridden setText while mQQFaceTextSize was
        // still 0, so the text is set again here to rebuild its spans at the right size.
        setText(getText());


        this.mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                if (onLongTouchListener != null) {
                    onLongTouchListener.onLongTouched();
                }
            }
        };

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        QQFaceHandler.addQQFace(getContext(), builder, mQQFaceTextSize);
        super.setText(builder, type);
    }

    @Override
    public CharSequence getText() {
        return super.getText();
    }

    /**
     * Takes effect at the next setText, since spans already on the text keep their old size.
     */
    public void setQQFaceSize(int pixels) {
        mQQFaceTextSize = pixels;
    }

    // Fires the long-touch callback unless the pointer moves further than TOUCH_SLOP first
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch-down resets the start point and the moved flag.
                this.mFirstMotionX = x;
                this.mFirstMotionY = y;
                isMoved = false;
                if (onLongTouchListener != null) {
                    postDelayed(this.mLongPressRunnable,
                            ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting before the timeout removes the pending callback, so a short tap never
                // fires it.
                removeCallbacks(mLongPressRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMoved) {
                    // For example, a touch down at (100, 50) that moves to (115, 72) gives dy 22 >
                    // 20, so the callback is removed. isMoved then skips this check for later
                    // moves.
                    if ((Math.abs((x - mFirstMotionX)) > TOUCH_SLOP)
                            || (Math.abs((y - mFirstMotionY)) > TOUCH_SLOP)) {
                        isMoved = true;
                        removeCallbacks(mLongPressRunnable);
                    }
                }
                break;
            default:
                break;
        }
        // With a listener set the view keeps the gesture, so it receives the MOVE and UP that
        // cancel the callback. Touches never reach the TextView's own handling.
        return onLongTouchListener != null;
    }

    public void setOnLongTouchListener(
            OnLongTouchListener onLongTouchListener) {
        this.onLongTouchListener = onLongTouchListener;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        // Only stores the listener in a field and does not pass it on to View.
        this.onLongClickListener = onLongClickListener;
    }


    public static abstract interface OnLongTouchListener {
        public abstract void onLongTouched();
    }

    public static void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard contents with the trimmed text through the text-only clipboard
        // API.
        cmb.setText(content.trim());
    }

}
