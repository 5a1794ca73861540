/*
 * Single callback taking no arguments and returning nothing; implementers supply the whole
 * reaction.
 */
package com.prilavia.jinxin.widget.slidingDelteWidget;

public interface ListViewonSingleTapUpListenner {
	public void onSingleTapUp();
}
