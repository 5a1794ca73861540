/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.media.UMImage: the picture of a share,
 * given as a URL or a drawable resource. It only holds what it is given.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;
    private final int resId;

    /**
     * The context is ignored, and nothing is loaded from the url or the resource.
     */
    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }
}
