/*
 * Picks a region from SignUpActivity's location row through AccountScreens, choosing a province
 * and then a city by name. It asserts that the returned intent carries the ids and names of both,
 * and that the sign-up screen then shows the province and city names joined by one space.
 */
package com.prilavia.jinxin.ui;

import static com.prilavia.jinxin.ui.AccountScreens.open;
import static com.prilavia.jinxin.ui.AccountScreens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.prilavia.jinxin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ProvinceActivity lists the provinces of the area database, CityActivity the cities of the
 * one tapped; the pick goes back to the screen that asked (here SignUpActivity's region row).
 */
@RunWith(RobolectricTestRunner.class)
public class ProvinceActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from AccountScreens' shared setup and is paired with its tearDown
		// after the test.
		AccountScreens.setUp();
	}

	@After
	public void tearDown() {
		AccountScreens.tearDown();
	}

	@Test
	public void provinceThenCityGoBackToTheCaller() throws Exception {
		SignUpActivity signUp = open(SignUpActivity.class);

		Intent picked = AccountScreens.pickRegion(signUp, R.id.signUpLocateLayout, "河北省", "唐山市");

		assertEquals("130000", picked.getStringExtra("provinceId"));
		assertEquals("河北省", picked.getStringExtra("provinceName"));
		assertEquals("130200", picked.getStringExtra("cityId"));
		assertEquals("唐山市", picked.getStringExtra("cityName"));
		assertEquals("河北省 唐山市", text(signUp, R.id.signUpLocate));
	}
}
