/*
 * Shows one favorite item passed in the launching intent under "bean" by inflating a content
 * layout chosen from the item's type into a container, and offers a full-screen popup with send,
 * edit and delete actions. initViews builds the content once. onClick routes the title button to
 * more and the popup's controls to the actions. more creates the popup and stores it in the
 * popupWindow field; dismissPopupWindow and the popup's own touch listener both close it and clear
 * that field, so each action first closes the popup and then runs.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.FavoriteItem;
import com.prilavia.jinxin.util.WebViewUtil;

/**
 * 功能描述: 我的收藏-详情
 */
public class FavoritesDetailActivity extends BaseActivity {
    /**
     * Receives the single inflated content view and also anchors the popup.
     */
    private LinearLayout favorites_detail_layout;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        favorites_detail_layout = (LinearLayout) findViewById(R.id.favorites_detail_layout);

        // When the extra is missing, nothing below runs and the container keeps whatever the
        // layout file put in it.
        FavoriteItem bean = (FavoriteItem) getIntent().getSerializableExtra("bean");
        if (bean != null){
            View view = null;
            // Types 1, 3 and 7 share the web layout, while 2, 4 and 6 each get their own layout.
            // Any other type inflates nothing, so view stays null and the container is left as it
            // was; for example, type 5 shows no content.
            switch (bean.getType()){
                case 1:
                case 3:
                case 7:
                    view = getLayoutInflater().inflate(R.layout.favorites_detail_wangzhi, null);
                    WebView webView = (WebView) view.findViewById(R.id.favorites_detail_wangzhi);

                    // The client is attached before loadUrl, so it already handles the first page
                    // load.
                    WebViewClient myWebViewClient=WebViewUtil.getWebViewClient();
                    WebSettings webSettings = webView.getSettings();
                    //设置默认文本编码为UTF-8
                    webSettings.setDefaultTextEncodingName("UTF-8");
                    //设置WebViewClient
                    webView.setWebViewClient(myWebViewClient);
                    //设置是否能使用js
                    webSettings.setJavaScriptEnabled(true);
                    //设置是否支持缩放功能
                    webSettings.setSupportZoom(true);
                    //设置默认显示的百分比例
                    webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                    //设置是否显示缩放控制
                    webSettings.setBuiltInZoomControls(true);
                    //设置布局方式 SINGLE_COLUMN 适合手机
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                    String url = "http://www.baidu.com";
                    webView.loadUrl(url);
                    break;
                case 2:
                    view = getLayoutInflater().inflate(R.layout.favorites_detail_tupian, null);
                    break;
                case 4:
                    view = getLayoutInflater().inflate(R.layout.favorites_detail_wenzi, null);
                    break;
                case 6:
                    view = getLayoutInflater().inflate(R.layout.favorites_detail_wenziandtupian, null);
                    break;
            }
            if (view != null){
                // Clearing first leaves only the chosen view in the container, even if the layout
                // file placed children there.
                favorites_detail_layout.removeAllViews();
                favorites_detail_layout.addView(view);
            }
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_favorites_detail;
    }

    @Override
    public void onClick(View v) {
        // Each of send, edit and delete has a text id and a layout id that lead to the same
        // action. The popup is dismissed before the action runs, so it is gone when the action's
        // toast appears.
        switch (v.getId()) {
            case R.id.title_favorites_more:
                more(v);
                break;
            case R.id.favorites_detail_sendTextView:
            case R.id.favorites_detail_sendLayout:
                dismissPopupWindow();
                send();
                break;
            case R.id.favorites_detail_editTextView:
            case R.id.favorites_detail_editLayout:
                dismissPopupWindow();
                edit();
                break;
            case R.id.favorites_detail_deleteTextView:
            case R.id.favorites_detail_deleteLayout:
                dismissPopupWindow();
                delete();
                break;
        }
    }

    /**
     * 编辑
     */
    private void edit(){
        showToast("跳到编辑页面");
    }
    /**
     * 发送
     */
    private void send(){
        showToast("跳到发送页面");
    }
    /**
     * 删除
     */
    private void delete(){
        showToast("删除成功");
    }

    /**
     * 发送 ---弹框
     */
    private void more(View v){
        // attachToRoot is false because the PopupWindow becomes the owner of this view.
        final View popupWindowView = getLayoutInflater().inflate(R.layout.favorites_detail_send_pop, null, false);
        //内容，宽度，高度
        popupWindow = new PopupWindow(popupWindowView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        //显示的位置为:屏幕的宽度的一半-弹出框的宽度的一半，屏幕的高度的一半-弹出框的高度的一半
        popupWindow.showAtLocation(favorites_detail_layout, Gravity.CENTER,0,0);

        // A touch delivered to the popup's root view dismisses it and clears the field. Returning
        // false leaves the event unconsumed.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }
    /**
     * Holds the popup currently shown, or null. more sets it, and every dismissal clears it, so a
     * second dismiss request does nothing.
     */
    private PopupWindow popupWindow;
    /**
     * Does nothing when no popup is showing, so the action handlers can call it unconditionally.
     */
    void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
