/*
 * Draws one face drawable from a resource as an ImageSpan. getDrawable loads it once through
 * ImageSpan, fixes its bounds to a size-by-size square and reuses it, and getResourceId tells
 * which face a span shows.
 */
package com.prilavia.jinxin.util.qqFace;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image of one face token, drawn as a square of the given size in pixels in place of the token's
 * characters.
 */
public class QQFaceSpan extends ImageSpan {

    private final int resourceId;
    /**
     * Width and height of the square, in pixels.
     */
    private final int size;
    /**
     * Null until the first getDrawable call.
     */
    private Drawable drawable;

    public QQFaceSpan(Context context, Integer resourceId, int size) {
        // Bottom-aligned, so the face sits on the line like a character of the text.
        super(context, resourceId, ALIGN_BOTTOM);
        this.resourceId = resourceId;
        this.size = size;
    }

    @Override
    public Drawable getDrawable() {
        // The drawable is loaded once and scaled to the face size instead of its own size.
        if (drawable == null) {
            drawable = super.getDrawable();
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
            }
        }
        return drawable;
    }

    public int getResourceId() {
        return resourceId;
    }
}
