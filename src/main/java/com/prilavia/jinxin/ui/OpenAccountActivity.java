/*
 * Collects a real name, phone number and province/city for an account-opening application, then
 * submits it through the inherited service helper and reacts to the reply. Focus listeners clear
 * and restore the hints of the two text fields. The city row launches ProvinceActivity, and
 * onActivityResult stores the chosen names and codes in fields. The submit button checks the three
 * inputs in order and only then shows a confirmation dialog, whose positive button sends the
 * request using the stored province and city codes. The reply arrives in imServiceHelperCallback,
 * which hands an OpenAccountBean to handleResult; on success that sends open-account messages
 * through MSGManager and closes the screen.
 */
package com.prilavia.jinxin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.OpenAccountBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

import java.lang.reflect.Field;

/**
 * 申请实体账户页面
 */

public class OpenAccountActivity extends GenericActivity implements View.OnClickListener {

	private ImageView backBtn;		// 返回按钮
	private TextView titleTv;		// 标题

	private RelativeLayout princeCityRelativeLayout;	// 所在城市
	private TextView princeCity;
	private EditText realName;
	private EditText telNum;
	private Button submintButton;
	private Activity context;
	InputMethodManager inputManager;
	
	/**
	 * Set only by onActivityResult. The two codes are parsed with Integer.valueOf when the request
	 * is built, so they must hold decimal strings before the confirm dialog's positive button
	 * runs.
	 */
	private String provinceCode, cityCode, province, city;
	@Override
	protected int getContentViewResId() {
		return R.layout.open_account;
	}

	@Override
	protected void initViews(Bundle onSaveInstanceState) {
		context = this;
		inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		backBtn = (ImageView) findViewById(R.id.backIv);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		titleTv = (TextView) findViewById(R.id.main_title);
		titleTv.setText("申请开户");
		
		princeCity = (TextView) findViewById(R.id.princeCity);
		realName = (EditText) findViewById(R.id.realName);
		telNum = (EditText) findViewById(R.id.telNum);
		
		
		princeCityRelativeLayout = (RelativeLayout) findViewById(R.id.princeCityRelativeLayout);
		princeCityRelativeLayout.setOnClickListener(this);
		submintButton = (Button) findViewById(R.id.submint_button);
		submintButton.setOnClickListener(this);
		
		realName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            // The hint is cleared while the field has focus. It is put back on blur only if
	            // the field is still empty, so typed text is never covered by the placeholder.
	            if (hasFocus) {
	            	realName.setHint("");
	            	inputManager.showSoftInput(realName, 0);
	            } else {
	                // 此处为失去焦点时的处理内容
	            	if(realName.getText() == null || "".equals(realName.getText().toString()))
	            	{
	            		realName.setHint("请填写真实姓名");
	            	}
	            }
	        }
		});
		
		telNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (hasFocus) {
	            	telNum.setHint("");	
	            	inputManager.showSoftInput(telNum, 0);
	            } else {
	                // 此处为失去焦点时的处理内容
	            	if(telNum.getText() == null || "".equals(telNum.getText().toString()))
	            	{
	            		telNum.setHint("请填写手机号码");
	            	}
	            }
	        }
		});
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("TestIn", "OpenAccountActivity  onActivityResult");
		// Only result code 1 is handled, and data is used without a null check, so in that case
		// the picker must return an Intent with extras. The label shows the province name, a
		// space, then the city name.
		if (resultCode == 1) {  
            Bundle bnd = data.getExtras();  
            city = bnd.getString("cityName");
            cityCode = bnd.getString("cityId");
            province = bnd.getString("provinceName");
            provinceCode = bnd.getString("provinceId");
            princeCity.setText(province+" "+city);
		}
	}
	
	@Override
	public void imServiceHelperCallback(ResultData data) {
		super.imServiceHelperCallback(data);
		if (data != null) {
			int apiId = data.getApiId();
			int msgId = data.getMsgId();
			// Dispatch is on message id first, then api id. Message 8449 with api 20 carries the
			// account reply, and message 12577 is ignored. Any other message id dismisses the
			// loading dialog so it does not stay on screen.
			switch (msgId) {
			case 12577:
				
				break;
			case 8449:
				if (apiId == 20) {
					if ((loadingDialog != null) && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					OpenAccountBean bean = (OpenAccountBean) data.getData();
					handleResult(bean);
				}
				break;
			default:
				if ((loadingDialog != null) && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			}
		}
	}
	
	private void handleResult(OpenAccountBean bean) {
		// A return code of 0 means success. Any other value shows the failure toast and keeps the
		// screen open, so the user can submit again.
		int ret = bean.getRet();
		if(ret == 0)
		{
			JinXinToast.showToast(this, getResources().getString(R.string.applicationSuccess), 
					2500);
			// Any exception from the caches or the IM manager is swallowed, so the screen still
			// finishes after a successful application.
			try 
			{
				// The first message goes to the studio's invid id only when that id is positive.
				// The second always goes to the room owner id, so a positive invid id results in
				// two messages. Both carry the current user id with zeros in the middle arguments.
				if(StudioCacheImp.instance().getStudioBean().getInvidId() > 0)
				{
					MSGManager.instance().getIMManager(this).openAccountSendRequest(Utils.generatePackId(), 
							StudioCacheImp.instance().getStudioBean().getInvidId(), 0, 
							0, UserCacheImp.instance().getUserId());
				}
				MSGManager.instance().getIMManager(this).openAccountSendRequest(Utils.generatePackId(), 
						StudioCacheImp.instance().getRoomOwnerId(), 0, 
						0, UserCacheImp.instance().getUserId());
			} 
			catch (Exception e) 
			{
				
			} 
			
			finish();
		}
		else
		{
			JinXinToast.showToast(this, getResources().getString(R.string.applicationFailed), 
					2500);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.realNameRelativeLayout:
			createRealNameDialog();
			break;
		case R.id.telNumRelativeLayout:
			createTelNumDialog();
			break;
		case R.id.princeCityRelativeLayout:
			// The picker's answer is read in onActivityResult, which checks the result code only,
			// not this request code 1.
			UICommon.INSTANCE.showActivityForResult(OpenAccountActivity.this, ProvinceActivity.class, 1);
			break;
		case R.id.submint_button:
			// Checks run in the order name, phone, city. The first empty one sets an error hint,
			// shows a toast and stops. Only when all three are filled is the phone checked to be
			// exactly 11 numeric characters: "13800000000" passes, while a 10-digit value or one
			// containing a letter shows telWrong.
			if(realName.getText() == null || realName.getText().length() == 0)
			{
				realName.setHint(getResources().getString(R.string.nameNotNull));
				JinXinToast.showToast(this, R.string.nameNotNull, 2500);
				break;
			}
			if(telNum.getText() == null || telNum.getText().length() == 0)
			{
				telNum.setHint(getResources().getString(R.string.telNotNull));
				JinXinToast.showToast(this, R.string.telNotNull, 2500);
				break;
			}
			// princeCity is filled only by onActivityResult, so this rejects a submit made before
			// a city has been picked.
			if(princeCity.getText() == null || princeCity.getText().length() == 0)
			{
				princeCity.setHint(getResources().getString(R.string.cityNotNull));
				JinXinToast.showToast(this, R.string.cityNotNull, 2500);
				
				break;
			}
			if(telNum.getText() != null && telNum.getText().length() == 11 && Utils.isNumeric(telNum.getText().toString()))
			{
				createConfirmDialog();
			}
			else
			{
				JinXinToast.showToast(this, R.string.telWrong
						, 2500);
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a modal text dialog seeded with the current name, or with a hint when the name is
	 * empty. The confirm button copies the entered text into realName when it differs from the
	 * current text, then dismisses the dialog.
	 */
	public  void createRealNameDialog(){ 
		
		final EditText editText=new EditText(OpenAccountActivity.this);
		   AlertDialog.Builder inputDialog=new AlertDialog.Builder(OpenAccountActivity.this); 
		   
		   if(realName.getText() == null || "".equals(realName.getText().toString()))
		   {
			   editText.setHint("请输入您的真实姓名");
		   }
		   else
		   {
			   editText.setText(realName.getText().toString());
		   }
		   
		   inputDialog.setView(editText); 
		   inputDialog.setTitle("请输入昵称")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() { 
		       public void onClick(DialogInterface dialog, int which) { 
		    	   
		    	   if(editText.getText() == null || "".equals(editText.getText().toString()))
		    	   { 
		               try {
		                   Field field = dialog.getClass()
		                           .getSuperclass().getDeclaredField(
		                                   "mShowing");
		                   field.setAccessible(true);
		                   // 将mShowing变量设为false，表示对话框已关闭
		                   field.set(dialog, false);
		               } catch (Exception e) {
		                   e.printStackTrace();
		               } 
		    		   editText.setHint("姓名不能为空");
		    	   }
		    	   if(editText.getText() != null && realName.getText().toString().equals(editText.getText().toString()))
		    	   {
		    		   dialog.dismiss();
		    	   }
		    	   else
		    	   {
		    		   realName.setText(editText.getText().toString());
		    		   dialog.dismiss();
		    	   }
		    	   
		    	   
		       }
		          
		     }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int which) {
			    	 
			    	 try {
	                    Field field = dialog.getClass()
	                            .getSuperclass().getDeclaredField(
	                                    "mShowing");
	                    field.setAccessible(true);
	                    // 将mShowing变量设为true，使对话框可以被关闭
	                    field.set(dialog, true);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                } 
	    		    dialog.dismiss();	   
			     }
	     }); 
		   AlertDialog dialog= inputDialog.create();
		   // Neither a back press nor a touch outside closes the dialog, so only its two buttons
		   // end it.
		   dialog.setCancelable(false);
		   dialog.setCanceledOnTouchOutside(false);
		   dialog.show(); 
		}
	
	/**
	 * Same flow as createRealNameDialog, applied to the telNum field.
	 */
	public  void createTelNumDialog(){ 
		
		final EditText editText=new EditText(OpenAccountActivity.this);
		   AlertDialog.Builder inputDialog=new AlertDialog.Builder(OpenAccountActivity.this); 
		   
		   if(telNum.getText() == null || "".equals(telNum.getText().toString()))
		   {
			   editText.setHint("请输入您的手机号码");
		   }
		   else
		   {
			   editText.setText(telNum.getText().toString());
		   }
		   
		   inputDialog.setView(editText); 
		   inputDialog.setTitle("请输入手机号码")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() { 
		       public void onClick(DialogInterface dialog, int which) { 
		    	   
		    	   if(editText.getText() == null || "".equals(editText.getText().toString()))
		    	   { 
		               try {
		                   Field field = dialog.getClass()
		                           .getSuperclass().getDeclaredField(
		                                   "mShowing");
		                   field.setAccessible(true);
		                   // 将mShowing变量设为false，表示对话框已关闭
		                   field.set(dialog, false);
		               } catch (Exception e) {
		                   e.printStackTrace();
		               } 
		    		   editText.setHint("手机号码不能为空");
		    	   }
		    	   if(editText.getText() != null && telNum.getText().toString().equals(editText.getText().toString()))
		    	   {
		    		   dialog.dismiss();
		    	   }
		    	   else
		    	   {
		    		   telNum.setText(editText.getText().toString());
		    		   dialog.dismiss();
		    	   }
		       }
		          
		     }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int which) {
			    	 try {
		                    Field field = dialog.getClass()
		                            .getSuperclass().getDeclaredField(
		                                    "mShowing");
		                    field.setAccessible(true);
		                    // 将mShowing变量设为true，使对话框可以被关闭
		                    field.set(dialog, true);
		                } catch (Exception e) {
		                    e.printStackTrace();
		                } 
			    dialog.dismiss();	   
			     }
		      }); 
		   AlertDialog dialog= inputDialog.create();
		   dialog.setCancelable(false);
		   dialog.setCanceledOnTouchOutside(false);
		   dialog.show(); 
		}
	
	
	

	
	/**
	 * Reached only after the submit checks pass. The positive button first shows the loading
	 * dialog that imServiceHelperCallback later dismisses. It then sends room id, name, phone,
	 * studio invid id, province and city codes, user id and server token.
	 */
	public void createConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提醒窗口");
		builder.setMessage("请保证您提交信息的正确性，确认提交吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				loadingDialog = SpotsDialog.show(context,
						true, null);
				log("TestIn", "realName.getText().toString() : "+realName.getText().toString());
				// Integer.valueOf throws NumberFormatException if provinceCode or cityCode is not
				// a decimal string, and by then the loading dialog is already showing.
				serviceHelper.openAccount(UrlBuildUtil.openAccount(), UrlBuildUtil
						.openAccountParams(StudioCacheImp.instance().getRoomId(),
								realName.getText().toString(),
								telNum.getText().toString(), 
								StudioCacheImp.instance().getStudioBean().getInvidId(),
								Integer.valueOf(provinceCode), Integer.valueOf(cityCode),
								UserCacheImp.instance().getUserId(),
								UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
				
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
