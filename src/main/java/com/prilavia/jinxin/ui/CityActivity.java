/*
 * Lists the cities of the province whose id arrives under the "provinceId" extra, reading them
 * from AreaDBHelper on an AsyncTask. Tapping a row returns that city's name and id to the caller
 * with result code 1.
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

public class CityActivity extends GenericActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton backBtn;
	private TextView titleTv;
	private ListView cityListView;
	
	private String provinceId;
	
	private ArrayList<AreaBean> areaList;
	
	private AreaListAdapter areaListAdapter;
	
	/**
	 * Columns read for each city row; the query sorts them by _id.
	 */
	private static final String[] PROJECTION_FROM = new String[] {
		"_id", "_cityId", "_city" };
	@Override
	protected int getContentViewResId() {
		return R.layout.activity_city;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// Without extras, provinceId stays null and is still passed as the query's selection
			// argument.
			provinceId = bundle.getString("provinceId");
		}
		
		backBtn = (ImageButton) findViewById(R.id.backIv);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		titleTv = (TextView) findViewById(R.id.main_title);
		titleTv.setText(getResources().getString(R.string.selectCity));
		
		cityListView = (ListView) findViewById(R.id.cityListView);
		cityListView.setDividerHeight(0);
		cityListView.setOnItemClickListener(this);
		
		new InitTask().execute(new Void[] {null});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.backIv) {
			finish();
		}
	}
	
	private class InitTask extends AsyncTask<Void, Void, ArrayList<AreaBean>> {

		@Override
		protected ArrayList<AreaBean> doInBackground(Void... params) {
			AreaDBHelper dbHelper = new AreaDBHelper(CityActivity.this);
			String selection = "_provinceId = ?";
			String[] selectionArgs = {provinceId,};
			ArrayList<AreaBean> areaList = dbHelper.query(PROJECTION_FROM,
					selection, selectionArgs, null, "_id ASC");
			return areaList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<AreaBean> result) {
			// A null or empty result leaves the list without an adapter; areaList then stays null,
			// and the guard in onItemClick ignores taps.
			if(result != null && result.size() > 0) {
				areaList = result;
				areaListAdapter = new AreaListAdapter(CityActivity.this, areaList);
				cityListView.setAdapter(areaListAdapter);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes areaList directly, which only holds because the adapter was built from
		// this same list.
		if(areaList != null && areaList.size() > 0) {
			AreaBean areaBean = areaList.get(position);
			
			Bundle bundle = new Bundle();
			bundle.putString("cityName", areaBean.city);
			bundle.putString("cityId", areaBean.cityId);
			// The extras are added to the launching intent, so the caller also gets back what it
			// sent, such as provinceId.
			Intent intent = getIntent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
		}
	}

}
