/*
 * Runs the three AreaDBHelper queries that the area screens use, against the bundled data. The
 * first lists every province once, in _id order. The second lists the cities of one province. The
 * third returns the single row for a chosen province and city.
 */
package com.prilavia.jinxin.db;

import static org.junit.Assert.assertEquals;

import com.prilavia.jinxin.bean.AreaBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The province and city lists as ProvinceActivity, CityActivity and UserInfoActivity query them.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaDBHelperTest {

	@Test
	public void provincesListOncePerProvinceAndACityListBelongsToItsProvince() {
		// The fourth argument, _provinceId, must make each province appear once; the set below
		// checks that no province id repeats.
		ArrayList<AreaBean> provinces = new AreaDBHelper(RuntimeEnvironment.getApplication()).query(
				new String[] { "_id", "_provinceId", "_province" }, null, null, "_provinceId", "_id ASC");
		Set<String> ids = new HashSet<String>();
		for (AreaBean p : provinces) {
			ids.add(p.provinceId);
		}
		assertEquals(provinces.size(), ids.size());
		assertEquals("北京市", provinces.get(0).province);

		AreaBean guangdong = null;
		for (AreaBean p : provinces) {
			if ("广东省".equals(p.province)) {
				guangdong = p;
			}
		}
		// The cities are selected by the province id found by name above, so the province list
		// must contain that entry; otherwise guangdong stays null and this call fails.
		ArrayList<AreaBean> cities = new AreaDBHelper(RuntimeEnvironment.getApplication()).query(
				new String[] { "_id", "_cityId", "_city" }, "_provinceId = ?", new String[] { guangdong.provinceId },
				null, "_id ASC");
		assertEquals(4, cities.size());
		assertEquals("广州市", cities.get(0).city);
		assertEquals("深圳市", cities.get(1).city);

		// With both ids bound, the query yields the one row that names the chosen province and
		// city.
		ArrayList<AreaBean> chosen = new AreaDBHelper(RuntimeEnvironment.getApplication()).query(
				new String[] { "_id", "_provinceId", "_province", "_cityId", "_city" }, "_provinceId=? and _cityId=? ",
				new String[] { guangdong.provinceId, cities.get(1).cityId }, "_provinceId", "_id ASC");
		assertEquals("广东省", chosen.get(0).province);
		assertEquals("深圳市", chosen.get(0).city);
	}
}
