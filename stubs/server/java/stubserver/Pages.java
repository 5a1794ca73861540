package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.HttpStub.Req;
import stubserver.Store.Room;
import stubserver.Store.User;
import stubserver.Store.ViewPoint;

/**
 * Stands in for the web pages the screens open in a WebView, in their plainest form,
 * built from the store: special/topList (rooms by followers), special/investmentCanon (the
 * newest viewpoints), special/investmentAdviser (lecturers), special/newCommer (new users) on
 * www.finance-app.example and www.finance-hall.example; special/info/{uid} (Constant.NEW_PLAYER_URL);
 * special/chat/{rid} on www.chatroom.example and www.portal.example. Room links point at
 * special/chat/{rid} of the chat host the browsing screen looks for (BrowseActivity: chatroom,
 * BrowseActivity2 from the finance-hall pages: portal).
 */
class Pages {

    static Object handle(Req req) throws IOException {
        String p = req.path.replaceFirst("/+$", "");
        if (!p.startsWith("special/")) {
            return null;
        }
        String page = p.substring("special/".length());
        Store st = Store.get();
        String html;
        synchronized (st) {
            if (page.equals("topList")) {
                html = topList(st, req);
            } else if (page.equals("investmentCanon")) {
                html = canon(st);
            } else if (page.equals("investmentAdviser")) {
                html = advisers(st);
            } else if (page.equals("newCommer")) {
                html = newcomers(st);
            } else if (page.startsWith("info/") || page.equals("info")) {
                html = userPage(st, page.substring(Math.min(page.length(), 5)));
            } else if (page.startsWith("chat/") || page.equals("chat")) {
                html = roomPage(st, page.substring(Math.min(page.length(), 5)));
            } else {
                return null;
            }
        }
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        HttpStub.send(req.ex, 200, "text/html; charset=utf-8", bytes);
        return bytes;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String chatHost(Req req) {
        return req.host.contains("finance-hall") || req.host.contains("portal") ? "www.portal.example" : "www.chatroom.example";
    }

    static String topList(Store st, Req req) {
        List<Room> rooms = st.rooms();
        Collections.sort(rooms, (x, y) -> y.followers.size() - x.followers.size());
        StringBuilder b = new StringBuilder("<ol>");
        for (Room r : rooms) {
            b.append("<li><a href=\"http://").append(chatHost(req)).append("/special/chat/").append(r.id).append("\">")
                    .append(esc(r.name)).append("</a> ").append(r.followers.size()).append("</li>");
        }
        return page("排行榜", b.append("</ol>").toString());
    }

    static String canon(Store st) {
        List<ViewPoint> all = new ArrayList<ViewPoint>(st.viewPoints);
        Collections.reverse(all);
        StringBuilder b = new StringBuilder("<ul>");
        for (ViewPoint v : all.subList(0, Math.min(20, all.size()))) {
            User u = st.user(v.lecturerId);
            b.append("<li>").append(esc(u == null ? "" : u.name)).append(": ").append(esc(v.lecture)).append("</li>");
        }
        return page("投资宝典", b.append("</ul>").toString());
    }

    static String advisers(Store st) {
        StringBuilder b = new StringBuilder("<ul>");
        List<Long> seen = new ArrayList<Long>();
        for (Room r : st.rooms()) {
            for (java.util.Map.Entry<Long, Integer> e : r.roles.entrySet()) {
                if (e.getValue() >= Store.ROLE_LECTURER && !seen.contains(e.getKey())) {
                    seen.add(e.getKey());
                    User u = st.user(e.getKey());
                    b.append("<li><a href=\"http://www.demo.example/special/info/").append(u.id).append("\">")
                            .append(esc(u.name)).append("</a> ").append(esc(r.name)).append("</li>");
                }
            }
        }
        return page("投顾", b.append("</ul>").toString());
    }

    static String newcomers(Store st) {
        List<User> users = st.users();
        Collections.reverse(users);
        StringBuilder b = new StringBuilder("<ul>");
        for (User u : users) {
            if (!u.visitor) {
                b.append("<li><a href=\"http://www.demo.example/special/info/").append(u.id).append("\">")
                        .append(esc(u.name)).append("</a></li>");
            }
        }
        return page("新人", b.append("</ul>").toString());
    }

    static String userPage(Store st, String id) {
        User u = st.user(Api.parseLong(id, -1));
        if (u == null || u.visitor) {
            return page("用户不存在", "");
        }
        StringBuilder b = new StringBuilder("<p><img src=\"" + esc(u.faceUrl) + "\"></p><p>"
                + esc(Api.AREA.get(u.province)) + " " + esc(Api.AREA.get(u.city)) + "</p><ul>");
        for (Room r : st.rooms()) {
            if (r.roles.containsKey(u.id)) {
                b.append("<li><a href=\"http://www.chatroom.example/special/chat/").append(r.id).append("\">")
                        .append(esc(r.name)).append("</a></li>");
            }
        }
        return page(u.name, b.append("</ul>").toString());
    }

    static String roomPage(Store st, String id) {
        Room r = st.room((int) Api.parseLong(id, -1));
        if (r == null) {
            return page("房间不存在", "");
        }
        return page(r.name, "<p><img src=\"" + esc(r.logoUrl) + "\"></p><p>" + esc(r.description) + "</p><p>"
                + r.followers.size() + "</p>");
    }
}
