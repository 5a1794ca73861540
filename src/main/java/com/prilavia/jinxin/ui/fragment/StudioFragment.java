/*
 * Hosts the room's pages in a pager whose page count is the number of child views in the tab
 * strip, so a strip child's index is both its page and its Constant position. Tab clicks and
 * swipes both end in selectTab, which records the page and marks only the matching strip child as
 * selected. TabAdapter creates each page once through newTab, tags it by position in the child
 * fragment manager, and batches every add, attach and detach of one pager update into a single
 * transaction committed in finishUpdate. Subclasses change only which fragment newTab makes.
 */
package com.prilavia.jinxin.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.widget.SimpleViewPager;

/**
 * 直播间页签：群聊、观点、股票池、消息、交易指令单。页签的序号即 Constant 的位置，当前页签记在
 * StudioCacheImp.currentFragment（DBManager 据此判断消息是否已读）；各页签从宿主 IGetRoomId 取房间号。
 * 页面放在 R.id.studioViewPager（聊天页按住录音时锁住它的滑动），五个页面一直保留。
 */
public class StudioFragment extends Fragment implements View.OnClickListener {

	private ViewGroup tabs;
	private SimpleViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.studio_fragment_layout, container, false);
		tabs = (ViewGroup) view.findViewById(R.id.studio_tabs);
		// Every child of the strip counts as a tab, and onClick finds its page by the child's
		// index.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setOnClickListener(this);
		}
		pager = (SimpleViewPager) view.findViewById(R.id.studioViewPager);
		// All tabs stay alive, so their lists, loaders and input keep their state (and the group
		// chat keeps storing incoming chat) while another tab is shown.
		pager.setOffscreenPageLimit(tabs.getChildCount() - 1);
		pager.setAdapter(new TabAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The starting tab comes from StudioActivity's "enterWhitchItem"; after a recreation the
		// child fragment manager has restored the tabs and the adapter finds them again.
		int position = StudioCacheImp.currentFragment;
		// The jump is not animated. selectTab is also called directly, because onPageSelected does
		// not fire when the start page is already the current one (page 0).
		pager.setCurrentItem(position, false);
		selectTab(position);
		return view;
	}

	/** 页签序号对应的页面 **/
	protected Fragment newTab(int position) {
		// Any position that is not matched, including the last, gets the trading-order page.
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
		// Clicking the tab already shown leaves the pager unchanged, and its selection is already
		// marked.
		pager.setCurrentItem(tabs.indexOfChild(v), false);
	}

	private void selectTab(int position) {
		StudioCacheImp.currentFragment = position;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * The tabs as pages of the child fragment manager, as FragmentPagerAdapter keeps them, but
	 * tagged "tab" + position so that the room can find a tab by its position.
	 */
	private class TabAdapter extends PagerAdapter {

		/**
		 * The open transaction of the pager update in progress, null between updates.
		 */
		private FragmentTransaction transaction;

		@Override
		public int getCount() {
			return tabs.getChildCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FragmentManager manager = getChildFragmentManager();
			if (transaction == null) {
				transaction = manager.beginTransaction();
			}
			// After a recreation the manager already holds the tagged page, so it is attached
			// again instead of a second copy being added.
			Fragment tab = manager.findFragmentByTag("tab" + position);
			if (tab == null) {
				tab = newTab(position);
				// Added straight into the pager's own id, so the fragment's root view becomes the
				// page view that isViewFromObject compares.
				transaction.add(container.getId(), tab, "tab" + position);
			} else {
				transaction.attach(tab);
			}
			return tab;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (transaction == null) {
				transaction = getChildFragmentManager().beginTransaction();
			}
			// Detaching drops the view but keeps the fragment and its tag, so instantiateItem can
			// attach it again.
			transaction.detach((Fragment) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (transaction != null) {
				// Committed now so the page fragments have their views when the pager next calls
				// isViewFromObject. State loss is allowed so that an update after the state is
				// saved does not throw.
				transaction.commitNowAllowingStateLoss();
				transaction = null;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}
	}
}
