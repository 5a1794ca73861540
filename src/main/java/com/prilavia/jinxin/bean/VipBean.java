/*
 * Defines fixed role entries, each a display name plus a numeric level, and two ordered lists of
 * them for lookup by name. getIndexByName walks a list and returns the first position whose name
 * matches, or -1.
 */
package com.prilavia.jinxin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @category vip listdata
 */
public class VipBean extends SelectBean {

	private static final long serialVersionUID = -7594651781426113874L;
	/**
	 * These constants must come before VipList1 and VipList2. Static fields are set in textual
	 * order, and the list builders read the constants.
	 */
	public static final VipBean QUNZHU = VipBean.newInstance("群主", 200);
	public static final VipBean JIANGSHI = VipBean.newInstance("讲师", 50);
	public static final VipBean KEFU = VipBean.newInstance("客服", 30);
	public static final VipBean VISITOR = VipBean.newInstance("游客", 0);
	public static final VipBean VIP1 = VipBean.newInstance("VIP1", 1);
	public static final VipBean VIP2 = VipBean.newInstance("VIP2", 2);
	public static final VipBean VIP3 = VipBean.newInstance("VIP3", 3);
	public static final VipBean VIP4 = VipBean.newInstance("VIP4", 4);
	public static final VipBean VIP5 = VipBean.newInstance("VIP5", 5);
	/**
	 * Public and non-final, so the list can be replaced or changed; both index lookups read
	 * whatever it holds at call time.
	 */
	public static List<VipBean> VipList1 = getVipList1();
	public static List<VipBean> VipList2 = getVipList2();

	int vipLevel;

	private static List<VipBean> getVipList1() {
		List<VipBean> list = new ArrayList<VipBean>();
		list.add(VISITOR);
		list.add(VIP1);
		list.add(VIP2);
		list.add(VIP3);
		list.add(VIP4);
		list.add(VIP5);

		return list;
	}

	/**
	 * Unlike VipList1, this list puts JIANGSHI and KEFU between VISITOR and VIP1 and leaves out
	 * QUNZHU. So VIP1 sits at index 3 here but at index 1 in VipList1.
	 */
	private static List<VipBean> getVipList2() {
		List<VipBean> list = new ArrayList<VipBean>();
		list.add(VISITOR);
		list.add(JIANGSHI);
		list.add(KEFU);
		list.add(VIP1);
		list.add(VIP2);
		list.add(VIP3);
		list.add(VIP4);
		list.add(VIP5);

		return list;
	}

	public VipBean() {
		super();
	}

	public VipBean(String name, int vipLevel) {
		super(name);
		this.vipLevel = vipLevel;
	}

	public static VipBean newInstance(String name, int vipLevel) {
		VipBean bean = new VipBean(name, vipLevel);
		return bean;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	/**
	 * An instance method that reads only the static list, so any instance gives the same answer;
	 * e.g. "VIP2" yields 2.
	 */
	public int getIndexByNameInVipList1(String name) {
		return getIndexByName(name, VipList1);
	}

	public int getIndexByNameInVipList2(String name) {
		return getIndexByName(name, VipList2);
	}

	private int getIndexByName(String name, List<VipBean> list) {
		// Returns -1 for a null name, a null or empty list, or when no entry matches.
		int result = -1;
		if (name == null) {
			result = -1;
		} else if (list == null || list.size() <= 0) {
			result = -1;
		} else {
			for (int i = 0; i < list.size(); i++) {
				// Matching is exact and case-sensitive, and the first match wins. A null list
				// entry throws here, and an entry whose name is null never matches.
				if (name.equals(list.get(i).getName())) {
					return i;
				}
			}
		}
		return result;
	}

}
