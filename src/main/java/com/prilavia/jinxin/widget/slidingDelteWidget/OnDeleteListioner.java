/*
 * Three callbacks: a boolean check per position, an action per position, and a no-argument one.
 */
package com.prilavia.jinxin.widget.slidingDelteWidget;

public interface OnDeleteListioner {
	public boolean isCandelete(int postion);
	public void onDelete(int postion);
	public void onBack();
}
