/*
 * Base fragment that ties each screen to the event bus, page analytics and its own Volley request
 * queue, and gives subclasses logging and toast helpers. onCreate registers on EventBus and builds
 * the queue; onDestroy unregisters, cancels every queued request and stops the queue, so request()
 * works only between those two callbacks. request(Map) takes control keys out of the caller's map
 * and builds a form POST. Its listeners parse the JSON into a ResultBean subclass named by the
 * caller and route it to onResponseSuccess, then onResponse, or to onResponseError. Image display
 * is handed to the host activity.
 */
package com.prilavia.jinxin.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.prilavia.jinxin.bean.ResultBean;
import com.prilavia.jinxin.event.BaseEvent;
import com.prilavia.jinxin.event.CreateActivityEvent;
import com.prilavia.jinxin.exception.BusinessException;
import com.prilavia.jinxin.exception.NetRequestException;
import com.prilavia.jinxin.i.IImage;
import com.prilavia.jinxin.i.INet;
import com.prilavia.jinxin.logger.Log;
import com.prilavia.jinxin.ui.BaseActivity;
import com.prilavia.jinxin.util.UICommon;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends Fragment implements INet, IImage, Thread.UncaughtExceptionHandler {

    /**
     * Captured when the instance is constructed; getNewTime reports the milliseconds elapsed since
     * then, so 1250 ms later it returns "1250ms".
     */
    long time0 = System.currentTimeMillis();

    public void post(BaseEvent event) {
        EventBus.getDefault().post(event);
    }

    public void log(String key, String value) {
        Log.d(getClass().getSimpleName(), "key:" + key + "\tvalue:" + value);
    }

    public void logi(String key, String value) {
        Log.i(key, value);
    }

    public void loge(String key, String value) {
        // Goes through the project's Log with the fragment's context and no throwable, joining key
        // and value with a colon.
        Log.e(getContext(), null, key + ":" + value);
    }

    public void loge(Throwable t) {
        Log.e(getContext(), t, null);
    }

    protected String getNewTime() {
        return new StringBuilder(String.valueOf(String.valueOf(System.currentTimeMillis() - time0))).append("ms").toString();
    }

    public void log(String key, Object value) {
        Log.d(getClass().getSimpleName(), "key:" + key + "\tvalue:" + value);
    }

    public void showActivity(Class<?> clazz) {
        UICommon.INSTANCE.showActivity(getActivity(), clazz);
    }

    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("Fragment", getClass() + "onCreate");
        // Pairs with the unregister in onDestroy; the bus holds this fragment until then.
        EventBus.getDefault().register(this);
        // Each fragment owns a separate queue built from the activity context; the field is null
        // before onCreate.
        httpRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public void onDestroy() {
        log("Fragment", getClass() + "onDestroy");
        EventBus.getDefault().unregister(this);
        // The filter accepts every request, so all pending calls are cancelled before the queue
        // stops.
        httpRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        httpRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        log("Fragment", getClass() + "onResume");
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same simple class name, so each
        // visible period is reported as one page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        log("Fragment", getClass() + "onPause");
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Empty by default for subclasses to override; EventBus calls methods with this name on the
     * main thread.
     */
    public void onEventMainThread(CreateActivityEvent event) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only reports the throwable to analytics; it does not rethrow or end the thread.
        MobclickAgent.reportError(getContext(), ex);
    }

    /*RequestQueue************************************************************************************/

    RequestQueue httpRequestQueue;

    /**
     * Expects "apiid" as a numeric string, "url" as a path and "responseclass" as a fully
     * qualified class name. These three keys are removed from the caller's map, which is therefore
     * changed, and the remaining entries are sent as form fields. A null map or any missing or
     * invalid entry is logged, and null is returned instead of a request.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final Request<?> request(Map<String, Object> params) {
        String url;
        String responseClass;
        int apiId;
        Exception e;
        if (params != null) {
            try {
                // A missing key, a non-String value or non-numeric text all throw here and end in
                // the catch.
                apiId = Integer.valueOf((String) params.remove("apiid"));
            } catch (Exception e2) {
                e = new Exception("API_ID错误");
                loge(e);
                e.printStackTrace();
                return null;
            }
            try {
                url = (String) params.remove("url");
                // A missing url throws NullPointerException here and is caught. The leading slash
                // decides whether a separator is added, so "user/login" and "/user/login" give the
                // same address.
                if (url.startsWith("/"))
                    url = "http://www.service.example" + url;
                else
                    url = "http://www.service.example/" + url;
            } catch (Exception e3) {
                e = new Exception("url错误");
                loge(e);
                e.printStackTrace();
                return null;
            }
            try {
                // Text that parses but is zero or negative, such as "0", is rejected here.
                if (apiId <= 0) {
                    throw new Exception("API_ID错误");
                } else if (url == null || url.length() < 5) {
                    throw new Exception("url错误");
                } else {
                    responseClass = (String) params.remove("responseclass");
                    if (responseClass == null)
                        throw new Exception("responseclass错误");

                    Map<String, String> newMap = new HashMap<>();

                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // Values are turned into strings for form encoding, and a null value
                        // becomes an empty string instead of being dropped: {page=2, q=null} is
                        // sent as page=2&q=.
                        newMap.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
                    }

                    return request(apiId, url, newMap, responseClass);
                }
            } catch (Exception e4) {
                e = e4;
                loge(e);
                e.printStackTrace();
            }
        } else {
            try {
                // Thrown and caught at once so a null map is logged the same way as the other
                // failures.
                throw new Exception("请输入网络请求参数");
            } catch (Exception e5) {
                e = e5;
                loge(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a POST StringRequest, queues it and returns it so the caller can cancel it. Each
     * outcome ends in exactly one call to onResponseSuccess or onResponseError, and the bean
     * carries apiId so a fragment can tell concurrent calls apart.
     */
    private final <T extends ResultBean> Request<?> request(final int apiId, String url, final Map<String, String> params, final String resultClass) throws Exception {
        Request<?> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    log("responseString", response);
                    // The class is resolved by name at runtime. A wrong name, malformed JSON or a
                    // class that is not a ResultBean throws and falls to the catch below.
                    ResultBean responseBean = (ResultBean) new Gson().fromJson(response, Class.forName(resultClass));
                    log("responseBean", response);
                    // Parsed replies get 8449 whether or not success() holds; the parse-failure
                    // and network-failure paths below use 8450.
                    responseBean.setMsgId(8449);
                    responseBean.setApiId(apiId);
                    if (responseBean.success()) {
                        onResponseSuccess(responseBean);
                    } else {
                        // A well-formed reply whose success() is false is marked with a
                        // BusinessException, which sets it apart from parse or network errors.
                        responseBean.setException(new BusinessException());
                        onResponseError(responseBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A plain ResultBean is created because the typed bean could not be produced.
                    ResultBean responseBean = new ResultBean();
                    responseBean.setMsgId(8450);
                    responseBean.setException(e);
                    responseBean.setApiId(apiId);
                    onResponseError(responseBean);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetRequestException exception = new NetRequestException(error);
                exception.printStackTrace();
                ResultBean responseBean = new ResultBean();
                responseBean.setApiId(apiId);
                responseBean.setMsgId(8450);
                // The raw VolleyError is stored, not the NetRequestException built above.
                responseBean.setException(error);
                onResponseError(responseBean);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes the map returned here as the POST body.
                return params != null ? params : super.getParams();
            }
        };
        // 6000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also waits 6000
        // ms, about 12 s in all before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0F));
        httpRequestQueue.add(request);
        return request;
    }

    /**
     * Default forwards to onResponse; overriding this intercepts successful replies before they
     * reach onResponse.
     */
    protected void onResponseSuccess(ResultBean responseBean) {
        onResponse(responseBean);
    }

    @Override
    public void onResponse(ResultBean responseBean) {
    }

    protected void onResponseError(ResultBean data) {
        // The stored exception may be a BusinessException, an exception from parsing, or a
        // VolleyError.
        loge(data.getException());
    }
    /*RequestQueue************************************************************************************/

    @Override
    public void displayImage(String uri, ImageView imageView) {
        ((IImage) getActivity()).displayImage(uri, imageView);
    }

    /**
     * Both overloads cast the host activity to IImage, so an activity that does not implement it
     * causes a ClassCastException.
     */
    @Override
    public void displayImage(String uri, ImageView imageView, int loading, int empty, int fail) {
        ((IImage) getActivity()).displayImage(uri, imageView, loading, empty, fail);
    }
}
