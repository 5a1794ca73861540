package com.prilavia.jinxin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.UpdateBean;
import com.prilavia.jinxin.ui.CallbackRecordingActivity;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;

import stubserver.HttpStub;

/**
 * A screen binds IMService through IMServiceHelper and gets each HTTP reply back as ResultData.
 * The app's host name reaches 127.0.0.1 through stubs/hosts; the test's own server answers there
 * on port 80, so the shared stand-in server other test classes leave running is stopped first
 * (HttpStub.start() brings it back for them).
 */
@RunWith(RobolectricTestRunner.class)
public class IMServiceHelperTest {

    /**
     * The server is created only by the success test. The failure test leaves this null, and
     * stopServer skips it.
     */
    private HttpServer server;
    /**
     * The handler thread writes this, and the test reads it only after the reply has come back.
     */
    private String requested;

    @Before
    public void bindTheRealServiceWhenAScreenAsks() {
        // HttpStub holds port 80 while it runs, so it is stopped before either test binds that
        // port.
        HttpStub.stop();
        IMService service = Robolectric.setupService(IMService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), IMService.class),
                service.onBind(new Intent()));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Port 80 on loopback, waiting while another test JVM on this machine holds it. */
    private static HttpServer bindPort80() throws Exception {
        // The test retries for up to 2 min in steps of 500 ms. After that the last BindException
        // is thrown.
        long until = System.currentTimeMillis() + 120000L;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > until) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    private CallbackRecordingActivity boundScreen() {
        CallbackRecordingActivity activity = Robolectric.buildActivity(CallbackRecordingActivity.class).setup().get();
        // The bind completes through the main looper, so the looper must be idled before the first
        // result appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.results.size());
        // The only result so far must be the bind notice, so the reply is known to be the second
        // entry.
        assertEquals(12577, activity.results.get(0).getMsgId());
        return activity;
    }

    private ResultData awaitReply(CallbackRecordingActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000; // Volley: 6 s timeout, one retry
        // The reply is delivered on the main looper, so the loop idles it while the network call
        // runs on its own thread.
        while (activity.results.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, activity.results.size());
        return activity.results.get(1);
    }

    @Test
    public void serverReplyComesBackAsSuccessWithItsApiIdAndParsedBean() throws Exception {
        server = bindPort80();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The method and the request URI are recorded together, for example "POST
                // /sys/getUpdate?versionCode=3".
                requested = exchange.getRequestMethod() + " " + exchange.getRequestURI();
                byte[] body = "{\"ret\":0,\"msg\":\"ok\",\"result\":{\"code\":\"7\",\"version_name\":\"1.7\"}}"
                        .getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                // The length is given up front, so the reply is sent with a fixed Content-Length.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();

        CallbackRecordingActivity activity = boundScreen();
        activity.getServiceHelper().checkUpdate(UrlBuildUtil.checkUpdate("3"));
        ResultData reply = awaitReply(activity);

        // checkUpdate("3") puts the version in the query string even though the request is a POST.
        assertEquals("POST /sys/getUpdate?versionCode=3", requested);
        assertEquals(8449, reply.getMsgId());
        assertEquals(17, reply.getApiId());
        assertTrue(reply.getData() instanceof UpdateBean);
        // The "code" field of the result, "7", becomes the bean's version code.
        assertEquals("7", ((UpdateBean) reply.getData()).getVersionCode());
    }

    @Test
    public void unreachableServerComesBackAsFailureWithTheVolleyError() throws Exception {
        CallbackRecordingActivity activity = boundScreen();
        HttpServer closed = bindPort80();
        closed.start(); // a server that never started keeps its socket open when stopped
        closed.stop(0); // nothing listens on port 80 now
        activity.getServiceHelper().checkUpdate(UrlBuildUtil.checkUpdate("3"));
        ResultData reply = awaitReply(activity);

        // A failure arrives under a different message id than a success, 8450 against 8449, while
        // the api id stays the same.
        assertEquals(8450, reply.getMsgId());
        assertEquals(17, reply.getApiId());
        assertTrue(reply.getData() instanceof VolleyError);
    }
}
