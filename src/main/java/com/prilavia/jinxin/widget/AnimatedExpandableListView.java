/*
 * Fades in a group's children when the group opens. expandGroup marks the group in the adapter's
 * animating set before the platform expands it. The list then asks the adapter for child views,
 * and getChildView gives each subclass view a 300 ms alpha animation while its group is marked,
 * clearing the mark at the last child. The list and its adapter share that set, so the adapter
 * must be passed through setAdapter for any animation to run.
 */
package com.prilavia.jinxin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose children fade in when their group is opened. Its adapter gives the
 * children through getRealChildView/getRealChildrenCount; the list adds the animation.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final long ANIMATION_DURATION = 300;

	/**
	 * Stays null when the adapter set is not an AnimatedExpandableListAdapter, and expandGroup
	 * then expands without any animation.
	 */
	private AnimatedExpandableListAdapter adapter;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof AnimatedExpandableListAdapter) {
			this.adapter = (AnimatedExpandableListAdapter) adapter;
		}
	}

	@Override
	public boolean expandGroup(int groupPos) {
		// Only a group that opens now animates; one already open keeps its children still.
		if (adapter != null && !isGroupExpanded(groupPos)) {
			// Marked before super.expandGroup, so the child views drawn for this expansion already
			// see the mark.
			adapter.startAnimation(groupPos);
		}
		return super.expandGroup(groupPos);
	}

	/**
	 * Adapter of an AnimatedExpandableListView: subclasses give the children with getRealChildView
	 * and getRealChildrenCount.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		/** Groups whose children are to fade in the next time they are drawn. */
		private final java.util.Set<Integer> animating = new java.util.HashSet<Integer>();

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		void startAnimation(int groupPosition) {
			animating.add(groupPosition);
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			if (animating.contains(groupPosition)) {
				Animation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(ANIMATION_DURATION);
				view.startAnimation(fadeIn);
				if (isLastChild) {
					// Unmarking at the last child ends the fade for this opening, so later redraws
					// of the same children, as on scrolling, show them still; e.g. with three
					// children, positions 0, 1 and 2 fade and position 2 removes the mark.
					animating.remove(groupPosition);
				}
			}
			return view;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
