/*
 * Lets the logged-in user pick members of the current room from the local contacts store and send
 * one new VIP level for all of them to the server. A CursorLoader reads the room's contacts whose
 * _authorize is 10 or 5, onLoadFinished turns them into conLists, and the adapter shows each one
 * with a checkbox that adds or removes the user in both userIds and userMap. The confirm button
 * opens a level dialog whose choice is kept in vipChoice. Confirming sends the joined ids through
 * serviceHelper, and imServiceHelperCallback handles the reply, updating stored levels and closing
 * the screen on success.
 */
package com.prilavia.jinxin.ui;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.ModifyUserVIPBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.util.ContactsDBBuilder;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.provider.ContactsProvider;
import com.prilavia.jinxin.ui.fragment.GroupChatFragment;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.TouchCheckBox;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeVIPAuthorityActivity extends GenericActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>{
	RequestQueue queue;
	private TextView title,changeBtn;
	private DisplayImageOptions headOptions;
	private ImageButton backIv;
	private ListView listView;
	private ChangeVIPAuthAdapter adapter;
	/**
	 * Ids of the checked users, in the order they were checked; these are joined into the request.
	 */
	private List<Long> userIds;
	/**
	 * The same selection keyed by user id. It restores checkbox state on recycled rows and is
	 * handed to DBManager after a successful change.
	 */
	private Map<Long,ContactsBean> userMap;
	ContactsDBBuilder builder;
	/**
	 * Rows shown by the adapter, cleared and rebuilt on every load result.
	 */
	private List<ContactsBean> conLists;
	/**
	 * Columns asked of ContactsProvider; builder turns each cursor row into a ContactsBean.
	 */
	private static final String[] CHILD_PROJECTION_FROM = {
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
	 * Loader id; onCreateLoader and onLoadFinished act only when the id matches this value.
	 */
	private final int LOADDATA=0x11;
	@Override
	protected int getContentViewResId() {
		return R.layout.change_vip_auth_layout;
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		title = (TextView) findViewById(R.id.main_title);
		changeBtn=(TextView)findViewById(R.id.mainRightTv);
		listView=(ListView)findViewById(R.id.changeVIPLv);
		backIv = (ImageButton) findViewById(R.id.backIv);
		title.setText(R.string.changeVIPAuth);
		changeBtn.setText(R.string.positive);
		backIv.setVisibility(View.VISIBLE);
		changeBtn.setVisibility(View.VISIBLE);
		backIv.setOnClickListener(this);
		changeBtn.setOnClickListener(this);
		userIds=new ArrayList<Long>();
		userMap=new HashMap<Long, ContactsBean>();
		conLists=Collections.synchronizedList(new ArrayList<ContactsBean>());
		builder=new ContactsDBBuilder();
		getLoaderManager().initLoader(LOADDATA, null, this);
		queue = Volley.newRequestQueue(this);
		headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_online_loading).showImageForEmptyUri(R.drawable.head_online_loading).showImageOnFail(
				R.drawable.head_online_loading).cacheInMemory(true).cacheOnDisk(true).build();
		adapter=new ChangeVIPAuthAdapter();
		listView.setAdapter(adapter);
		
	}
	@Override
	public void imServiceHelperCallback(ResultData data) {
		super.imServiceHelperCallback(data);
		if (data != null) {
			int msgId = data.getMsgId();
			int apiId = data.getApiId();

			// Both handled message ids dismiss the spinner first. A reply is read as a
			// ModifyUserVIPBean only for 8449 together with apiId 49; any other combination is
			// ignored.
			switch (msgId) {
			case 8449:// 在线服务器交互
				if (loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if (apiId == 49) {
					ModifyUserVIPBean userVIP = (ModifyUserVIPBean) data.getData();
					// A ret of 0 means success. The toast shows userVIP.getResult() as the count
					// of users changed, and the two other ret values each get their own message.
					if (userVIP != null && userVIP.getRet() == 0) {
						JinXinToast.showToast(ChangeVIPAuthorityActivity.this, "成功操作" + userVIP.getResult() + "位用户。", 2500);
						// Stored levels are updated with the current userMap and vipChoice before
						// finish(), so both must still hold what was sent.
						DBManager.instance().updateUserLevel(getApplicationContext(), userMap, vipChoice, StudioCacheImp.instance().getRoomId(), UserCacheImp.instance().getUserId());
						finish();
					} else if (userVIP != null && userVIP.getRet() == 100101) {
						JinXinToast.showToast(ChangeVIPAuthorityActivity.this, "参数不正确", 2500);
					} else if (userVIP != null && userVIP.getRet() == 100100) {
						JinXinToast.showToast(ChangeVIPAuthorityActivity.this, "非法操作", 2500);
					}
				}
				break;
			case 8450://在线服务器交互
				if (loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// 8450 only reports failure; the selection and vipChoice stay as they are, so the
				// user can try again.
				JinXinToast.showToast(ChangeVIPAuthorityActivity.this, "请求失败", 2500);
				break;

			default:
				break;
			}

		}
		
	}

	@Override
	public void onClick(View view) {
		
		switch(view.getId()){
		case R.id.backIv:
			finish();
			break;
		case R.id.mainRightTv:
			createItemDialog();
			break;
		}
		
		
	}
	/**
	 * Index of the chosen dialog item, which is also the level sent: 0 for "无" up to 5 for VIP5.
	 * It starts at 1 and keeps the last choice between openings of the dialog.
	 */
	private int vipChoice=1;
	private void createItemDialog(){
		AlertDialog.Builder itemDailog = new AlertDialog.Builder(this);
		itemDailog.setTitle("修改VIP").setSingleChoiceItems(new String[]{"无","VIP1","VIP2","VIP3","VIP4","VIP5"}, vipChoice, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int which) {
				vipChoice=which;
				
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The switch has only a default branch, so the block below runs for every level.
				switch(vipChoice){
				default:
					if(userIds.size()!=0){
						loadingDialog = SpotsDialog.show(ChangeVIPAuthorityActivity.this, true, null);
						// Each id is appended with a trailing comma, and the substring below drops
						// the last one: ids 12 and 34 give "12,34," and then "12,34".
						StringBuilder userIdStr=new StringBuilder();
						for(int i=0;i<userIds.size();i++){
							userIdStr.append(userIds.get(i)+",");
						}
						// The request goes out only when a cached permission exists; its server
						// token goes into the second parameter set.
						UserPermission p = UserPermissionCacheImp.instance().getUserPermission(getApplicationContext());
						if(p != null){
							serviceHelper.modifyUserVip(UrlBuildUtil.modifyUserVip(String.valueOf(StudioCacheImp.instance().getRoomId()),String.valueOf(UserCacheImp.instance().getUserId()),
									String.valueOf(vipChoice),userIdStr.toString().substring(0, userIdStr.length() - 1)),
									UrlBuildUtil.modifyUserVip("2", p.getServerToken(),UserCacheImp.instance().getUserId()));
						}
					}else{
						JinXinToast.showToast(ChangeVIPAuthorityActivity.this, "没有选中任何成员", 2500);
					}
					// The dialog closes whether a request was sent or the empty-selection toast
					// was shown.
					dialog.dismiss();
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Rows are backed by conLists; the item id is just the row position.
	 */
	private class ChangeVIPAuthAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conLists.size();
		}

		@Override
		public Object getItem(int position) {
			return conLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.change_auth_item_layout, null);
				holder = new ViewHolder();
				
				holder.changeAuthUserHead=(RoundedImageView)convertView.findViewById(R.id.changeAuthUserHead);
				holder.changeAuthUserName=(TextView)convertView.findViewById(R.id.changeAuthUserName);
				holder.changeAuthLevel=(ImageView)convertView.findViewById(R.id.changeAuthLevel);
				holder.changeAuthItemCheckBox=(TouchCheckBox)convertView.findViewById(R.id.changeAuthItemCheckBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactsBean contactsBean=conLists.get(position);
			if(contactsBean !=null){
				log("TestIn", "contactsBean : "+contactsBean.toString());
				Utils.displayImage(contactsBean.getHeadImg(), holder.changeAuthUserHead, headOptions);
				holder.changeAuthUserName.setText(contactsBean.getNickName());
				// The level icon is set only when the authorize text is non-empty.
				if(contactsBean.getAuthorize()!=null&&!"".equals(contactsBean.getAuthorize())){
					setImageResource(contactsBean,holder.changeAuthLevel);
				}
			}
			// Rows are recycled, so the box shows whether this row's user is selected, and the
			// listener is bound again on every getView. It uses this call's final position, so
			// toggling a row changes only the user shown at that row.
			holder.changeAuthItemCheckBox.setOnCheckedChangeListener(null);
			holder.changeAuthItemCheckBox.setChecked(userMap.containsKey(conLists.get(position).getUserId()));
			holder.changeAuthItemCheckBox.setOnCheckedChangeListener(new TouchCheckBox.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(View check, boolean isCheck) {
					// Checking adds the user to both collections and unchecking removes it from
					// both, keeping userIds and userMap holding the same users.
					if(isCheck==true){
						userMap.put(conLists.get(position).getUserId(), conLists.get(position));
						userIds.add(conLists.get(position).getUserId());
					}else{
						userMap.remove(conLists.get(position).getUserId());
						userIds.remove(conLists.get(position).getUserId());
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			RoundedImageView changeAuthUserHead;
			TextView changeAuthUserName;
			ImageView changeAuthLevel;
			TouchCheckBox changeAuthItemCheckBox;
		}
		/**
		 * Picks the badge from the authorize value. For 10 the icon follows the user level from 1
		 * to 5; 0 and 5 hide the badge; 30, 50 and 200 show fixed icons. Because the query returns
		 * only 10 or 5, rows here show either a VIP icon or no badge.
		 */
		private void setImageResource(ContactsBean contactsBeans,ImageView quitImage){
			switch(Integer.valueOf(contactsBeans.getAuthorize())){
			case 10:
				quitImage.setVisibility(View.VISIBLE);
				switch(Byte.valueOf(contactsBeans.getUserlevel())){
				case 1:
					quitImage.setImageResource(R.drawable.cvip1);
					break;
				case 2:
					quitImage.setImageResource(R.drawable.cvip2);
					break;
				case 3:
					quitImage.setImageResource(R.drawable.cvip3);
					break;
				case 4:
					quitImage.setImageResource(R.drawable.cvip4);
					break;
				case 5:
					quitImage.setImageResource(R.drawable.cvip5);
					break;
				}
				break;
			case 0:
				quitImage.setVisibility(View.GONE);
				break;
			case 30:
				quitImage.setVisibility(View.VISIBLE);
				quitImage.setImageResource(R.drawable.twovipkefu);
				break;
			case 50:
				quitImage.setVisibility(View.VISIBLE);
				quitImage.setImageResource(R.drawable.twojiangshi);
				break;
			case 200:
				quitImage.setVisibility(View.VISIBLE);
				quitImage.setImageResource(R.drawable.twofangzhu);
				break;
			case 5:
				quitImage.setVisibility(View.GONE);
				break;
			}
		}

		/**
		 * Deletes rows from ChatMessageProvider that match the current room, the logged-in user
		 * and the given withUid.
		 */
		private void  deleteUsers(long withUid){
			final String USERS_WHERE = "_roomId=? AND _userId=? AND _withUid=? ";
			final String [] USER_ARGS={String.valueOf(StudioCacheImp.instance().getRoomId()),String.valueOf(UserCacheImp.instance().getUserId()),String.valueOf(withUid)};
			getContentResolver().delete(ChatMessageProvider.CONTENT_URI, USERS_WHERE, USER_ARGS);
		}
		/**
		 * Volley listener bound to one user id. A response whose parsed nickname is non-empty is
		 * cached under that id, and message 278 is sent to GroupChatFragment's handler. Otherwise
		 * the user is dropped from the cache and their messages are deleted. Errors are ignored.
		 */
		private class RequestListener<T> implements Response.Listener<T>, Response.ErrorListener {
			private long userId;
			public RequestListener(long userId){
				this.userId=userId;
			}
			@Override
			public void onResponse(T response) {
				try {
					ContactsBean bean=HttpParseJsonUtil.getInstance().toContactsBean((JSONObject)response);
					if(bean!=null&&bean.getNickName()!=null&&!"".equals(bean.getNickName())){
						//更新数据
						bean.setUserId(userId);
						ContactCacheImp.instance().set(String.valueOf(userId), bean);
						GroupChatFragment.getUIHandler().sendEmptyMessage(278);
					}else{
						//移除数据+删除
						ContactCacheImp.instance().remove(String.valueOf(userId));
						deleteUsers(userId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader load=null;
		if(id==LOADDATA){//异步加载本地数据库成员列表
			// Keeps only contacts whose authorize is 10 or 5, in the current room, as stored for
			// the logged-in user.
			final String selection="(_authorize= ? OR _authorize=?  ) AND _roomId=? AND _loginUserId=?";
			final String[] selectionArgs={String.valueOf(10),String.valueOf(5),String.valueOf(StudioCacheImp.instance().getRoomId()),
					UserCacheImp.instance().getUserId()+""};
			load=new CursorLoader(this,ContactsProvider.CONTENT_URI, CHILD_PROJECTION_FROM, selection,selectionArgs, null);
		}
		// Any other id yields null.
		return load;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> load, final Cursor cursor) {
		if(LOADDATA==load.getId()){
			conLists.clear();
			// Rewinds first so that a cursor delivered again is read from its first row.
			cursor.moveToPosition(-1);
			while(cursor.moveToNext()){
				ContactsBean o=builder.build(cursor);
				conLists.add(o);
			}
			// Sorts by authorize in descending order, so authorize 10 rows come before 5. Equal
			// values compare as 0, and Collections.sort keeps their cursor order.
			Collections.sort(conLists, new Comparator<ContactsBean>() {
				@Override
				public int compare(ContactsBean lhs, ContactsBean rhs) {
					return (Integer.valueOf(lhs.getAuthorize()))>(Integer.valueOf(rhs.getAuthorize())) ? -1
							:(Integer.valueOf(lhs.getAuthorize()))<(Integer.valueOf(rhs.getAuthorize())) ? 1
							: 0;
				}
			});
			// The checkboxes are rebuilt from userMap, so selections made before a reload stay
			// checked for users still in the list.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * conLists holds beans rather than the cursor, so there is nothing to release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	
}
