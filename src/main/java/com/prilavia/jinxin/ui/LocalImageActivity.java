/*
 * Shows one image file full screen, with a check box for picking it and a counter of picked
 * images, and reports the pick back to the calling screen. onCreate reads the path, current picked
 * count, position, limit and prior checked state from the launching Intent. initView then wires
 * the views, shows a blocking wait dialog and starts decodeBitmap on a worker thread. The worker
 * hands the Bitmap to mHandler, which shows it on the UI thread and dismisses the dialog. Tapping
 * the image slides the top and bottom bars out or back in, and the back and complete buttons
 * return path, position and the check state as the result.
 */
package com.prilavia.jinxin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.jinxin.R;

/**
 * 查看本地图片
 */
public class LocalImageActivity extends Activity implements View.OnClickListener{
	private String path; // 图片路径
	ImageView imageView; // 显示图片
	ImageView back; // 返回图片
	RelativeLayout topLayout; // 顶部布局
	RelativeLayout bottomLayout; // 底部布局
	TextView title; // title
	TextView checkCount; // 选中图片的数量
	CheckBox check; // 是否选中
	/**
	 * Running total shown in checkCount; it starts from the caller's count, so it already includes
	 * this image when lastChecked is true.
	 */
	private int checkedImageCount; // 已选中图片数量
	LinearLayout linearButton; // 选中按钮布局
	/**
	 * Checked state the caller passed in; it picks which limit rule the selection button applies
	 * and never changes while the screen is open.
	 */
	private boolean lastChecked; // 是否已选中
	private int position; // 选择图片的位置
	/**
	 * Snapshot of the incoming count, compared with max_selected_image to decide whether a toggle
	 * is still allowed once the limit is reached.
	 */
	private int firstCheckAcount; // 第一次选中图片的数量
	Button complete; // 完成按钮
	/**
	 * Default limit, replaced in onCreate by the "count" extra, which itself defaults to 3.
	 */
	public int max_selected_image = 3;
	
	/**
	 * 读取图片完成时的Message
	 */
	private final int SUCCESS_MSG = 1;
	/**
	 * Both codes are dispatched by mHandler; FAIL_MSG only dismisses the wait dialog.
	 */
	private final int FAIL_MSG = 2;

	/**
	 * 顶部显示和底部显示动画
	 */
	TranslateAnimation topTranslate;
	/**
	 * Rebuilt on every image tap; fillAfter keeps the bars at their end position until the
	 * listener changes their visibility.
	 */
	TranslateAnimation bottomTranslate;
	
	/**
	 * 加载图片进度对话框
	 */
	Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏Title
		setContentView(R.layout.localimage_layout);
		
		// Every extra except path has a default, so a bare Intent gives zero picked, position 0, a
		// limit of 3 and unchecked, while path stays null.
		Intent intent = getIntent();
		// 获取图片路径
		path = intent.getStringExtra("path");
		// 获取图片已选中的张数
		checkedImageCount = intent.getIntExtra("checkedCount", 0);
		// 获取图片位置
		position = intent.getIntExtra("position", 0);
		// 获取最大数量
	    max_selected_image = intent.getIntExtra("count", 3);
		// 获取图片是否已经选
		lastChecked = intent.getBooleanExtra("checked", false);
		// 获取第一次选中图片的数量
		firstCheckAcount = checkedImageCount;
		
		// initView uses the fields set above, so the extras must be read first.
		initView(); // 初始化显示组件
	}

	/**
	 * 初始化显示组件
	 */
	public void initView() {
		// 获取上面显示和底部显示两个容器
		topLayout = (RelativeLayout) findViewById(R.id.local_topLayout);
		bottomLayout = (RelativeLayout) findViewById(R.id.local_bottomLayout);
		// 获取选中按钮，并绑定监听事件
		linearButton = (LinearLayout) findViewById(R.id.local_linearButton);
		linearButton.setOnClickListener(this);
		topLayout.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
		
		// 获取图片显示控件
		imageView = (ImageView) findViewById(R.id.local_imageView);
		imageView.setOnClickListener(this); // 绑定点击事件
		title = (TextView) findViewById(R.id.normal_title_text); // 获取上面title
		checkCount = (TextView) findViewById(R.id.local_checkCount); // 获取选中图片数量
		// 获取左边返回按钮,并绑定监听事件
		back = (ImageView) findViewById(R.id.normal_title_left_imagebutton);
		back.setOnClickListener(this);
		// 获取完成按钮，并绑定监听事件
		complete = (Button) findViewById(R.id.localImage_completeButton);
		complete.setOnClickListener(this);
		
		// The dialog is shown before its layout is set and cannot be cancelled by the back key or
		// an outside touch, so it stays up until mHandler dismisses it.
		mDialog = (new AlertDialog.Builder(this)).create();
		mDialog.show();
		mDialog.setContentView(R.layout.wait_for_loading);
		mDialog.setCancelable(false); // 设置对话框不可取消
        mDialog.setCanceledOnTouchOutside(false);  
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			    dialog.dismiss();
			}
		});
        
		// 获取checkBox选中按钮
		check = (CheckBox) findViewById(R.id.local_check);
		// Restores the caller's check so the toggle logic starts from the same state the caller
		// counted.
		if (lastChecked) {
			// 如果已选中，则默认选中
			check.setChecked(true);
		}
		
		title.setText("图片详情");
		
		// 加载图片
		decodeBitmap();
		
		// decodeBitmap has only started a thread at this point, so this label is set while the
		// wait dialog is still showing.
		if (checkedImageCount == 0)
			checkCount.setText("未选择图片");
		else
			checkCount.setText("已选择" + checkedImageCount + "张");
	}
	
	/**
	 * Decodes the file at full size on a new thread and posts the result to mHandler; nothing is
	 * posted when path is null. On OutOfMemoryError it retries once with down-sampling, and any
	 * failure of the retry posts FAIL_MSG.
	 */
	public void decodeBitmap(){
		new Thread(){
			
			public void run(){
				try{
				  if (path != null) {
				    // decodeFile returns null rather than throwing for an unreadable file; that
				    // null still goes out as SUCCESS_MSG, and the handler then only dismisses the
				    // dialog.
				    Bitmap bm = BitmapFactory.decodeFile(path);
				    // 通过发送Message，在UI线程中显示
				    mHandler.obtainMessage(SUCCESS_MSG, bm).sendToTarget();
				  }
				}catch(OutOfMemoryError e){
					// 内存不足时先读取尺寸，过大则缩小后再解码
					try{
						BitmapFactory.Options options = new BitmapFactory.Options();
		                // With inJustDecodeBounds set, decodeFile only fills outWidth and
		                // outHeight and allocates no pixels, so the size can be read cheaply.
		                options.inJustDecodeBounds = true;
		                BitmapFactory.decodeFile(path, options);
		                options.inJustDecodeBounds = false;
		                // Images over 2048*2048 = 4,194,304 pixels are sampled at one quarter per
		                // side; e.g. 3000x2000 is 6,000,000 pixels, so inSampleSize 4 gives
		                // 750x500, while 2000x2000 keeps 1 and is decoded full size again.
		                int zoomRate = (options.outWidth * options.outHeight > (2048 * 2048) ? 4 : 1);
		                options.inSampleSize = zoomRate;
						Bitmap bm = BitmapFactory.decodeFile(path, options);
						mHandler.obtainMessage(SUCCESS_MSG, bm).sendToTarget();
						
					}catch(Throwable e1){
						mHandler.sendEmptyMessage(FAIL_MSG);
					}
					
					mHandler.sendEmptyMessage(FAIL_MSG);
				}
			}
		}.start();
	}

	// 转换手机屏幕时会运行该函数
		@Override
		public Object onRetainNonConfigurationInstance() {
			// Nothing is carried over a configuration change, so a recreated instance rereads the
			// extras and decodes the file again.
			return null;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key finishes without setResult, so the caller receives RESULT_CANCELED and
			// no check state.
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
	    
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.local_imageView:
			    // Bars are hidden only when both are visible and shown only when both are gone.
			    // Visibility changes at animation end, so the second test below is false on the
			    // same tap, and a tap during a 400 ms hide restarts the hide.
			    if (bottomLayout.getVisibility() == View.VISIBLE && topLayout.getVisibility() == View.VISIBLE) {
			    	// Moves from its own position to -1.0 of its own height, i.e. fully above
			    	// where it started.
			    	topTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,0,  Animation.RELATIVE_TO_SELF,-1.0f);
			    	topTranslate.setDuration(400);
			    	topTranslate.setInterpolator(new LinearInterpolator());
			    	topTranslate.setFillAfter(true);
			    	topTranslate.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							topLayout.setVisibility(View.GONE);
						}
					});
			    	bottomTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,0,  Animation.RELATIVE_TO_SELF,1.0f);
			    	bottomTranslate.setDuration(400);
			    	bottomTranslate.setInterpolator(new LinearInterpolator());
			    	bottomTranslate.setFillAfter(true);
			    	bottomTranslate.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							bottomLayout.setVisibility(View.GONE);
						}
					});
			    	topLayout.startAnimation(topTranslate);
		            bottomLayout.startAnimation(bottomTranslate);
			    }
			    if (bottomLayout.getVisibility() == View.GONE && topLayout.getVisibility() == View.GONE) {
			    	// Reverse of the hide: starts one bar height out of view and ends at 0.
			    	topTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,-1,  Animation.RELATIVE_TO_SELF,0.0f);
			    	topTranslate.setDuration(400);
			    	topTranslate.setInterpolator(new LinearInterpolator());
			    	topTranslate.setFillAfter(true);
			    	topTranslate.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							topLayout.setVisibility(View.VISIBLE);
						}
					});
			    	bottomTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,1,  Animation.RELATIVE_TO_SELF, 0.0f);
			    	bottomTranslate.setDuration(400);
			    	bottomTranslate.setInterpolator(new LinearInterpolator());
			    	bottomTranslate.setFillAfter(true);
			    	bottomTranslate.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							bottomLayout.setVisibility(View.VISIBLE);
						}
					});
			    	bottomLayout.startAnimation(bottomTranslate);
		            topLayout.startAnimation(topTranslate);
			    	
			    	
			    }
			    
			    
				break;
			// The back arrow and the complete button return the same extras; the result key is
			// "check", while the incoming key is "checked".
			case R.id.normal_title_left_imagebutton:
				Intent intent = new Intent();
				intent.putExtra("path", path);
				intent.putExtra("position", position);
				intent.putExtra("check", check.isChecked());
				this.setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.localImage_completeButton:
				Intent intect = new Intent();
				intect.putExtra("path", path);
				intect.putExtra("position", position);
				intect.putExtra("check", check.isChecked());
				this.setResult(RESULT_OK, intect);
				finish();
				break;
			case R.id.local_linearButton:
				// Here the incoming count already includes this image; e.g. max 3 and 2 picked
				// with this one checked: a tap unchecks it and shows 1, and a second tap checks it
				// again and shows 2.
				if (lastChecked) { // 如果之前选中
					// 如果已经选中的图片小于最大数量，可更改选中状态
					if (checkedImageCount < max_selected_image) {
						check.setChecked(!check.isChecked());
						// 继续判断现在的状态
						if (check.isChecked())
							checkCount.setText("已选择" + ++checkedImageCount + "张");
						else {
							checkedImageCount--;
							if (checkedImageCount == 0)
								checkCount.setText("未选择图片");
							else
								checkCount.setText("已选择" + checkedImageCount + "张");
						}
					} else { // 否则，首先看从一开始是否初选择的图片的张数
						// At the limit the toggle is allowed only if the caller was already at the
						// limit; e.g. max 3 with 3 at entry and this image checked: a tap unchecks
						// it and drops the count to 2, after which the branch above takes over.
						if (firstCheckAcount == max_selected_image) { // 如果是，仍可以更改状态
							check.setChecked(!check.isChecked());
							checkedImageCount--;
							if (checkedImageCount == 0)
								checkCount.setText("未选择图片");
							else
								checkCount.setText("已选择" + checkedImageCount + "张");
						}
					}
				}
				else { // 如果之前未选中
					// Here the incoming count excludes this image; e.g. max 3 with 2 picked: a tap
					// checks it and shows 3.
					if (checkedImageCount <max_selected_image) {
						check.setChecked(!check.isChecked());
						// 继续判断现在的状态
						if (check.isChecked())
							checkCount.setText("已选择" + ++checkedImageCount + "张");
						else {
							checkedImageCount--;
							if (checkedImageCount == 0)
								checkCount.setText("未选择图片");
							else
								checkCount.setText("已选择" + checkedImageCount + "张");
						}
					} else { // 否则，首先看从一开始是否初选择的图片的张数
						// At the limit an unchecked-at-entry image can only be unchecked if it was
						// the one that reached the limit: with max 3 and 2 at entry,
						// firstCheckAcount equals max - 1, so a second tap unchecks it and returns
						// to 2. With 3 at entry nothing happens.
						if (firstCheckAcount == max_selected_image - 1) { // 如果是，仍可以更改状态
							check.setChecked(!check.isChecked());
							checkedImageCount--;
							if (checkedImageCount == 0)
								checkCount.setText("未选择图片");
							else
								checkCount.setText("已选择" + checkedImageCount + "张");
						}
					}
				}
				break;
			}
		}
		
		/**
		 * Created on the UI thread along with the activity, so handleMessage runs there and may
		 * touch views. mDialog is set to null after dismissing, so a later message does not
		 * dismiss it again.
		 */
		private Handler mHandler=new Handler(){
			public void handleMessage(Message msg){
				if(msg!=null){
					switch(msg.what){
					case SUCCESS_MSG:
						if(mDialog!=null){
							mDialog.dismiss();
							mDialog=null;
						}
						// obj is null when decodeFile could not read the file, and the image view
						// is then left empty.
						if(msg.obj!=null){
							imageView.setImageBitmap((Bitmap)msg.obj);
						}
						break;
					case FAIL_MSG:
						if(mDialog!=null){
							mDialog.dismiss();
							mDialog=null;
						}
						break;
					}
				}
			}
		};
	}
