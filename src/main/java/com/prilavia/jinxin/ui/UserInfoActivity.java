/*
 * Shows the cached user's nickname, head image and location, and lets the user change each one.
 * Nickname and location come back from TypeInActivity and ProvinceActivity. They are written into
 * the cached UserBean, and saveDatas then sends the whole profile to the server through
 * serviceHelper. For a new head image, a dialog starts the camera or the gallery, and the picture
 * goes through a square crop into a temp file held in currentPhotoFile. That file is shown scaled
 * down and then uploaded on a background task. When the upload succeeds, the cache gets the
 * returned face URL and the profile is saved again.
 */
package com.prilavia.jinxin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.AreaBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.UpdateUserBean;
import com.prilavia.jinxin.bean.UploadBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.db.AreaDBHelper;
import com.prilavia.jinxin.event.UpdateHeadEvent;
import com.prilavia.jinxin.event.UpdateUserInfoEvent;
import com.prilavia.jinxin.util.FileUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.HttpRequest;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserInfoActivity extends GenericActivity implements View.OnClickListener{
	
	private View signUpHeadLayout;
	private View signUpNickNameLayout;
	private TextView signUpNickName;
	private View signUpLocateLayout;
	/**
	 * Created in initDatas and filled from the location result, so the location branch of
	 * onActivityResult always has an object to write into.
	 */
	private AreaBean areaBean;

	/**
	 * Request codes for image results. The gallery pick also uses the crop code, so it lands in
	 * the same branch as a camera photo after cropping.
	 */
	private final static int REQUEST_TAKE_PHOTO = 0X0002;
	private final static int REQUEST_IMAGE_CROP = 0X0003;

	/**
	 * Temp file made by createImageFile just before the camera or gallery starts. The camera and
	 * crop write into it, setPic reads it and the upload task sends it.
	 */
	private File currentPhotoFile;
	private ImageButton backIv;
	private TextView mainTitle;
	private	TextView signUpLocate;
	private RoundedImageView userheadIv;
	private DisplayImageOptions options;
	
	@Override
	protected int getContentViewResId() {
		return R.layout.user_info_layout;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mainTitle = (TextView) findViewById(R.id.main_title);
		backIv = (ImageButton) findViewById(R.id.backIv);
		signUpNickName = (TextView) findViewById(R.id.signUpNickName);
		signUpLocate = (TextView) findViewById(R.id.signUpLocate);
		userheadIv = (RoundedImageView) findViewById(R.id.userheadIv);
		signUpHeadLayout = findViewById(R.id.signUpHeadLayout);
		signUpNickNameLayout = findViewById(R.id.signUpNickNameLayout);
		signUpLocateLayout = findViewById(R.id.signUpLocateLayout);
		backIv.setVisibility(View.VISIBLE);
		backIv.setOnClickListener(this);
		signUpHeadLayout.setOnClickListener(this);
		signUpNickNameLayout.setOnClickListener(this);
		signUpLocateLayout.setOnClickListener(this);
		mainTitle.setText(getResources().getString(R.string.userInfo));
		// The default head drawable stands in while loading, for an empty URL and on failure.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.unloginhead)
		.showImageForEmptyUri(R.drawable.unloginhead)
		.showImageOnFail(R.drawable.unloginhead)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		// Must run after the views above are looked up, because it writes into them.
		initDatas();
	}
	
	private void initDatas(){
		UserBean userBean = UserCacheImp.instance().getUserBean();
		if (userBean!=null) {
			signUpNickName.setText(userBean.getName());
			Utils.displayImage(userBean.getFace_url(), userheadIv, options);
			// Both ids must be present for the area lookup. Otherwise the location shows the
			// country string, and if no user is cached nothing is filled in.
			if (userBean.getProvince()!=null&&userBean.getCity()!=null) {
				new InitTask().execute((Void)null);
			}else {
				signUpLocate.setText(getResources().getString(R.string.china));
			}
		}
		areaBean = new AreaBean();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Image requests are recognised by RESULT_OK plus the request code. Result code 1 carries
		// a chosen province and city, and 5 carries typed text; the request code is not checked
		// for those two.
		if (resultCode==RESULT_OK) {
			if(requestCode == REQUEST_TAKE_PHOTO){
				Uri uri = Uri.fromFile(currentPhotoFile);
				// The photo file is both the crop input and its EXTRA_OUTPUT, so the 1:1, 150 by
				// 150 crop overwrites the photo in place. With return-data false, the image comes
				// back through the file and not the Intent.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 150);
				intent.putExtra("outputY", 150);
				intent.putExtra("scale", true);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(intent,REQUEST_IMAGE_CROP);
			}else if(requestCode == REQUEST_IMAGE_CROP){
				// If the picker wrote nothing into the file (length 0) but returned a content URI,
				// the image is copied from that URI so that setPic and the upload both read one
				// path.
				if (data != null && data.getData() != null && currentPhotoFile.length() == 0) {
					FileUtil.copyUriToFile(this, data.getData(), currentPhotoFile);
				}
				setPic(userheadIv,currentPhotoFile.getPath());
			}
			// Runs after every RESULT_OK image result, both after the camera returns and after the
			// crop returns.
			new UpdateHeadIconUpTask().execute("");
		}else if (resultCode==1){
			Bundle bundle = data.getExtras();
			String cityName = bundle.getString("cityName");
			String cityId = bundle.getString("cityId");
			String provinceName = bundle.getString("provinceName");
			String provinceId = bundle.getString("provinceId");
			areaBean.city = cityName;
			areaBean.cityId = cityId;
			areaBean.province = provinceName;
			areaBean.provinceId = provinceId;
			signUpLocate.setText(provinceName+" "+cityName);
			UserBean bean = UserCacheImp.instance().getUserBean();
			// Only the ids are cached on the user; the names are shown here and looked up again
			// from the area table by InitTask next time.
			bean.setProvince(String.valueOf(provinceId));
			bean.setCity(String.valueOf(cityId));
			UserCacheImp.instance().setUserBean(bean);
			saveDatas();
		}else if (resultCode==5) {
			Bundle bundle = data.getExtras();
			// The bundle names its own value key under "typeInKey", matching the bundle built in
			// onClick. Only the nickname key is acted on.
			String key = bundle.getString("typeInKey");
			String value = bundle.getString(key);
			if (key.equals("typeInNameKey")) {
				signUpNickName.setText(value);
				UserBean bean = UserCacheImp.instance().getUserBean();
				bean.setName(value);
				UserCacheImp.instance().setUserBean(bean);
				saveDatas();
			}
		}
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.signUpHeadLayout:
			createImageDialog();
			break;
		case R.id.signUpNickNameLayout:
			// Tells TypeInActivity which key to return the text under, the label to show, and the
			// current nickname as the starting value.
			Bundle bundle = new Bundle();
			bundle.putString("typeInKey", "typeInNameKey");
			bundle.putString("typeInItemKey", getResources().getString(R.string.nickName));
			bundle.putString("typeInNameKey", signUpNickName.getText().toString());
			UICommon.INSTANCE.showActivityForResult(UserInfoActivity.this, TypeInActivity.class, 5,bundle);
			break;
		case R.id.signUpLocateLayout:
			UICommon.INSTANCE.showActivityForResult(UserInfoActivity.this, ProvinceActivity.class, 1);
			break;
		default:
			break;
		}

	}
	
	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		super.imServiceHelperCallback(resultData);
		if (resultData!=null) {
			int state=resultData.getMsgId();
			int apiId=resultData.getApiId();
			if (state==12577) {

			}else if (state==8449) {
				// Only the api id 26 reply is handled. Return code 0 posts UpdateUserInfoEvent for
				// other screens, and anything else shows a failure toast.
				if (apiId==26) {
					UpdateUserBean bean=(UpdateUserBean)resultData.getData();
					if (bean.getRet()==0) {
						EventBus.getDefault().post(new UpdateUserInfoEvent());
					}else {
						JinXinToast.showToast(UserInfoActivity.this, "更改失败", 2500);
					}
				}

			}
		}
	}

	/**
	 * 弹出选择头像方式对话框
	 */
	private void createImageDialog(){
		// The array order fixes which index the click handler sees: 0 for the camera, 1 for the
		// gallery.
		String[] items = { "手机拍照","相册选择" };  
		AlertDialog dialog = new AlertDialog.Builder(UserInfoActivity.this)
		.setItems(items, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the camera and item 1 is the gallery, matching the order of the items
				// array. The camera intent is only started when an activity can handle it. If the
				// file cannot be created, the camera is not started.
				if (which == 0) {
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
						try {
							currentPhotoFile = createImageFile();
						} catch (IOException ex) {
							currentPhotoFile = null;
							log("TestIn","创建文件出错，我也是醉了");
						}
						if (currentPhotoFile != null) {
							takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(currentPhotoFile));
							startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
						}
					}
				}
				else if(which == 1) {//相册选择
					try {
						currentPhotoFile = createImageFile();
					} catch (IOException ex) {}

					if (currentPhotoFile != null) {
						Uri uri = Uri.fromFile(currentPhotoFile);
						// The gallery request carries the same crop extras and output file as the
						// camera crop, and uses REQUEST_IMAGE_CROP so its result takes the crop
						// branch.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 150);
						intent.putExtra("outputY", 150);
						intent.putExtra("scale", true);
						intent.putExtra("noFaceDetection", true);
						intent.putExtra("return-data", false);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						startActivityForResult(intent,REQUEST_IMAGE_CROP);
					}
				}
			}
			
		})
		.create();  
		dialog.show();  
	}

	private File createImageFile() throws IOException{
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		// createTempFile adds a unique part between the timestamped prefix and ".jpg", so two
		// files made in the same second do not collide.
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				FileUtil.getImageCacheFile()      /* directory */
				);
		log("TestIn","createImageFile : "+image.getPath());
		return image;
	}

	private void setPic(ImageView imageView,String path){
		/* There isn't enough memory to open up more than a few camera photos */
		/* So pre-scale the target bitmap into which the file is decoded */

		/* Get the size of the ImageView */
		int targetW = imageView.getWidth();
		int targetH = imageView.getHeight();

		/* Get the size of the image */
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight, so no pixels are loaded to learn the
		// size.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		/// Determine how much to scale down the image /
		int scaleFactor = Math.max(photoW/targetW, photoH/targetH);

		/// Decode the image file into a Bitmap sized to fill the view /
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
		imageView.setImageBitmap(bitmap);

	}

	/**
	 * Reads the cached user at call time, so it must run after the cache is updated. It sends id,
	 * name, face URL, gender, province and city together in one update request.
	 */
	private void saveDatas(){
		UserBean bean = UserCacheImp.instance().getUserBean();
		serviceHelper.updateUserInfo(
				UrlBuildUtil.updateUserInfo(), 
				UrlBuildUtil.updateUserInfo(
						String.valueOf(bean.getId()),
						bean.getName(),
						bean.getFace_url(),
						String.valueOf(bean.getGender()),
						bean.getProvince(),
						bean.getCity()
						)
				);
	}

	/**
	 * Posts the temp file and its extension as multipart parts. On an OK response with state 0, it
	 * stores the returned URL as the face URL, posts UpdateHeadEvent, and calls saveDatas so the
	 * server profile points at the new image.
	 */
	private class UpdateHeadIconUpTask extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			try {
				if (currentPhotoFile != null) {
					HttpRequest request = HttpRequest.post("http://img.upload.example/upload/");
					request.part("file", 
							currentPhotoFile.getName(), 
							currentPhotoFile);

					request.part("fileExt", ".jpg");
					if(request.ok()){
						String body = request.body();
						UploadBean bean = HttpParseJsonUtil.getInstance().toUploadObject(body);
						if(bean != null && bean.getState() == 0){
							UserBean userBean = UserCacheImp.instance().getUserBean();
							userBean.setFace_url(bean.getContent().getData());
							UserCacheImp.instance().setUserBean(userBean);
							EventBus.getDefault().post(new UpdateHeadEvent());
							saveDatas();
						}
					}
				}
			} catch (Exception e) {
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}
			return null;
		}
	}

	/**
	 * Looks up the cached province and city ids in the local area table off the main thread. It
	 * shows the first matching row's names, or the country string when nothing matches.
	 */
	private class InitTask extends AsyncTask<Void, Void, ArrayList<AreaBean>>{

		@Override
		protected ArrayList<AreaBean> doInBackground(Void... params) {
			UserBean bean = UserCacheImp.instance().getUserBean();
			AreaDBHelper adb = new AreaDBHelper(UserInfoActivity.this);
			ArrayList<AreaBean> beans = adb.query(PROJECTION_FROM, "_provinceId=? and _cityId=? ", new String[]{bean.getProvince(),bean.getCity()}, "_provinceId", "_id ASC");
			return beans;
		}

		@Override
		protected void onPostExecute(ArrayList<AreaBean> result) {
			if (result!=null&&result.size()>0) {
				signUpLocate.setText(result.get(0).province+"  "+result.get(0).city);
			}else {
				signUpLocate.setText(R.string.china);
			}
		}

	}

	/**
	 * Columns read by InitTask's area query.
	 */
	private static final String[] PROJECTION_FROM = { 
			"_id",
			"_provinceId",
			"_province",
			"_cityId",
			"_city"
	};
}
