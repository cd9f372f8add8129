package cn.zenrevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A stand-in for the sign-in and billing service, not the real one. A small HTTP server on
 * 127.0.0.1 and the port its starter chooses (0: any free one), with the accounts its starter
 * hands in. It issues uid/sid for name/password and phone logins, checks sessions, logs out,
 * answers token login (a key, when sent, must be the partner that the token was bound for), bind
 * (a token in data.s) and unbind, serves a plain VIP page and answers
 * every charge check unpaid: the user holds no VIP unless the starter's own call markPaid says so.
 * Answers are JSON {code, msg, reqId, data}; code 200 is a success.
 */
public class SigninServer {

    private static class Account {
        int uid;
        String name;
        String password;
        String phone;
        String authCode;
        boolean paid;
    }

    private final HttpServer http;
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    /** sid to uid. */
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    /** bind token to {uid, appId, partner key}. */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();

    public SigninServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Adds an account; phone logins need phone and authCode. Returns its uid. */
    public int addAccount(String name, String password, String phone, String authCode) {
        Account a = new Account();
        a.uid = ids.incrementAndGet();
        a.name = name;
        a.password = password;
        a.phone = phone;
        a.authCode = authCode;
        accounts.put(a.uid, a);
        return a.uid;
    }

    /** Gives the account a car VIP: only a starter's call does this. */
    public void markPaid(int uid) {
        accounts.get(uid).paid = true;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String answer;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            answer = answer(path, q, in);
            if (answer == null) {
                status = 404;
                answer = "";
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", path.equals("/vip") ? "text/html; charset=utf-8" : "application/json");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String path, Map<String, String> q, JSONObject in) throws Exception {
        switch (path) {
            case "/login":
                for (Account a : accounts.values()) {
                    if (a.name.equals(in.optString("username")) && a.password.equals(in.optString("password"))) {
                        return user(a, newSession(a.uid));
                    }
                }
                return reply(401, "用户名或密码错误", null);
            case "/login/phone":
                for (Account a : accounts.values()) {
                    if (in.optString("phone").equals(a.phone) && in.optString("tm").equals(a.authCode)) {
                        return user(a, newSession(a.uid));
                    }
                }
                return reply(401, "手机号或验证码错误", null);
            case "/session":
                Account a = session(in.optInt("uid"), in.optString("sid"));
                return a == null ? reply(401, "登录已失效", null) : user(a, in.optString("sid"));
            case "/logout":
                if (session(in.optInt("uid"), in.optString("sid")) == null) {
                    return reply(401, "登录已失效", null);
                }
                sessions.remove(in.optString("sid"));
                return reply(200, "ok", null);
            case "/token":
                String[] bound = tokens.get(q.getOrDefault("token", ""));
                if (bound == null || !bound[1].equals(q.get("appId")) || !bound[2].equals(q.getOrDefault("key", bound[2]))) {
                    return reply(404, "token 无效", null);
                }
                int uid = Integer.parseInt(bound[0]);
                return reply(200, "ok", new JSONObject().put("uid", uid).put("sid", newSession(uid)));
            case "/bind":
                return bind(in);
            case "/vip":
                Account v = accounts.get(Integer.parseInt(q.getOrDefault("uid", "0")));
                return "<html><body><h1>车载VIP</h1><p>uid " + q.get("uid") + "</p><p>"
                        + (v != null && v.paid ? "已开通" : "未开通") + "</p></body></html>";
            case "/charge":
                return charge(q);
            default:
                return null;
        }
    }

    /** type 1 binds the session's user to a new token for the app and partner; type 2 drops a token. */
    private String bind(JSONObject in) throws Exception {
        if (in.optInt("type") == 1) {
            Account a = session(in.optInt("uid"), in.optString("sid"));
            if (a == null) {
                return reply(401, "登录已失效", null);
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, new String[] {String.valueOf(a.uid), in.optString("appId"), in.optString("cid")});
            return reply(200, "ok", new JSONObject().put("s", token));
        }
        String[] bound = tokens.get(in.optString("enstr"));
        if (bound == null || !bound[1].equals(in.optString("appId"))) {
            return reply(404, "未绑定的 token", null);
        }
        tokens.remove(in.optString("enstr"));
        return reply(200, "ok", null);
    }

    /** Every music needs VIP above the lowest quality; the VIP list is the session user's. */
    private String charge(Map<String, String> q) throws Exception {
        if (Long.parseLong(q.getOrDefault("rid", "0")) <= 0) {
            return reply(404, "无此歌曲", null);
        }
        JSONArray vip = new JSONArray();
        Account a = session(Integer.parseInt(q.getOrDefault("uid", "0")), q.getOrDefault("sid", ""));
        if (a != null && a.paid) {
            vip.put(new JSONObject().put("type", "car_vip"));
        }
        JSONArray listen = new JSONArray().put(quality(0, "FREE")).put(quality(2, "VIP")).put(quality(4, "VIP"));
        JSONArray download = new JSONArray().put(quality(2, "VIP"));
        return reply(200, "ok", new JSONObject().put("listen", listen).put("download", download).put("vip", vip));
    }

    private static JSONObject quality(int level, String charge) throws Exception {
        return new JSONObject().put("level", level).put("charge", charge);
    }

    private Account session(int uid, String sid) {
        Integer owner = sessions.get(sid);
        return owner != null && owner == uid ? accounts.get(uid) : null;
    }

    private String newSession(int uid) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, uid);
        return sid;
    }

    private String user(Account a, String sid) throws Exception {
        return reply(200, "登录成功", new JSONObject().put("uid", a.uid).put("sid", sid).put("username", a.name)
                .put("nickname", a.name).put("headpic", "").put("level", 1));
    }

    private String reply(int code, String msg, JSONObject data) throws Exception {
        JSONObject o = new JSONObject().put("code", code).put("msg", msg).put("reqId", ids.incrementAndGet());
        return (data == null ? o : o.put("data", data)).toString();
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }
}
