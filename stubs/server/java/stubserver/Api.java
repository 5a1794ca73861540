package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubserver.HttpStub.Req;
import stubserver.Store.Application;
import stubserver.Store.Bill;
import stubserver.Store.Dynamic;
import stubserver.Store.Room;
import stubserver.Store.SmsCode;
import stubserver.Store.Stock;
import stubserver.Store.User;
import stubserver.Store.ViewPoint;
import stubserver.Store.VipApply;

/**
 * Stands in for the app server's API on Constant.HTTP_SERVER_HOST: every path of
 * util/netUtil/UrlBuildUtil, plus the request() path of BaseActivity (mcroom/saveRooms). Replies
 * have the shapes util/netUtil/HttpParseJsonUtil reads for each apiId; return codes are those of
 * Constant.java: 0 success, 100100 second success / "already", 100101 failed, 101003 no such
 * user, 101004 too fast, 102006 profile to finish, 103001 no such data.
 */
class Api {

    static final int OK = 0, ALREADY = 100100, FAILED = 100101, NO_USER = 101003, TOO_FAST = 101004,
            FINISH_INFO = 102006, NO_DATA = 103001;

    /** A pending VIP application blocks a new one from the same user and room for 12 hours. */
    static final long VIP_APPLY_INTERVAL = 12 * 3600 * 1000L;

    static Object handle(Req req) {
        String[] seg = req.path.split("/", 3);
        String key = seg.length >= 2 ? seg[0] + "/" + seg[1] : seg[0];
        String arg = seg.length >= 3 ? seg[2] : "";
        Store st = Store.get();
        synchronized (st) {
            switch (key) {
                // log-in and registration
                case "mlogin/enter": return login(st, req);
                case "mlogin/smsCode": return smsCode(st, req);
                case "mlogin/reg": return register(st, req);
                case "mlogin/info": return createUser(st, req);
                case "mlogin/updateUser": return updateUser(st, req);
                case "login/saveTheadInfo": return thirdLogin(st, req);
                case "sys/updateMobileId": return clientId(st, arg);
                case "sys/getUpdate": return update(st, req);
                case "msys/findPwd1": return findPwd1(st, req);
                case "msys/findPwd2": return findPwd2(st, req);
                case "msys/findPwd3": return findPwd3(st, req);
                case "user/detail": return userDetail(st, arg);
                // rooms
                case "mroom/openRoom": return openRoom(st, arg);
                case "room/openRoom": return roomList(st, arg);
                case "room/recommend": return recommend(st);
                case "room/roomdetail": return roomDetail(st, req.getInt("roomId", -1));
                case "room/info": return permission(st, arg);
                case "mroom/msgnoread": return unread(st, arg);
                case "mroom/myroom": return myRooms(st, arg);
                case "room/addAtten": return follow(st, arg, true);
                case "room/cancelAtten": return follow(st, arg, false);
                case "room/checkAtten": return checkFollow(st, arg);
                case "mcroom/saveRooms": return saveRoom(st, req);
                // feed, banners, specials
                case "dynamic/getAllInfoDetail": return feed(st, arg);
                case "dynamic/praiseInfo": return praise(st, arg);
                case "dynamic/saveViewInfo": return saveDynamic(st, req);
                case "dynamic/deleteInfo": return deleteDynamic(st, arg);
                case "getAdsInterface/1": case "getAdsInterface/2": case "getAdsInterface/3":
                    return banners(st, seg[1]);
                case "special/getInvestmentAdviser": return advisers(st);
                case "special/getRecommendNewer": return newcomers(st);
                // VIP and account opening
                case "room/vipApply": return vipApply(st, req);
                case "room/getVipApplyDetail": return vipApplies(st, req);
                case "user/examineVip": return examineVip(st, req);
                case "user/refuseVip": return refuseVip(st, req);
                case "user/modifyUserVip": return modifyVip(st, req, arg);
                case "user/openAccount": return openAccount(st, req);
                case "room/getOpenAccountDetail": return applications(st, req);
                // stocks and bills
                case "room/getStock": return stockPool(st, req);
                case "room/getStockInfo": return stockInfo(st, req);
                case "room/mgetbill": return bills(st, arg);
                case "room/addBill": return addBill(st, req);
                case "room/outStock": return outStock(st, req);
                case "room/commetStock": return commentStock(st, req);
                case "room/updateStockInfo": return updateStockInfo(st, req);
                case "room/checkStockCodeMobile": return checkCode(st, arg);
                // viewpoints
                case "chat/sendMsg": return sendViewPoint(st, req);
                case "chat/getMsg": return getViewPoints(st, req);
                default: return null;
            }
        }
    }

    // ================================================================ helpers

    static JsonObject ret(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", code);
        if (msg != null) {
            o.addProperty("msg", msg);
        }
        return o;
    }

    static JsonObject ok(JsonElement result) {
        JsonObject o = ret(OK, "success");
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }

    static JsonObject ok(String result) {
        JsonObject o = ret(OK, "success");
        o.addProperty("result", result);
        return o;
    }

    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** (to - from) / from as "12.34%"; "0.00%" when either is not a number. */
    static String percent(String from, String to) {
        try {
            double f = Double.parseDouble(from), t = Double.parseDouble(to);
            return String.format("%.2f%%", (t - f) * 100 / f);
        } catch (Exception e) {
            return "0.00%";
        }
    }

    static String[] dashArgs(String arg, int n) {
        String[] a = arg.split("-", n);
        return a.length == n ? a : null;
    }

    static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The user a request speaks for: by serverToken, which must match userId/uid when given. */
    static User caller(Store st, Req req, String idKey) {
        User u = st.userByToken(req.get("serverToken"));
        if (u != null && idKey != null && req.get(idKey) != null && req.getLong(idKey, -1) != u.id) {
            return null;
        }
        return u;
    }

    static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("face_url", u.faceUrl);
        o.addProperty("gender", u.gender);
        o.addProperty("province", u.province);
        o.addProperty("city", u.city);
        o.addProperty("email", u.email);
        o.addProperty("mobile", u.account);
        o.addProperty("serverToken", u.serverToken);
        return o;
    }

    /** A room as StudioBean/AttStudioBean read it, seen by user uid. */
    static JsonObject roomJson(Store st, Room r, long uid) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("officeId", r.officeId);
        o.addProperty("userId", r.ownerId);
        o.addProperty("type", r.type);
        o.addProperty("property", r.property);
        o.addProperty("atten", r.followers.size());
        o.addProperty("online", r.online.isEmpty() ? 0 : 1);
        o.addProperty("logoUrl", r.logoUrl);
        o.addProperty("description", r.description);
        o.addProperty("name", r.name);
        o.addProperty("isatten", String.valueOf(r.followers.contains(uid)));
        o.addProperty("invidId", r.invidId);
        o.addProperty("isPrivate", r.property % 2 == 1 ? 0 : 1);
        o.addProperty("hotLevel", String.valueOf(Math.min(5, 1 + r.followers.size() / 10)));
        o.addProperty("peopleNum", r.online.size());
        int teachers = 0;
        for (int role : r.roles.values()) {
            if (role >= Store.ROLE_LECTURER) {
                teachers++;
            }
        }
        o.addProperty("teacherNum", teachers);
        o.addProperty("articleNum", st.viewPoints(r.id).size());
        int stocks = 0;
        for (Stock s : st.stocks(r.id)) {
            if (!s.out) {
                stocks++;
            }
        }
        o.addProperty("stockNum", stocks);
        return o;
    }

    // ================================================================ log-in, registration

    /** mlogin/enter [6]: password = MD5(MD5(pw) + randomCode), both upper case. */
    static JsonObject login(Store st, Req req) {
        User u = st.userByAccount(req.get("userId"));
        if (u == null || u.visitor) {
            return ret(NO_USER, "用户不存在");
        }
        String random = req.get("randomCode");
        String sent = req.get("password");
        if (random == null || sent == null || !Store.md5(u.pwdMd5 + random).equalsIgnoreCase(sent)) {
            return ret(FAILED, "密码错误");
        }
        u.serverToken = st.newToken();
        JsonObject reply = u.name == null || u.name.isEmpty()
                ? ret(FINISH_INFO, "请完善资料") : ret(OK, "success");
        reply.add("result", userJson(u));
        return reply;
    }

    /**
     * mlogin/smsCode: [10] with only userId asks a registration code (refused for a registered
     * phone); [45] with pwd1 asks a password-recovery code (pwd1 from findPwd1). The code goes
     * to stdout and Store.lastSmsCode; the reply's smsCode is only a token naming the request.
     */
    static JsonObject smsCode(Store st, Req req) {
        String phone = req.get("userId");
        if (phone == null || phone.trim().isEmpty()) {
            return ret(FAILED, "手机号不得为空");
        }
        String purpose = "reg";
        if (req.get("pwd1") != null) {
            Long id = st.resetTokens.get(req.get("pwd1"));
            User u = st.userByAccount(phone);
            if (u == null || id == null || id != u.id) {
                return ret(NO_USER, "用户不存在");
            }
            purpose = "findpwd";
        } else if (st.userByAccount(phone) != null) {
            return ret(FAILED, "该手机号已注册");
        }
        SmsCode c = st.newSmsCode(phone, purpose);
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(c.id));
        r.addProperty("smsCode", c.token);
        return ok(r);
    }

    /** mlogin/reg [9]: checks the typed smsCode against the request named by smsEncode. */
    static JsonObject register(Store st, Req req) {
        SmsCode c = st.checkSmsCode(String.valueOf(req.get("userId")), String.valueOf(req.get("smsEncode")),
                String.valueOf(req.get("smsCode")), "reg");
        return c == null ? ret(FAILED, "验证码错误") : ok(String.valueOf(c.id));
    }

    /** mlogin/info [24]: creates the account of a phone that passed the SMS check. */
    static JsonObject createUser(Store st, Req req) {
        String phone = req.get("mobile");
        if (phone == null || !st.smsVerified(phone, "reg")) {
            return ret(FAILED, "请先验证手机号");
        }
        if (st.userByAccount(phone) != null) {
            return ret(FAILED, "该手机号已注册");
        }
        String pwd = req.get("password");
        if (pwd == null || pwd.isEmpty() || !pwd.equals(req.get("confirmpwd"))) {
            return ret(FAILED, "两次密码不一致");
        }
        User u = st.addUser(phone, pwd.toUpperCase(), req.getInt("len", 0));
        u.name = req.get("name");
        u.faceUrl = req.get("faceUrl") != null ? req.get("faceUrl")
                : "http://www.demo.example/img/user-" + u.id + ".png";
        u.gender = req.get("gender");
        u.province = req.get("province");
        u.city = req.get("city");
        u.email = req.get("email");
        return ok(userJson(u));
    }

    /** mlogin/updateUser [26]. */
    static JsonObject updateUser(Store st, Req req) {
        User u = st.user(req.getLong("userId", -1));
        if (u == null || u.visitor) {
            return ret(NO_USER, "用户不存在");
        }
        if (req.get("name") != null) u.name = req.get("name");
        if (req.get("faceUrl") != null) u.faceUrl = req.get("faceUrl");
        if (req.get("gender") != null) u.gender = req.get("gender");
        if (req.get("province") != null) u.province = req.get("province");
        if (req.get("city") != null) u.city = req.get("city");
        return ok(String.valueOf(u.id));
    }

    /** login/saveTheadInfo [50]: finds or makes the user of a third-party account. */
    static JsonObject thirdLogin(Store st, Req req) {
        String oid = req.get("oid");
        if (oid == null || oid.isEmpty()) {
            return ret(FAILED, "oid");
        }
        String key = req.get("from") + ":" + oid;
        User found = null;
        for (User u : st.users()) {
            if (key.equals(u.thirdKey)) {
                found = u;
            }
        }
        if (found == null) {
            found = st.addUser(key, Store.md5(st.newToken()), 0);
            found.thirdKey = key;
        }
        found.name = req.get("nickname");
        found.faceUrl = req.get("faceurl");
        found.gender = req.get("sex");
        found.province = req.get("province");
        found.city = req.get("city");
        JsonObject r = new JsonObject();
        r.addProperty("userid", found.id);
        return ok(r);
    }

    /** sys/updateMobileId/2-{uid}-{cid} [7]. */
    static JsonObject clientId(Store st, String arg) {
        String[] a = dashArgs(arg, 3);
        User u = a == null ? null : st.user(parseLong(a[1], -1));
        if (u == null) {
            return ret(NO_USER, "用户不存在");
        }
        u.clientId = a[2];
        return ret(OK, "success");
    }

    /** sys/getUpdate?versionCode= [17]: the current release; the client compares the codes. */
    static JsonObject update(Store st, Req req) {
        JsonObject r = st.release.deepCopy();
        r.addProperty("downloadUrl", "http://www.demo.example/download/" + r.get("file").getAsString());
        r.remove("file");
        return ok(r);
    }

    /** msys/findPwd1 [44]: {id, pwd1} where pwd1 allows the recovery SMS. */
    static JsonObject findPwd1(Store st, Req req) {
        User u = st.userByAccount(req.get("userId"));
        if (u == null || u.visitor) {
            return ret(NO_USER, "该账号不存在");
        }
        String token = st.newToken();
        st.resetTokens.put(token, u.id);
        JsonObject r = new JsonObject();
        r.addProperty("id", u.id);
        r.addProperty("pwd1", token);
        return ok(r);
    }

    /** msys/findPwd2 [46]: checks the recovery code; the result is the token for findPwd3. */
    static JsonObject findPwd2(Store st, Req req) {
        User u = st.userByAccount(req.get("userId"));
        if (u == null || u.id != req.getLong("id", -1)) {
            return ret(NO_USER, "该账号不存在");
        }
        SmsCode c = st.checkSmsCode(u.account, String.valueOf(req.get("smsCode")),
                String.valueOf(req.get("code")), "findpwd");
        if (c == null) {
            return ret(FAILED, "验证码错误");
        }
        String token = st.newToken();
        st.resetTokens.put(token, u.id);
        return ok(token);
    }

    /** msys/findPwd3 [47]: sets the new password (MD5, upper case). */
    static JsonObject findPwd3(Store st, Req req) {
        String token = req.get("serverToken");
        Long id = token == null ? null : st.resetTokens.get(token);
        String pwd = req.get("password");
        if (id == null || id != req.getLong("id", -1) || pwd == null || pwd.isEmpty()) {
            return ret(FAILED, "验证失败");
        }
        st.resetTokens.remove(token);
        User u = st.user(id);
        u.pwdMd5 = pwd.toUpperCase();
        u.pwdLen = req.getInt("len", 0);
        return ret(OK, "success");
    }

    /** user/detail/{uid} [38]. */
    static JsonObject userDetail(Store st, String arg) {
        User u = st.user(parseLong(arg, -1));
        if (u == null) {
            return ret(NO_DATA, "用户不存在");
        }
        JsonObject r = userJson(u);
        r.remove("serverToken");
        return ok(r);
    }

    // ================================================================ rooms

    /** mroom/openRoom/{type}-{uid} [5]: index and rooms (type 0: all). */
    static JsonObject openRoom(Store st, String arg) {
        String[] a = dashArgs(arg, 2);
        int type = a == null ? 0 : (int) parseLong(a[0], 0);
        long uid = a == null ? -1 : parseLong(a[1], -1);
        JsonArray rooms = new JsonArray();
        for (Room r : st.rooms()) {
            if (type == 0 || r.type == type) {
                rooms.add(roomJson(st, r, uid));
            }
        }
        JsonObject item = new JsonObject();
        item.add("index", st.marketIndex);
        item.add("rooms", rooms);
        JsonArray result = new JsonArray();
        result.add(item);
        return ok(result);
    }

    /** room/openRoom/{type}-{uid} [1]: the plain room list. */
    static JsonObject roomList(Store st, String arg) {
        JsonObject o = openRoom(st, arg);
        return ok(o.getAsJsonArray("result").get(0).getAsJsonObject().get("rooms"));
    }

    /** room/recommend [28]: rooms with the most followers first. */
    static JsonObject recommend(Store st) {
        List<Room> rooms = st.rooms();
        Collections.sort(rooms, (x, y) -> y.followers.size() - x.followers.size());
        JsonArray list = new JsonArray();
        for (Room r : rooms) {
            list.add(roomJson(st, r, -1));
        }
        return ok(list);
    }

    /** room/roomdetail?roomId= [19]. */
    static JsonObject roomDetail(Store st, int rid) {
        Room r = st.room(rid);
        if (r == null) {
            return ret(NO_DATA, "房间不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("room_name", r.name);
        o.addProperty("logo_url", r.logoUrl);
        o.addProperty("description", r.description);
        o.addProperty("type", r.type);
        o.addProperty("office_id", r.officeId);
        o.addProperty("property", r.property);
        return ok(o);
    }

    /**
     * room/info/{uid}-{rid} [18]: the user's permission in the room. An unknown or visitor id
     * gets a visitor account (role 0) with its own token.
     */
    static JsonObject permission(Store st, String arg) {
        String[] a = dashArgs(arg, 2);
        Room r = a == null ? null : st.room((int) parseLong(a[1], -1));
        if (r == null) {
            return ret(NO_DATA, "房间不存在");
        }
        User u = st.user(parseLong(a[0], -1));
        if (u == null) {
            u = st.addVisitor();
        }
        st.lastEnter.put(u.id + "-" + r.id, System.currentTimeMillis());
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("roomId", r.id);
        o.addProperty("roleId", st.roleOf(u.id, r.id));
        o.addProperty("name", u.name);
        o.addProperty("faceUrl", u.faceUrl);
        o.addProperty("serverToken", u.serverToken);
        o.addProperty("level", st.vipLevelOf(u.id, r.id));
        return ok(o);
    }

    /** mroom/msgnoread/{rid}-{uid} [16]: viewpoints since the user last entered the room. */
    static JsonObject unread(Store st, String arg) {
        String[] a = dashArgs(arg, 2);
        Room r = a == null ? null : st.room((int) parseLong(a[0], -1));
        if (r == null) {
            return ret(NO_DATA, "房间不存在");
        }
        Long since = st.lastEnter.get(parseLong(a[1], -1) + "-" + r.id);
        int count = 0;
        for (ViewPoint v : st.viewPoints(r.id)) {
            if (since == null || v.time > since) {
                count++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("roomId", r.id);
        o.addProperty("count", count);
        return ok(o);
    }

    /** mroom/myroom/{uid} [8]: the rooms the user follows. */
    static JsonObject myRooms(Store st, String arg) {
        long uid = parseLong(arg, -1);
        JsonArray list = new JsonArray();
        for (Room r : st.rooms()) {
            if (r.followers.contains(uid)) {
                JsonObject o = roomJson(st, r, uid);
                List<ViewPoint> vps = st.viewPoints(r.id);
                if (!vps.isEmpty()) {
                    o.addProperty("messageTime", vps.get(0).time);
                }
                list.add(o);
            }
        }
        return ok(list);
    }

    /** room/addAtten|cancelAtten/{uid}-{rid} [12, 13]; visitors cannot follow. */
    static JsonObject follow(Store st, String arg, boolean on) {
        String[] a = dashArgs(arg, 2);
        Room r = a == null ? null : st.room((int) parseLong(a[1], -1));
        if (r == null) {
            return ret(NO_DATA, "房间不存在");
        }
        User u = st.user(parseLong(a[0], -1));
        if (u == null || u.visitor) {
            return ret(NO_USER, "请先登录");
        }
        if (on) {
            r.followers.add(u.id);
        } else {
            r.followers.remove(u.id);
        }
        return ok(String.valueOf(r.followers.size()));
    }

    /** room/checkAtten/{uid}-{rid} [27]: 100100 when followed, else 0; result = follower count. */
    static JsonObject checkFollow(Store st, String arg) {
        String[] a = dashArgs(arg, 2);
        Room r = a == null ? null : st.room((int) parseLong(a[1], -1));
        if (r == null) {
            return ret(NO_DATA, "房间不存在");
        }
        boolean follows = r.followers.contains(parseLong(a[0], -1));
        JsonObject o = ret(follows ? ALREADY : OK, follows ? "已关注" : "未关注");
        o.addProperty("result", String.valueOf(r.followers.size()));
        return o;
    }

    /** mcroom/saveRooms (BaseActivity.request from GroupInfoActivity2): a new room owned by userid. */
    static JsonObject saveRoom(Store st, Req req) {
        User u = st.user(req.getLong("userid", -1));
        if (u == null || u.visitor) {
            return ret(NO_USER, "请先登录");
        }
        Room r = new Room();
        int id = 1;
        for (Room x : st.rooms()) {
            id = Math.max(id, x.id + 1);
        }
        r.id = id;
        r.name = req.get("name");
        r.description = req.get("description");
        r.logoUrl = req.get("logo_url");
        r.type = req.getInt("type", 1);
        r.officeId = r.id;
        r.property = 1;
        r.ownerId = u.id;
        r.roles.put(u.id, Store.ROLE_OWNER);
        st.rooms.put(r.id, r);
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        return ok(o);
    }

    // ================================================================ feed, banners, specials

    static JsonObject dynamicJson(Dynamic d, long uid) {
        JsonObject o = new JsonObject();
        o.addProperty("tid", d.tid);
        o.addProperty("dtype", d.dtype);
        o.addProperty("type", d.type);
        o.addProperty("roomid", d.roomId);
        o.addProperty("senderId", d.senderId);
        o.addProperty("uId", d.senderId);
        o.addProperty("senderName", d.senderName);
        o.addProperty("sendTime", d.sendTime);
        o.addProperty("title", d.title);
        o.addProperty("memo", d.memo);
        o.addProperty("praise", d.praisedBy.size());
        o.addProperty("ispraise", String.valueOf(d.praisedBy.contains(uid)));
        o.addProperty("praised", d.praisedBy.contains(uid));
        return o;
    }

    /**
     * dynamic/getAllInfoDetail/{dir}-{size}-{uid}-{time} [4] (DiscoveryFragment's argument
     * order): dir 1 = items newer than time (the newest page when time is empty), dir 0 = older.
     */
    static JsonObject feed(Store st, String arg) {
        String[] a = dashArgs(arg, 4);
        if (a == null) {
            return ret(FAILED, "参数错误");
        }
        boolean newer = "1".equals(a[0]);
        int size = (int) Math.max(1, parseLong(a[1], 10));
        long uid = parseLong(a[2], -1);
        long time = parseLong(a[3], -1);
        List<Dynamic> all = new ArrayList<Dynamic>(st.dynamics);
        Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (Dynamic d : all) {
            if (time < 0 || (newer ? d.sendTime > time : d.sendTime < time)) {
                if (list.size() < size) {
                    list.add(dynamicJson(d, uid));
                }
            }
        }
        return ok(list);
    }

    /** dynamic/praiseInfo/{dtype}-{tid}-{uid}-{roomid} [14]: 100100 when already praised. */
    static JsonObject praise(Store st, String arg) {
        String[] a = dashArgs(arg, 4);
        long tid = a == null ? -1 : parseLong(a[1], -1);
        User u = a == null ? null : st.user(parseLong(a[2], -1));
        if (u == null || u.visitor) {
            return ret(NO_USER, "请先登录");
        }
        for (Dynamic d : st.dynamics) {
            if (d.tid == tid) {
                boolean added = d.praisedBy.add(u.id);
                JsonObject o = ret(added ? OK : ALREADY, added ? "success" : "已赞");
                o.addProperty("result", String.valueOf(d.praisedBy.size()));
                return o;
            }
        }
        return ret(NO_DATA, "内容不存在");
    }

    /** dynamic/saveViewInfo [29] (rt, u, r, i, t, c, p): a viewpoint reposted to the feed. */
    static JsonObject saveDynamic(Store st, Req req) {
        User u = st.user(req.getLong("u", -1));
        Room r = st.room(req.getInt("r", -1));
        if (u == null || r == null || !st.isStaff(u.id, r.id)) {
            return ret(FAILED, "无权限");
        }
        Dynamic d = new Dynamic();
        d.tid = (int) st.nextId();
        d.dtype = req.get("rt");
        d.type = req.get("t");
        d.roomId = r.id;
        d.senderId = u.id;
        d.senderName = u.name;
        d.sendTime = System.currentTimeMillis();
        String c = req.get("c") == null ? "" : req.get("c");
        d.title = c.length() > 30 ? c.substring(0, 30) : c;
        JsonObject memo = new JsonObject();
        memo.addProperty("c", c);
        memo.addProperty("p", req.get("p") == null ? "" : req.get("p"));
        d.memo = memo.toString();
        st.dynamics.add(d);
        return ok(String.valueOf(d.tid));
    }

    /** dynamic/deleteInfo/{stype}-{uid}-{id}: the sender deletes his item. */
    static JsonObject deleteDynamic(Store st, String arg) {
        String[] a = dashArgs(arg, 3);
        if (a == null) {
            return ret(FAILED, "参数错误");
        }
        for (Dynamic d : st.dynamics) {
            if (d.tid == parseLong(a[2], -1)) {
                if (d.senderId != parseLong(a[1], -2)) {
                    return ret(FAILED, "无权限");
                }
                st.dynamics.remove(d);
                return ret(OK, "success");
            }
        }
        return ret(NO_DATA, "内容不存在");
    }

    /** getAdsInterface/{1,2,3} [11, 41, 52]: the banners of that slot (seed.json). */
    static JsonObject banners(Store st, String slot) {
        JsonArray list = st.banners.get(slot);
        return ok(list == null ? new JsonArray() : list.deepCopy());
    }

    /** special/getInvestmentAdviser [39]: lecturers and owners of the rooms. */
    static JsonObject advisers(Store st) {
        JsonArray list = new JsonArray();
        List<Long> seen = new ArrayList<Long>();
        for (Room r : st.rooms()) {
            for (java.util.Map.Entry<Long, Integer> e : r.roles.entrySet()) {
                if (e.getValue() >= Store.ROLE_LECTURER && !seen.contains(e.getKey())) {
                    seen.add(e.getKey());
                    User u = st.user(e.getKey());
                    JsonObject o = new JsonObject();
                    o.addProperty("uid", String.valueOf(u.id));
                    o.addProperty("name", u.name);
                    o.addProperty("face", u.faceUrl);
                    o.addProperty("roomId", r.id);
                    list.add(o);
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("m_info", list);
        r.addProperty("m_num", list.size());
        return ok(r);
    }

    /** special/getRecommendNewer [40]: the newest registered users. */
    static JsonObject newcomers(Store st) {
        List<User> users = st.users();
        Collections.reverse(users);
        JsonArray list = new JsonArray();
        for (User u : users) {
            if (!u.visitor && list.size() < 8) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", String.valueOf(u.id));
                o.addProperty("face", u.faceUrl);
                o.addProperty("faceurl", u.faceUrl);
                list.add(o);
            }
        }
        JsonObject r = new JsonObject();
        r.add("u_info", list);
        r.addProperty("u_num", list.size());
        return ok(r);
    }

    // ================================================================ VIP, account opening

    /** room/vipApply [30] (uid, rid, vid = inviter). */
    static JsonObject vipApply(Store st, Req req) {
        User u = st.user(req.getLong("uid", -1));
        Room r = st.room(req.getInt("rid", -1));
        if (u == null || u.visitor) {
            return ret(NO_USER, "请先登录");
        }
        if (r == null) {
            return ret(NO_DATA, "房间不存在");
        }
        long now = System.currentTimeMillis();
        for (VipApply v : st.vipApplies) {
            if (v.userId == u.id && v.roomId == r.id && "false".equals(v.flag)
                    && "false".equals(v.flagSorry) && now - v.time < VIP_APPLY_INTERVAL) {
                return ret(TOO_FAST, "申请太频繁");
            }
        }
        VipApply v = new VipApply();
        v.id = (int) st.nextId();
        v.roomId = r.id;
        v.userId = u.id;
        v.inviteId = req.get("vid") == null || req.get("vid").isEmpty() ? "0" : req.get("vid");
        v.time = now;
        st.vipApplies.add(v);
        return ret(OK, "success");
    }

    static User staffCaller(Store st, Req req, int roomId) {
        User u = caller(st, req, "userId");
        return u != null && st.isStaff(u.id, roomId) ? u : null;
    }

    /** room/getVipApplyDetail [37] (staff): applications with id > startId, newest first. */
    static JsonObject vipApplies(Store st, Req req) {
        int rid = req.getInt("roomId", -1);
        if (staffCaller(st, req, rid) == null) {
            return ret(FAILED, "无权限");
        }
        long start = req.getLong("startId", 0);
        JsonArray list = new JsonArray();
        for (int i = st.vipApplies.size() - 1; i >= 0; i--) {
            VipApply v = st.vipApplies.get(i);
            if (v.roomId == rid && v.id > start) {
                User u = st.user(v.userId);
                JsonObject o = new JsonObject();
                o.addProperty("id", v.id);
                o.addProperty("user_id", v.userId);
                o.addProperty("roomId", v.roomId);
                o.addProperty("invite_id", v.inviteId);
                o.addProperty("apply_time", date(v.time));
                o.addProperty("time", v.time);
                o.addProperty("apply_flag", v.flag);
                o.addProperty("apply_flag_sorry", v.flagSorry);
                o.addProperty("apply_memo", u == null ? "" : u.name);
                o.addProperty("op_date", v.opDate);
                o.addProperty("op_name", v.opName);
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("pageSize", list.size());
        o.addProperty("pageNumber", 1);
        o.addProperty("totalRow", list.size());
        o.addProperty("totalPage", 1);
        o.add("list", list);
        return o;
    }

    static VipApply vipApply(Store st, int id) {
        for (VipApply v : st.vipApplies) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    /** user/examineVip [35] (staff): approves with a level; the applicant becomes a customer. */
    static JsonObject examineVip(Store st, Req req) {
        VipApply v = vipApply(st, req.getInt("id", -1));
        if (v == null) {
            return ret(NO_DATA, "申请不存在");
        }
        User op = st.userByToken(req.get("serverToken"));
        if (op == null || op.id != req.getLong("op_by", -1) || !st.isStaff(op.id, v.roomId)) {
            return ret(FAILED, "无权限");
        }
        int level = req.getInt("level", 1);
        v.flag = "true";
        v.level = level;
        v.opDate = date(System.currentTimeMillis());
        v.opName = op.name;
        if (req.get("nickname") != null) {
            v.memo = req.get("nickname");
        }
        st.setVipLevel(st.room(v.roomId), v.userId, level);
        return ok("VIP" + level);
    }

    /** user/refuseVip [36] (id, op_by). */
    static JsonObject refuseVip(Store st, Req req) {
        VipApply v = vipApply(st, req.getInt("id", -1));
        if (v == null) {
            return ret(NO_DATA, "申请不存在");
        }
        User op = st.user(req.getLong("op_by", -1));
        if (op == null || !st.isStaff(op.id, v.roomId)) {
            return ret(FAILED, "无权限");
        }
        v.flagSorry = "true";
        v.opDate = date(System.currentTimeMillis());
        v.opName = op.name;
        return ok("refused");
    }

    /** user/modifyUserVip/{rid}-{oid}-{level}-{uids} [49]: result = how many users changed. */
    static JsonObject modifyVip(Store st, Req req, String arg) {
        String[] a = dashArgs(arg, 4);
        Room r = a == null ? null : st.room((int) parseLong(a[0], -1));
        if (r == null) {
            return ret(NO_DATA, "房间不存在");
        }
        User op = st.userByToken(req.get("serverToken"));
        if (op == null || op.id != parseLong(a[1], -1) || !st.isStaff(op.id, r.id)) {
            return ret(FAILED, "无权限");
        }
        int level = (int) parseLong(a[2], 0);
        int changed = 0;
        for (String id : a[3].split(",")) {
            User u = st.user(parseLong(id, -1));
            if (u != null && !u.visitor && !st.isStaff(u.id, r.id)) {
                st.setVipLevel(r, u.id, level);
                changed++;
            }
        }
        JsonObject o = ret(OK, "success");
        o.addProperty("result", changed);
        return o;
    }

    /** user/openAccount [20]. */
    static JsonObject openAccount(Store st, Req req) {
        User u = caller(st, req, "userId");
        Room r = st.room(req.getInt("roomId", -1));
        if (u == null || u.visitor) {
            return ret(NO_USER, "请先登录");
        }
        if (r == null) {
            return ret(NO_DATA, "房间不存在");
        }
        if (req.get("name") == null || req.get("name").isEmpty() || req.get("phone") == null
                || req.get("phone").isEmpty()) {
            return ret(FAILED, "请填写姓名和电话");
        }
        Application a = new Application();
        a.id = st.nextId();
        a.roomId = r.id;
        a.userId = u.id;
        a.invistId = req.getLong("invistid", 0);
        a.name = req.get("name");
        a.phone = req.get("phone");
        a.province = req.get("province");
        a.city = req.get("city");
        a.opTime = date(System.currentTimeMillis());
        st.applications.add(a);
        return ok(String.valueOf(a.id));
    }

    /** Region names by province or city id, from the area table the app ships (res/raw/area.csv). */
    static final java.util.Map<String, String> AREA = new java.util.HashMap<String, String>();

    static {
        try {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/main/res/raw/area.csv"))) {
                String[] f = line.split(",");
                AREA.put(f[0], f[1]);
                AREA.put(f[2], f[3]);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read area.csv", e);
        }
    }

    /**
     * room/getOpenAccountDetail [23] (staff): the room's applications, newest first, paged, with
     * the names of the region ids that user/openAccount stored.
     * startId (the newest one the device stores, 0 on later pages) filters nothing: the list
     * screen shows only what this returns and the device drops rows it already has.
     */
    static JsonObject applications(Store st, Req req) {
        int rid = req.getInt("roomId", -1);
        if (staffCaller(st, req, rid) == null) {
            return ret(FAILED, "无权限");
        }
        int size = Math.max(1, req.getInt("pageSize", 20));
        int page = Math.max(1, req.getInt("pageNumber", 1));
        List<Application> all = new ArrayList<Application>();
        for (int i = st.applications.size() - 1; i >= 0; i--) {
            Application a = st.applications.get(i);
            if (a.roomId == rid) {
                all.add(a);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            Application a = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("roomId", a.roomId);
            o.addProperty("userId", a.userId);
            o.addProperty("name", a.name);
            o.addProperty("phone", a.phone);
            o.addProperty("province", AREA.get(a.province));
            o.addProperty("city", AREA.get(a.city));
            o.addProperty("op_time", a.opTime);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalPage", (all.size() + size - 1) / size);
        o.addProperty("pageNumber", page);
        o.add("list", list);
        return o;
    }

    // ================================================================ stocks and bills

    static JsonObject stockJson(Stock s) {
        JsonObject o = new JsonObject();
        o.addProperty("bid", s.bid);
        o.addProperty("roomId", s.roomId);
        o.addProperty("code", s.code);
        o.addProperty("name", s.name);
        o.addProperty("price", s.price);
        o.addProperty("oprice", s.oprice);
        o.addProperty("percent", percent(s.oprice, s.price));
        o.addProperty("vip", s.vip);
        o.addProperty("level", s.vip);
        o.addProperty("auth", s.vip);
        o.addProperty("dpmemo", s.dpmemo);
        o.addProperty("time", s.time);
        o.addProperty("lastTime", s.lastTime);
        o.addProperty("oper_id", s.operId);
        o.addProperty("oper_name", s.operName);
        o.addProperty("num", s.contents.size());
        return o;
    }

    /** room/getStock/?rid&uid&t&client=2 [21]: [current, history, [now]]. */
    static JsonObject stockPool(Store st, Req req) {
        int rid = req.getInt("rid", -1);
        if (st.room(rid) == null) {
            return ret(NO_DATA, "房间不存在");
        }
        JsonArray current = new JsonArray(), history = new JsonArray(), stamp = new JsonArray();
        for (Stock s : st.stocks(rid)) {
            (s.out ? history : current).add(stockJson(s));
        }
        stamp.add(System.currentTimeMillis());
        JsonArray result = new JsonArray();
        result.add(current);
        result.add(history);
        result.add(stamp);
        return ok(result);
    }

    /**
     * room/getStockInfo [25] (uid, rid, bid, t, serverToken): the stock's records. Users below
     * the stock's VIP level (staff excepted) get 100101.
     */
    static JsonObject stockInfo(Store st, Req req) {
        int rid = req.getInt("rid", -1);
        Stock s = st.stock(rid, req.getInt("bid", -1));
        if (s == null) {
            return ret(NO_DATA, "股票不存在");
        }
        long uid = req.getLong("uid", -1);
        User u = caller(st, req, "uid");
        if (!st.isStaff(uid, rid) && (u == null || st.vipLevelOf(uid, rid) < (int) parseLong(s.vip, 0))) {
            return ret(FAILED, "无权限");
        }
        JsonObject o = new JsonObject();
        JsonArray content = new JsonArray();
        for (JsonObject c : s.contents) {
            content.add(c.deepCopy());
        }
        o.add("content", content);
        o.addProperty("roomId", rid);
        o.addProperty("userId", uid);
        o.addProperty("scode", s.code);
        o.addProperty("sname", s.name);
        o.addProperty("stime", s.lastTime);
        return ok(o);
    }

    /** room/mgetbill/{rid}-{uid}-{from} [22]: trading orders with id > from, newest first. */
    static JsonObject bills(Store st, String arg) {
        String[] a = dashArgs(arg, 3);
        Room r = a == null ? null : st.room((int) parseLong(a[0], -1));
        if (r == null) {
            return ret(NO_DATA, "房间不存在");
        }
        long uid = parseLong(a[1], -1);
        long from = parseLong(a[2], 0);
        JsonArray list = new JsonArray();
        for (int i = st.bills.size() - 1; i >= 0; i--) {
            Bill b = st.bills.get(i);
            if (b.roomId == r.id && b.id > from) {
                JsonObject o = new JsonObject();
                o.addProperty("id", b.id);
                o.addProperty("name", b.name);
                o.addProperty("type", b.type);
                o.addProperty("memo", b.memo);
                o.addProperty("jc", b.jc);
                o.addProperty("zr", b.zr);
                o.addProperty("zs", b.zs);
                o.addProperty("time", b.time);
                o.addProperty("op", b.op);
                o.addProperty("candel", b.op == uid);
                list.add(o);
            }
        }
        return ok(list);
    }

    static Room staffRoom(Store st, Req req, String roomKey) {
        Room r = st.room(req.getInt(roomKey, -1));
        User u = caller(st, req, "userId");
        return r != null && u != null && st.isStaff(u.id, r.id) ? r : null;
    }

    /**
     * room/addBill [31] (staff): puts a stock into the pool (100100 when it is there already); in
     * a room whose type is not 1 the call also becomes a trading order for mgetbill.
     */
    static JsonObject addBill(Store st, Req req) {
        Room r = staffRoom(st, req, "roomId");
        if (r == null) {
            return ret(FAILED, "无权限");
        }
        String code = req.get("code");
        if (code == null || code.isEmpty()) {
            return ret(FAILED, "股票代码为空");
        }
        Stock there = st.currentStock(r.id, code);
        if (there != null) {
            // 100100 names the stock already in the pool
            JsonObject o = new JsonObject();
            o.addProperty("id", there.bid);
            JsonArray result = new JsonArray();
            result.add(o);
            JsonObject reply = ret(ALREADY, "股票已存在");
            reply.add("result", result);
            return reply;
        }
        Stock s = st.addStock(r, req.getLong("userId", -1), code, req.get("open"), req.get("auth"), req.get("memo"));
        if (r.type != 1) {
            // a calling room (喊单室) lists the call as a trading order: direction 1 long, 2 short
            st.addBill(r.id, req.getLong("userId", -1), s.name + "(" + code + ")",
                    "2".equals(req.get("direction")) ? "short" : "long", req.get("memo"), req.get("open"), "", "");
            // the room's order service tells the room's members (IM TransData dataId 9, StudioActivity)
            stubserver.im.ImServer.push(r.id, 9, String.valueOf(s.bid));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", s.bid);
        o.addProperty("op_id", s.contents.get(0).get("id").getAsLong());
        // the TransData 13 type the publisher sends on (StudioActivity): 1, the pool changed
        o.addProperty("t", 1);
        JsonArray result = new JsonArray();
        result.add(o);
        return ok(result);
    }

    /** room/outStock [32] (staff, form or query parameters): moves the stock out of the pool at a price. */
    static JsonObject outStock(Store st, Req req) {
        Room r = staffRoom(st, req, "rid");
        if (r == null) {
            return ret(FAILED, "无权限");
        }
        Stock s = st.stock(r.id, req.getInt("bid", -1));
        if (s == null) {
            return ret(NO_DATA, "股票不存在");
        }
        if (s.out) {
            return ret(ALREADY, "股票已调出");
        }
        String price = req.get("price") == null || req.get("price").isEmpty() ? s.price : req.get("price");
        s.out = true;
        s.price = price;
        JsonObject c = st.addContent(s, "tout", price, req.get("memo"));
        JsonObject o = new JsonObject();
        o.addProperty("id", s.bid);
        o.addProperty("op_id", c.get("id").getAsLong());
        if (!req.form) {
            return ok(o);       // outStock2 [32] as a JSON-style call: toOutStockBean2 reads an object
        }
        JsonArray result = new JsonArray();
        result.add(o);
        return ok(result);
    }

    /** room/commetStock [33] (staff): operation 2 comment, 3 add to, 4 reduce. */
    static JsonObject commentStock(Store st, Req req) {
        Room r = staffRoom(st, req, "rid");
        if (r == null) {
            return ret(FAILED, "无权限");
        }
        Stock s = st.stock(r.id, req.getInt("bid", -1));
        if (s == null || s.out) {
            return ret(NO_DATA, "股票不存在");
        }
        String op = req.get("operation");
        String kind = "3".equals(op) ? "tin" : "4".equals(op) ? "tout" : "tdp";
        JsonObject c = st.addContent(s, kind, s.price, req.get("memo"));
        if (req.get("auth") != null) {
            c.addProperty("vip", req.get("auth"));
        }
        s.dpmemo = req.get("memo");
        JsonObject o = ret(OK, "success");
        o.addProperty("id", c.get("id").getAsLong());
        return o;
    }

    /** room/updateStockInfo [34] (r, c = bids joined by commas): current prices. */
    static JsonObject updateStockInfo(Store st, Req req) {
        int rid = req.getInt("r", -1);
        JsonArray list = new JsonArray();
        for (String bid : String.valueOf(req.get("c")).split(",")) {
            Stock s = st.stock(rid, (int) parseLong(bid, -1));
            if (s != null) {
                JsonObject m = st.market.get(s.code);
                JsonObject o = new JsonObject();
                o.addProperty("cid", String.valueOf(s.bid));
                o.addProperty("price", s.out || m == null ? s.price : m.get("price").getAsString());
                list.add(o);
            }
        }
        return ok(list);
    }

    /**
     * room/checkStockCodeMobile/{rid}-{code} [48]: 0 with name and price for a market code not
     * in the pool, 100100 (with the same) when it is in the pool, 103001 for an unknown code.
     */
    static JsonObject checkCode(Store st, String arg) {
        String[] a = dashArgs(arg, 2);
        if (a == null) {
            return ret(FAILED, "参数错误");
        }
        JsonObject m = st.market.get(a[1]);
        if (m == null) {
            return ret(NO_DATA, "股票代码不存在");
        }
        boolean inPool = st.currentStock((int) parseLong(a[0], -1), a[1]) != null;
        JsonObject o = new JsonObject();
        o.addProperty("name", m.get("name").getAsString());
        o.addProperty("price", m.get("price").getAsString());
        o.addProperty("updatetime", System.currentTimeMillis());
        JsonArray result = new JsonArray();
        result.add(o);
        JsonObject reply = ret(inPool ? ALREADY : OK, inPool ? "股票已存在" : "success");
        reply.add("result", result);
        return reply;
    }

    // ================================================================ viewpoints

    /** chat/sendMsg [42] (r, c = LectureBean JSON, u = sender id, i = property, serverToken): staff only. */
    static JsonObject sendViewPoint(Store st, Req req) {
        Room r = st.room(req.getInt("r", -1));
        User u = st.userByToken(req.get("serverToken"));
        if (r == null || u == null || u.id != req.getLong("u", -1) || !st.isStaff(u.id, r.id)) {
            return ret(FAILED, "无权限");
        }
        String c = req.get("c");
        if (c == null || c.isEmpty()) {
            return ret(FAILED, "内容为空");
        }
        ViewPoint v = st.publish(r.id, u.id, c, req.getInt("i", 0), false);
        JsonObject o = ret(OK, null);
        o.addProperty("id", String.valueOf(v.id));
        return o;
    }

    /**
     * chat/getMsg [43] (r, d, i, n): d 1 = the newest n; d 0 = n from id i down (i included, so a
     * single row equal to i tells the client nothing older is left).
     */
    static JsonObject getViewPoints(Store st, Req req) {
        int rid = req.getInt("r", -1);
        if (st.room(rid) == null) {
            return ret(NO_DATA, "房间不存在");
        }
        boolean newest = req.getInt("d", 1) == 1;
        long anchor = req.getLong("i", 0);
        int n = Math.max(1, req.getInt("n", 15));
        JsonArray list = new JsonArray();
        for (ViewPoint v : st.viewPoints(rid)) {
            if ((newest || v.id <= anchor) && list.size() < n) {
                JsonObject o = new JsonObject();
                o.addProperty("m_lecture", v.lecture);
                o.addProperty("m_lecture_id", v.id);
                o.addProperty("m_lecturer_id", v.lecturerId);
                o.addProperty("m_lecture_time", v.time);
                o.addProperty("property", v.property);
                list.add(o);
            }
        }
        return ok(list);
    }
}
