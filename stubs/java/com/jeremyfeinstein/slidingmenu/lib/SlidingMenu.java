/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the SlidingMenu library, not served
 * by Maven Central): a small own replacement. A RelativeLayout holding a content view and a menu
 * view; showing the menu puts it over the content, showing the content
 * hides it again. No drag gestures and no animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    /** attachToActivity: the activity's content view is moved into the sliding menu's content. */
    public static final int SLIDING_CONTENT = 1;
    /** attachToActivity: the whole window decor (title included) is moved into the content. */
    public static final int SLIDING_WINDOW = 0;

    private final FrameLayout contentFrame;
    private final FrameLayout menuFrame;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuFrame = new FrameLayout(context);
        menuFrame.setVisibility(View.GONE);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        menuFrame.removeAllViews();
        menuFrame.addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false));
    }

    public void setContent(View content) {
        contentFrame.removeAllViews();
        contentFrame.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The menu here covers the whole view above the content at once. The library instead slides
     * the content aside to uncover the menu lying behind it.
     */
    public void showMenu() {
        menuFrame.setVisibility(View.VISIBLE);
        menuFrame.bringToFront();
    }

    public void showContent() {
        menuFrame.setVisibility(View.GONE);
    }

    public boolean isMenuShowing() {
        return menuFrame.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * Moves the activity's content (SLIDING_CONTENT) or its whole decor child (SLIDING_WINDOW) into
     * this menu's content and puts this menu in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu is already attached");
        }
        ViewGroup parent;
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View content = parent.getChildCount() > 0 ? parent.getChildAt(0) : null;
        if (content != null) {
            parent.removeView(content);
            setContent(content);
        }
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
