/*
 * Feeds an animated expandable list of members grouped under string headings, where
 * childList.get(g) holds the members of groupList.get(g). Group rows show the heading and a member
 * count. Child rows show an avatar, a display name and a rank icon chosen from the member's
 * authorize value and, for ordinary members, their user level. Child rows reuse convertView
 * through a ChildViewHolder tag, and avatars load with the placeholder and caching options built
 * in the constructor.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.logger.Log;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.widget.AnimatedExpandableListView;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class MemberExpandableListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{
    LayoutInflater inflater;
    List<String> groupList;
    /**
     * This must hold one inner list per group, in the same order as groupList, or
     * getRealChildrenCount, getChild and getGroupView index out of range.
     */
    List<List<ContactsBean>> childList;
    Context mContext;
    
    private DisplayImageOptions headOptions;
    


    public MemberExpandableListItemAdapter(Context context,List<String> groups,List<List<ContactsBean>> children){
        groupList = groups;
        childList = children;
        mContext = context;
        inflater = LayoutInflater.from(context);
        // The online-loading head drawable covers loading, an empty URI and failure alike.
        headOptions=new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.head_online_loading)
        .showImageForEmptyUri(R.drawable.head_online_loading)
        .showImageOnFail(R.drawable.head_online_loading)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();      
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {// 子目录上的图标、文字
    	ChildViewHolder holder;
        // The holder is stored as the tag only at the end of this method, after binding, so a
        // recycled view already carries it here.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.member_list_child_item, null);  
            holder = new ChildViewHolder();
            holder.name=(TextView)convertView.findViewById(R.id.mem_child_nickNameTv);
            holder.head=(RoundedImageView)convertView.findViewById(R.id.mem_child_userheadIv);
            holder.level = (ImageView)convertView.findViewById(R.id.clientLevel);
        }else{
        	holder = (ChildViewHolder) convertView.getTag();
        }
        ContactsBean cBean=childList.get(groupPosition).get(childPosition);
        
        Utils.displayImage(cBean.getHeadImg(), holder.head, headOptions);
        // The icon is cleared first so a recycled row never keeps the previous member's icon when
        // the switch below sets none.
        holder.level.setImageResource(0);
		// Authorize values 0 and 5 show no icon, 10 picks a VIP icon by user level, and 30, 50 and
		// 200 each get a fixed icon. Any other value keeps the cleared image. For example,
		// authorize 10 with level 3 shows cvip3.
		switch(Integer.valueOf(cBean.getAuthorize())){
				case 0:
					holder.level.setImageResource(0);
					break;
				case 5:
					holder.level.setImageResource(0);
					break;
				case 10:
					// User levels outside 1 to 5 leave the icon empty.
					switch(Byte.valueOf(cBean.getUserlevel())){
						case 1:
							holder.level.setImageResource(R.drawable.cvip1);
							break;
						case 2:
							holder.level.setImageResource(R.drawable.cvip2);
							break;
						case 3:
							holder.level.setImageResource(R.drawable.cvip3);
							break;
						case 4:
							holder.level.setImageResource(R.drawable.cvip4);
							break;
						case 5:
							holder.level.setImageResource(R.drawable.cvip5);
							break;
					}
					break;
				case 30:
					holder.level.setImageResource(R.drawable.kefu);
					break;
				case 50:
					holder.level.setImageResource(R.drawable.jiangshi);
					break;
				case 200:
					holder.level.setImageResource(R.drawable.fangzhu);
					break;
				default:
					break;
		}
		
        String nickName=null;
        // At authorize 30 or above, the member's own nickname is tried first. If it is empty, or
        // authorize is below 30, the ordinary nickname is used.
        if(Integer.valueOf(cBean.getAuthorize())>=30){
        	nickName=cBean.getSelfNickName();//客服、讲师、房主优先设置自己的昵称
        }
        if(TextUtils.isEmpty(nickName)){
        	nickName = cBean.getNickName();
        }
        if(TextUtils.isEmpty(nickName))
            nickName=String.valueOf(cBean.getUserId()%10000L);
        holder.name.setText(nickName);
        log("contactsBean.NickName","contactsBean:"+cBean);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = inflater.inflate(R.layout.member_list_group_item, null);
        }
        TextView groupTv = (TextView)convertView.findViewById(R.id.groupTv); 
        TextView membersTv = (TextView)convertView.findViewById(R.id.membersTv);
        groupTv.setText(getGroup(groupPosition).toString());  
        // The count comes from the child list, so a group of 12 members reads "(12人)".
        membersTv.setText("("+childList.get(groupPosition).size()+"人" + ")");
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void log(String key, String value) {
		Log.log(key,value);
	}
    class ChildViewHolder{
  		 RoundedImageView head;
  		 TextView name;
  		 ImageView level;
   	}
}
