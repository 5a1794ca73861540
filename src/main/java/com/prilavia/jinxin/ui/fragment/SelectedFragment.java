/*
 * Runs the featured tab as a ProgressFragment that fills three server-driven sections: a banner
 * area, an eight-slot adviser strip and an eight-slot newcomer strip. onCreateView only inflates
 * the layout and builds image options, and onActivityCreated wires the views and hands the layout
 * to the base class. Data arrives through imServiceHelperCallback: one message triggers the three
 * requests, and the replies fill the sections and set one flag each. isViewInited combines those
 * flags, and the network-change handler calls reflush to re-request until all three sections have
 * loaded. Clicks open in-app browser pages, with the target URL usually taken from the tapped
 * view's tag.
 */
package com.prilavia.jinxin.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.BinnerBean;
import com.prilavia.jinxin.bean.InvestmentAdviserBean;
import com.prilavia.jinxin.bean.RecommendNewerBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.event.NetChangedEvent;
import com.prilavia.jinxin.ui.BrowseActivity;
import com.prilavia.jinxin.ui.FinanceStudioActivity;
import com.prilavia.jinxin.util.FileUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.NetworkUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.ViewPagerHelper;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

// 精选界面
public class SelectedFragment extends ProgressFragment implements View.OnClickListener{
	
	/**
	 * Builds the fragment with no arguments, so every section starts empty until the service
	 * replies arrive.
	 */
	public static SelectedFragment newInstance(){
		SelectedFragment fragment = new SelectedFragment();
		return fragment;
	}
	private ImageView headImageView;
	private ImageView centerImageView;
	private ImageView licaiIv,yueduIv,touziIv;
	/**
	 * Both slot arrays have the same length as touguIds and newPlayerIds, and initView walks all
	 * four with one index bound to touguIv.length, so the four must keep matching sizes.
	 */
	private ImageView touguIv[]=new ImageView[8];
	private ImageView newPlayer[]=new ImageView[8];
	/**
	 * Placeholder options used for avatars and for the single header image, with the same loading
	 * drawable for loading, empty-URI and failure states.
	 */
	private DisplayImageOptions options;
	/**
	 * Banner-style placeholder options; only the centre advert in the multi-item banner branch
	 * uses them.
	 */
	private DisplayImageOptions centerOptions;
	private ViewPager headViewPager;
	private ViewPagerHelper pagerHelper;
	private View contentView;
	private int[] touguIds=new int[]{R.id.touguIv1,R.id.touguIv2,R.id.touguIv3,R.id.touguIv4,R.id.touguIv5,R.id.touguIv6,R.id.touguIv7,R.id.touguIv8};
	private int[] newPlayerIds=new int[]{R.id.newPlayer1,R.id.newPlayer2,R.id.newPlayer3,R.id.newPlayer4,R.id.newPlayer5,R.id.newPlayer6,R.id.newPlayer7,R.id.newPlayer8};
	
	/**
	 * Inflates the real layout into contentView but returns the base class's view; contentView is
	 * shown only later, in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView=inflater.inflate(R.layout.main_studio_frag_layout,container, false);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_online_loading)
		.showImageForEmptyUri(R.drawable.head_online_loading)
		.showImageOnFail(R.drawable.head_online_loading).cacheInMemory(true)
		.cacheOnDisk(true).build();
		
		centerOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_banner)
		.showImageForEmptyUri(R.drawable.loading_banner).showImageOnFail(R.drawable.loading_banner)
		.cacheInMemory(true).cacheOnDisk(true).build();
		
		// Leaves view creation to ProgressFragment; the inflated contentView is kept in a field
		// until onActivityCreated attaches it.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	private TextView touguNumber;
	private TextView newPlayerNumber;
	private TextView touguMore;
	private TextView newPlayerMore;
	private View touguMoreLayout;
	private View touguLayout;
	private View newPlayerMoreLayout;
	/**
	 * Looks up every widget and registers this fragment as the click handler; it must run before
	 * any service callback, because the callbacks write into these fields.
	 */
	private void initView(View view) {
		headViewPager=(ViewPager) view.findViewById(R.id.headViewPager);
		headImageView=(ImageView) view.findViewById(R.id.headImageView);
		centerImageView=(ImageView) view.findViewById(R.id.centerImageView);//广告
		licaiIv=(ImageView) view.findViewById(R.id.licaiIv);
		yueduIv=(ImageView) view.findViewById(R.id.yueduIv);
		touziIv=(ImageView) view.findViewById(R.id.touziIv);
		touguNumber=(TextView) view.findViewById(R.id.touguNumber);
		newPlayerNumber=(TextView) view.findViewById(R.id.newPlayerNumber);
		touguMore=(TextView) view.findViewById(R.id.touguMore);
		newPlayerMore=(TextView) view.findViewById(R.id.newPlayerMore);
		touguMoreLayout=view.findViewById(R.id.touguMoreLayout);//更多投顾按钮
		touguLayout=view.findViewById(R.id.touguLayout);//其他投顾按钮
		newPlayerMoreLayout=view.findViewById(R.id.newPlayerMoreLayout);//更多新人按钮
		
		// Pairs each slot with its id by position, so touguIds[i] always fills touguIv[i] and
		// newPlayerIds[i] fills newPlayer[i].
		for(int i=0;i<touguIv.length;i++){
			touguIv[i]=(ImageView) view.findViewById(touguIds[i]);
			newPlayer[i]=(ImageView) view.findViewById(newPlayerIds[i]);
			touguIv[i].setOnClickListener(this);
			newPlayer[i].setOnClickListener(this);
			// Slots start INVISIBLE so they keep their place in the layout until data arrives; the
			// callbacks later mark filled slots VISIBLE and unused ones GONE.
			touguIv[i].setVisibility(View.INVISIBLE);
			newPlayer[i].setVisibility(View.INVISIBLE);
		}
		centerImageView.setOnClickListener(this);
		licaiIv.setOnClickListener(this);
		yueduIv.setOnClickListener(this);
		touziIv.setOnClickListener(this);
		touguLayout.setOnClickListener(this);
		newPlayerMoreLayout.setOnClickListener(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * contentView was inflated in onCreateView, so that method must run first or initView would
	 * get null.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Widgets are looked up and wired before the layout goes to the base class, so callbacks
		// that arrive after this point find non-null fields.
		initView(contentView);
		setContentView(contentView);
	}

	/**
	 * Reacts to network changes, but only state 2 leads to any action.
	 */
	public void onEventAsync(NetChangedEvent event) {
		log(getClass().getSimpleName() ,"NetChangedEvent");
		switch (event.getState()) {
		case 2:
			// Re-requests data only when the service is bound and at least one of the three
			// sections has not yet loaded, so a fully loaded screen does no further requests.
			if (serviceHelper != null && serviceHelper.isServiceBond()) {
				if (!isViewInited()) {
					reflush();
				}
			}
			break;
		}
	}

	/**
	 * Routes service results by msgId and then by apiId; any other id, and any null data, falls
	 * through with nothing done beyond the base class handling.
	 */
	@Override
	public void imServiceHelperCallback(ResultData data) {
		super.imServiceHelperCallback(data);
		if (data != null) {
			int apiId = data.getApiId();
			int msgId = data.getMsgId();
			// Message 12577 fires the three section requests in the same order reflush uses; each
			// reply comes back later through this method with msgId 8449.
			if (msgId == 12577) {
				serviceHelper.getAdsInterface2(UrlBuildUtil.getAdsInterfaceTwo());
				serviceHelper
						.getInvestmentAdviserOnline(UrlBuildUtil
								.getInvestmentAdviserOnline());
				serviceHelper.getRecommendNewerOnline(UrlBuildUtil.getRecommendNewerOnline());
			} else if (msgId == 8449) {
				// apiId 41 carries the banner list. Three items, for example, go into the pager,
				// and item 0 also fills the centre advert.
				if (apiId == 41) {
					BinnerBean bean=(BinnerBean) data.getData();
					if (bean != null) {
						if (bean.getLists() != null
								&& bean.getLists().size() > 0) {
							log("TestIn", "BinnerBean bean : "+bean.toString());
							// Exactly two items switch to a static header: item 1 is drawn in
							// headImageView and item 0 becomes the centre advert, with the pager
							// hidden.
							if(bean.getLists().size()!=2){
							headImageView.setVisibility(View.GONE);
							headViewPager.setVisibility(View.VISIBLE);
							headViewPager.removeAllViews();
							// Copies the returned items into a fresh list before building the
							// pager helper, so the helper holds a list of its own.
							List<BinnerBean> lists=new ArrayList<BinnerBean>();
							for(int i=0;i<bean.getLists().size();i++){
								lists.add(bean.getLists().get(i));
							}
							pagerHelper=new ViewPagerHelper(getActivity(), lists, headViewPager);
							
							
							centerImageView.setVisibility(View.VISIBLE);
							// The centre advert stores its target URL in its tag; onClick reads
							// this tag and opens it only when it is non-empty.
							centerImageView.setTag(bean.getLists().get(0).getUrl());
							Utils.displayImage(bean.getLists().get(0).getImg_url(), centerImageView, centerOptions);
							} else {
								headViewPager.setVisibility(View.GONE);
								headImageView.setVisibility(View.VISIBLE);
								Utils.displayImage(bean.getLists().get(1).getImg_url(), headImageView, options);
								
								centerImageView.setVisibility(View.VISIBLE);
								centerImageView.setTag(bean.getLists().get(0).getUrl());
								Utils.displayImage(bean.getLists().get(0).getImg_url(), centerImageView, options);
							}
							
							// Clears and then rewrites the cached banner object under the same
							// path, so only the latest non-empty banner reply is kept.
							FileUtil.clearLocalObj("/jinxin/binner.bat");
							FileUtil.saveLocalObj("/jinxin/binner.bat", bean);
							// Set only when the list is non-empty, so an empty banner reply leaves
							// this section counted as not loaded and reflush may run again.
							postwoInited = true;
						}
					}
					// The progress state is switched to content after any banner reply, even an
					// empty one.
					if(!isContentShow()){
						setContentShow(true);
					}
				} else if (apiId == 39) {
					// apiId 39 carries the adviser list; a ret of 0 fills the strip, and a ret of
					// 100100 hides the whole adviser layout.
					InvestmentAdviserBean bean=(InvestmentAdviserBean) data.getData();
					if (bean != null && bean.getRet()==0) {
						try {
						// The count label shows the server's total m_num, which can differ from
						// the number of avatars drawn, since at most eight slots exist.
						touguNumber.setText("投顾列表:"+bean.getM_num());
						if (bean.getLists() != null && bean.getLists().size() > 0) {
							int i = 0;
							// Each of the first entries fills its slot's avatar, makes it visible
							// and tags it with NEW_PLAYER_URL plus the entry's uid, which onClick
							// later sends as browse_url.
							while (i < bean.getLists().size()) {
								if(i>=touguIv.length)
									return;
								Utils.displayImage(bean.getLists().get(i).getFace(), touguIv[i], options);
								touguIv[i].setVisibility(View.VISIBLE);
								touguIv[i].setTag(Constant.NEW_PLAYER_URL+bean.getLists().get(i).getUid());
								i++;
							}
							// Hides the slots past the end of the list. With five entries, slots 0
							// to 4 stay visible and slots 5 to 7 become GONE.
							for(i=bean.getLists().size();i<touguIv.length;i++){
								touguIv[i].setVisibility(View.GONE);
							}
						}
						// Marks the adviser section loaded; isViewInited needs this flag together
						// with the other two.
						advonlineInited = true;
						} catch (Exception e) {
						}
					} else if(bean!=null && bean.getRet() == 100100){
						touguLayout.setVisibility(View.GONE);
					}
				} else if (apiId == 40) {
					// apiId 40 carries the newcomer list and fills its strip the same way as the
					// adviser strip, using faceurl for the avatar.
					RecommendNewerBean bean=(RecommendNewerBean) data.getData();
					if (bean != null && bean.getRet()==0) {
							newPlayerNumber.setText("新人推荐:"+bean.getU_num());
							if (bean.getLists() != null && bean.getLists().size() > 0) {
								int i = 0;
								log("getFaceurlList", bean.getLists()+"");
								// Stops at eight entries with break, then continues to the hiding
								// loop and the flag below.
								while (i < bean.getLists().size()) {
									if(i>=newPlayer.length)
										break;
									log("getFaceurl", bean.getLists().get(i)==null?"urlnull":"face"+bean.getLists().get(i).getFaceurl());
									Utils.displayImage(bean.getLists().get(i).getFaceurl(), newPlayer[i], options);
									newPlayer[i].setVisibility(View.VISIBLE);
									newPlayer[i].setTag(Constant.NEW_PLAYER_URL+bean.getLists().get(i).getUid());
									i++;
								}
								// With three entries, slots 0 to 2 are shown and slots 3 to 7
								// become GONE; a list of eight or more hides nothing.
								for(i=bean.getLists().size();i<newPlayer.length;i++){
									newPlayer[i].setVisibility(View.GONE);
								}
					        }
						
					}
				// Set whenever an apiId 40 reply arrives, whatever its ret or contents, so one
				// reply is enough to count this section as loaded.
				newerInited = true;
				}
			} else if(msgId == 8450){
				// Message 8450 only switches the progress state to content, so the screen leaves
				// its loading state on this message as well.
				if(!isContentShow()){
					setContentShow(true);
				}
			}
		}
	}
	

	/**
	 * Every tap first checks connectivity; with no network a toast is shown and nothing opens.
	 */
	@Override
	public void onClick(View v) {
		if(!NetworkUtil.isNetWorkAvalible(getActivity().
				getApplicationContext())){
			JinXinToast.showToast(getActivity(), R.string.noNetInfo, 2500);
			return;
		}
		try{
			Bundle bundle;
			String tag;
			// Each branch starts BrowseActivity with a bundle: browse_url is the page, browsCons
			// names the source ("more", "center", "tougu" or "newPlayer"), and most branches also
			// set browse_title from a string resource.
			switch(v.getId()){
			case R.id.licaiIv://理财工作室
				UICommon.INSTANCE.showActivity(getActivity(), FinanceStudioActivity.class);
				break;
			case R.id.yueduIv://阅读排行榜
				 bundle = new Bundle();
				bundle.putString("browse_url", "http://www.finance-app.example/special/topList");
				bundle.putString("browsCons", "more");
				bundle.putString("browse_title", getResources().getString(R.string.yueduTop));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.touziIv://投资经典
				bundle = new Bundle();
				bundle.putString("browse_url", "http://www.finance-app.example/special/investmentCanon");
				bundle.putString("browsCons", "more");
				bundle.putString("browse_title", getResources().getString(R.string.touziBook));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			// The centre advert opens only when the banner callback has stored a non-empty URL in
			// its tag; otherwise the tap does nothing.
			case R.id.centerImageView://广告图片
				tag=(String) centerImageView.getTag();
				if(tag!=null&&!"".equals(tag)){
					bundle = new Bundle();		
					bundle.putString("browse_url", tag);
					bundle.putString("browsCons", "center");
					UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				}				
				break;
			case R.id.touguLayout://其他投顾
				bundle = new Bundle();
				bundle.putString("browse_url", "http://www.finance-app.example/special/investmentAdviser");
				bundle.putString("browsCons", "more");
				bundle.putString("browse_title", getResources().getString(R.string.browseTougu));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			// Each of the eight adviser cases reads the tag of its own slot index, which is the
			// URL set in the apiId 39 callback for that position.
			case R.id.touguIv1://投顾
				tag=(String) touguIv[0].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "tougu");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseTougu));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.touguIv2://投顾
				tag=(String) touguIv[1].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "tougu");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseTougu));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.touguIv3://投顾
				tag=(String) touguIv[2].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "tougu");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseTougu));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.touguIv4://投顾
				tag=(String) touguIv[3].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "tougu");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseTougu));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.touguIv5://投顾
				tag=(String) touguIv[4].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "tougu");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseTougu));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.touguIv6://投顾
				tag=(String) touguIv[5].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "tougu");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseTougu));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.touguIv7://投顾
				tag=(String) touguIv[6].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "tougu");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseTougu));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.touguIv8://投顾
				tag=(String) touguIv[7].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "tougu");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseTougu));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.newPlayerMoreLayout://更多新人
				bundle = new Bundle();		
				bundle.putString("browse_url", "http://www.finance-app.example/special/newCommer");
				bundle.putString("browsCons", "more");
				bundle.putString("browse_title", getResources().getString(R.string.browseXinren));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			// The newcomer cases mirror the adviser cases, reading the per-slot tag set in the
			// apiId 40 callback.
			case R.id.newPlayer1://新人
				tag=(String) newPlayer[0].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "newPlayer");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseXinren));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.newPlayer2://新人
				tag=(String) newPlayer[1].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "newPlayer");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseXinren));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.newPlayer3://新人
				tag=(String) newPlayer[2].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "newPlayer");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseXinren));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.newPlayer4://新人
				tag=(String) newPlayer[3].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "newPlayer");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseXinren));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.newPlayer5://新人
				tag=(String) newPlayer[4].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "newPlayer");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseXinren));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.newPlayer6://新人
				tag=(String) newPlayer[5].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "newPlayer");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseXinren));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.newPlayer7://新人
				tag=(String) newPlayer[6].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "newPlayer");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseXinren));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			case R.id.newPlayer8://新人
				tag=(String) newPlayer[7].getTag();
				bundle = new Bundle();		
				bundle.putString("browsCons", "newPlayer");
				bundle.putString("browse_url", tag);
				bundle.putString("browse_title", getResources().getString(R.string.browseXinren));
				UICommon.INSTANCE.showActivity(getActivity(), BrowseActivity.class, bundle);
				break;
			}
		} catch (Exception e) {
		}
		
		
	}
	
	/**
	 * These four flags are shared by the callbacks and isViewInited; the last three are each set
	 * once their section's reply has been handled.
	 */
	boolean viewInited = false;
	boolean postwoInited = false;
	boolean advonlineInited = false;
	boolean newerInited = false;
	
	/**
	 * Recomputes viewInited from the three section flags on each call, so it is true only after
	 * the banner, adviser and newcomer replies have all been handled.
	 */
	public boolean isViewInited() {
		viewInited = postwoInited && advonlineInited
				&& newerInited;
		return viewInited;
	}

	/**
	 * The value set here lasts only until the next isViewInited call, which overwrites it from the
	 * three section flags.
	 */
	public void setViewInited(boolean viewInited) {
		this.viewInited = viewInited;
	}

	/**
	 * Fires the same three requests as the 12577 message; serviceHelper must be non-null, which
	 * the network-change handler checks before calling.
	 */
	public void reflush() {

		serviceHelper.getAdsInterface2(UrlBuildUtil.getAdsInterfaceTwo());
		
		serviceHelper.getInvestmentAdviserOnline(UrlBuildUtil
				.getInvestmentAdviserOnline());
		serviceHelper.getRecommendNewerOnline(UrlBuildUtil
				.getRecommendNewerOnline());
		
	}

}
