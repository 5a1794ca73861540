/*
 * A base fragment that switches between a progress area and a content area, with an optional empty
 * view. onViewCreated sets the starting state: progress shown, content and empty view hidden.
 * Subclasses then supply content with setContentView, call setContentShow(true) once data is
 * ready, and use setContentEmpty to switch between the content view and the empty view. The two
 * flags mirror what is visible, so repeated calls do nothing, and onDestroyView clears flags and
 * references so a new view starts over.
 */
package com.prilavia.jinxin.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.prilavia.jinxin.R;

public class ProgressFragment extends GenericFragment {

	private View progressContainer;
	private View contentContainer;
	private View contentView;
	private View emptyView;
	
	/**
	 * Both start false to match the hidden content and empty view set in onViewCreated.
	 */
	private boolean contentShow = false;
	private boolean contentEmpty = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.progress_fragment, container,
				false);
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View root = getView();
		if (root == null) {
			throw new IllegalStateException("root view not yet created");
		}
		// Missing required containers throw immediately, rather than failing later inside
		// setContentShow.
		contentContainer = root.findViewById(R.id.contentContainer);
		if (contentContainer == null) {
			throw new RuntimeException( "must have a viewgroup whose id attribute is 'R.id.contentContainer'");
		}
		contentContainer.setVisibility(View.GONE);
		progressContainer = root.findViewById(R.id.progressContainer);
		if (progressContainer == null) {
			throw new RuntimeException( "must have a viewgroup whose id attribute is 'R.id.progressContainer'");
		}
		progressContainer.setVisibility(View.VISIBLE);
		// The empty view is optional here, but setEmptyText and setContentEmpty need it.
		emptyView = root.findViewById(R.id.emptyView);
		if(emptyView != null){
			emptyView.setVisibility(View.GONE);
		}
	}
	
	public void setContentView(int layoutResID){
		// Inflated with a null parent, so the layout root's layout_ attributes are not turned into
		// layout params; addView then gives it the container's defaults.
		View contentView = LayoutInflater.from(getActivity()).inflate(layoutResID, null);
		setContentView(contentView);
	}
	
	public void setContentView(View view){
		if(view == null){
			throw new IllegalArgumentException("content view can't be null");
		}
		if(!(contentContainer instanceof ViewGroup)){
			throw new IllegalStateException("content container must be viewgroup");
		}
		ViewGroup container = (ViewGroup) contentContainer;
		// The first call appends; later calls reuse the old view's index so sibling order in the
		// container is kept.
		if(this.contentView == null){
			container.addView(view);
		}else{
			// replace the old content view at its position
			int index = container.indexOfChild(this.contentView);
			container.removeView(this.contentView);
			container.addView(view,index);
		}
		this.contentView = view;
	}
	
	public View getContentView(){
		return this.contentView;
	}
	
	public void setContentShow(boolean shown){
		setContentShow(shown, true);
	}
	
	/**
	 * Returns early when the state is unchanged, so no fade replays. With animate false,
	 * clearAnimation stops any running fade before the visibility flips.
	 */
	public void setContentShow(boolean shown, boolean animate){
		if(contentShow == shown){
			return;
		}
		contentShow = shown;
		if(shown){
			if (animate) {
				progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			} else {
				progressContainer.clearAnimation();
				contentContainer.clearAnimation();
			}
			progressContainer.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
		}else{
			if (animate) {
				contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			} else {
				contentContainer.clearAnimation();
				progressContainer.clearAnimation();
			}
			contentContainer.setVisibility(View.GONE);
			progressContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public void setEmptyText(int resId){
		setEmptyText(getString(resId));
	}
	
	public void setEmptyText(CharSequence text){
		if(emptyView == null || !(emptyView instanceof TextView)){
			throw new IllegalStateException("empty view must be textview");
		}
		((TextView)emptyView).setText(text);
	}
	
	/**
	 * Requires both an empty view and a content view set through setContentView, since both are
	 * dereferenced; the content container's own visibility is left to setContentShow.
	 */
	public void setContentEmpty(boolean isEmpty){
		if(contentEmpty == isEmpty){
			return;
		}
		contentEmpty = isEmpty;
		if(isEmpty){
			emptyView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}
	}

	public boolean isContentShow() {
		return contentShow;
	}
	
	public boolean isContentEmpty(){
		return contentEmpty;
	}
	
	@Override
	public void onDestroyView() {
		// Flags are reset together with the view references so they match the starting state
		// onViewCreated gives the next view.
		contentEmpty = false;
		contentShow = false;
		emptyView = null;
		contentView = null;
		progressContainer = null;
		contentContainer = null;
		super.onDestroyView();
	}

	public View getContentContainer() {
		return contentContainer;
	}

	/**
	 * Containers set here skip the checks in onViewCreated; setContentView still requires the
	 * content container to be a ViewGroup.
	 */
	public void setContentContainer(View contentContainer) {
		this.contentContainer = contentContainer;
	}

	public View getProgressContainer() {
		return progressContainer;
	}

	public void setProgressContainer(View progressContainer) {
		this.progressContainer = progressContainer;
	}

	public View getEmptyView() {
		return emptyView;
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}
	
	
}
