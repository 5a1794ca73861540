/*
 * Feeds hand-written server replies to HttpParseJsonUtil and checks the beans it builds. Each
 * reply string is wrapped in a JSONObject and passed to the api-id dispatch in parseJsonObject, as
 * the app does with a server reply.
 */
package com.prilavia.jinxin.util.netUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UserBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpParseJsonUtilTest {

    /**
     * One shared parser taken from getInstance.
     */
    private final HttpParseJsonUtil util = HttpParseJsonUtil.getInstance();

    private Object parse(int apiId, String json) throws Exception {
        return util.parseJsonObject(apiId, new JSONObject(json));
    }

    @Test
    public void loginReplyBecomesTheUser() throws Exception {
        // Api 6 maps the result object's fields, including face_url and serverToken, onto the
        // user.
        UserBean user = (UserBean) parse(6, "{\"ret\":0,\"result\":{\"id\":42,\"name\":\"ann\","
                + "\"face_url\":\"http://img.example/a.png\",\"serverToken\":\"tok\"}}");
        assertEquals(0, user.getRet());
        assertEquals(42L, user.getId());
        assertEquals("ann", user.getName());
        assertEquals("http://img.example/a.png", user.getFace_url());
        assertEquals("tok", user.getServerToken());
    }

    @Test
    public void studioListReplyBecomesTheRooms() throws Exception {
        // The second room lacks logoUrl and online; only its id is checked.
        StudioBean bean = (StudioBean) parse(1, "{\"ret\":0,\"result\":[{\"id\":3,\"name\":\"Morning\","
                + "\"logoUrl\":\"http://img.example/r.png\",\"online\":1},{\"id\":5,\"name\":\"Evening\"}]}");
        assertEquals(0, bean.getRet());
        assertEquals(2, bean.getStudioList().size());
        assertEquals(3, bean.getStudioList().get(0).getId());
        assertEquals("Morning", bean.getStudioList().get(0).getName());
        assertEquals(1, bean.getStudioList().get(0).getOnline());
        assertEquals(5, bean.getStudioList().get(1).getId());
    }

    @Test
    public void stockListReplyBecomesCurrentAndHistoryPicks() throws Exception {
        // Api 21's result holds three arrays: current picks, history picks, and a one-element
        // array with the time stamp.
        StockBean bean = (StockBean) parse(21, "{\"ret\":0,\"result\":["
                + "[{\"bid\":11,\"code\":\"600001\",\"name\":\"Alpha\",\"price\":\"10.5\",\"oprice\":\"9.8\",\"vip\":\"1\"}],"
                + "[{\"bid\":7,\"code\":\"000002\",\"name\":\"Beta\",\"price\":\"4.2\"}],"
                + "[1700000000]]}");
        assertEquals(1, bean.getCurrentList().size());
        StockBean pick = bean.getCurrentList().get(0);
        assertEquals(11, pick.getBid());
        assertEquals("600001", pick.getCode());
        assertEquals("9.8", pick.getOprice());
        assertEquals("1", pick.getVip());
        assertEquals("Beta", bean.getHistoryList().get(0).getName());
        assertEquals(1700000000L, bean.getTimeStamp());
    }

    @Test
    public void failedStockListReplyGivesNoBean() throws Exception {
        // A non-zero ret gives null, even though the result arrays are present.
        assertNull(parse(21, "{\"ret\":102,\"msg\":\"no room\",\"result\":[[],[]]}"));
    }
}
