/*
 * Lets the user pick a province and then a city, and returns both to the caller. An AsyncTask
 * reads province rows from AreaDBHelper off the main thread and sets them on the list. A tap opens
 * CityActivity with the province id. When that screen returns result code 1, the city it sent back
 * and the province remembered in provinceName and provinceCode are added to this activity's own
 * intent, which is returned with result code 1.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.AreaListAdapter;
import com.prilavia.jinxin.bean.AreaBean;
import com.prilavia.jinxin.db.AreaDBHelper;

import java.util.ArrayList;

public class ProvinceActivity extends GenericActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageButton backBtn;
	private TextView titleTv;

	private ListView provinceListView;

	private ArrayList<AreaBean> areaList;
	private AreaListAdapter areaListAdapter;

	private String provinceCode;
	private String provinceName;

	/**
	 * These are the three columns the province query asks for.
	 */
	private static final String[] PROJECTION_FROM = new String[] {
			"_id", "_provinceId",
			"_province" };

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_province;
	}

	@Override
	protected void initViews(Bundle onSaveInstanceState) {
		backBtn = (ImageButton) findViewById(R.id.backIv);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.main_title);
		titleTv.setText(getResources().getString(R.string.selectCity));

		provinceListView = (ListView) findViewById(R.id.provinceListView);
		provinceListView.setDividerHeight(0);
		provinceListView.setOnItemClickListener(this);

		// The single null argument is ignored by doInBackground.
		new InitTask().execute(new Void[] { null });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		default:
			break;
		}
	}

	private class InitTask extends
			AsyncTask<Void, Void, ArrayList<AreaBean>> {
		@Override
		protected ArrayList<AreaBean> doInBackground(Void... params) {
			AreaDBHelper dbHelper = new AreaDBHelper(ProvinceActivity.this);
			ArrayList<AreaBean> areaList = dbHelper.query(PROJECTION_FROM,
					null, null, "_provinceId", "_id ASC");
			return areaList;
		}

		@Override
		protected void onPostExecute(ArrayList<AreaBean> result) {
			// If the query finds nothing, no adapter is set and areaList stays null, which
			// onItemClick checks before indexing.
			if (result != null && result.size() > 0) {
				areaList = result;
				areaListAdapter = new AreaListAdapter(ProvinceActivity.this,
						areaList);
				provinceListView.setAdapter(areaListAdapter);
			}
		}

	}

	// 这里对应的是省
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if (areaList != null && areaList.size() > 0) {
			// The list has no header rows, so position indexes areaList directly.
			AreaBean cityBean = areaList.get(position);
			provinceName = cityBean.province;
			// Name and id are kept in fields because onActivityResult needs them after
			// CityActivity returns.
			provinceCode = cityBean.provinceId;

			Bundle bundle = new Bundle();
			bundle.putString("provinceId", provinceCode);
			Intent intent = new Intent();
			intent.setClass(ProvinceActivity.this, CityActivity.class);
			intent.putExtras(bundle);
			// onActivityResult does not check this request code, only the result code.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled; any other result keeps this screen open.
		if (resultCode == 1) {
			Bundle bundle = data.getExtras();
			String city = bundle.getString("cityName");
			String cityCode = bundle.getString("cityId");

			Bundle bundle1 = new Bundle();
			bundle1.putString("cityName", city);
			bundle1.putString("cityId", cityCode);
			bundle1.putString("provinceName", provinceName);
			bundle1.putString("provinceId", provinceCode);
			// The extras are added to the intent that started this screen, so the caller gets its
			// own extras back along with the city and province.
			Intent intent = getIntent();
			intent.putExtras(bundle1);
			setResult(1, intent);
			finish();
		}
	}

}
