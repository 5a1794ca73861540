/*
 * Shows a progress area until content is ready, then swaps it for the content area, with an
 * optional empty view that can stand in for the content. onViewCreated looks up the containers, so
 * it must run before setContentView, setContentShow or setContentEmpty. It starts with progress
 * visible and content hidden. Subclasses place their own view in the content container with
 * setContentView, then call setContentShow(true) to switch to it. setContentEmpty trades that view
 * for the empty view, and onDestroyView resets flags and references so the next view starts again
 * in the progress state.
 */
package com.prilavia.jinxin.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.prilavia.jinxin.R;

/**
 * 具有content 且具有ProgressBar的basefragment
 */

public class ProgressStudioFragment extends GenericStudioFragment {
	/**
	 * The view currently held inside contentContainer; null until setContentView is first called.
	 */
	private View contentView;

	private View contentContainer;

	private View progressContainer;

	private View emptyView;

	/**
	 * Which of progress or content is showing; a repeat call with the same value does nothing.
	 */
	private boolean contentShow = false;

	private boolean contentEmpty = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.progress_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Lookups go through getView rather than the passed view, and a null root throws instead
		// of failing later on a lookup.
		View root = getView();
		if (root == null) {
			throw new IllegalStateException("root view not yet created");
		}

		contentContainer = root.findViewById(R.id.contentContainer);

		if (contentContainer == null) {
			throw new RuntimeException(
					"must have a viewgroup whose id attribute is 'R.id.contentContainer'");
		}
		// Content starts hidden and progress shown, matching contentShow being false.
		contentContainer.setVisibility(View.GONE);

		progressContainer = root.findViewById(R.id.progressContainer);

		if (progressContainer == null) {
			throw new RuntimeException(
					"must have a viewgroup whose id attribute is 'R.id.progressContainer'");
		}
		progressContainer.setVisibility(View.VISIBLE);

		// The empty view is optional here, but setEmptyText requires it to be a TextView.
		emptyView = root.findViewById(R.id.emptyView);
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}

	}

	public void setContentView(int resId) {
		// Inflated with no parent, so the layout's root layout attributes are not applied until it
		// is added to the container.
		View contentView = LayoutInflater.from(getActivity()).inflate(resId,
				null);

		this.setContentView(contentView);
	}

	public void setContentView(View view) {
		if (view == null) {
			throw new IllegalArgumentException("content view can't be null");
		}

		if (!(contentContainer instanceof ViewGroup)) {
			throw new IllegalStateException(
					"content container must be viewgroup");
		}
		ViewGroup container = (ViewGroup) contentContainer;

		// 替换组件
		if (contentView == null) {
			container.addView(view);
		} else {
			int index = container.indexOfChild(contentView);
			container.removeView(contentView);
			container.addView(view, index);
		}

		this.contentView = view;
	}

	public View getContentView() {
		return this.contentView;
	}

	public void setContentShow(boolean show) {
		this.setContentShow(show, true);
	}

	public void setContentShow(boolean show, boolean animate) {
		// Only a change of state acts; calling setContentShow(true) twice fades only once.
		if (contentShow != show) {
			contentShow = show;
			if (show) {
				// With animate, progress fades out while content fades in. Without it, leftover
				// animations from an earlier switch are cleared. Visibility is set directly either
				// way.
				if (animate) {
					progressContainer.startAnimation(AnimationUtils
							.loadAnimation(getActivity(),
									android.R.anim.fade_out));

					contentContainer.startAnimation(AnimationUtils
							.loadAnimation(getActivity(),
									android.R.anim.fade_in));
				} else {
					progressContainer.clearAnimation();
					contentContainer.clearAnimation();
				}

				progressContainer.setVisibility(View.GONE);
				contentContainer.setVisibility(View.VISIBLE);

			} else {
				if (animate) {
					contentContainer.startAnimation(AnimationUtils
							.loadAnimation(getActivity(),
									android.R.anim.fade_out));
					progressContainer.startAnimation(AnimationUtils
							.loadAnimation(getActivity(),
									android.R.anim.fade_in));
				} else {
					contentContainer.clearAnimation();
					progressContainer.clearAnimation();
				}

				contentContainer.setVisibility(View.GONE);
				progressContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setEmptyText(int resId) {
		this.setEmptyText(getString(resId));
	}

	public void setEmptyText(CharSequence text) {
		if (emptyView == null || !(emptyView instanceof TextView)) {
			throw new IllegalStateException("empty view must be textview");
		}

		((TextView) emptyView).setText(text);
	}

	/**
	 * Swaps contentView and emptyView inside the content container, so it relies on both being
	 * set, i.e. on a call after setContentView.
	 */
	public void setContentEmpty(boolean empty) {
		if (contentEmpty != empty) {
			contentEmpty = empty;
			if (empty) {
				emptyView.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
			}
		}
	}

	public boolean isContentShow() {
		return contentShow;
	}

	public boolean isContentEmpty() {
		return contentEmpty;
	}

	@Override
	public void onDestroyView() {
		// Reset so a new view begins in the same state that onViewCreated sets up.
		contentEmpty = false;
		contentShow = false;
		emptyView = null;
		contentView = null;
		progressContainer = null;
		contentContainer = null;
		super.onDestroyView();
	}

}
