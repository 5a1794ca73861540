/*
 * Shows a web page in a WebView whose behaviour is chosen by the intent's "browsCons" extra, and
 * wires up link taps, page-title alerts and the share button. initViews reads the intent,
 * configures the WebView, loads "browse_url" and installs one of several WebViewClient variants.
 * Each variant shows a loading dialog when a page starts. When the page finishes, it dismisses the
 * dialog and injects alert scripts, which MyWebChromeClient intercepts to set the title and the
 * share button. Room links either enter a cached room or send a detail request whose reply returns
 * through imServiceHelperCallback. The share button reads shareInfo, built only on the article
 * path, plus any author data held in bean.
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

public class BrowseActivity extends GenericActivity implements View.OnClickListener {

	private WebView webView;
	private ImageButton backBtn;
	private ImageView shareBtn;
	private TextView titleTv;
	/**
	 * Stays null unless the intent has no "browsCons" extra and a non-empty URL; until then
	 * onClick ignores share taps.
	 */
	private LectureBean.W shareInfo = null;
	/**
	 * Read from "browse_userId" with a default of 0; used for the author-detail request sent when
	 * the callback sees msgId 12577.
	 */
	private long userId;
	/**
	 * Set by the apiId 38 reply; once it holds a nickname, sharing switches to author-and-time
	 * text and the author's head image.
	 */
	private ContactsBean bean;
	private Loginer loginer;
	/**
	 * The URL loaded first, kept for the share listener that MyWebChromeClient installs; in-page
	 * navigation never changes it.
	 */
	String targetUrl;
	/**
	 * Millisecond timestamp from "browse_time" (default 0), formatted as MM-dd HH:mm in the
	 * author-style share text.
	 */
	private long time;

	@Override
	protected void initViews(Bundle bundle) {
		backBtn = (ImageButton) findViewById(R.id.backIv);
		shareBtn = (ImageView) findViewById(R.id.headRightShareBtn);
		titleTv = (TextView) findViewById(R.id.main_title);
		webView = (WebView) findViewById(R.id.browse_webView);
		shareBtn.setBackgroundResource(R.drawable.browse_share);
		backBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		loginer = new Loginer(this, UMType.SHARE);
		WebSettings webSet = webView.getSettings();
		//支持javascript
		webSet.setJavaScriptEnabled(true);
		webSet.setJavaScriptCanOpenWindowsAutomatically(true);
		//自适应分辨率
		webSet.setUseWideViewPort(true);
		//隐藏缩放按钮
		webSet.setDisplayZoomControls(false);
		// 支持本地文件访问
		webSet.setAllowFileAccess(true);
		// 支持缩放
		webSet.setBuiltInZoomControls(true);
		webSet.setSupportZoom(true);
		webSet.setLoadWithOverviewMode(true);
		webSet.setLoadsImagesAutomatically(true);
		// Every load goes to the network instead of reusing cached responses.
		webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.addJavascriptInterface(new GetTitleJS(), "document");
		webView.setWebChromeClient(new MyWebChromeClient());
		final Intent intent = getIntent();
		final String params = intent.getStringExtra("browsCons");
		final String url = intent.getStringExtra("browse_url");
		targetUrl = url;
		// An absent or empty "browsCons" selects the article path in the final else. "more",
		// "center" and "head" select their own variants, and any other value falls to the generic
		// branch that keeps the intent's title.
		if (params != null && !"".equals(params)) {
			if ("more".equals(params)) {
				
				// Replaces the whole user-agent string; every mode sets it except the article
				// path.
				webSet.setUserAgentString("jinxin");
				final String title = intent.getStringExtra("browse_title");
				titleTv.setText(title);
				shareBtn.setVisibility(View.GONE);
				// With a null or empty URL nothing loads and no WebViewClient is installed, so the
				// page stays blank.
				if (url != null && !"".equals(url)) {
					log("TestIn", "url : " + url);
					webView.loadUrl(url);
					webView.setWebViewClient(new WebViewClient() {
						// Always returns true, so the WebView never follows a link on its own; the
						// branches below decide whether a link reloads in place, enters a room,
						// opens BrowseSecActivity or is dropped. A title matching none of the four
						// string resources drops every link.
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							
							// The displayed title picks the link policy: the browseXinren page
							// keeps navigating in place and ignores tel: links.
							if(getResources().getString(R.string.browseXinren).equals(title)){
								if (url.indexOf("tel:") < 0) {
									view.loadUrl(url);
								}
							}else if(getResources().getString(R.string.browseTougu).equals(title) || getResources().getString(R.string.yueduTop).equals(title)
									|| getResources().getString(R.string.touziBook).equals(title)) {
								log("TestIn", "setWebViewClient url : " + url);
								if (url.indexOf("tel:") <= 0) {
									// 直播间链接直接进入对应房间，其他链接在二级页面打开
									if (url.indexOf("http://www.chatroom.example/special/chat/") != -1) {
										String roomId = url.substring("http://www.chatroom.example/special/chat/".length(), url.length());
										if (roomId != null && !"".equals(roomId)) {
											log("TestIn", "roomId : " + roomId);
											// A cached room is entered at once; otherwise a detail
											// request goes out and entry waits for the apiId 19
											// reply in imServiceHelperCallback.
											if (StudioCacheImp.instance().get(roomId) != null) {
												
												enterRoom((StudioBean) StudioCacheImp.instance().get(roomId));
											} else {
												// Integer.valueOf throws for a non-numeric id, such
												// as one carrying a query string; the catch turns
												// that into a failure toast instead of a crash.
												try {
													serviceHelper.getRoomDetail(UrlBuildUtil.getRoomDetail(Integer
															.valueOf(roomId)));
												} catch (Exception e) {
													JinXinToast.showToast(getApplicationContext(),
															R.string.loadingFailed, 2500);
												}
											}
										}else{
											// A link that ends right at the prefix has an empty id
											// and opens in BrowseSecActivity with the same title.
											Bundle bundle = new Bundle();
											bundle.putString("browse_url",url);
											bundle.putString("browse_title",title);
											UICommon.INSTANCE.showActivity(BrowseActivity.this, BrowseSecActivity.class,
													bundle);
										}
									}else{
										if (url.indexOf("tel:") < 0) {
											// Every other link except tel: opens in a second-level
											// page, so this WebView keeps its current page.
											Bundle bundle = new Bundle();
											bundle.putString("browse_url",url);
											bundle.putString("browse_title",title);
											UICommon.INSTANCE.showActivity(BrowseActivity.this, BrowseSecActivity.class,
													bundle);
										}
									}
								}
							}
							
							return true;
						};

						@Override
						public void onPageFinished(WebView view, String url) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							// Each script passes a value to alert so that
							// MyWebChromeClient.onJsAlert receives it as the message. The title
							// comes first, then document.share; onJsAlert treats "1" as enabling
							// sharing, ignores "undefined", and handles any other value as a
							// title.
							String script = "javascript:alert(document.title)";
							webView.loadUrl(script);
							String script1 = "javascript:alert(document.share)";
							webView.loadUrl(script1);
							super.onPageFinished(view, url);
						}

						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							// The dialog goes into the shared loadingDialog field, which both
							// onPageFinished and imServiceHelperCallback dismiss.
							loadingDialog = SpotsDialog.show(BrowseActivity.this, true, null);
							super.onPageStarted(view, url, favicon);
						}

					});
				}
			} else if ("center".equals(params)) {
				// Uses the app name as the title; all links except tel: reload inside this
				// WebView.
				webSet.setUserAgentString("jinxin");
				titleTv.setText(R.string.app_name);
				shareBtn.setVisibility(View.GONE);
				if (url != null && !"".equals(url)) {
					webView.loadUrl(url);
					webView.setWebViewClient(new WebViewClient() {
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							if (url.indexOf("tel:") < 0) {
								view.loadUrl(url);
							}
							return true;
						};

						@Override
						public void onPageFinished(WebView view, String url) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							String script = "javascript:alert(document.title)";
							webView.loadUrl(script);
							String script1 = "javascript:alert(document.share)";
							webView.loadUrl(script1);
							super.onPageFinished(view, url);
						}

						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							loadingDialog = SpotsDialog.show(BrowseActivity.this, true, null);
							super.onPageStarted(view, url, favicon);
						}

					});
				}
			} else if ("head".equals(params)) {
				// Behaves the same as "center": app-name title, in-place navigation, tel: links
				// dropped.
				webSet.setUserAgentString("jinxin");
				titleTv.setText(R.string.app_name);
				shareBtn.setVisibility(View.GONE);
				if (url != null && !"".equals(url)) {
					webView.loadUrl(url);
					webView.setWebViewClient(new WebViewClient() {
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							if (url.indexOf("tel:") < 0) {
								view.loadUrl(url);
							}
							return true;
						};

						@Override
						public void onPageFinished(WebView view, String url) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							String script = "javascript:alert(document.title)";
							webView.loadUrl(script);
							String script1 = "javascript:alert(document.share)";
							webView.loadUrl(script1);
							super.onPageFinished(view, url);
						}

						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							loadingDialog = SpotsDialog.show(BrowseActivity.this, true, null);
							super.onPageStarted(view, url, favicon);
						}

					});
				}
			} else {
				// Any other mode keeps the intent's title and uses the same in-place navigation
				// client, without the URL emptiness check of the other modes.
				webSet.setUserAgentString("jinxin");
				final String title = intent.getStringExtra("browse_title");
				titleTv.setText(title);
				shareBtn.setVisibility(View.GONE);
				webView.loadUrl(url);
				webView.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url.indexOf("tel:") < 0) {
							view.loadUrl(url);
						}
						return true;
					};

					@Override
					public void onPageFinished(WebView view, String url) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						String script = "javascript:alert(document.title)";
						webView.loadUrl(script);
						String script1 = "javascript:alert(document.share)";
						webView.loadUrl(script1);
						super.onPageFinished(view, url);
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						loadingDialog = SpotsDialog.show(BrowseActivity.this, true, null);
						super.onPageStarted(view, url, favicon);
					}

				});
			}
		} else {
			// The article path takes its content, image, author id and time from the intent, lays
			// text out in a single column, and is the only path that builds shareInfo.
			String webContent = intent.getStringExtra("browse_content");
			String imageUrl = intent.getStringExtra("browse_imageUrl");
			final String title = intent.getStringExtra("browse_title");
			userId = intent.getLongExtra("browse_userId", 0);
			time = intent.getLongExtra("browse_time", 0);
			webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			log("TestIn", "userId : " + userId + "\n time : " + time);
			if (title != null && !"".equals(title)) {
				titleTv.setText(title);
			} else {
				// Falls back to a fixed title string when the intent gives no title or an empty
				// one.
				titleTv.setText(R.string.main_att);
			}
			if (url != null && !"".equals(url)) {
				log("TestIn", "url : " + url);
				webView.loadUrl(url);
				webView.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url.indexOf("tel:") < 0) {
							view.loadUrl(url);
						}
						return true;
					};

					@Override
					public void onPageFinished(WebView view, String url) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						String script = "javascript:alert(document.title)";
						webView.loadUrl(script);
						String script1 = "javascript:alert(document.share)";
						webView.loadUrl(script1);
						super.onPageFinished(view, url);
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						loadingDialog = SpotsDialog.show(BrowseActivity.this, true, null);
						super.onPageStarted(view, url, favicon);
					}

				});
				// Built only after a non-empty URL is loaded; onClick reads back the page URL, the
				// image and the texts for the share sheet.
				shareInfo = new LectureBean.W();
				shareInfo.setC(webContent);
				shareInfo.setT(title);
				shareInfo.setP(imageUrl);
				shareInfo.setU(url);
			}
		}
	}

	@Override
	public void imServiceHelperCallback(ResultData resultData) {
		if (resultData != null) {
			int msgId = resultData.getMsgId();
			int apiId = resultData.getApiId();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (msgId == 12577) {
				// The request carries userId, which is 0 when the intent had no "browse_userId".
				serviceHelper.getUserDetail(UrlBuildUtil.getUserDetail(userId));
			} else if (msgId == 8449) {
				// 19: 房间详情, 38: 用户详情
				if (apiId == 19) {
					StudioBean studioBean = (StudioBean) resultData.getData();
					// Only a reply with ret 0 enters the room; any other reply is dropped without
					// a message.
					if (studioBean!= null && studioBean.getRet() == 0) {
						enterRoom(studioBean);
					}
				} else if(apiId == 38){
					log("TestIn", "API_ID_GET_USER_DETAIL");
					if(resultData.getData() != null){
						// Storing bean makes the next share tap use the author's nickname and head
						// image.
						bean = (ContactsBean) resultData.getData();
						log("TestIn", "bean : " + bean.toString());
					}
				}
			} else if (msgId == 8450) {
				JinXinToast.showToast(this, R.string.loadingFailed, 2500);
			}
		}

	}

	/**
	 * Caches the room as current, records it in history, then opens StudioActivity on item 0. The
	 * history entry is read back from the cache, so setStudioBean must run before insertMyHistory.
	 */
	private void enterRoom(StudioBean studioBean) {
		StudioCacheImp.instance().setStudioBean(studioBean,this) ;
		Bundle bundle = new Bundle();
		bundle.putInt("enterWhitchItem", 0);
		bundle.putInt("studio_room_id", studioBean.getId());
		DBManager.instance().insertMyHistory(this, StudioCacheImp.instance().getStudioBean());
		UICommon.INSTANCE.showActivity(this, StudioActivity.class, bundle);
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.browse_layout;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing true also removes the WebView's disk cache files.
		webView.clearCache(true);
		webView.clearHistory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;

		case R.id.headRightShareBtn:
			// Share taps do nothing until shareInfo exists, so on the mode paths only the listener
			// that MyWebChromeClient installs can share.
			if (shareInfo != null) {
				String uri = shareInfo.getU();
				String url;
				// For links on the chat-room host, the current user id is Base64-encoded and
				// appended with "&pid=". The link is taken to already have a query part.
				if (uri.indexOf("chatroom.example") < 0) {
					url = shareInfo.getU();
				} else {
					String str = Base64JS.encodeBase64(String.valueOf(UserCacheImp.instance().getUserId()));
					url = shareInfo.getU() + "&pid=" + str;
				}
				if (bean != null && bean.getNickName() != null && !"".equals(bean.getNickName())) {
					String name = bean.getNickName();
					// Nicknames longer than five characters are cut to their first five, e.g. a
					// seven-character name keeps only five.
					if (bean.getNickName().length() > 5) {
						name = name.substring(0, 5);
					}
					String urlImg = shareInfo.getP();
					if(bean.getHeadImg() != null && !"".equals(bean.getHeadImg())){
						urlImg = bean.getHeadImg();
					}
					// With author data, the first text is the author and time and the second is
					// the article title; the author's head image, when present, replaces the
					// article image.
					loginer.showDesktop("作者:" + name + " 时间:" + (new SimpleDateFormat("MM-dd HH:mm")).format(new Date(time)),
							shareInfo.getT(), String.valueOf(StudioCacheImp.instance().getRoomId()),
							String.valueOf(UserCacheImp.instance().getUserId()), urlImg , url);
					
				} else {
					// Without author data the article title and content are shared as given.
					loginer.showDesktop(shareInfo.getT(), shareInfo.getC(),
							String.valueOf(StudioCacheImp.instance().getRoomId()),
							String.valueOf(UserCacheImp.instance().getUserId()), shareInfo.getP(), url);
				}
			}
			break;
		default:
			break;
		}
	}

	// webview点back键上一页
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Back moves through WebView history first and only leaves the activity when there is no
		// earlier page.
		if ((keyCoder == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCoder, event);
	}

	public class GetTitleJS {
		@JavascriptInterface
		public void title() {

		}
	}

	
	/**
	 * Turns page alerts into UI changes: "1" shows the share button and replaces its listener,
	 * "undefined" is ignored, and any other message becomes the title and hides the button.
	 * Because the title alert is injected before the share alert, title is normally set before the
	 * share listener can use it.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		/**
		 * Last title-like alert message; still null if the share button is tapped before any such
		 * message arrives.
		 */
		private String title;

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			log("TestIn", "url + " + url + "\nmessage : " + message);
			if (message != null) {
				log("TestIn", message + "  Utils.checkNameChese(message) : " + Utils.checkNameChese(message));
				
				if("1".equals(message)){
					shareBtn.setVisibility(View.VISIBLE);
					// Replaces the activity's share handler, so from here on shareInfo is not
					// used. This share sends the page title, the app logo and targetUrl, with an
					// empty room id.
					shareBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loginer.showDesktop(title, title, "", String.valueOf(UserCacheImp.instance().getUserId()), R.drawable.app_logo, targetUrl);
						}
					});
				}else if("undefined".equals(message)){
					
				}else{
					shareBtn.setVisibility(View.GONE);
					title = message;
					titleTv.setText(message);
				}
			}
			// confirm() releases the page's blocked alert call, and returning true stops the
			// WebView from showing its own dialog, so these alerts never reach the user.
			result.confirm();
			return true;
		}
	}
}
