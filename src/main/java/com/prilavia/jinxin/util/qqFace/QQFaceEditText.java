/*
 * Keeps face images in step with the text of an editable field. The face size comes from the first
 * attribute of the QQFace styleable, or from the text size when there are no attributes. After
 * every edit, QQFaceHandler.addQQFace runs over the whole Editable with that size. The final call
 * in init covers text that was set before the watcher was attached.
 */
package com.prilavia.jinxin.util.qqFace;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.prilavia.jinxin.R;

/**
 * EditText that shows the face tokens as images while the user types or picks faces from the grid.
 * The text itself keeps the tokens, so getText().toString() gives what is sent.
 */
public class QQFaceEditText extends EditText {
    /**
     * Face size in pixels.
     */
    private int mQQFaceTextSize;

    public QQFaceEditText(Context context) {
        super(context);
        init(null);
    }

    public QQFaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public QQFaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs == null) {
            // getTextSize is already in pixels, and the fraction is dropped.
            mQQFaceTextSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.QQFace);
            // Index 0 is the styleable's first attribute; getDimension converts it to pixels and
            // falls back to the text size.
            mQQFaceTextSize = (int) a.getDimension(0, getTextSize());
            a.recycle();
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only spans change here, not the text, so this does not call itself again.
                QQFaceHandler.addQQFace(getContext(), s, mQQFaceTextSize);
            }
        });
        QQFaceHandler.addQQFace(getContext(), getText(), mQQFaceTextSize);
    }

    public void setQQFaceSize(int pixels) {
        // Only edits made after this call use the new size; this method does not touch spans
        // already in the text.
        mQQFaceTextSize = pixels;
    }
}
