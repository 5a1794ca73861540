/*
 * Pairs building a Volley Request from a parameter map with handling the parsed ResultBean reply.
 */
package com.prilavia.jinxin.i;

import com.android.volley.Request;
import com.prilavia.jinxin.bean.ResultBean;

import java.util.Map;

public interface INet {

	Request<?> request(Map<String, Object> params);

	void onResponse(ResultBean responseBean);
}
