package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the app server's database: users, SMS codes, rooms with their staff,
 * roles and VIP levels, follows, VIP and account-opening applications, the stock pool and its
 * bills, viewpoints, the discovery feed and uploaded files, all held in memory. Rooms, their
 * staff, the market's stock codes, banners and the current release are seeded from
 * stubs/server/seed.json; everything else comes from requests.
 *
 * Other stand-ins (the IM replacement) read rooms and roles from here: {@link #get()},
 * {@link #room(int)}, {@link #roleOf(long, int)}, {@link #user(long)}, {@link #userByToken(String)}.
 * Every method is synchronized on the store.
 */
public class Store {

    /** Roles of Constant.java: 0 visitor, 5 logged-in visitor, 10 customer, 30/50/200 staff. */
    public static final int ROLE_VISITOR = 0, ROLE_USER = 5, ROLE_CUSTOMER = 10,
            ROLE_SERVICE = 30, ROLE_LECTURER = 50, ROLE_OWNER = 200;

    /** Visitor ids have 11 digits; registered users have 6 (PushBroadCastReciever's 10-digit rule). */
    public static final long FIRST_VISITOR_ID = 20000000000L;

    public static class User {
        public long id;
        public String account;      // phone or e-mail used to log in
        public String pwdMd5;       // MD5(password) in upper case, as the app sends it
        public int pwdLen;
        public String name, faceUrl, gender, province, city, email;
        public String serverToken;
        public String clientId;     // push client id (sys/updateMobileId)
        public String thirdKey;     // "from:oid" for a third-party log-in
        public boolean visitor;
        public long created;
    }

    public static class Room {
        public int id;
        public String name, logoUrl, description;
        public int type, officeId, property;
        public long ownerId, invidId;
        public final Map<Long, Integer> roles = new LinkedHashMap<Long, Integer>();
        public final Map<Long, Integer> vipLevels = new HashMap<Long, Integer>();
        public final Set<Long> followers = new LinkedHashSet<Long>();
        /** Users now in the room; the IM replacement keeps it (shown as online/peopleNum). */
        public final Set<Long> online = Collections.synchronizedSet(new LinkedHashSet<Long>());
    }

    public static class SmsCode {
        public long id;
        public String phone, code, token, purpose;  // purpose "reg" or "findpwd"
        public long time;
        public boolean verified;
    }

    public static class Application {   // account opening
        public long id;
        public int roomId;
        public long userId, invistId;
        public String name, phone, province, city, opTime;
    }

    public static class VipApply {
        public int id;
        public int roomId;
        public long userId;
        public String inviteId;
        public long time;
        public String flag = "false", flagSorry = "false", memo = "", opDate = "", opName = "";
        public int level;
    }

    public static class Stock {         // one entry of a room's stock pool
        public int bid;
        public int roomId;
        public String code, name, price, oprice, vip, dpmemo, time, operName;
        public long operId, lastTime;
        public boolean out;
        public final List<JsonObject> contents = new ArrayList<JsonObject>();  // StockContent rows
    }

    /** A trading order of a room whose type is not 1 (TradingOrderListAdapter: jc 建仓, zr 止盈, zs 止损). */
    public static class Bill {
        public long id;
        public int roomId;
        public String name, type, memo, jc, zr, zs, time;
        public long op;
    }

    public static class ViewPoint {
        public long id;
        public int roomId;
        public long lecturerId;
        public String lecture;      // LectureBean JSON
        public long time;
        public int property;
        boolean overIm, paired;     // which way it came first; whether the other way came too
    }

    public static class Dynamic {       // one item of the discovery feed
        public int tid;
        public String dtype, type, title, memo;
        public int roomId;
        public long senderId, sendTime;
        public String senderName;
        public final Set<Long> praisedBy = new LinkedHashSet<Long>();
    }

    public static class StoredFile {
        public String name, contentType;
        public byte[] bytes;
    }

    private static Store instance;

    private final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    final List<SmsCode> smsCodes = new ArrayList<SmsCode>();
    final Map<String, Long> resetTokens = new HashMap<String, Long>();   // findPwd tokens -> user id
    final List<Application> applications = new ArrayList<Application>();
    final List<VipApply> vipApplies = new ArrayList<VipApply>();
    final List<Stock> stocks = new ArrayList<Stock>();
    final List<Bill> bills = new ArrayList<Bill>();
    final List<ViewPoint> viewPoints = new ArrayList<ViewPoint>();
    final List<Dynamic> dynamics = new ArrayList<Dynamic>();
    final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    final Map<String, JsonObject> market = new LinkedHashMap<String, JsonObject>();  // code -> {name, price}
    final Map<String, JsonArray> banners = new HashMap<String, JsonArray>();
    final Map<String, Long> lastEnter = new HashMap<String, Long>();                 // "uid-rid" -> time
    JsonObject marketIndex = new JsonObject();
    JsonObject release = new JsonObject();
    long nextUserId = 100001, nextVisitorId = FIRST_VISITOR_ID, nextId = 1;

    public static synchronized Store get() {
        if (instance == null) {
            instance = new Store();
            instance.seed();
        }
        return instance;
    }

    /** Drops every change and loads the seed again (for tests that need a clean server). */
    public static synchronized void reset() {
        instance = null;
        get();
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        JsonObject seed;
        try (Reader r = openSeed()) {
            seed = new Gson().fromJson(r, JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = addUser(o.get("account").getAsString(), md5(o.get("password").getAsString()),
                    o.get("password").getAsString().length());
            u.name = str(o, "name");
            u.faceUrl = "http://www.demo.example/img/user-" + u.id + ".png";
            u.gender = str(o, "gender");
            u.province = str(o, "province");
            u.city = str(o, "city");
        }
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject o = e.getAsJsonObject();
            Room room = new Room();
            room.id = o.get("id").getAsInt();
            room.name = str(o, "name");
            room.description = str(o, "description");
            room.logoUrl = "http://www.demo.example/img/room-" + room.id + ".png";
            room.type = o.get("type").getAsInt();
            room.officeId = o.get("officeId").getAsInt();
            room.property = o.get("property").getAsInt();
            for (Map.Entry<String, JsonElement> s : o.getAsJsonObject("staff").entrySet()) {
                User u = userByAccount(s.getKey());
                int role = s.getValue().getAsInt();
                room.roles.put(u.id, role);
                if (role == ROLE_OWNER) {
                    room.ownerId = u.id;
                }
            }
            if (o.has("inviter")) {
                room.invidId = userByAccount(o.get("inviter").getAsString()).id;
            }
            rooms.put(room.id, room);
        }
        for (Map.Entry<String, JsonElement> m : seed.getAsJsonObject("market").entrySet()) {
            market.put(m.getKey(), m.getValue().getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("pool")) {
            JsonObject o = e.getAsJsonObject();
            Room room = rooms.get(o.get("roomId").getAsInt());
            addStock(room, room.ownerId, o.get("code").getAsString(), str(o, "price"),
                    str(o, "vip"), str(o, "memo"));
        }
        for (Map.Entry<String, JsonElement> b : seed.getAsJsonObject("banners").entrySet()) {
            banners.put(b.getKey(), b.getValue().getAsJsonArray());
        }
        marketIndex = seed.getAsJsonObject("index");
        release = seed.getAsJsonObject("release");
    }

    private static Reader openSeed() throws Exception {
        String path = System.getProperty("stubserver.seed");
        File f = path != null ? new File(path) : new File("stubs/server/seed.json");
        if (f.isFile()) {
            return new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8);
        }
        InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            throw new IllegalStateException(f.getAbsolutePath() + " not found");
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    // ---------------------------------------------------------------- helpers

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return String.format("%032x", new BigInteger(1, b));
    }

    synchronized long nextId() {
        return nextId++;
    }

    // ---------------------------------------------------------------- users

    public synchronized User user(long id) {
        return users.get(id);
    }

    public synchronized User userByAccount(String account) {
        if (account == null) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equals(u.account) || (u.email != null && account.equals(u.email))) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.serverToken)) {
                return u;
            }
        }
        return null;
    }

    synchronized User addUser(String account, String pwdMd5, int len) {
        User u = new User();
        u.id = nextUserId++;
        u.account = account;
        u.pwdMd5 = pwdMd5;
        u.pwdLen = len;
        u.serverToken = newToken();
        u.created = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    synchronized User addVisitor() {
        User u = new User();
        u.id = nextVisitorId++;
        u.visitor = true;
        u.name = "游客" + (u.id % 100000);
        u.faceUrl = "http://www.demo.example/img/user-" + u.id + ".png";
        u.serverToken = newToken();
        u.created = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    // ---------------------------------------------------------------- SMS codes

    /** Makes a new 6-digit code for the phone, prints it on stdout and keeps it. */
    synchronized SmsCode newSmsCode(String phone, String purpose) {
        SmsCode c = new SmsCode();
        c.id = nextId();
        c.phone = phone;
        c.purpose = purpose;
        c.code = String.format("%06d", random.nextInt(1000000));
        c.token = newToken();
        c.time = System.currentTimeMillis();
        smsCodes.add(c);
        System.out.println("[stubserver] SMS to " + phone + " (" + purpose + "): " + c.code);
        return c;
    }

    /** The newest code sent to the phone, as a user would read it from the SMS (null if none). */
    public synchronized String lastSmsCode(String phone) {
        for (int i = smsCodes.size() - 1; i >= 0; i--) {
            if (smsCodes.get(i).phone.equals(phone)) {
                return smsCodes.get(i).code;
            }
        }
        return null;
    }

    /** Finds the unexpired (10 min) code request of that phone and token whose code matches. */
    synchronized SmsCode checkSmsCode(String phone, String token, String code, String purpose) {
        for (SmsCode c : smsCodes) {
            if (c.phone.equals(phone) && c.token.equals(token) && c.purpose.equals(purpose)
                    && c.code.equals(code) && System.currentTimeMillis() - c.time < 10 * 60 * 1000L) {
                c.verified = true;
                return c;
            }
        }
        return null;
    }

    /** True when the phone passed an SMS check for that purpose in the last 30 minutes. */
    synchronized boolean smsVerified(String phone, String purpose) {
        for (SmsCode c : smsCodes) {
            if (c.verified && c.phone.equals(phone) && c.purpose.equals(purpose)
                    && System.currentTimeMillis() - c.time < 30 * 60 * 1000L) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- rooms and roles

    public synchronized Room room(int id) {
        return rooms.get(id);
    }

    public synchronized List<Room> rooms() {
        return new ArrayList<Room>(rooms.values());
    }

    /** The user's role in the room: staff and customers as set, 5 for other users, 0 for visitors. */
    public synchronized int roleOf(long userId, int roomId) {
        User u = users.get(userId);
        if (u == null || u.visitor) {
            return ROLE_VISITOR;
        }
        Room room = rooms.get(roomId);
        Integer role = room == null ? null : room.roles.get(userId);
        return role == null ? ROLE_USER : role;
    }

    public synchronized boolean isStaff(long userId, int roomId) {
        return roleOf(userId, roomId) >= ROLE_SERVICE;
    }

    public synchronized int vipLevelOf(long userId, int roomId) {
        Room room = rooms.get(roomId);
        Integer level = room == null ? null : room.vipLevels.get(userId);
        return level == null ? 0 : level;
    }

    /** Sets a VIP level; a user with a level becomes a customer (10) unless he is staff. */
    synchronized void setVipLevel(Room room, long userId, int level) {
        room.vipLevels.put(userId, level);
        Integer role = room.roles.get(userId);
        if (role == null || role < ROLE_CUSTOMER) {
            room.roles.put(userId, ROLE_CUSTOMER);
        }
    }

    public synchronized boolean follows(long userId, int roomId) {
        Room room = rooms.get(roomId);
        return room != null && room.followers.contains(userId);
    }

    // ---------------------------------------------------------------- stocks

    synchronized Stock stock(int roomId, int bid) {
        for (Stock s : stocks) {
            if (s.roomId == roomId && s.bid == bid) {
                return s;
            }
        }
        return null;
    }

    synchronized Stock currentStock(int roomId, String code) {
        for (Stock s : stocks) {
            if (s.roomId == roomId && !s.out && s.code.equals(code)) {
                return s;
            }
        }
        return null;
    }

    synchronized Stock addStock(Room room, long operId, String code, String price, String vip, String memo) {
        JsonObject m = market.get(code);
        Stock s = new Stock();
        s.bid = (int) nextId();
        s.roomId = room.id;
        s.code = code;
        s.name = m != null ? m.get("name").getAsString() : code;
        s.oprice = price;
        s.price = m != null ? m.get("price").getAsString() : price;
        s.vip = vip == null ? "0" : vip;
        s.dpmemo = memo;
        s.operId = operId;
        User op = users.get(operId);
        s.operName = op != null ? op.name : "";
        s.lastTime = System.currentTimeMillis();
        s.time = Api.date(s.lastTime);
        stocks.add(s);
        addContent(s, "tin", price, memo);
        return s;
    }

    synchronized JsonObject addContent(Stock s, String kind, String price, String memo) {
        JsonObject c = new JsonObject();
        c.addProperty("oid", s.code);
        c.addProperty("oname", s.name);
        c.addProperty("price", price);
        c.addProperty("memo", memo);
        c.addProperty("percent", Api.percent(s.oprice, price));
        c.addProperty("time", Api.date(System.currentTimeMillis()));
        c.addProperty("tdp", String.valueOf("tdp".equals(kind)));
        c.addProperty("tin", String.valueOf("tin".equals(kind)));
        c.addProperty("tout", String.valueOf("tout".equals(kind)));
        c.addProperty("id", nextId());
        s.contents.add(c);
        s.lastTime = System.currentTimeMillis();
        return c;
    }

    /** A trading order ("long" or "short") of a calling room: open price, take-profit and stop-loss. */
    synchronized Bill addBill(int roomId, long op, String name, String type, String memo, String jc, String zr, String zs) {
        Bill b = new Bill();
        b.id = nextId();
        b.roomId = roomId;
        b.op = op;
        b.name = name;
        b.type = type;
        b.memo = memo;
        b.jc = jc;
        b.zr = zr;
        b.zs = zs;
        b.time = Api.date(System.currentTimeMillis());
        bills.add(b);
        return b;
    }

    public synchronized List<Stock> stocks(int roomId) {
        List<Stock> list = new ArrayList<Stock>();
        for (Stock s : stocks) {
            if (s.roomId == roomId) {
                list.add(s);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- files

    synchronized String putFile(String ext, String contentType, byte[] bytes) {
        StoredFile f = new StoredFile();
        f.name = newToken().substring(0, 16) + (ext == null ? "" : ext);
        f.contentType = contentType;
        f.bytes = bytes;
        files.put(f.name, f);
        return f.name;
    }

    public synchronized StoredFile file(String name) {
        return files.get(name);
    }

    /**
     * A viewpoint as the app publishes it: over chat/sendMsg [42] and as the IM lecture (1019), in either
     * order. The second finds the first (same room, lecturer and text), so both carry one id, as the
     * servers' one lecture table gives them.
     */
    public synchronized ViewPoint publish(int roomId, long lecturerId, String lecture, int property, boolean overIm) {
        for (ViewPoint v : viewPoints) {
            if (!v.paired && v.overIm != overIm && v.roomId == roomId && v.lecturerId == lecturerId && v.lecture.equals(lecture)) {
                v.paired = true;
                return v;
            }
        }
        ViewPoint v = new ViewPoint();
        v.id = nextId();
        v.roomId = roomId;
        v.lecturerId = lecturerId;
        v.lecture = lecture;
        v.time = System.currentTimeMillis();
        v.property = property;
        v.overIm = overIm;
        viewPoints.add(v);
        return v;
    }

    synchronized List<ViewPoint> viewPoints(int roomId) {
        List<ViewPoint> list = new ArrayList<ViewPoint>();
        for (ViewPoint v : viewPoints) {
            if (v.roomId == roomId) {
                list.add(v);
            }
        }
        Collections.reverse(list);     // newest first
        return list;
    }
}
