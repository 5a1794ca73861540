/*
 * Lets the user pick a group's type and member capacity from fixed lists and then submit a
 * create-group request. Each choice lives in a Spinner that opens when its hint TextView is
 * tapped. A selection copies the chosen string into typeString or numberString and shows it in
 * that hint. Each Spinner's first selection callback only sets its flag, so the hint keeps its
 * layout text until the user picks. requestCreateGroup builds a parameter map and hands it to the
 * inherited request method.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultBean;
import com.prilavia.jinxin.cache.UserCacheImp;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建群组
 */
public class GroupInfoActivity2 extends BaseActivity
{
	private Spinner typeSpinner;
	private Spinner numberSpinner;
	private TextView typeTextViewHint;
	private TextView numberTextViewHint;
	private boolean typeFlag;
	private boolean numberFlag;
	private String typeString;
	private String numberString;
	public String getNumberString()
	{
		return numberString;
	}

	public void setNumberString(String numberString)
	{
		this.numberString = numberString;
	}

	public String getTypeString()
	{
		return typeString;
	}

	public void setTypeString(String typeString)
	{
		this.typeString = typeString;
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		TextView t_title = (TextView) findViewById(R.id.t_title);
		t_title.setText(getTitle());
		
		final String[] typeValues = {"股票","贵金属","期货","外汇","基金债券","教学","交流","理财"};
		final String[] numberValues = {"20","100","500"};
		typeTextViewHint = (TextView) findViewById(R.id.typeTextViewHint);
		numberTextViewHint = (TextView) findViewById(R.id.numberTextViewHint);
		typeTextViewHint.setOnClickListener(this);
		numberTextViewHint.setOnClickListener(this);
		
		
		// 群成员容量
		numberSpinner = (Spinner) findViewById(R.id.numberSpinner);
		ArrayAdapter<String> numberSpinnerAdapter = new ArrayAdapter<String>(
				this, R.layout.item_spinner, R.id.item_spinner_text1,
				numberValues);
		numberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// numberFlag starts false, so the callback Android fires for the initial position
				// 0 only sets the flag; a later pick of position 2 then stores "500".
				if (numberFlag)
				{
					System.out.println("spinner2arg3=" + arg3);
					GroupInfoActivity2.this.setNumberString(numberValues[arg2]);
					numberTextViewHint.setText(getNumberString());
				}else {
					numberFlag = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
		// The listener is attached before the adapter, so it is already in place for that initial
		// callback.
		numberSpinner.setAdapter(numberSpinnerAdapter);

		//  群组类型
		typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
		ArrayAdapter<String> typeSpinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner, R.id.item_spinner_text1, typeValues);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// Same skip as the capacity spinner: a later pick of position 4 stores 基金债券.
				if (typeFlag)
				{
					GroupInfoActivity2.this.setTypeString(typeValues[arg2]);
					typeTextViewHint.setText(getTypeString());
				}else {
					typeFlag = true;
				}
				System.out.println("spinner2arg3=" + arg3);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
		typeSpinner.setAdapter(typeSpinnerAdapter);

		// 让ScrollView初始时从顶部开始显示
		ScrollView group_info_scollView = (ScrollView) findViewById(R.id.group_info_scollView);
		group_info_scollView.smoothScrollTo(0, 0);
	}

	@Override
	public int getContentViewResId()
	{
		return R.layout.activity_group_info2;
	}


	/** {@inheritDoc} */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.logoImageView :
				showToast("换头像");
				break;
			case R.id.typeTextViewHint :
			case R.id.typeImageView :
				typeSpinner.performClick();
				break;
			case R.id.numberTextViewHint :
			case R.id.numberImageView :
				numberSpinner.performClick();
				break;
			case R.id.creategroupButton :
				requestCreateGroup();
				break;
			default :
				// Ids not handled here go to the base class handler.
				super.onClick(v);
				break;
		}
	}

	private void requestCreateGroup(){
		try
		{
			// The first three entries name the call and its response type, and the rest are
			// request fields; the whole map is passed to the inherited request.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("apiid", "391");
			map.put("url", "/mcroom/saveRooms");
			map.put("responseclass", ResultBean.class.getName());
			//=============================参数============================
			map.put("userid", UserCacheImp.instance().getUserBean().getId());
			map.put("logo_url", ResultBean.class.getName());
			map.put("name", ResultBean.class.getName());
			map.put("id", ResultBean.class.getName());
			map.put("type", ResultBean.class.getName());
			map.put("capacity", ResultBean.class.getName());
			map.put("description", ResultBean.class.getName());
			map.put("notice", ResultBean.class.getName());
			//=============================参数============================
			request(map);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
}
