/*
 * Holds one contact's profile and presence and moves it between Android components as a
 * Parcelable. Two beans are equal when they share roomId and userId, whatever their other fields,
 * so sets and maps keep one entry per user per room. writeToParcel and the Parcel constructor must
 * keep the same field order, and the CREATOR field lets Android rebuild instances.
 * GetContactsInfoAsyncTask sets userId before the bean is cached.
 */
package com.prilavia.jinxin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactsBean implements Parcelable {

	/**
	 * Together with roomId, this is the only field that equals and hashCode look at.
	 */
	public long userId;
	public int roomId;
	public String nickName;
	public String headImg;
	/**
	 * 用户类型
	 */
	public long userProp;
	public byte onlineState;// 应用状态
	public long onlineStateTime;
	public byte clientType;// 客户端类型
	public String clientDescrip;

	public long lastLoginTime;
	public long inviteUserId;
	public long lastActiveTime;
	public byte accountType;
	public String selfNickName;
	public String selfHeadImg;
	public String authorize;
	public String userlevel;
	public long loginUserId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public long getUserProp() {
		return userProp;
	}

	public void setUserProp(long userProp) {
		this.userProp = userProp;
	}

	public byte getOnlineState() {
		return onlineState;
	}

	public void setOnlineState(byte onlineState) {
		this.onlineState = onlineState;
	}

	public long getOnlineStateTime() {
		return onlineStateTime;
	}

	public void setOnlineStateTime(long onlineStateTime) {
		this.onlineStateTime = onlineStateTime;
	}

	public byte getClientType() {
		return clientType;
	}

	public void setClientType(byte clientType) {
		this.clientType = clientType;
	}

	public String getClientDescrip() {
		return clientDescrip;
	}

	public void setClientDescrip(String clientDescrip) {
		this.clientDescrip = clientDescrip;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public long getInviteUserId() {
		return inviteUserId;
	}

	public void setInviteUserId(long inviteUserId) {
		this.inviteUserId = inviteUserId;
	}

	public long getLastActiveTime() {
		return lastActiveTime;
	}

	public void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	public byte getAccountType() {
		return accountType;
	}

	public void setAccountType(byte accountType) {
		this.accountType = accountType;
	}

	public String getSelfNickName() {
		return selfNickName;
	}

	public void setSelfNickName(String selfNickName) {
		this.selfNickName = selfNickName;
	}

	public String getSelfHeadImg() {
		return selfHeadImg;
	}

	public void setSelfHeadImg(String selfHeadImg) {
		this.selfHeadImg = selfHeadImg;
	}

	public String getAuthorize() {
		return authorize;
	}

	public void setAuthorize(String authorize) {
		this.authorize = authorize;
	}

	public String getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(String userlevel) {
		this.userlevel = userlevel;
	}

	public long getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(long loginUserId) {
		this.loginUserId = loginUserId;
	}

	@Override
	public int hashCode() {
		// Mixes roomId with userId to match equals; e.g. roomId 2 and userId 5 give 31*(31+2)+5 =
		// 1028.
		final int prime = 31;
		int result = 1;
		result = prime * result + roomId;
		// XOR of the high and low 32-bit halves folds the 64-bit id into an int, so the high half
		// also affects the hash.
		result = prime * result + (int) (userId ^ (userId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals a ContactsBean.
		if (getClass() != obj.getClass())
			return false;
		ContactsBean other = (ContactsBean) obj;
		if (roomId != other.roomId)
			return false;
		if (userId != other.userId)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ContactsBean [loginUserId=" + loginUserId + ", userId=" + userId + ", roomId=" + roomId + ", nickName=" + nickName + ", headImg=" + headImg + ", authorize=" + authorize + ", userProp=" + userProp + ", onlineState=" + onlineState + ", onlineStateTime=" + onlineStateTime + ", clientType=" + clientType + ", clientDescrip=" + clientDescrip + ", userlevel=" + userlevel + ", lastLoginTime=" + lastLoginTime + ", inviteUserId=" + inviteUserId + ", lastActiveTime=" + lastActiveTime + ", accountType=" + accountType + ", selfNickName=" + selfNickName + ", selfHeadImg=" + selfHeadImg + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here is the parcel format: the Parcel constructor reads the same
		// seventeen fields in the same order, so any change must be made in both places.
		// loginUserId is not written, so a rebuilt bean holds 0 there.
		dest.writeLong(userId);
		dest.writeInt(roomId);
		// writeString accepts null and readString returns it as null, so missing strings survive
		// the round trip.
		dest.writeString(nickName);
		dest.writeString(headImg);
		dest.writeString(authorize);
		dest.writeLong(userProp);
		dest.writeByte(onlineState);
		dest.writeLong(onlineStateTime);
		dest.writeByte(clientType);
		dest.writeString(clientDescrip);
		dest.writeString(userlevel);
		dest.writeLong(lastLoginTime);
		dest.writeLong(inviteUserId);
		dest.writeLong(lastActiveTime);
		dest.writeByte(accountType);
		dest.writeString(selfNickName);
		dest.writeString(selfHeadImg);
	}
	/**
	 * Leaves every field at its default, 0 for numbers and null for strings. It is needed for
	 * plain construction because another constructor exists.
	 */
	public ContactsBean() {
		super();
	}

	public ContactsBean(Parcel dest) {
		// Reading out of order would shift every later field; e.g. swapping two long reads
		// silently exchanges their values.
		userId = dest.readLong();
		roomId = dest.readInt();
		nickName = dest.readString();
		headImg = dest.readString();
		authorize = dest.readString();
		userProp = dest.readLong();
		onlineState = dest.readByte();
		onlineStateTime = dest.readLong();
		clientType = dest.readByte();
		clientDescrip = dest.readString();
		userlevel = dest.readString();
		lastLoginTime = dest.readLong();
		inviteUserId = dest.readLong();
		lastActiveTime = dest.readLong();
		accountType = dest.readByte();
		selfNickName = dest.readString();
		selfHeadImg = dest.readString();
	}
	/**
	 * Builds beans from a parcel and sizes arrays for Android's typed-array reads.
	 */
	public static final Parcelable.Creator<ContactsBean> creator = new Parcelable.Creator<ContactsBean>() {
		@Override
		public ContactsBean createFromParcel(Parcel source) {
			return new ContactsBean(source);
		}

		@Override
		public ContactsBean[] newArray(int size) {
			return new ContactsBean[size];
		}
	};
	/**
	 * Android looks up a public static field named exactly CREATOR, so this alias of creator is
	 * what makes the class parcelable.
	 */
	public static final Parcelable.Creator<ContactsBean> CREATOR = creator;
}
