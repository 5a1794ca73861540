/*
 * Builds the settings screen for the cached studio. A header shows the studio's logo, name,
 * description and follower count, plus follow and share buttons and a new-message switch, above an
 * expandable list of room members. Members come from ContactsProvider through a CursorLoader and
 * are split into two groups by their authorize value. Follow, unfollow and VIP requests go out
 * through serviceHelper, and their results arrive later in imServiceHelperCallback. That callback
 * updates studioBean, the studio cache and the database, and makes the follow button clickable
 * again. Tapping a member posts a PrivateChatEvent, which onEventMainThread may turn into a
 * ChatActivity launch depending on both users' roles, and onScroll keeps a pinned copy of the
 * current group header on top.
 */
package com.prilavia.jinxin.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.MemberExpandableListItemAdapter;
import com.prilavia.jinxin.bean.AddDelAttenBean;
import com.prilavia.jinxin.bean.CheckAttBean;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.GenericBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.util.ContactsDBBuilder;
import com.prilavia.jinxin.event.PrivateChatEvent;
import com.prilavia.jinxin.identity.UMType;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.ContactsProvider;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.MessageNotifyUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.util.share.Loginer;
import com.prilavia.jinxin.widget.AnimatedExpandableListView;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.SwitchButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingActivity extends GenericActivity implements View.OnClickListener,LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener,
CompoundButton.OnCheckedChangeListener {

	private RoundedImageView studioLogo;
	private TextView studioName;
	private TextView studioDesc;
	private View headView;
	private TextView attenTv;
	private TextView shareTv;
	private TextView payAttenNum;
	/**
	 * Studio shown in the header, read from StudioCacheImp in initViews and changed in place by
	 * the callbacks before being written back to the cache; while it is null the header keeps its
	 * layout defaults and onCreateLoader builds no loader.
	 */
	private StudioBean studioBean;
	private ImageButton backBtn;
	private TextView title;
	private SwitchButton newMsgNotifySwitch;
	/** 分享平台操作实例 */
	private Loginer loginer;

	private AnimatedExpandableListView memListView;
	private MemberExpandableListItemAdapter adapter;
	/**
	 * groupList and childList run in parallel: the label at index i names the member list at index
	 * i, and the adapter holds these same list instances, so they are refilled in place and then
	 * notifyDataSetChanged is called.
	 */
	private final List<String> groupList = new ArrayList<String>();
	private final List<List<ContactsBean>> childList = Collections
			.synchronizedList(new ArrayList<List<ContactsBean>>());
	/**
	 * serviceList and otherList are reused as the child lists themselves, so clearing them also
	 * empties the groups until onLoadFinished refills them.
	 */
	private final List<ContactsBean> serviceList = new ArrayList<ContactsBean>();
	private final List<ContactsBean> otherList= new ArrayList<ContactsBean>();
	private FrameLayout indicatorGroup;
	private LayoutInflater mInflater;
	
	/**
	 * Correlated subquery counting the contacts rows whose _authorize equals that of the outer
	 * row; it only resolves inside a query that aliases the outer table as main_query.
	 */
	private static final String countMembers =
			"SELECT COUNT()"
					+ " FROM contacts inner_query"
					+ " WHERE inner_query._authorize = main_query._authorize";

		/**
		 * Per-row id, authorize value and the number of contacts sharing that authorize value,
		 * computed with countMembers.
		 */
		private static final String[] GROUP_PROJECTION_FROM = new String[]{
			"_id", 
			"_authorize",
			"(" + countMembers + ") AS members"
		}; 
		
	/**
	 * Columns requested for each member row; onLoadFinished turns each row into a ContactsBean
	 * through ContactsDBBuilder.
	 */
	private static final String[] CHILD_PROJECTION_FROM = new String[]{
			"_id", 
			"_userId",
			"_roomId", 
			"_nickName", 
			"_headImg",
			"_authorize", 
			"_onlineState", 
			"_clientType",
			"_selfNickName", 
			"_userLevel"
	}; 
	
	/**
	 * Labels for the two member groups: the first is used for authorize 30, 50 and 200, the second
	 * for 0, 5 and 10.
	 */
	private final String SERVICEPEOPLE = "\u7ba1\u7406\u4eba\u5458";
	private final String OTHERPEOPLE = "\u5176\u4ed6\u6210\u5458";
	/**
	 * Loader id, checked by both onCreateLoader and onLoadFinished.
	 */
	private final int LOADCHILDDATA = 2;
	private TextView applyVip;
	private TextView applyAccount;
	/**
	 * Set on the first finished load so the scroll listener is attached only once, and only after
	 * the groups exist.
	 */
	private boolean isInitialized = false;
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there. It takes a
	 * StudioBean from msg.obj and, only while a studio is already loaded, replaces it, caches it
	 * and refreshes the follow label.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StudioBean bean = (StudioBean) msg.obj;
			if (studioBean != null) {
				studioBean = bean;
				StudioCacheImp.instance().setStudioBean(studioBean, SettingActivity.this);
				setAtten();
			}
		}
	};
	@Override
	protected int getContentViewResId() {
		return R.layout.setting_layout;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {				
		// Inflated without a parent and added as the list's header at 191, so the studio info
		// scrolls together with the members.
		headView= LayoutInflater.from(this)
				.inflate(R.layout.setting_head_layout, null);
		payAttenNum=(TextView) headView.findViewById(R.id.setting_studio_payatt_num);
		studioLogo=(RoundedImageView) headView.findViewById(R.id.setting_studio_logo);
		studioName=(TextView) headView.findViewById(R.id.setting_studio_name);
		studioDesc=(TextView) headView.findViewById(R.id.setting_studio_disc);
		attenTv=(TextView) headView.findViewById(R.id.setting_head_atten);
		shareTv=(TextView) headView.findViewById(R.id.setting_head_share);
		newMsgNotifySwitch=(SwitchButton)headView.findViewById(R.id.newMsgNotifySwitch);
		backBtn=(ImageButton) headView.findViewById(R.id.backIv);
		title=(TextView)headView.findViewById(R.id.main_title);
		title.setText(getResources().getString(R.string.studioSetting));
		
		studioLogo=(RoundedImageView) headView.findViewById(R.id.setting_studio_logo);
		studioName=(TextView) headView.findViewById(R.id.setting_studio_name);
		studioDesc=(TextView) headView.findViewById(R.id.setting_studio_disc);
		// These two buttons come from the activity layout, not from the header.
		applyVip=(TextView)findViewById(R.id.applyVip);
		applyAccount=(TextView)findViewById(R.id.applyAccount);
		// If the cache has no studio, the header fields keep their defaults and no member loader
		// is created.
		studioBean=StudioCacheImp.instance().getStudioBean();
		if(studioBean!=null){
			studioName.setText(studioBean.getName());
			studioDesc.setText(studioBean.getDescription());
			payAttenNum.setText(String.valueOf(studioBean.getAtten()));
			Utils.displayImage(studioBean.getLogoUrl(), studioLogo,
					new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.pic_preview_loading)
					.showImageForEmptyUri(R.drawable.pic_preview_loading)
					.showImageOnFail(R.drawable.pic_preview_loading)
					.cacheInMemory(true)
					.cacheOnDisk(true).build()
					);
			// The follow label is set only once the follow state is known; otherwise it is filled
			// in after the checkIsAtten result (apiId 27) arrives.
			if(studioBean.getIsatten()!=null)
			{
				setAtten();
			}
		}
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		applyVip.setOnClickListener(this);
		applyAccount.setOnClickListener(this);
		attenTv.setOnClickListener(this);
		shareTv.setOnClickListener(this);
		newMsgNotifySwitch.setOnCheckedChangeListener(this);
		adapter=new MemberExpandableListItemAdapter(this, groupList, childList);
		memListView= (AnimatedExpandableListView) findViewById(R.id.setting_memExpandableListView);		
		// Transparent cache hint and selector, no divider between groups, and children separated
		// by a dividerColor line of dip_size_gap height.
		memListView.setCacheColorHint(0);
		memListView.setSelector(new ColorDrawable(0));
		memListView.setFadingEdgeLength(0);
		memListView.setDivider(null);
		memListView.setChildDivider(new ColorDrawable(getResources().getColor(R.color.dividerColor)));
		memListView.setDividerHeight((int)getResources().getDimension(R.dimen.dip_size_gap));
		
		// Floating copy of a group header pinned at the top; it stays hidden until onScroll
		// decides to show it.
		indicatorGroup = (FrameLayout) findViewById(R.id.stockTopGroup);
		indicatorGroup.setVisibility(View.GONE);
		
		memListView.addHeaderView(headView);
		memListView.setAdapter(adapter);		
		
		memListView.setGroupIndicator(null);
		
		// Returning true consumes group taps, so the user cannot collapse groups this way;
		// onLoadFinished expands them all.
		memListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		memListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The header view shifts flat positions, so the group/child pair is packed and
				// mapped to a flat position before the item is read.
				long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
				int flatListPosition = parent.getFlatListPosition(packedPosition);
				ContactsBean contactsBean = (ContactsBean) parent.getItemAtPosition(flatListPosition);
				
				PrivateChatEvent event = new PrivateChatEvent();
				event.setUserId(contactsBean.getUserId());
				// authorize is held as a string; Integer.valueOf throws NumberFormatException if
				// it is not numeric.
				event.setAuthorize(Integer.valueOf(contactsBean.getAuthorize()));
				EventBus.getDefault().post(event);
				return true;
			}
		});	

		// Places a group-item layout into indicatorGroup as its child 0, which onScroll later
		// rebinds through adapter.getGroupView.
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.member_list_group_item,
				indicatorGroup, true);
		
		loginer = new Loginer(this, UMType.SHARE);
		newMsgNotifySwitch.setChecked(MessageNotifyUtil.getNotifySetting(this, String.valueOf(StudioCacheImp.instance().getRoomId())));
		//load member list from local database
		getLoaderManager().initLoader(LOADCHILDDATA, null, this);
		
		// Must run after applyVip is found at 151.
		judgeHasPerPublishStock();
	}
	
	/**
	 * 根据当前用户角色设置VIP权限按钮文字
	 * */
	private void judgeHasPerPublishStock(){
		// Visitors, an unset user id (-1) and users with no cached permission all get the same
		// label. Roles 30, 50 and 200 get the other label, which is also the label the applyVip
		// click sets for them.
		if(UserCacheImp.instance().getUserId()!=-1 &&
				!Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())){
			if(UserPermissionCacheImp.instance().getUserPermission(this)!=null){
				switch (UserPermissionCacheImp.instance().getRoleId(this)) {
				case 30:
				case 50:
				case 200:
					applyVip.setText("\u4fee\u6539VIP\u6743\u9650");
					break;
				default:
					applyVip.setText("\u7533\u8bf7VIP\u6743\u9650");
					break;
				}
			}else{
				applyVip.setText("\u7533\u8bf7VIP\u6743\u9650");
			}
		}else{
			applyVip.setText("\u7533\u8bf7VIP\u6743\u9650");
		}
		
	}
	/**
	 * 设置关注状态
	 * */
	private void setAtten(){
		// Visitors keep the layout's label. Only the exact string "true" shows alreadAtt, and any
		// other value, null included, shows payAtt. studioBean must be non-null here.
		if(!Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())){
			if("true".equals(studioBean.getIsatten())){
				attenTv.setText(R.string.alreadAtt);
			}else{	
				attenTv.setText(R.string.payAtt);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;		
		case R.id.setting_head_atten:
			// Visitors only get a login prompt; nothing is sent.
			if(Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())){
				JinXinToast.showToast(SettingActivity.this, R.string.please_login_first, 2500);
			}else if(studioBean!=null){
				// Disabled until the server result comes back through imServiceHelperCallback. The
				// label flips right away, but studioBean.isatten changes only on a ret of 0.
				attenTv.setClickable(false);
				attenTv.setFocusable(false);
				if ("true".equals(studioBean.getIsatten()))
				{
					serviceHelper.delAtten(UrlBuildUtil.delAtten(String
							.valueOf(UserCacheImp.instance().getUserId()), String
							.valueOf(studioBean.getId())));
					attenTv.setText(R.string.payAtt);
				} else if ("false".equals(studioBean.getIsatten()))
				{
					serviceHelper.addAtten(UrlBuildUtil.addAtten(String
							.valueOf(UserCacheImp.instance().getUserId()), String
							.valueOf(studioBean.getId())));
					attenTv.setText(R.string.alreadAtt);
				} else
				{
					// The follow state is neither "true" nor "false" (for example still
					// unchecked), so nothing is sent and the button is re-enabled.
					attenTv.setClickable(true);
					attenTv.setFocusable(true);
				}
			}
			break;
		case R.id.setting_head_share:
			// Share needs a studio. In the switch below, roles 30, 50 and 200 pass their own user
			// id as the fourth argument, and every other role passes the studio's invid id.
			if(studioBean==null) break;
			switch (UserPermissionCacheImp.instance().getRoleId(this)) {
			case 30:
			case 50:
			case 200:
				loginer.showDesktop(studioBean.getName(),
						studioBean.getDescription(), String.valueOf(studioBean.getId()),
						String.valueOf(UserCacheImp.instance().getUserId()), studioBean.getLogoUrl(), null);
				break;	
			default:
				loginer.showDesktop(studioBean.getName(),
						studioBean.getDescription(), String.valueOf(studioBean.getId()),
						String.valueOf(studioBean.getInvidId()), studioBean.getLogoUrl(), null);
				break;
			}

			break;
		case R.id.applyVip:
			// Visitors are prompted and sent to LoginActivity.
			if(Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())){
				JinXinToast.showToast(SettingActivity.this, R.string.please_login_first, 2500);
				UICommon.INSTANCE.showActivity(SettingActivity.this, LoginActivity.class);
			}else{
				// Roles 30, 50 and 200 open ChangeVIPAuthorityActivity; everyone else sends a VIP
				// request, whose result arrives as apiId 30. Both vipApply calls need
				// StudioCacheImp to hold a studio.
				if(UserPermissionCacheImp.instance().getUserPermission(this)!=null){
					switch (UserPermissionCacheImp.instance().getRoleId(this)) {
					case 30:
					case 50:
					case 200:
						applyVip.setText("\u4fee\u6539VIP\u6743\u9650");
						UICommon.INSTANCE.showActivity(SettingActivity.this, ChangeVIPAuthorityActivity.class);
						break;	
					default:
						serviceHelper.vipApply(
								UrlBuildUtil.vipApply(),
								UrlBuildUtil.vipApply(String
								.valueOf(StudioCacheImp.instance().getRoomId()),
								String.valueOf(UserCacheImp.instance().getUserId()), String
								.valueOf(StudioCacheImp.instance().getStudioBean().getInvidId())));
						break;
					}
				}else{
					serviceHelper.vipApply(
							UrlBuildUtil.vipApply(),
							UrlBuildUtil.vipApply(String
							.valueOf(StudioCacheImp.instance().getRoomId()),
							String.valueOf(UserCacheImp.instance().getUserId()), String
							.valueOf(StudioCacheImp.instance().getStudioBean().getInvidId())));
				}
			}
			
			
			break;
			
		case R.id.applyAccount:
			UICommon.INSTANCE.showActivity(SettingActivity.this, OpenAccountActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		// The base class handles the result first; this override only adds the screen-specific
		// reactions.
		super.imServiceHelperCallback(resultData);
		if(resultData!=null){
			int msgId=resultData.getMsgId();
			int apiId=resultData.getApiId();
			// If the follow state is unknown (null or empty), a check request is sent and the
			// button stays disabled until the apiId 27 result re-enables it.
			if(msgId==12577){
				StudioBean sBea=StudioCacheImp.instance().getStudioBean();
				if(UserCacheImp.instance().getUserBean()!=null && sBea!=null){
					if(sBea.getIsatten()==null || "".equals(sBea.getIsatten())){
						serviceHelper.checkIsAtten(UrlBuildUtil.checkIsAtt(
								String.valueOf( UserCacheImp.instance().getUserId()), String
										.valueOf(sBea.getId())));
						attenTv.setClickable(false);
						attenTv.setFocusable(false);
					}
				}
				
			}
			else if(msgId==8449){
					//添加关注
				if (apiId == 12)
				{
					//添加关注成功以后 改变关注状态
					attenTv.setClickable(true);
					// A ret of 0 marks the studio as followed in memory, in the cache and in the
					// room database row; any other ret leaves studioBean unchanged.
					AddDelAttenBean addAttBean = (AddDelAttenBean) resultData
							.getData();
					if (addAttBean.getRet() == 0)
					{
						studioBean.setIsatten("true");
						StudioCacheImp.instance().setStudioBean(studioBean,
								SettingActivity.this);
						//更新数据库房间信息
						DBManager.instance().updateAttToStudioDB(
								SettingActivity.this,
								StudioCacheImp.instance().getRoomId(),
								UserCacheImp.instance().getUserId(),"true",
								StudioCacheImp.instance().getStudioBean());
					}
				}
				//取消关注
				else if (apiId == 13)
				{
					// Mirror of the add branch: a ret of 0 stores "false" in studioBean, in the
					// cache and in the database.
					attenTv.setClickable(true);
					AddDelAttenBean delAttBean = (AddDelAttenBean) resultData
							.getData();
					if (delAttBean.getRet() == 0)
					{
						studioBean.setIsatten("false");
						StudioCacheImp.instance().setStudioBean(studioBean,
								SettingActivity.this);
						//更新数据库房间信息
						DBManager.instance().updateAttToStudioDB(
								SettingActivity.this,
								StudioCacheImp.instance().getRoomId(),
								UserCacheImp.instance().getUserId(),"false",
								StudioCacheImp.instance().getStudioBean());
					}
				}
				//判断是否关注
				else if (apiId == 27)
				{
					// The ret value is compared as a string. For example, ret 100100 with attNum
					// "42" gives isatten "true", atten 42 and a displayed count of 42. Any other
					// ret gives "false", though a non-empty count is still applied.
					CheckAttBean bean = (CheckAttBean) resultData
							.getData();
					String isAtten;
					if ("100100".equals(String.valueOf(bean.getRet())))
					{
						isAtten ="true";
						if(bean.getAttNum()!=null && !"".equals(bean.getAttNum()))
							studioBean.setAtten(Integer.valueOf(bean.getAttNum()));
					} else
					{
						isAtten ="false";
					}
					// isatten is always written here, so setAtten at 443 has a definite value to
					// show.
					studioBean.setIsatten(isAtten);
					//加关注人数
					if(bean.getAttNum()!=null && !"".equals(bean.getAttNum())){
						studioBean.setAtten(Integer.valueOf(bean.getAttNum()));
						payAttenNum.setText(String.valueOf(bean.getAttNum()));
					}
					StudioCacheImp.instance().setStudioBean(studioBean,
							SettingActivity.this);
					setAtten();
					attenTv.setClickable(true);
					attenTv.setFocusable(true);
					//更新数据库房间信息
					DBManager.instance().updateAttToStudioDB(
							SettingActivity.this,
							StudioCacheImp.instance().getRoomId(),
							UserCacheImp.instance().getUserId(),isAtten,
							null);
				}else if( apiId == 30){
					// apiId 30 carries the VIP request result.
					GenericBean bean = (GenericBean) resultData
					.getData();
					if(resultData!=null){
						// On a ret of 0, the studio's invid user (only if its id is above 0) and
						// then the room owner are each sent a request message. Any exception from
						// sending is caught, so the success toast still shows.
						if(bean.getRet()==0){
							try {
								   if(StudioCacheImp.instance().
										   getStudioBean().getInvidId()>0){
									   //发消息给投资人,知会投资人
										   MSGManager.instance().getIMManager(SettingActivity.this)
										   .vipApplySendRequest(StudioCacheImp.instance().
												   getStudioBean().getInvidId(),
												   UserCacheImp.instance().getUserId());
								   	}
								 //发消息给房间所有者
								   MSGManager.instance().getIMManager(SettingActivity.this)
								   .vipApplySendRequest(StudioCacheImp.instance().getRoomOwnerId(),
												   UserCacheImp.instance().getUserId());
							} catch (Exception e) {							
							}
							JinXinToast.showToast(SettingActivity.this,R.string.applyVipSuccess,2500);
						}else if(bean.getRet()==101004){
							JinXinToast.showToast(SettingActivity.this,R.string.requestTooFast,2500);
						}
						
				   }
				}
			}
		}
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Returns null for any other id, or when no studio is loaded.
		CursorLoader cursorLoader=null;
		if(id==LOADCHILDDATA){
			if(studioBean!=null){
				// Selects members with an authorize of 0 or more in this studio's room, as seen by
				// the logged-in user; all three values are bound as strings.
				String selection = "_authorize >= ?"
						+ " AND _roomId"
						+"="+"?"
						+ " AND _loginUserId"
						+"="+"?";
				String selectionArgs[] = {
						String.valueOf(0),
						String.valueOf(studioBean.getId()),
						String.valueOf(UserCacheImp.instance().getUserId())
				};
				cursorLoader =
				        new CursorLoader(
				            this,
				            ContactsProvider.CONTENT_URI,
				            CHILD_PROJECTION_FROM,
				            selection,
				            selectionArgs,
				            null
				        );
			}
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		log("TestIn", "====SettingActivity====onLoadFinished====");
		// Groups are rebuilt from scratch on every delivery, so data from the previous cursor
		// never lingers.
		if(LOADCHILDDATA==loader.getId()){
			ContactsDBBuilder contactsDBBuilder=new ContactsDBBuilder();
			groupList.clear();
			childList.clear();
			serviceList.clear();
			otherList.clear();
			// A redelivered cursor may already have been read to its end, so it is rewound before
			// iterating.
			if(cursor!=null) cursor.moveToPosition(-1);
			while(cursor!=null && cursor.moveToNext()){
				ContactsBean bean=contactsDBBuilder.build(cursor);
				// Authorize 0, 5 and 10 go to otherList, 30, 50 and 200 go to serviceList, and any
				// other value is dropped. Beans equal to one already listed are skipped.
				switch (Integer.valueOf(bean.getAuthorize())) {
				case 0:
				case 5:
				case 10:
					if(!otherList.contains(bean)){
						log("TestIn", "====SettingActivity====onLoadFinished==== bean==================== : " + bean.toString());
						otherList.add(bean);
					}else {
						log("TestIn", "----SettingActivity----onLoadFinished==== bean--------------------: " + bean.toString());
					}
					break;
				case 30:
				case 50:
				case 200:
					if(!serviceList.contains(bean)){
						serviceList.add(bean);
					}
					break;
				default:
					break;
				}			
			}
			if(serviceList.size()!=0){
				// Sorts by descending authorize; for example 30, 200, 50 becomes 200, 50, 30.
				Collections.sort(serviceList, new Comparator<ContactsBean>() {
					@Override
					public int compare(ContactsBean lhs,
							ContactsBean rhs) {
						return Integer.valueOf(lhs.getAuthorize()) > Integer.valueOf(rhs.getAuthorize()) ? -1
						        : (Integer.valueOf(lhs.getAuthorize()) < Integer.valueOf(rhs.getAuthorize()) ? 1 : 0);
					}
				});
				// The service group is added first, so whenever it is non-empty it is group 0.
				groupList.add(SERVICEPEOPLE);
				childList.add(serviceList);
			}
			if(otherList.size()!=0){
				// Sorts by descending user level; for example levels 3, 7, 1 become 7, 3, 1.
				Collections.sort(otherList, new Comparator<ContactsBean>() {
					@Override
					public int compare(ContactsBean lhs,
							ContactsBean rhs) {
						return Integer.valueOf(lhs.getUserlevel()) > Integer.valueOf(rhs.getUserlevel()) ? -1
								: (Integer.valueOf(lhs.getUserlevel()) < Integer.valueOf(rhs.getUserlevel()) ? 1
										: 0);
					}
				});
				groupList.add(OTHERPEOPLE);
				childList.add(otherList);
			}
			
			adapter.notifyDataSetChanged();
			
			if(groupList.size()>0){
				for(int i=0; i<groupList.size(); i++){
					// Every group is expanded, since group taps are consumed and cannot open them.
					memListView.expandGroup(i);
				}
			}
			if(!isInitialized){
				isInitialized = true;
				memListView.setOnScrollListener(this);
			}	
		} 
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	private int indicatorGroupId = -1;
	private int indicatorGroupHeight;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		ExpandableListView listView = (ExpandableListView) view;
		// Finds the list item at the top-left corner; INVALID_POSITION means nothing is there, for
		// example an empty list.
		int npos = view.pointToPosition(0, 0);
		if (npos == AdapterView.INVALID_POSITION) {
			return;
		}

		long pos = listView.getExpandableListPosition(npos);
		int childPos = ExpandableListView.getPackedPositionChild(pos);
		int groupPos = ExpandableListView.getPackedPositionGroup(pos);
		// When a real group header sits at the top, its height is recorded and the pinned copy is
		// hidden; when a child row sits there, the copy is shown.
		if (childPos == AdapterView.INVALID_POSITION) {
			View groupView = listView.getChildAt(npos
					- listView.getFirstVisiblePosition());
			indicatorGroupHeight = groupView.getHeight();
			indicatorGroup.setVisibility(View.GONE);
		}else{
			indicatorGroup.setVisibility(View.VISIBLE);
		}

		// Until a group header has been measured at the top, the pinned view cannot be sized.
		if (indicatorGroupHeight == 0)
			return;

		if (groupPos == AdapterView.INVALID_POSITION) {
			indicatorGroup.setVisibility(View.GONE);
			return;
		}

		// When the top group changes, the pinned view is rebound to it through the adapter, and a
		// tap on it collapses that group.
		if (groupPos != indicatorGroupId) {
			adapter.getGroupView(groupPos, listView.isGroupExpanded(groupPos),
					indicatorGroup.getChildAt(0), null);
			indicatorGroupId = groupPos;
			indicatorGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.collapseGroup(indicatorGroupId);
				}
			});
		}
		if (indicatorGroupId == -1)
			return;

		// 得到下一个Group的View
		int showHeight = indicatorGroupHeight;
		// Finds the row just below the pinned view's bottom edge. If that row belongs to the next
		// group, the pinned view is pushed up by the overlap: a height of 60 with the next
		// header's top at 25 gives a topMargin of -35. If it is the same group, showHeight stays
		// 60 and the margin is 0.
		int nEndPos = listView.pointToPosition(0, indicatorGroupHeight);
		if (nEndPos != AdapterView.INVALID_POSITION) {
			pos = listView.getExpandableListPosition(nEndPos);
			groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if (groupPos != indicatorGroupId) {
				View viewNext = listView.getChildAt(nEndPos
						- listView.getFirstVisiblePosition());
				showHeight = viewNext.getTop();
			}
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorGroup
					.getLayoutParams();
			layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
			indicatorGroup.setLayoutParams(layoutParams);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saves the new-message notify choice per room id.
		switch(buttonView.getId()){
		case R.id.newMsgNotifySwitch:
			MessageNotifyUtil.setNotifyMsgInfo(SettingActivity.this, 
					String.valueOf(StudioCacheImp.instance().getRoomId()), isChecked);
			break;
		}	
	}
	
	public void onEventMainThread(PrivateChatEvent event){
		
		// Tapping one's own row opens nothing.
		if(event==null){
			return;
		}
		Bundle bundle;
		if(event.getUserId() == UserCacheImp.instance().getUserId()){
			return;
		}
		bundle = new Bundle();
		// Viewers with roles 0, 5 or 10 may only open a chat with members whose authorize is 30,
		// 50 or 200. Viewers with roles 30, 50 or 200 may chat with anyone, and other roles get
		// nothing.
		switch (UserPermissionCacheImp.instance().getRoleId(this)) {
		case 0:
		case 5:
		case 10:
			int authorize=event.getAuthorize();
			switch (authorize) {
			case 30:
			case 50:
			case 200:
				// The static chat target in StudioCacheImp is set to match the bundle passed to
				// ChatActivity: group 0 and the tapped user.
				StudioCacheImp.targetGid = 0;
				StudioCacheImp.withUid = event.getUserId();
					bundle.putLong("chatTarget", 0);
					bundle.putLong("chatWithUid", event
							.getUserId());
					UICommon.INSTANCE.showActivity(SettingActivity.this,ChatActivity.class,bundle);
				break;
			default:
				break;
			}
			break;
		case 30:
		case 50:
		case 200:
			StudioCacheImp.targetGid = 0;
			StudioCacheImp.withUid = event.getUserId();	
					bundle.putLong("chatTarget", 0);
					bundle.putLong("chatWithUid", event
							.getUserId());
					UICommon.INSTANCE.showActivity(SettingActivity.this,ChatActivity.class,bundle);
			break;
		default:
			break;
		}	
		
	}
	@Override
	public void onResume() {
		// Page timing for MobclickAgent, keyed by the class name; it pairs with onPageEnd in
		// onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}
}
