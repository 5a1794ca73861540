/*
 * Serves as both the page reply and each application. The reply fills pageSize, pageNumber,
 * totalRow, totalPage and lists, while each element of lists fills the application fields from id
 * to op_name. time, roomId, userId and unreadStatus sit beside those fields with setters, so
 * callers can set them on any instance. The paging values are Strings and must be parsed before
 * any arithmetic.
 */
package com.prilavia.jinxin.bean;

import java.util.ArrayList;

/**
 * A VIP application (Gson list item of "list"); the page reply holds them in lists.
 */
public class VipApplyBean extends BaseBean {

	private static final long serialVersionUID = 687452892921230179L;

	/**
	 * Every paging value is text; for example, page "2" of "5" must be parsed to 2 and 5 before
	 * they can be compared.
	 */
	private String pageSize;
	private String pageNumber;
	/**
	 * Has only a setter in this class.
	 */
	private String totalRow;
	private String totalPage;
	/**
	 * Elements are VipApplyBean items; on an item the paging fields and lists stay null, and on
	 * the page reply the item fields stay at their defaults.
	 */
	private ArrayList<VipApplyBean> lists;
	private int id;
	/**
	 * user_id and userId are separate fields and nothing here copies one into the other, so set
	 * and read the one you mean.
	 */
	private long user_id;
	private String invite_id;
	private String apply_time;
	private String apply_memo;
	/**
	 * apply_flag and apply_flag_sorry are Strings whose values are not fixed in this class.
	 */
	private String apply_flag;
	private String apply_flag_sorry;
	private String op_date;
	private String op_name;
	/**
	 * A long, separate from the text fields apply_time and op_date; it is 0 until set.
	 */
	private long time;
	private int roomId;
	private long userId;
	/**
	 * An int with no values fixed here; it is 0 until set.
	 */
	private int unreadStatus;

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setTotalRow(String totalRow) {
		this.totalRow = totalRow;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public ArrayList<VipApplyBean> getLists() {
		return lists;
	}

	public void setLists(ArrayList<VipApplyBean> lists) {
		this.lists = lists;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getInvite_id() {
		return invite_id;
	}

	public void setInvite_id(String invite_id) {
		this.invite_id = invite_id;
	}

	public String getApply_time() {
		return apply_time;
	}

	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
	}

	public String getApply_memo() {
		return apply_memo;
	}

	public void setApply_memo(String apply_memo) {
		this.apply_memo = apply_memo;
	}

	public String getApply_flag() {
		return apply_flag;
	}

	public void setApply_flag(String apply_flag) {
		this.apply_flag = apply_flag;
	}

	public String getApply_flag_sorry() {
		return apply_flag_sorry;
	}

	public void setApply_flag_sorry(String apply_flag_sorry) {
		this.apply_flag_sorry = apply_flag_sorry;
	}

	public String getOp_date() {
		return op_date;
	}

	public void setOp_date(String op_date) {
		this.op_date = op_date;
	}

	public String getOp_name() {
		return op_name;
	}

	public void setOp_name(String op_name) {
		this.op_name = op_name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getUnreadStatus() {
		return unreadStatus;
	}

	public void setUnreadStatus(int unreadStatus) {
		this.unreadStatus = unreadStatus;
	}
}
