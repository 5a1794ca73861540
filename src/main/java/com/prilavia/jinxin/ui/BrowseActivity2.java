/*
 * Shows a web page inside the screen and uses the "browsCons" extra to decide how links, titles
 * and sharing behave. initViews sets up the WebView and then picks one of several WebViewClient
 * setups. Each setup shows loadingDialog when a page starts and, when it finishes, runs two script
 * alerts that MyWebChromeClient turns into the header title or a share button. In the more mode,
 * chat-room links are resolved through StudioCacheImp or through a room-detail request whose reply
 * reaches imServiceHelperCallback and ends in enterRoom. Without the extra the page is treated as
 * an article: its extras form w, and onClick shares it using the author details fetched into bean.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.identity.UMType;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.util.Base64JS;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.util.share.Loginer;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BrowseActivity2 extends GenericActivity implements View.OnClickListener{

	private WebView webView;
	private ImageButton backBtn;
	private ImageView shareBtn;
	private TextView titleTv;
	/**
	 * Share payload (content, title, image, URL), built only in the article branch when a URL is
	 * given; it stays null otherwise, and then the header share click does nothing.
	 */
	private LectureBean.W w = null;
	private Loginer loginer;
	private ContactsBean bean;
	/**
	 * Author id and publish time in milliseconds from the article extras, both 0 when absent;
	 * userId feeds the user-detail request and time feeds the share description.
	 */
	private long userId,time;
	//分享的连接
	String targetUrl;

	@Override
	protected void initViews(Bundle onSaveInstanceState) {
		backBtn = (ImageButton) findViewById(R.id.backIv);
		shareBtn = (ImageView) findViewById(R.id.headRightShareBtn);
		titleTv = (TextView) findViewById(R.id.main_title);

		webView = (WebView) findViewById(R.id.browse_webView);

		shareBtn.setBackgroundResource(R.drawable.browse_share);
		
		backBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		
		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		
		// Share helper; both the header button and the script-driven share button open its panel
		// through showDesktop.
		loginer = new Loginer(this, UMType.SHARE);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本  
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(true); // 允许访问文件  
		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮  
		webSettings.setSupportZoom(true); // 支持缩放  
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.addJavascriptInterface(new GetTitleJS(), "document");
		// Receives the alert messages that every onPageFinished handler below triggers.
		webView.setWebChromeClient(new MyWebChromeClient());

		Intent intent = getIntent();
		String params = intent.getStringExtra("browsCons");
		String url = intent.getStringExtra("browse_url");
		log("BROWSE_URL", url);
		
		// Share link for the script-driven share button, which always shares the launching URL
		// rather than pages later loaded in place.
		targetUrl = url;
		
		// A missing or empty browsCons selects the article branch at the bottom; otherwise the
		// value names a mode: more, center, head, or anything else.
		if(params != null && !"".equals(params))
		{
			if("more".equals(params))
			{
				// Every moded branch replaces the user agent with this fixed string and hides the
				// header share button until a page alerts 1.
				webSettings.setUserAgentString("jinxin");
				String title = intent.getStringExtra("browse_title");
				titleTv.setText(title);
				shareBtn.setVisibility(View.GONE);
				if(url != null && !"".equals(url))
				{
					log("TestInmore", "url : "+url);
					webView.loadUrl(url);
					webView.setWebViewClient(new WebViewClient()
					{
	
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) 
						{
							// In the more mode the launching title picks the link policy: this
							// title loads links in place, three other titles send links to new
							// screens or chat rooms, and any other title ignores link clicks
							// because the method returns true without loading anything.
							if(getResources().getString(R.string.browseXinren).equals(title))
							{
								if(url.indexOf("tel:")<0)
								{
									view.loadUrl(url);
								}
							}
							else if(getResources().getString(R.string.browseTougu).equals(title) ||
									getResources().getString(R.string.yueduTop).equals(title) || 
									getResources().getString(R.string.touziBook).equals(title))
							{
								log("TestIn111", "setWebViewClient url : "+url);
								if(url.indexOf("tel:") <= 0)
								{
									// 直播间链接直接进入房间
									if(url.indexOf("http://www.portal.example/special/chat/") != -1)
									{
										String roomId = url.substring("http://www.portal.example/special/chat/".length(), url.length());
										if(roomId != null && !"".equals(roomId))
										{
											log("TestIn", "roomId : "+roomId);
											if(StudioCacheImp.instance().get(roomId) != null)
											{
												enterRoom((StudioBean) StudioCacheImp.instance().get(roomId));
											}
											else
											{
												try{
													// Integer.valueOf throws on a non-numeric id such as
													// "42?a", which lands in the catch and only shows a
													// failure toast; a successful request replies in
													// imServiceHelperCallback with apiId 19.
													serviceHelper.getRoomDetail(UrlBuildUtil.getRoomDetail(Integer.valueOf(roomId)));
												}catch(Exception e)
												{
													JinXinToast.showToast(getApplicationContext(), R.string.loadingFailed, 2500);
												}
											}
										}
										else
										{
											// A bare prefix with no id opens the link in
											// BrowseSecActivity like any other link.
											Bundle bundle = new Bundle();
											bundle.putString("browse_url", url);
											bundle.putString("browse_title", title);
		
											UICommon.INSTANCE.showActivity(BrowseActivity2.this, BrowseSecActivity.class, bundle);
											
										}
									}
									else
									{
										// Non-chat links open in a new BrowseSecActivity with the
										// same title instead of replacing this page.
										if(url.indexOf("tel:") < 0)
										{
											Bundle bundle = new Bundle();
											bundle.putString("browse_url", url);
											bundle.putString("browse_title", title);
		
											UICommon.INSTANCE.showActivity(BrowseActivity2.this, BrowseSecActivity.class, bundle);
										}
									}
								}
							}
							
							// Returning true stops the WebView from following the link itself, so
							// every navigation above is done by hand and tel: links are dropped.
							return true;
						}
						
						@Override
						public void onPageFinished(WebView view, String url) 
						{
									// Closes the spinner opened in onPageStarted.
									if(loadingDialog != null && loadingDialog.isShowing())
									{
										loadingDialog.dismiss();
									}
									// Each alert's text reaches MyWebChromeClient.onJsAlert. The
									// page title becomes the header text, and a document.share
									// value of 1 reveals the share button; a page without that
									// property alerts "undefined", which is ignored.
									String url1 = "javascript:alert(document.title)";
									webView.loadUrl(url1);
									String share = "javascript:alert(document.share)";
									webView.loadUrl(share);
									super.onPageFinished(view, url);
						}
						
						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) 
						{
									// A new dialog is created on every page start and overwrites
									// loadingDialog, so only the latest one is tracked for
									// dismissal.
									loadingDialog = SpotsDialog.show(BrowseActivity2.this, true, null);
									super.onPageStarted(view, url, favicon);
						}
					});
				}
			}
			else if("center".equals(params))
			{
				webSettings.setUserAgentString("jinxin");
				// The center and head modes behave the same: both show the app name and load every
				// non-tel link in place.
				titleTv.setText(R.string.app_name);
				shareBtn.setVisibility(View.GONE);
				if(url != null && !"".equals(url))
				{
					webView.loadUrl(url);
					webView.setWebViewClient(new WebViewClient()
					{

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							if(url.indexOf("tel:")<0)
							{
								view.loadUrl(url);
							}
							return true;
						}
						
						@Override
						public void onPageFinished(WebView view, String url) {
									if(loadingDialog != null && loadingDialog.isShowing())
									{
										loadingDialog.dismiss();
									}
									String url1 = "javascript:alert(document.title)";
									webView.loadUrl(url1);
									String share = "javascript:alert(document.share)";
									webView.loadUrl(share);
									super.onPageFinished(view, url);
						}
						
						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
									loadingDialog = SpotsDialog.show(BrowseActivity2.this, true, null);
									super.onPageStarted(view, url, favicon);
						}
					});
				}
			}
			else if("head".equals(params))
			{
				webSettings.setUserAgentString("jinxin");
				titleTv.setText(R.string.app_name);
				shareBtn.setVisibility(View.GONE);
				if(url != null && !"".equals(url))
				{
					webView.loadUrl(url);
					webView.setWebViewClient(new WebViewClient()
					{
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							if(url.indexOf("tel:")<0)
							{
								view.loadUrl(url);
							}
							return true;
						}
						
						@Override
						public void onPageFinished(WebView view, String url) {
									if(loadingDialog != null && loadingDialog.isShowing())
									{
										loadingDialog.dismiss();
									}
									String url1 = "javascript:alert(document.title)";
									webView.loadUrl(url1);
									String share = "javascript:alert(document.share)";
									webView.loadUrl(share);
									super.onPageFinished(view, url);
						}
						
						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
									loadingDialog = SpotsDialog.show(BrowseActivity2.this, true, null);
									super.onPageStarted(view, url, favicon);
						}
					});
				}
			}
			else
			{
				// Any other mode uses the launching title with the same in-place link policy.
				webSettings.setUserAgentString("jinxin");
				String title = intent.getStringExtra("browse_title");
				titleTv.setText(title);
				shareBtn.setVisibility(View.GONE);
				
				webView.loadUrl(url);
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if(url.indexOf("tel:")<0)
						{
							view.loadUrl(url);
						}
						return true;
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
								if(loadingDialog != null && loadingDialog.isShowing())
								{
									loadingDialog.dismiss();
								}
								String url1 = "javascript:alert(document.title)";
								webView.loadUrl(url1);
								String share = "javascript:alert(document.share)";
								webView.loadUrl(share);
								super.onPageFinished(view, url);
					}
					
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
								loadingDialog = SpotsDialog.show(BrowseActivity2.this, true, null);
								super.onPageStarted(view, url, favicon);
					}
				});
			}
		}
		else
		{
			String content = intent.getStringExtra("browse_content");
			String imageUrl = intent.getStringExtra("browse_imageUrl");
			String title = intent.getStringExtra("browse_title");
			// Defaults of 0 mean no author id and a share time at the epoch.
			userId = intent.getLongExtra("browse_userId", 0);
			time = intent.getLongExtra("browse_time", 0);
			
			// Single-column layout reflows article text to the screen width.
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			
			log("TestIn", "userId : "+userId+"\n time : "+time);
			// A missing or empty title falls back to the main_att string.
			if(title != null && !"".equals(title))
			{
				titleTv.setText(title);
			}
			else
			{
				titleTv.setText(R.string.main_att);
			}
			if(url != null && !"".equals(url))
			{
				log("TestIn111111111", "url : "+url);
				webView.loadUrl(url);
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) 
					{
						if(url.indexOf("tel:")<0)
						{
							view.loadUrl(url);
						}
						return true;
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
								if(loadingDialog != null && loadingDialog.isShowing())
								{
									loadingDialog.dismiss();
								}
								String url1 = "javascript:alert(document.title)";
								webView.loadUrl(url1);
								String share = "javascript:alert(document.share)";
								webView.loadUrl(share);
								super.onPageFinished(view, url);
					}
					
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
								loadingDialog = SpotsDialog.show(BrowseActivity2.this, true, null);
								super.onPageStarted(view, url, favicon);
					}
	
				});
				// Share data comes from the launching extras, not from the loaded page, so
				// navigating in place does not change what is shared.
				w = new LectureBean.W();
				w.setC(content);
				w.setT(title);
				w.setP(imageUrl);
				w.setU(url);
			}
		 }
	}
	
	@Override
	public void imServiceHelperCallback(ResultData data) {
		// Replies from serviceHelper arrive here, and any reply first closes the loading dialog.
		if(data != null)
		{
			int msgId = data.getMsgId();
			int apiId = data.getApiId();
			
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			// This message id triggers a user-detail request for the article author; its reply
			// comes back with apiId 38.
			if(msgId == 12577)
			{
				serviceHelper.getUserDetail(UrlBuildUtil.getUserDetail(userId));
			}
			else if(msgId == 8449) // 请求成功在这里
			{
				if(apiId == 19)
				{
					StudioBean roomBean = (StudioBean) data.getData();
					// Only a ret of 0 enters the room; other replies are dropped without a
					// message.
					if(roomBean != null && roomBean.getRet()==0)
					{
						enterRoom(roomBean);
					}
				}
				else if(apiId == 38)
				{
					log("TestIn", "API_ID_GET_USER_DETAIL");
					if(data.getData() != null)
					{
						// Stored author details switch the share text in onClick to the
						// author-and-time form.
						bean = (ContactsBean) data.getData();
						log("TestIn", "bean : "+bean.toString());
					}
				}
			}
			else if(msgId == 8450) // 请求失败在这里
			{
				JinXinToast.showToast(this, R.string.loadingFailed, 2500);
			}
		}
	}
	
	/**
	 * The room is cached first because the history entry reads it back from StudioCacheImp;
	 * StudioActivity then opens on item 0 with the room id.
	 */
	private void enterRoom(StudioBean roomBean)
	{
		StudioCacheImp.instance().setStudioBean(roomBean, this);
		Bundle bundle = new Bundle();
		bundle.putInt("enterWhitchItem", 0);
		bundle.putInt("studio_room_id", roomBean.getId());
		//记录进入历史
		DBManager.instance().insertMyHistory(this, StudioCacheImp.instance().getStudioBean());
		UICommon.INSTANCE.showActivity(this, StudioActivity.class, bundle);
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_browse;
	}

	@Override
	protected void onDestroy() {
		// Clears the WebView's cache and history after the base teardown.
		super.onDestroy();
		webView.clearCache(true);
		webView.clearHistory();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.backIv:
			finish();
			break;
		case R.id.headRightShareBtn:
			// Header share path for articles; once a page alerts 1, MyWebChromeClient replaces
			// this listener and this branch no longer runs.
			if(w != null)
			{
				String targetUrl = w.getU();
				// Portal links get the current user id, Base64JS-encoded, appended as a pid
				// parameter with an ampersand, so such URLs are expected to already carry a query
				// string.
				if(targetUrl.indexOf("portal.example") < 0)
				{
					targetUrl = w.getU();
				}
				else
				{
					targetUrl = w.getU()+"&pid="+Base64JS.encodeBase64(String.valueOf(UserCacheImp.instance().getUserId()));
				}
				// With author details, the description names the author and time: a 7-character
				// nickname is cut to its first 5, the time is formatted as MM-dd HH:mm, and the
				// author's head image replaces the article image when present. Without author
				// details, the title and content are shared as given.
				if(bean != null && bean.getNickName() != null && !"".equals(bean.getNickName()))
				{
					String nickname = bean.getNickName();
					if(bean.getNickName().length() > 5)
					{
						nickname = nickname.substring(0, 5);
					}
					String imageUrl = w.getP();
					if(bean.getHeadImg() != null && !"".equals(bean.getHeadImg()))
					{
						imageUrl = bean.getHeadImg();
					}
					String desc = "作者:" + nickname+" 时间:"+new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
					loginer.showDesktop(desc, w.getT(),String.valueOf(StudioCacheImp.instance().getRoomId()), 
							String.valueOf(UserCacheImp.instance().getUserId()), imageUrl, targetUrl);
				}
				else
				{
					loginer.showDesktop(w.getT(), w.getC(), String.valueOf(StudioCacheImp.instance().getRoomId()), 
							String.valueOf(UserCacheImp.instance().getUserId()), w.getP(), targetUrl);
				}
			}
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{   
	    // The back key walks the WebView's history before it closes the screen.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) 
	    {   
	    	webView.goBack();
	        return true;  
	    } 
	    return super.onKeyDown(keyCode, event);
	} 

	public class GetTitleJS
	{
		@JavascriptInterface
		public void title()
		{
			
		}
	}
	
	/**
	 * Turns alert messages into UI state: 1 shows the share button and rebinds its click,
	 * "undefined" is ignored, and any other text becomes the header title and hides the button.
	 */
	final class MyWebChromeClient extends WebChromeClient{ 
		/**
		 * Last title text received, shared as both title and description; it is null if a share
		 * alert arrives before any title alert.
		 */
		private String title;

	    public boolean onJsAlert(WebView view, String url, String message,  
	            final JsResult result) { 
	    	log("TestInonJsAlert", "url + " + url +"\nmessage : "+message);
	        if(message!=null)
	        {
	        	log("TestIn", message+"  Utils.checkNameChese(message) : "+Utils.checkNameChese(message));
	        	if("1".equals(message)) //1代表分享
	        	{
	        		shareBtn.setVisibility(View.VISIBLE);
	        		shareBtn.setOnClickListener(new View.OnClickListener()
	        		{
	
						@Override
						public void onClick(View v) {
							loginer.showDesktop(title, title, "", String.valueOf(UserCacheImp.instance().getUserId()), 
									R.drawable.app_logo, targetUrl);
						}
	
	        		});
	        	}
	        	else if(!"undefined".equals(message))
	        	{
	        		shareBtn.setVisibility(View.GONE);
	        	    title = message;
	        		titleTv.setText(message);
	        	}
	        }
	        // Confirming the result and returning true suppresses the native alert dialog, so the
	        // page script continues without user input.
	        result.confirm();
	        return true; 
	    } 
	} 
}
