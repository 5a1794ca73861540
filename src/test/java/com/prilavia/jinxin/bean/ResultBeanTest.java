/*
 * Parses sample replies with Gson into ResultBean classes and checks that success() follows ret: 0
 * succeeds with the typed result list filled, while 102001 fails.
 */
package com.prilavia.jinxin.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * Parses replies the way BaseActivity/BaseFragment.request() does: Gson into the class named
 * by "responseclass".
 */
public class ResultBeanTest {

    private ResultBean parse(String json, Class<?> resultClass) {
        // The cast works only because each class passed here is a ResultBean.
        return (ResultBean) new Gson().fromJson(json, resultClass);
    }

    @Test
    public void retZeroIsSuccess() {
        ResultBean bean = parse("{\"ret\":0,\"result\":[{\"url\":\"http://a.example\","
                + "\"img_url\":\"http://img.example/b.png\"}]}", BinnerBean3.class);
        assertTrue(bean.success());
        assertEquals("http://img.example/b.png", ((BinnerBean3) bean).getResult().get(0).getImg_url());
    }

    @Test
    public void otherRetIsFailure() {
        assertFalse(parse("{\"ret\":102001,\"msg\":\"denied\"}", ResultBean.class).success());
    }
}
