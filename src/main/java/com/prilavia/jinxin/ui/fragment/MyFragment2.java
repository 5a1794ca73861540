/*
 * A profile tab that inflates four tappable rows plus the avatar and user name, and sends taps by
 * view id to the user info, history, favorites and settings screens. Three main-thread event
 * handlers keep the header in sync: the name refreshes from the cached UserBean, the avatar
 * reloads from its face URL, and logout restores the default text and placeholder image. The
 * handlers write to views found in onCreateView, so they rely on the view already existing.
 */
package com.prilavia.jinxin.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.LogoutEvent;
import com.prilavia.jinxin.event.UpdateHeadEvent;
import com.prilavia.jinxin.event.UpdateUserInfoEvent;
import com.prilavia.jinxin.ui.FavoritesActivity;
import com.prilavia.jinxin.ui.HistoryStudioActivity2;
import com.prilavia.jinxin.ui.MySettingActivity;
import com.prilavia.jinxin.ui.UserInfoActivity;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

public class MyFragment2 extends GenericFragment implements View.OnClickListener {

	private View setting;
	private View favorites;
	private View userinfo;
	private RoundedImageView userface;
	private TextView username;
	View history;
	protected SpotsDialog loadingDialog;

	public static MyFragment2 newInstance() {
		MyFragment2 fragment = new MyFragment2();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.hall_my2, container, false);
		setting = view.findViewById(R.id.hall_my_setting);
		favorites = view.findViewById(R.id.hall_my_favorites);
		history = view.findViewById(R.id.hall_my_history);
		userinfo = view.findViewById(R.id.hall_my_userinfo);
		userface = (RoundedImageView) view.findViewById(R.id.hall_my_userface);
		username = (TextView) view.findViewById(R.id.hall_my_username);
		setting.setOnClickListener(this);
		favorites.setOnClickListener(this);
		history.setOnClickListener(this);
		userinfo.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Two launch paths are used: UICommon for user info and history, and the base class's
		// showActivity for favorites and settings.
		switch (id) {
			case R.id.hall_my_userinfo:
				UICommon.INSTANCE.showActivity(getActivity(), UserInfoActivity.class);
				break;
			case R.id.hall_my_history:
				UICommon.INSTANCE.showActivity(getActivity(), HistoryStudioActivity2.class);
				break;
			case R.id.hall_my_favorites:
				showActivity(FavoritesActivity.class);
				break;
			case R.id.hall_my_setting:
				showActivity(MySettingActivity.class);
				break;
			default:
				break;
		}
	}

	/**
	 * When no user is cached the update is skipped and the previous name stays.
	 */
	public  void onEventMainThread(UpdateUserInfoEvent event){
		UserBean userBean = UserCacheImp.instance().getUserBean();
		if (userBean != null) {
			username.setText(userBean.getName());
		}

	}
	/**
	 * Loads the avatar through the base class's displayImage from the cached user's face URL.
	 */
	public void onEventMainThread(UpdateHeadEvent event){
		displayImage(UserCacheImp.instance().getUserBean().getFace_url(),userface);
	}
	/**
	 * Resets only the header to its logged-out look; the cached user data is not touched here.
	 */
	public void onEventMainThread(LogoutEvent event){
		username.setText(R.string.hall_b_my_info);
		userface.setImageResource(R.drawable.unloginhead);
	}


}
