/*
 * Builds a home-page tab with a banner area, a vertical list of picture tiles and three shortcut
 * buttons, filled from results the service helper delivers to imServiceHelperCallback. reflush
 * asks for two ad feeds. The api 41 reply fills the banner and the api 52 reply fills the tiles,
 * and each sets its own flag once it has data. isViewInited combines the two flags, and
 * onEventAsync re-requests both feeds on a state 2 network event only while at least one is still
 * missing. initView must run before any result arrives, because the callback uses the view fields
 * directly.
 */
package com.prilavia.jinxin.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.BinnerBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.event.CreateActivityEvent;
import com.prilavia.jinxin.event.NetChangedEvent;
import com.prilavia.jinxin.ui.BrowseActivity;
import com.prilavia.jinxin.ui.FinanceStudioActivity;
import com.prilavia.jinxin.util.FileUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.NetworkUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.ViewPagerHelper;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectedFragment1 extends ProgressFragment implements View.OnClickListener {

	private ViewPagerHelper pagerHelper;
	private ViewPager headViewPager;
	private ImageView headImageView;
	private View contentView;
	private LinearLayout pics;
	private View licaiIv;
	private View yueduIv;
	private View touziIv;
	/**
	 * Not read by this class's own code; isViewInited overwrites it with the AND of the two flags
	 * below.
	 */
	boolean viewInited=false;
	/**
	 * Becomes true only after a banner reply with at least one entry.
	 */
	boolean postwoInited=false;
	/**
	 * Becomes true only after a tile reply with at least one entry.
	 */
	private boolean posthirdInited;

	public SelectedFragment1() {
	}

	public static SelectedFragment1 newInstance() {
		return new SelectedFragment1();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is kept rather than returned; the base class builds the view the fragment
		// returns, and contentView is handed to it in onActivityCreated.
		contentView = inflater.inflate(R.layout.hall_jingxuan1, container, false);

		return super.onCreateView(inflater,container,savedInstanceState);
	}

	private void initView(View view) {
		headViewPager = (ViewPager) view.findViewById(R.id.headViewPager);
		headImageView = (ImageView) view.findViewById(R.id.headImageView);
		pics = (LinearLayout)view.findViewById(R.id.jingxuan_pics);
		licaiIv = view.findViewById(R.id.licaiIv);
		yueduIv = view.findViewById(R.id.yueduIv);
		touziIv = view.findViewById(R.id.touziIv);

		licaiIv.setOnClickListener(this);
		yueduIv.setOnClickListener(this);
		touziIv.setOnClickListener(this);

	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fields must be bound before setContentView, so that the click listeners exist as soon as
		// the content can be shown.
		initView(contentView);
		setContentView(contentView);

	}

	@Override
	public void onEventMainThread(CreateActivityEvent createActivityEvent) {
	}

	public void onEventAsync(NetChangedEvent netChangedEvent) {
		log(getClass().getSimpleName(), "NetChangedEvent");
		// Only state 2 triggers a reload, and only when the service is bound and a feed is still
		// missing, so repeated network events do not re-fetch content already on screen.
		switch (netChangedEvent.getState()) {
		case 2:
			if (serviceHelper != null && serviceHelper.isServiceBond()&&!isViewInited()) {
				reflush();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		super.imServiceHelperCallback(resultData);
		if(resultData!=null){

			int apiId = resultData.getApiId();
			int msgId = resultData.getMsgId();

			// Message 12577 re-requests both feeds.
			if (msgId == 12577) {
				reflush();
			}
			else if(msgId==8449&&apiId==41){//获取轮播图
				final BinnerBean bean = (BinnerBean)resultData.getData();

				if (bean!=null&&bean.getLists()!=null&&bean.getLists().size()>0) {
					log("TestIn", "BinnerBean bean : " + bean.toString());

					// A list of exactly two entries shows only the second one (index 1) as a
					// single clickable image, and the first is not displayed. Lists of one entry
					// or of three or more go to the pager with every entry.
					if (bean.getLists().size()!=2) {
						headImageView.setVisibility(View.GONE);
						headViewPager.setVisibility(View.VISIBLE);
						// Old pages are dropped before a new helper takes over the pager.
						headViewPager.removeAllViews();
						List<BinnerBean> lists=new ArrayList<BinnerBean>();
						for (int i = 0; i < bean.getLists().size(); i++) {
							lists.add(bean.getLists().get(i));
						}
						pagerHelper = new ViewPagerHelper(getActivity(),lists,headViewPager);
					}
					else {
						headViewPager.setVisibility(View.GONE);
						headImageView.setVisibility(View.VISIBLE);
						// The listener captures the final bean, so a click opens the URL of the
						// entry shown.
						headImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle imgBundle = new Bundle();
								imgBundle.putString("browse_url", bean.getLists().get(1).getUrl());
								imgBundle.putString("browsCons", "more");
								imgBundle.putString("browse_title", "");
								UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, imgBundle);
							}
						});
						displayImage(bean.getLists().get(1).getImg_url(), headImageView);
					}

					// The cached copy is replaced only by a non-empty banner; empty replies leave
					// the previous file in place.
					FileUtil.clearLocalObj("/jinxin/binner.bat");
					FileUtil.saveLocalObj("/jinxin/binner.bat", bean);
					postwoInited=true;

				}
				// Runs even when the banner is empty or null, so the loading state ends either
				// way.
				if(!isContentShow())
					setContentShow(true);

			}

			// A separate if, not an else branch, so it is checked for every result. The following
			// 8450 branch belongs to this test: an 8450 reply with api 52 leaves the content state
			// unchanged, while any other api id shows the content.
			if (apiId==52) {
				// This assumes the data is a BinnerBean; a null data object is treated as an empty
				// list.
				final List<BinnerBean> beans=resultData.getData()==null?null:((BinnerBean)resultData.getData()).getLists();
				if (beans!=null&&beans.size()>0) {
					// Clearing first keeps repeated refreshes from stacking duplicate tiles.
					pics.removeAllViews();
					for (int i = 0; i < beans.size(); i++) {
						// A final per-iteration copy gives each tile's listener its own entry's
						// URL.
						final BinnerBean bean=beans.get(i);
						log("pic"+i, bean);
						View picItem = LayoutInflater.from(getContext()).inflate(R.layout.item_jingxuan_pic, null);
						ImageView iv = (ImageView)picItem.findViewById(R.id.item_jingxuan_picImageView);
						displayImage(beans.get(i).getImg_url(), iv);
						picItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle imgBundle = new Bundle();
								imgBundle.putString("browse_url", bean.getUrl());
								imgBundle.putString("browsCons", "more");
								imgBundle.putString("browse_title", "");
								UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, imgBundle);
							}
						});
						// Inserting at i keeps the tiles in list order.
						pics.addView(picItem, i);
					}
					posthirdInited=true;
				}
			}

			else if(msgId==8450){
				if(!isContentShow())
					setContentShow(true);
			}
		}




	}

	@Override
	public void onClick(View view) {
		// Without a network, no screen is opened and a toast is shown for 2500 ms.
		if(!NetworkUtil.isNetWorkAvalible(getActivity().getApplicationContext())){
			JinXinToast.showToast(getActivity(), R.string.noNetInfo,2500);
			return;
		}
		try {
			switch (view.getId()) {
			case R.id.licaiIv:
				UICommon.INSTANCE.showActivity(getActivity(), FinanceStudioActivity.class);
				break;
			// Both browse shortcuts open the browser screen with a fixed address and a title taken
			// from string resources.
			case R.id.yueduIv:
				Bundle bundle5 = new Bundle();
				bundle5.putString("browse_url", "http://www.finance-hall.example/special/topList");
				bundle5.putString("browsCons","more");
				bundle5.putString("browse_title", getResources().getString(R.string.yueduTop));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class,bundle5);
				break;
			case R.id.touziIv:
				Bundle bundle4 = new Bundle();
				bundle4.putString("browse_url", "http://www.finance-hall.example/special/investmentCanon");
				bundle4.putString("browsCons","more");
				bundle4.putString("browse_title", getResources().getString(R.string.touziBook));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class,bundle4);
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}



	}

	public boolean isViewInited(){
		viewInited=postwoInited&&posthirdInited;
		return viewInited;
	}
	public void setViewInited(boolean viewInited){
		this.viewInited=viewInited;
	}
	/**
	 * Requires serviceHelper to be non-null, since it is dereferenced without a check; both
	 * replies arrive later and asynchronously in imServiceHelperCallback.
	 */
	public void reflush(){
		serviceHelper.getAdsInterface2(UrlBuildUtil.getAdsInterfaceTwo());
		serviceHelper.getAdsInterface3(UrlBuildUtil.getAdsInterfaceThird());
	}

}
