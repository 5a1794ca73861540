/*
 * Shows face tokens as images in a read-only text view. Every setText, including the one TextView
 * makes while it is constructed, copies the text into a SpannableStringBuilder.
 * QQFaceHandler.addQQFace then adds face spans at the current size, and the result is passed to
 * TextView.
 */
package com.prilavia.jinxin.util.qqFace;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilavia.jinxin.R;

/**
 * TextView that shows the face tokens of its text as images, sized by the face size attribute or,
 * without it, by the text size.
 */
public class QQFaceTextView extends TextView {
    /**
     * Still 0 while TextView's constructor runs, because subclass fields are only set after super
     * returns.
     */
    private int mQQFaceTextSize;

    public QQFaceTextView(Context context) {
        super(context);
        init(null);
    }

    public QQFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public QQFaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs == null) {
            mQQFaceTextSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.QQFace);
            // The same lookup as in QQFaceEditText: attribute 0 in pixels, or the text size.
            mQQFaceTextSize = (int) a.getDimension(0, getTextSize());
            a.recycle();
        }
        // The text given in the layout was set before the face size was known: set it again.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null text becomes empty. The builder is a copy, so spans are added to it and never to
        // the caller's CharSequence.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        QQFaceHandler.addQQFace(getContext(), builder, mQQFaceTextSize);
        super.setText(builder, type);
    }

    public void setQQFaceSize(int pixels) {
        // Applies to the text set from now on.
        mQQFaceTextSize = pixels;
    }
}
