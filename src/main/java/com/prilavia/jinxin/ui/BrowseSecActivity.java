/*
 * Shows a single web page opened with a given title and URL, and loads every non-tel link in the
 * same WebView. After each page finishes it runs two script alerts. MyWebChromeClient turns the
 * first into the header title and, when the second is 1, reveals a share button that shares the
 * URL of the page that raised the alert.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.identity.UMType;
import com.prilavia.jinxin.util.share.Loginer;

public class BrowseSecActivity extends GenericActivity implements View.OnClickListener
{
	private WebView webView;
	private ImageButton backBtn;
	private ImageView shareBtn;
	private TextView titleTv;
	private Loginer loginer;
	//分享的连接
		private String shareUrl;
	
	@Override
	protected int getContentViewResId() {
		return R.layout.browse_layout;
	}

	@Override
	protected void initViews(Bundle onSaveInstanceState)
	{
		backBtn = (ImageButton) findViewById(R.id.backIv);
		shareBtn = (ImageView) findViewById(R.id.headRightShareBtn);
		titleTv = (TextView) findViewById(R.id.main_title);
		loginer = new Loginer(this, UMType.SHARE);

		webView = (WebView) findViewById(R.id.browse_webView);

		shareBtn.setBackgroundResource(R.drawable.browse_share);
		
		backBtn.setVisibility(View.VISIBLE);
		// Hidden until a page alerts 1; the listener set below is replaced at that point.
		shareBtn.setVisibility(View.GONE);
		
		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		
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
		webView.setWebChromeClient(new MyWebChromeClient());

		Intent intent = getIntent();
		String url = intent.getStringExtra("browse_url");
		String title = intent.getStringExtra("browse_title");
		
		// A missing or empty title falls back to the main_att string.
		if(title != null && !"".equals(title))
		{
			titleTv.setText(title);
		}
		else
		{
			titleTv.setText(R.string.main_att);
		}
		// When the URL is missing or empty, nothing is loaded and no client is attached.
		if(url != null && !"".equals(url))
		{
			webView.loadUrl(url);
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{
					if(url.indexOf("tel:") < 0)
					{
						view.loadUrl(url);
					}
					// Returning true keeps the WebView from navigating itself; non-tel links are
					// loaded here by hand and tel: links are dropped.
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
							// Alerts the title and the share flag so MyWebChromeClient can update
							// the header.
							String url1 = "javascript:alert(document.title)";
							webView.loadUrl(url1);
							String share = "javascript:alert(document.share)";
							webView.loadUrl(share);
							super.onPageFinished(view, url);
							super.onPageFinished(view, url);
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
				}

			});
		 }
	}

	@Override
	protected void onDestroy() {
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
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{   
	    // The back key steps through page history before it leaves the screen.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) 
	    {   
	        webView.goBack();
	        return true;  
	    } 
	    return super.onKeyDown(keyCode, event);
	} 

	final class MyWebChromeClient extends WebChromeClient{ 
		private String title;

	    /**
	     * A message of 1 shows the share button, "undefined" from a page without a share property
	     * is ignored, and any other text becomes the title. The result is confirmed so no native
	     * dialog appears.
	     */
	    public boolean onJsAlert(WebView view, String url, String message,  
	            final JsResult result) { 
	    	log("TestIn", "url + " + url +"\nmessage : "+message);
	        if("1".equals(message)) //1代表分享
	        {
	        	shareBtn.setVisibility(View.VISIBLE);
	    		shareBtn.setOnClickListener(new View.OnClickListener()
	    		{
					@Override
					public void onClick(View v) {
						// Shares the URL of the page that raised the alert, using the last
						// received title as both title and text.
						loginer.showDesktop(title, title, "", String.valueOf(UserCacheImp.instance().getUserId()), 
								R.drawable.app_logo, url);
					}

	    		});
	        }
	        else if(!"undefined".equals(message))
	        {
	        	shareBtn.setVisibility(View.GONE);
        	    title = message;
        		titleTv.setText(message);
	        }
	        result.confirm();
	        return true; 
	    } 
	} 
}
