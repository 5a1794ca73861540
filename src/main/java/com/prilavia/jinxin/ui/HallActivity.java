/*
 * Runs the hall screen: a tab bar whose direct children are the tabs, and a content area that
 * shows the chosen tab's page. On the first login it records the entry time and leaves for
 * PayAttentionActivity instead. Pages are fragments tagged by tab index, added once and then shown
 * or hidden. The chosen index survives recreation through the saved state. A room event becomes a
 * history row plus a start of the studio screen. Subclasses may replace the pages and the studio
 * class.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.cache.IMCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.event.EnterRoomEvent;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.ui.fragment.DiscoveryFragment;
import com.prilavia.jinxin.ui.fragment.MainStudioFragment;
import com.prilavia.jinxin.ui.fragment.SelectedFragment;
import com.prilavia.jinxin.ui.fragment.SettingFragment;
import com.prilavia.jinxin.util.SharePreferenceUtil;
import com.prilavia.jinxin.util.UICommon;

/**
 * 大厅：应用的入口。页签为直播间、精选、发现、设置；大厅里的列表发出 EnterRoomEvent，由这里打开直播间。
 * 第一次打开应用时先去推荐房间（PayAttentionActivity），它再回到大厅。
 */
public class HallActivity extends GenericActivity {

	private ViewGroup tabs;
	/**
	 * Index of the shown tab; it is saved in onSaveInstanceState.
	 */
	private int current;

	@Override
	protected int getContentViewResId() {
		return R.layout.hall_layout;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The flag is cleared before leaving, so the next start of this screen goes straight to
		// the tabs.
		if (IMCacheImp.isFirstLogin(this)) {
			// The first entry time is what DBManager compares application times with.
			IMCacheImp.setIsFirstLogin(this, false);
			SharePreferenceUtil.setLongStatus(this, Constant.FIRST_ENTER_APP, Constant.FIRST_ENTER_APP, System.currentTimeMillis());
			showActivity(PayAttentionActivity.class);
			finish();
			// Returns before initTabs, so this instance never builds its tabs.
			return;
		}
		initTabs(savedInstanceState);
	}

	protected void initTabs(Bundle savedInstanceState) {
		tabs = (ViewGroup) findViewById(R.id.hall_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// A tab's position is its index among the tab bar's children, and onClick and
			// selectTab both work by that index.
			tabs.getChildAt(i).setOnClickListener(this);
		}
		// Tab 0 on a fresh start; after recreation, the index saved under "hall_tab".
		selectTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("hall_tab"));
	}

	/** 页签序号对应的页面 **/
	protected Fragment newTab(int position) {
		// Any position from 3 up gives the settings page.
		switch (position) {
		case 0:
			return MainStudioFragment.newInstance();
		case 1:
			return SelectedFragment.newInstance();
		case 2:
			return DiscoveryFragment.newInstance();
		default:
			return SettingFragment.newInstance();
		}
	}

	/** 进入的直播间页面 **/
	protected Class<?> getStudioClass() {
		return StudioActivity.class;
	}

	@Override
	public void onClick(View v) {
		// Views of the tabs' layouts may name onClick too; only the tab bar switches tabs.
		if (tabs.indexOfChild(v) < 0) {
			// Views that are not direct children of the tab bar get -1 from indexOfChild and go to
			// the parent's handler.
			super.onClick(v);
		} else {
			selectTab(tabs.indexOfChild(v));
		}
	}

	private void selectTab(int position) {
		current = position;
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Tabs are made on first use and only hidden afterwards, so each keeps its list.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == position);
			Fragment tab = manager.findFragmentByTag("hall_tab" + i);
			// After recreation the FragmentManager has already restored the tagged pages. They are
			// found here and not added a second time.
			if (i == position && tab == null) {
				transaction.add(R.id.hall_content, newTab(i), "hall_tab" + i);
			} else if (i == position) {
				transaction.show(tab);
			} else if (tab != null) {
				transaction.hide(tab);
			}
		}
		// Commits even after the state has been saved, where a plain commit would throw; such a
		// change may be lost on recreation.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("hall_tab", current);
		super.onSaveInstanceState(outState);
	}

	/** 进入房间：发出者已把房间放进 StudioCacheImp，事件的 bundle 带着要打开的页签 **/
	public void onEventMainThread(EnterRoomEvent event) {
		// When the event carries a bundle, that bundle is filled in place.
		Bundle bundle = event.getBundle() != null ? event.getBundle() : new Bundle();
		bundle.putInt("studio_room_id", event.getRoomId());
		// The history row is written from the room StudioCacheImp holds, before the studio screen
		// starts.
		DBManager.instance().insertMyHistory(this, StudioCacheImp.instance().getStudioBean());
		UICommon.INSTANCE.showActivity(this, getStudioClass(), bundle);
	}
}
