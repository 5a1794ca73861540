/*
 * Base for screens. onCreate registers with EventBus; init then sets the layout, title and
 * toolbar, builds a Volley queue and calls the subclass's initViews, and the activity is finally
 * pushed onto ActivityManager. onDestroy undoes these steps and cancels every pending request.
 * request(Map) turns a parameter map into a form POST to the fixed server, parses the reply with
 * Gson into the class named in the map, and routes it to onResponseSuccess/onResponse or
 * onResponseError on Volley's main-thread delivery. displayImage normalises the URL and loads
 * pictures through a lazily built ImageLoader on the same queue.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultBean;
import com.prilavia.jinxin.cache.BitmapCache;
import com.prilavia.jinxin.event.BaseEvent;
import com.prilavia.jinxin.event.CreateActivityEvent;
import com.prilavia.jinxin.exception.BusinessException;
import com.prilavia.jinxin.exception.NetRequestException;
import com.prilavia.jinxin.i.IImage;
import com.prilavia.jinxin.i.INet;
import com.prilavia.jinxin.logger.Log;
import com.prilavia.jinxin.util.ActivityManager;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity implements Thread.UncaughtExceptionHandler, INet, IImage, View.OnClickListener {

    /** Toolbar */
    Toolbar mToolbar;
    /**
     * Created in init before initViews and cancelled and stopped in onDestroy. The private request
     * method uses it directly, so requests must not start before init.
     */
    RequestQueue mQueue;
    SpotsDialog loadingDialog;


    // ---------------------------- 常用方法-post ----------------------------

    /**
     * 发消息
     *
     * @param event 发送的消息
     */
    public void post(BaseEvent event) {
        // Posts to the default EventBus instance, the same one this activity registers with in
        // onCreate.
        EventBus.getDefault().post(event);
    }

    /**
     * 显示Activity
     *
     * @param intent 目标
     */
    public void showActivity(Intent intent) {
        startActivity(intent);
    }

    public void showActivity(Class<?> clazz) {
        UICommon.INSTANCE.showActivity(this,clazz);
    }

    /**
     * 显示提示信息
     *
     * @param text text
     */
    public void showToast(String text) {
        Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * 记录日志
     *
     * @param key
     *            类或方法名
     * @param value
     *            内容
     */
    public void log(String key, Object value) {
        // Tagged with the concrete subclass's simple name, so entries show e.g. AboutActivity
        // rather than BaseActivity.
        Log.d(getClass().getSimpleName(), "key:" + key + "\tvalue:" + value);
    }

    /**
     * 异常输出到日志文件
     *
     * @param key
     *            异常相关信息的key
     * @param value
     *            异常相关信息的value
     */
    public void loge(String key, String value) {
        Log.e(this, null, key + ":" + value);
    }

    /**
     * 异常输出到日志文件
     *
     * @param e
     *            异常信息
     */
    public void loge(Throwable e) {
        Log.e(this, e, null);
    }

    // ---------------------------- 工具-方法 ----------------------------

    /**
     * 启动时间
     *
     */
    protected long time0 = System.currentTimeMillis();

    /** 获取自启动以来经过的时间 */
    protected String getNewTime() {
        // time0 is set when the instance is constructed, before onCreate. Example: constructed at
        // 1000 ms and called at 1035 ms gives "35ms".
        return String.valueOf(System.currentTimeMillis() - time0) + "ms";
    }

    @Override
    public final Request<?> request(Map<String, Object> params) {
        // Consumes three control keys from the caller's map with remove, so the map is changed and
        // those keys are not sent as form fields: apiid (a positive integer as a String), url, and
        // responseclass (a ResultBean subclass name). Every remaining entry becomes a POST field.
        try {
            if (params != null) {
                int apiId;
                String url;
                try {
                    // A non-String value throws ClassCastException, and a missing or non-numeric
                    // one throws NumberFormatException; both become the same API_ID message.
                    apiId = Integer.valueOf((String) params.remove("apiid"));
                } catch (Exception e) {
                    throw new Exception("API_ID错误");
                }
                try {
                    url = (String) params.remove("url");
                    // Relative paths are joined to the fixed server base with exactly one slash,
                    // so "api/x" and "/api/x" give the same URL. A missing url throws
                    // NullPointerException on startsWith, which is reported as a url error.
                    if (url.startsWith("/")) {
                        url = "http://www.app-server.example" + url;
                    } else {
                        url = "http://www.app-server.example/" + url;
                    }

                } catch (Exception e) {
                    throw new Exception("url错误");
                }
                // Zero and negative ids are rejected.
                if (apiId <= 0) {
                    throw new Exception("API_ID错误");
                }
                if (url == null || url.length() < 5) {
                    throw new Exception("url错误");
                }
                String resultClassName = (String) params.remove("responseclass");
                // Only presence is checked here; an unknown class name fails later, inside the
                // response listener.
                if (resultClassName == null) {
                    throw new Exception("responseclass错误");
                }
                Map<String, String> newMap = new HashMap<String, String>();
                for (java.util.Map.Entry<String, Object> entry : params.entrySet()) {
                    // Null values become empty strings and the rest use toString, e.g. Integer 3
                    // becomes "3".
                    newMap.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
                }
                return request(apiId, url, newMap, resultClassName);
            } else {
                throw new Exception("请输入网络请求参数");
            }
        } catch (Exception e) {
            // Every failure, including a null map, is logged and returns null, so callers must
            // check for null rather than catch.
            loge(e);
            e.printStackTrace();
            return null;
        }
    }

    private final <T extends ResultBean> Request<?> request(final int apiId, final String url, final Map<String, String> params,
                                                            final String resultClass) throws Exception {

        // Always a POST, even when there are no form fields.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    log("responseString", response);
                    // The bean class is loaded by name at run time. If the name is unknown or the
                    // class is not a ResultBean, the exception lands in the catch below and the
                    // call is reported as failed.
                    ResultBean responseBean = (ResultBean) new Gson().fromJson(response, Class.forName(resultClass));
                    log("responseBean", response);
                    // 网络请求成功
                    responseBean.setMsgId(8449);
                    responseBean.setApiId(apiId);
                    // success() on the parsed bean picks the branch. A well-formed reply the
                    // server marks unsuccessful goes to onResponseError carrying a
                    // BusinessException.
                    if (responseBean.success()) {
                        onResponseSuccess(responseBean);
                    } else {
                        responseBean.setException(new BusinessException());
                        onResponseError(responseBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ResultBean responseBean = new ResultBean();
                    // 网络请求失败
                    responseBean.setMsgId(8450);
                    responseBean.setException(e);
                    responseBean.setApiId(apiId);
                    onResponseError(responseBean);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The wrapper is only printed; the bean stores the raw VolleyError.
                NetRequestException e = new NetRequestException(error);
                e.printStackTrace();
                ResultBean responseBean = new ResultBean();
                responseBean.setApiId(apiId);
                responseBean.setMsgId(8450);
                responseBean.setException(error);
                onResponseError(responseBean);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // On the path from request(Map), params is never null, so the form body is always
                // the converted map.
                return params != null ? params : super.getParams();
            }
        };
        // 6000 ms timeout, one retry, backoff multiplier 1. Volley adds timeout times multiplier
        // before retrying, so the retry waits 12000 ms and an unresponsive server is given up on
        // after about 18 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1f));
        // Uses mQueue directly rather than getRequestQueue(), so this depends on init having run.
        mQueue.add(stringRequest);
        return stringRequest;
    }
    /**
     * 接口调用成功
     *
     * @param result result
     */
    protected void onResponseSuccess(ResultBean result) {
        // The default success path only forwards to onResponse, so subclasses may override either
        // one.
        onResponse(result);
    }
    /**
     * 接口调用 供子类实现 主动调用
     *
     * @param result result
     */
    @Override
    public void onResponse(ResultBean result) {
    }

    /**
     * 接口调用失败(用于子类覆盖)
     *
     * @param data data
     */
    protected void onResponseError(ResultBean data) {
        // Only logs by default; subclasses override it to react to failures.
        loge(data.getException());
    }

    // ---------------------------- 基类-方法 ----------------------------

    /**
     * 初始化
     *
     * @param savedInstanceState savedInstanceState
     */
    protected void init(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initTitle, initToolBar and initViews look
        // up views, and mQueue is created before initViews so requests sent there have a queue.
        log("setContentView", getNewTime());
        setContentView(getContentViewResId());
        initTitle();
        initToolBar();
        log("initViews", getNewTime());
        mQueue = Volley.newRequestQueue(this);
        try {
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from initViews is printed and rethrown unchecked, which aborts
            // onCreate before the activity is pushed to ActivityManager.
            throw new RuntimeException("initViews失败");
        }
        log("onCreateEnd", getNewTime());
    }

    protected void initTitle() {
        // Layouts without a t_title view are left alone; otherwise that view shows the activity's
        // title.
        TextView title = (TextView)this.findViewById(R.id.t_title);
        if(title!=null){
            title.setText(this.getTitle());
        }
    }

    /**
     * 加载视图
     *
     * @return layout ID
     */
    protected abstract int getContentViewResId();

    /**
     * 初始化界面
     *
     * @param savedInstanceState savedInstanceState
     */
    protected abstract void initViews(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate", getNewTime());
        // EventBus 2 rejects registering a class with no onEvent methods. onEventMainThread below
        // gives every subclass one, so this call succeeds.
        EventBus.getDefault().register(this);
        init(savedInstanceState);
        log("onCreateEnd", getNewTime());
        // Pushed only after init succeeds; onDestroy pops it again.
        ActivityManager.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ActivityManager.getScreenManager().popActivity(this);
        if (mQueue != null) {
            // A filter that returns true cancels every request in this activity's queue, so Volley
            // delivers no listener callbacks after destruction; stop() then halts the queue's
            // dispatchers.
            mQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        log(getClass().getName(), getClass().toString() + ".onKeyUp" + ".keyCode" + keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        log(getClass().getName(), getClass().toString() + ".onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        log(getClass().getName(), getClass().toString() + ".onResume");
        // Paired with MobclickAgent.onPause in onPause, so each visible period of the activity is
        // reported to analytics.
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        log(getClass().getName(), getClass().toString() + ".onPause");
        MobclickAgent.onPause(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only forwards the throwable to MobclickAgent.reportError; nothing is rethrown or logged
        // here.
        MobclickAgent.reportError(this, ex);
    }
    /**
     * 子类把自己的事件 重载
     * @param event
     */
    public void onEventMainThread(CreateActivityEvent event){

    }

    protected void initToolBar(){
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            // For a menu class named MenuBuilder, the hidden setOptionalIconsVisible(true) is
            // called through reflection so overflow items show their icons. Any reflection failure
            // is ignored and the menu opens without icons.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void displayImage(String uri, ImageView imageView) {

        // Uses the three resource-id hooks below, which all return 0 unless a subclass overrides
        // them.
        displayImage(uri, imageView, getLoadingImageResId(), getDefaultImageResId(), getErrorImageResId());
    }

    /**
     * @return the mQueue
     */
    public RequestQueue getRequestQueue() {
        if (mQueue == null) {
            // Created lazily if something asks for the queue before init has run.
            mQueue = Volley.newRequestQueue(this);
        }
        return mQueue;
    }

    private ImageLoader imageLoader;

    /**
     * @return the imageLoader
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Built once per activity on this activity's request queue, with a BitmapCache
            // instance.
            imageLoader = new ImageLoader(getRequestQueue(), BitmapCache.newInstance());
        }
        return imageLoader;
    }

    public int getErrorImageResId() {
        return 0;
    }

    public int getDefaultImageResId() {
        return 0;
    }

    public int getLoadingImageResId() {
        return 0;
    }

    @Override
    public void displayImage(String url, ImageView imageView, int loadingImageResId, int defaultImageResId, int errorImageResId) {
        // The URL is normalised first; a null or empty result shows the error image and sends no
        // request.
        url = getUrl(url);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(errorImageResId);
        } else if (imageView instanceof NetworkImageView) {
            ((NetworkImageView) imageView).setDefaultImageResId(defaultImageResId);
            ((NetworkImageView) imageView).setErrorImageResId(errorImageResId);
            ((NetworkImageView) imageView).setImageUrl(url, getImageLoader());
        } else {
            // Plain ImageViews get a listener that shows the default image while loading and the
            // error image on failure.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId);
            getImageLoader().get(url, listener);
        }
    }

    private static String getUrl(String imageUrl) {
        if (imageUrl == null) {
            return null;
        } else if (imageUrl.startsWith("//")) {
            return "http:" + imageUrl;
        } else if (imageUrl.startsWith("[\"") && imageUrl.endsWith("\"]")) {
            return imageUrl.substring(2, imageUrl.length() - 2);
        } else if (imageUrl.startsWith("[") && imageUrl.endsWith("]")) {
            return imageUrl.substring(1, imageUrl.length() - 1);
        } else if (imageUrl.startsWith("\"") && imageUrl.endsWith("\"")) {
            return imageUrl.substring(1, imageUrl.length() - 1);
        }
        return imageUrl;
    }

    @Override
    public void onClick(View v) {
        // Fallback for any clicked view whose id is not 0: it shows a toast with the numeric id,
        // so subclasses that register as a listener override onClick for their own ids.
        switch (v.getId()) {
            case 0:
                break;
            default:
                showToast("您点击了按钮:" + v.getId());
                break;
        }
    }

    /**
     * Has the public void (View) signature that an android:onClick layout attribute needs, letting
     * a layout's view trigger normal back handling.
     */
    public void onBackPressed(View v) {
        super.onBackPressed();
    }


}
