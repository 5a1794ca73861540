/*
 * Reuses the hall's tab switching, saved tab and room opening with a different layout and pages,
 * and with StudioActivity2 as the room screen. Its initViews goes straight to the tabs with no
 * first-login step.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.ui.fragment.DiscoveryFragment2;
import com.prilavia.jinxin.ui.fragment.MyFragment2;
import com.prilavia.jinxin.ui.fragment.SelectedFragment2;
import com.prilavia.jinxin.ui.fragment.SettingFragment2;

/**
 * 第二代大厅（LoginActivity2 登录后）：精选、动态、设置、我的；房间在 StudioActivity2 中打开。
 */
public class HallActivity2 extends HallActivity {

	@Override
	protected int getContentViewResId() {
		return R.layout.hall_layout2;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		initTabs(savedInstanceState);
	}

	@Override
	protected Fragment newTab(int position) {
		// Positions follow the order of the tab bar's children in hall_layout2. Position 3 and
		// above gives MyFragment2.
		switch (position) {
		case 0:
			return SelectedFragment2.newInstance();
		case 1:
			return DiscoveryFragment2.newInstance();
		case 2:
			return SettingFragment2.newInstance();
		default:
			return MyFragment2.newInstance();
		}
	}

	@Override
	protected Class<?> getStudioClass() {
		return StudioActivity2.class;
	}
}
