/*
 * Runs the app's server calls end to end against the stub HTTP server. Each call's URL and
 * parameters are built by UrlBuildUtil, sent with post, and the reply is turned into a bean by
 * HttpParseJsonUtil under the call's api id. register chains the SMS code, sign-up check and
 * profile calls into a new account. The login, follow, VIP-apply and upload tests build on it or
 * use the stub Store to read server-side state. Phone numbers come from a counter shared by all
 * tests in the class, so every test registers a fresh number.
 */
package com.prilavia.jinxin.util.netUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.prilavia.jinxin.bean.CheckAttBean;
import com.prilavia.jinxin.bean.GenericBean;
import com.prilavia.jinxin.bean.SignUpBean;
import com.prilavia.jinxin.bean.SmsCodeBean;
import com.prilavia.jinxin.bean.UploadBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.HttpStub;
import stubserver.Store;

/**
 * The app's server calls, built by UrlBuildUtil and read back by HttpParseJsonUtil, against the
 * HTTP replacement (stubserver.HttpStub on 127.0.0.1:80; stubs/hosts names the host). Requests
 * go out as IMService sends them: JSON-style calls as an empty POST, form-style calls as a POST
 * form body.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerCallsTest {

    /**
     * Starts the stub server once for the whole class, before any test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        HttpStub.start();
    }

    /**
     * With no form, the request is sent as JSON with an empty body. Otherwise every pair is
     * URL-encoded and joined with '&', with a trailing '&' after the last pair.
     */
    private static String post(String url, Map<String, String> form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        if (form == null) {
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        } else {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            for (Map.Entry<String, String> e : form.entrySet()) {
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
        }
        // The body is written even when empty, so every call goes out as a POST with a body.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Asserts 200 first, so an error reply fails here with its code instead of as an
        // IOException from getInputStream.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }

    /**
     * Parses the reply text as a JSONObject and lets the parser map it by api id.
     */
    private static Object json(int apiId, String url) throws Exception {
        return HttpParseJsonUtil.getInstance().parseJsonObject(apiId, new JSONObject(post(url, null)));
    }

    /**
     * Form-style replies are handed to parseStringObject as raw text.
     */
    private static Object form(int apiId, String url, Map<String, String> params) throws Exception {
        return HttpParseJsonUtil.getInstance().parseStringObject(apiId, post(url, params));
    }

    /**
     * Counter for register's phone numbers; it is static, so it keeps counting across tests in the
     * class.
     */
    private static int phones = 0;

    /** Registers a new phone the way CellphoneActivity, SmsCodeActivity and SignUpActivity do. */
    private static UserBean register(String password) throws Exception {
        // "%04d" pads the count, so the first call registers 13900000001 and the second
        // 13900000002.
        String phone = "1390000" + String.format("%04d", ++phones);
        SmsCodeBean sms = (SmsCodeBean) json(10, UrlBuildUtil.smsCode(phone));
        assertEquals(0, sms.getRet());
        // Reads the code the stub store recorded for this phone, standing where a user would read
        // the SMS.
        String code = Store.get().lastSmsCode(phone);
        SignUpBean checked = (SignUpBean) form(9, UrlBuildUtil.signUp(),
                UrlBuildUtil.signUp(1, phone, code, null, sms.getSmsCode()));
        assertEquals(0, checked.getRet());
        // The password is passed twice, followed by its length.
        UserBean user = (UserBean) form(24, UrlBuildUtil.getUserInfo(), UrlBuildUtil.getUserInfo(phone,
                password, password, password.length(), "tester" + phones, null, "1", null, null, null));
        assertEquals(0, user.getRet());
        return user;
    }

    @Test
    public void registeredUserLogsInWithHisPasswordOnly() throws Exception {
        UserBean registered = register("secret-1");
        // Gets the phone back from the stub store by the new user's id.
        String phone = Store.get().user(registered.getId()).account;

        UserBean in = (UserBean) json(6, UrlBuildUtil.login(phone, "secret-1"));
        assertEquals(Constant.RESULTSUCCESS, in.getRet());
        assertEquals(registered.getId(), in.getId());
        assertNotNull(in.getServerToken());

        // The same phone with a different password must fail.
        UserBean wrong = (UserBean) json(6, UrlBuildUtil.login(phone, "secret-2"));
        assertEquals(Constant.RESULTFAILED, wrong.getRet());
    }

    @Test
    public void wrongSmsCodeDoesNotRegister() throws Exception {
        // The fixed number lies outside register's 1390000 range, so it never collides with a
        // registered phone.
        String phone = "13700000001";
        SmsCodeBean sms = (SmsCodeBean) json(10, UrlBuildUtil.smsCode(phone));
        String code = Store.get().lastSmsCode(phone);
        // Picks a code that surely differs from the real one.
        String other = code.equals("000000") ? "000001" : "000000";
        SignUpBean checked = (SignUpBean) form(9, UrlBuildUtil.signUp(),
                UrlBuildUtil.signUp(1, phone, other, null, sms.getSmsCode()));
        assertNotEquals(0, checked.getRet());
        // The profile step must also fail, since the number never passed the check.
        UserBean user = (UserBean) form(24, UrlBuildUtil.getUserInfo(), UrlBuildUtil.getUserInfo(phone,
                "pw", "pw", 2, "x", null, null, null, null, null));
        assertNotEquals(0, user.getRet());
    }

    @Test
    public void followShowsInCheckIsAtt() throws Exception {
        String uid = String.valueOf(register("pw-follow").getId());
        CheckAttBean before = (CheckAttBean) json(27, UrlBuildUtil.checkIsAtt(uid, "2"));
        assertEquals(Constant.RESULTSUCCESS, before.getRet());
        // Records the follower count before following, so the test holds whatever followers room 2
        // already has.
        int followers = Integer.parseInt(before.getAttNum());

        json(12, UrlBuildUtil.addAtten(uid, "2"));
        CheckAttBean after = (CheckAttBean) json(27, UrlBuildUtil.checkIsAtt(uid, "2"));
        // While following, ret reports ATT_TRUE instead of success, and the count rises by exactly
        // one.
        assertEquals(Constant.ATT_TRUE, String.valueOf(after.getRet()));
        assertEquals(followers + 1, Integer.parseInt(after.getAttNum()));

        json(13, UrlBuildUtil.delAtten(uid, "2"));
        CheckAttBean gone = (CheckAttBean) json(27, UrlBuildUtil.checkIsAtt(uid, "2"));
        // After unfollowing, the check returns plain success again.
        assertEquals(Constant.RESULTSUCCESS, gone.getRet());
    }

    @Test
    public void secondVipApplyWhilePendingIsTooFast() throws Exception {
        String uid = String.valueOf(register("pw-vip").getId());
        GenericBean first = (GenericBean) form(30, UrlBuildUtil.vipApply(), UrlBuildUtil.vipApply("1", uid, "0"));
        assertEquals(0, first.getRet());
        GenericBean second = (GenericBean) form(30, UrlBuildUtil.vipApply(), UrlBuildUtil.vipApply("1", uid, "0"));
        // A second apply while the first is still pending is answered with REQUEST_TOO_FAST.
        assertEquals(Constant.REQUEST_TOO_FAST, second.getRet());
    }

    @Test
    public void uploadedAvatarIsServedAtTheAnsweredUrl() throws Exception {
        // The bytes include CR, LF and two dashes, the characters that multipart framing uses, so
        // the round trip proves the file is not cut or altered at them.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, '\r', '\n', '-', '-', 4, (byte) 0xFF, (byte) 0xD9};
        File file = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        // The host name resolves to the stub server through the hosts file.
        HttpRequest request = HttpRequest.post("http://img.upload.example/upload/");
        request.part("file", file.getName(), file);
        request.part("fileExt", ".jpg");
        assertEquals(true, request.ok());
        UploadBean bean = HttpParseJsonUtil.getInstance().toUploadObject(request.body());
        assertEquals(0, bean.getState());

        // Downloads the file from the URL the upload reply returned.
        HttpURLConnection c = (HttpURLConnection) new URL(bean.getContent().getData()).openConnection();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                got.write(buf, 0, n);
            }
        }
        // The served bytes must equal the uploaded ones exactly.
        assertArrayEquals(picture, got.toByteArray());
        file.delete();
    }
}
