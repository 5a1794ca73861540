/*
 * Loads an image from a uri into an ImageView; the second overload adds three ints for the
 * loading, empty and failure cases.
 */
package com.prilavia.jinxin.i;

import android.widget.ImageView;

public interface IImage {

	void displayImage(String uri, ImageView imageView);

	void displayImage(String uri, ImageView imageView, int loading, int empty, int fail);
}
