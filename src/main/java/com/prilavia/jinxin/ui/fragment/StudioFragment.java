package com.prilavia.jinxin.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.constant.Constant;

/**
 * 直播间页签：群聊、观点、股票池、消息、交易指令单。页签的序号即 Constant 的位置，当前页签记在
 * StudioCacheImp.currentFragment（DBManager 据此判断消息是否已读）；各页签从宿主 IGetRoomId 取房间号。
 */
public class StudioFragment extends Fragment implements View.OnClickListener {

	private ViewGroup tabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.studio_fragment_layout, container, false);
		tabs = (ViewGroup) view.findViewById(R.id.studio_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setOnClickListener(this);
		}
		// The starting tab comes from StudioActivity's "enterWhitchItem"; after a recreation the
		// child fragment manager has restored the tabs and this only shows the current one again.
		selectTab(StudioCacheImp.currentFragment);
		return view;
	}

	/** 页签序号对应的页面 **/
	protected Fragment newTab(int position) {
		switch (position) {
		case Constant.GROUPPOSITION:
			return GroupChatFragment.newInstance();
		case Constant.VIEWPOINTPOSITION:
			return ViewPointFragment.newInstance();
		case Constant.STOCKPOSITION:
			return StockFragment.newInstance();
		case Constant.MESSAGEPOSITION:
			return MessageFragment.newInstance();
		default:
			return TradingOrderFragment.newInstance();
		}
	}

	@Override
	public void onClick(View v) {
		selectTab(tabs.indexOfChild(v));
	}

	private void selectTab(int position) {
		StudioCacheImp.currentFragment = position;
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Tabs are created on first use and then only hidden, so their lists, loaders and input
		// keep their state while another tab is shown.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == position);
			Fragment tab = manager.findFragmentByTag("tab" + i);
			if (i == position && tab == null) {
				transaction.add(R.id.studio_tab_content, newTab(i), "tab" + i);
			} else if (i == position) {
				transaction.show(tab);
			} else if (tab != null) {
				transaction.hide(tab);
			}
		}
		transaction.commitAllowingStateLoss();
	}
}
