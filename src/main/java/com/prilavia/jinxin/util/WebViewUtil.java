/*
 * Static helpers that prepare a WebView and fill it. One helper installs a client that keeps link
 * navigation inside the view and enables JavaScript and zoom before loading a URL. The others wrap
 * an HTML fragment in a full page, with either a plain UTF-8 head or a Bootstrap and jQuery head
 * from app assets, and load it as data.
 */
package com.prilavia.jinxin.util;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

public class WebViewUtil {

	/*
	 *  WebViewClient
	 */
	public static final WebViewClient getWebViewClient(){
		// Every followed link is loaded in the same WebView, and returning true stops the system
		// from opening it elsewhere.
		return new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		};
	}
	
	/**
	 * Wraps the fragment in a minimal page with a UTF-8 meta tag, then loads it as text/html data
	 * with the normal layout algorithm.
	 */
	public static void setContent(WebView webView,String content){
		// 将内容转化成html
		String dataString = "<html><meta "
		+ "http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
		+ "<body>"
		+ content + "</body></html>";
				
		//设置正常的布局方式
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		Log.d("WebViewUtil.setContent", "debug"+"dataString" + dataString + "\t");
		webView.loadDataWithBaseURL("",dataString,"text/html", "UTF-8",null);
		
	}
	

	public static void setContents(WebView webView,String text){
		
		String csspath = "file:///android_asset/css/bootstrap.min.css";
		String jspath = "file:///android_asset/js/bootstrap.min.js";
		String jqpath = "file:///android_asset/js/jquery.min.js";
		String dataString =""+
				"<!doctype html><html lang=\"zh-cn\">\n"+
				"<head>\n"+
				"<meta charset=\"UTF-8\">\n"+
				"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\"/>\n"+
				"<link href="+csspath+" rel=\"stylesheet\">\n"+
				"<script src="+jqpath+"></script>\n"+
				"<script src="+jspath+"></script>\n"+
				"</head><body>"+
				text.replaceAll("&amp;", "").replaceAll("&quot;", "\"").replaceAll("quot;", "\"").replace("nbsp;","").replaceAll("&lt;", "<").replaceAll("&gt;",">")+
				"</body></html>";
		
		Log.d("WebViewUtil.setContent", "debug"+"dataString" + dataString + "\t");
		webView.loadDataWithBaseURL("",dataString,"text/html", "UTF-8",null);
		
	}

	/**
	 * Loads the same Bootstrap and jQuery page shell as setContents, with pathimg as the body.
	 */
	public static void setContentes(WebView webView,List list){
		String pathimg="";
		
		String csspath = "file:///android_asset/css/bootstrap.min.css";
		String jspath = "file:///android_asset/js/bootstrap.min.js";
		String jqpath = "file:///android_asset/js/jquery.min.js";
		String dataString =""+
				"<!doctype html><html lang=\"zh-cn\">\n"+
				"<head>\n"+
				"<meta charset=\"UTF-8\">\n"+
				"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\"/>\n"+
				"<link href="+csspath+" rel=\"stylesheet\">\n"+
				"<script src="+jqpath+"></script>\n"+
				"<script src="+jspath+"></script>\n"+
				"</head><body>"+
				pathimg+
						"</body></html>";
		webView.loadDataWithBaseURL("",dataString,"text/html", "UTF-8",null);

	}
	/*
	 * Init the WebView Context
	 * @param:Url
	 */
	public static void setURL(WebView webView,String url){
		// The client, JavaScript, zoom and single-column settings are all applied before loadUrl,
		// so the first page loads with them.
		WebViewClient myWebViewClient = WebViewUtil.getWebViewClient();
		 // 缩放操作
		WebSettings settings = webView.getSettings();
		
		settings.setDefaultTextEncodingName("UTF-8");			    	
		
		webView.setWebViewClient(myWebViewClient);
		settings.setJavaScriptEnabled(true);
	    
	    //设置可以支持缩放 
		settings.setSupportZoom(true);
		//默认的缩放比例
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		//设置出现缩放工具 
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		webView.loadUrl(url);
	}
	
}
