/*
 * Second variant of the home-page tab: the same banner, tile list and shortcut buttons, but
 * opening BrowseActivity2 and FinanceStudioActivity2. The banner still comes through the service
 * helper callback for api 41. The tile list is fetched through the base class's request method and
 * arrives in onResponse as a BinnerBean3. Each path sets its own flag, and isViewInited requires
 * both before network events stop triggering reloads.
 */
package com.prilavia.jinxin.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.BinnerBean;
import com.prilavia.jinxin.bean.BinnerBean3;
import com.prilavia.jinxin.bean.ResultBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.event.CreateActivityEvent;
import com.prilavia.jinxin.event.NetChangedEvent;
import com.prilavia.jinxin.ui.BrowseActivity2;
import com.prilavia.jinxin.ui.FinanceStudioActivity2;
import com.prilavia.jinxin.util.FileUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.NetworkUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.ViewPagerHelper2;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.AutoSizeImageView;
import com.prilavia.jinxin.widget.ChildViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedFragment2 extends ProgressFragment implements View.OnClickListener {

	private ViewPagerHelper2 pagerHelper;
	private ChildViewPager headViewPager;
	private ImageView headImageView;
	private View contentView;
	private LinearLayout pics;
	private View licaiIv;
	private View yueduIv;
	private View touziIv;
	boolean viewInited=false;
	boolean postwoInited=false;
	private boolean posthirdInited;

	public SelectedFragment2() {
	}

	public static SelectedFragment2 newInstance() {
		return new SelectedFragment2();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout differs from the first variant, but it must contain the same view ids,
		// because initView looks each one up.
		contentView = inflater.inflate(R.layout.hall_jingxuan, container, false);

		return super.onCreateView(inflater,container,savedInstanceState);
	}

	private void initView(View view) {
		headViewPager = (ChildViewPager) view.findViewById(R.id.headViewPager);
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
		initView(contentView);
		setContentView(contentView);

	}

	@Override
	public void onEventMainThread(CreateActivityEvent createActivityEvent) {
	}

	public void onEventAsync(NetChangedEvent netChangedEvent) {
		log(getClass().getSimpleName(), "NetChangedEvent");
		switch (netChangedEvent.getState()) {
		case 2:
			// Reloads only on state 2 while the service is bound and a feed is still missing.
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

			if (msgId == 12577) {
				reflush();
			}
			else if(msgId==8449){//请求网络回复
				if(apiId==41){//获取轮播图
					final BinnerBean bean = (BinnerBean)resultData.getData();

					if (bean!=null&&bean.getLists()!=null&&bean.getLists().size()>0) {
						log("TestIn", "BinnerBean bean22222 : " + bean.toString());

						// With exactly two entries, only index 1 is shown as a static image; any
						// other non-zero count fills the pager with all entries.
						if (bean.getLists().size()!=2) {
							headImageView.setVisibility(View.GONE);
							headViewPager.setVisibility(View.VISIBLE);
							headViewPager.removeAllViews();
							List<BinnerBean> lists=new ArrayList<BinnerBean>();
							for (int i = 0; i < bean.getLists().size(); i++) {
								lists.add(bean.getLists().get(i));
							}
							pagerHelper = new ViewPagerHelper2(getActivity(),lists,headViewPager);
						}
						else {
							headViewPager.setVisibility(View.GONE);
							headImageView.setVisibility(View.VISIBLE);
							headImageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle imgBundle = new Bundle();
									imgBundle.putString("browse_url", bean.getLists().get(1).getUrl());
									imgBundle.putString("browsCons", "more");
									imgBundle.putString("browse_title", "");
									UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity2.class, imgBundle);
								}
							});
							displayImage(bean.getLists().get(1).getImg_url(), headImageView);
						}

						// Both fragment variants write the same cache path, so whichever banner
						// arrives last is the one stored.
						FileUtil.clearLocalObj("/jinxin/binner.bat");
						FileUtil.saveLocalObj("/jinxin/binner.bat", bean);
						postwoInited=true;

					}
					// Runs for empty or null banners too, so the loading state ends either way.
					if(!isContentShow())
						setContentShow(true);

				}
			}
			else if(apiId!=52&&msgId==8450){
				if(!isContentShow())
					setContentShow(true);
			}
		}




	}

	@Override
	public void onClick(View view) {
		if(!NetworkUtil.isNetWorkAvalible(getActivity().getApplicationContext())){
			JinXinToast.showToast(getActivity(), R.string.noNetInfo,2500);
			return;
		}
		try {
			switch (view.getId()) {
			case R.id.licaiIv:
				UICommon.INSTANCE.showActivity(getActivity(), FinanceStudioActivity2.class);
				break;
			case R.id.yueduIv:
				Bundle bundle5 = new Bundle();
				bundle5.putString("browse_url", "http://www.finance-hall.example/special/topList");
				bundle5.putString("browsCons","more");
				bundle5.putString("browse_title", getResources().getString(R.string.yueduTop));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity2.class,bundle5);
				break;
			case R.id.touziIv:
				Bundle bundle4 = new Bundle();
				bundle4.putString("browse_url", "http://www.finance-hall.example/special/investmentCanon");
				bundle4.putString("browsCons","more");
				bundle4.putString("browse_title", getResources().getString(R.string.touziBook));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity2.class,bundle4);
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
	 * Requires serviceHelper to be non-null. The banner goes through the service helper, while the
	 * tiles use the generic request path.
	 */
	public void reflush(){
		serviceHelper.getAdsInterface2(UrlBuildUtil.getAdsInterfaceTwo());
		Map<String, Object> params = new HashMap<String, Object>();
		// The api id is passed as the string "52", and onResponse matches the reply's api id
		// against 52.
		params.put("apiid", "52");
		params.put("url", java.net.URI.create(UrlBuildUtil.getAdsInterfaceThird()).getPath());
		// onResponse casts the api 52 reply to BinnerBean3, so this class name and that cast must
		// stay in step.
		params.put("responseclass", BinnerBean3.class.getName());
		request(params);
	}


	@Override
	public void onResponse(ResultBean data) {
		log("onResponse.ResultData", data);
		// Only api 52 is handled; other replies are logged and ignored.
		switch (data.getApiId()) {
			case 52:
				final List<BinnerBean> beans=((BinnerBean3)data).getResult();
				log("beans", beans);
				if (beans!=null&&beans.size()>0) {
					// Clearing first keeps repeated refreshes from stacking duplicate tiles.
					pics.removeAllViews();
					for (int i = 0; i < beans.size(); i++) {
						final BinnerBean bean=beans.get(i);
						log("pic"+i, bean);
						View picItem = LayoutInflater.from(getContext()).inflate(R.layout.item_jingxuan_pic, null);
						AutoSizeImageView iv = (AutoSizeImageView)picItem.findViewById(R.id.item_jingxuan_picImageView);
						displayImage(beans.get(i).getImg_url(), iv);
						// A final copy of i lets the listener log the tile's position and keeps
						// addView inserting tiles in list order.
						final int index=i;
						picItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle imgBundle = new Bundle();
								imgBundle.putString("browse_url", bean.getUrl());
								log("BROWSE_URL"+index, bean.getUrl());
								imgBundle.putString("browsCons", "more");
								imgBundle.putString("browse_title", "");
								UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity2.class, imgBundle);
							}
						});
						pics.addView(picItem, index);
					}
					// The flag is set only when at least one tile arrived, so an empty list leaves
					// the fragment eligible for another reload on the next state 2 network event.
					posthirdInited=true;
				}
				break;
			default:
				break;
		}
	}
}
