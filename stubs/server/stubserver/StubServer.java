// The project's stand-in server: the YouMe app API under /youme and the chat service under /chat, state in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays the app's server and the chat service for runs and tests. Replies follow what the app's
 * callers send and read. Papers and sticker packs come from papers.json and stickers.json beside
 * this file.
 */
public class StubServer implements HttpHandler {

    private static final Gson GSON = new Gson();
    private static final int MAX_FRIENDS = 25;
    private static final String DEFAULT_TAG = "我的好友";
    private static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>YouMe用户协议</title></head>"
            + "<body><h3>YouMe用户协议</h3><p>欢迎使用YouMe。注册即表示您同意遵守本协议。</p>"
            + "<p>1. 请妥善保管您的账号和密码，因个人原因造成的损失由您自行承担。</p>"
            + "<p>2. 请勿发布违法、侵权或骚扰他人的内容。</p>"
            + "<p>3. 我们会保护您的个人信息，未经您同意不会向第三方提供。</p></body></html>";

    static class Account {
        String uid, id, account, zone, password, nickName, sex, area, remark, photoUri = "", feel = "0";
        String type = "0", typeName = "普通用户";
        int city, citynext;
    }

    static class Invite {
        String id, from, to, status = "1", remarkName, groupId;
    }

    /** A friend tag ("group" in the app's URLs); type "0" is the default tag that cannot be deleted. */
    static class Tag {
        String id, owner, name, type;
        List<String> users = new ArrayList<>();
    }

    static class Share {
        String id, uid, content, location, x, y, time;
        List<String> photos = new ArrayList<>();
        Set<String> praisers = new HashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id, uid, content, time;
    }

    static class Record {
        String id, uid, paper_id, result_id;
        double total_score;
    }

    static class ChatGroup {
        String groupId, groupName, owner, desc;
        boolean isPublic;
        List<String> members = new ArrayList<>();
    }

    static class Req {
        String method, path;
        Headers h;
        Map<String, String> p = new HashMap<>();
        List<String> fileNames = new ArrayList<>();
        List<byte[]> fileData = new ArrayList<>();
        List<String> fileExt = new ArrayList<>();
        String body = "";

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }
    }

    static class Raw {
        byte[] data;
        String type;

        Raw(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    private HttpServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final JsonArray paperTypes = JsonParser.parseString(readData("papers.json")).getAsJsonArray();
    private final JsonArray packs = JsonParser.parseString(readData("stickers.json")).getAsJsonArray();
    /**
     * Holds the drawn sticker images and zips, built once in the constructor. reset() leaves them
     * in place but clears uploads, and route serves an upload ahead of an asset at the same path.
     */
    private final Map<String, Raw> assets = new HashMap<>();

    // state, cleared by reset()
    private Map<String, Account> accounts;
    private Map<String, String> smsCodes, smsTypes, resetKeys;
    private Map<String, Map<String, String>> friends;
    private List<Invite> invites;
    private Map<String, Tag> tags;
    private List<Share> shares;
    private List<Record> records;
    private Map<String, Raw> uploads;
    private List<Map<String, Object>> messages;
    private Map<String, ChatGroup> chatGroups;
    private Map<String, Set<String>> blacklist;
    private long seq;
    private int nextUid, nextId, nextInvite, nextTag, nextShare, nextComment, nextRecord, nextGroup, nextFile;

    public StubServer() {
        buildStickers();
        reset();
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            // Bound to the loopback address only. Port 0 asks the system for any free port, which
            // getPort() then reports.
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Drops every account, friendship, post, upload and message and restarts the counters, so ids
     * after a reset repeat earlier ones: the first account registered is uid 10001 and id 880001
     * again.
     */
    public synchronized void reset() {
        accounts = new LinkedHashMap<>();
        smsCodes = new HashMap<>();
        smsTypes = new HashMap<>();
        resetKeys = new HashMap<>();
        friends = new HashMap<>();
        invites = new ArrayList<>();
        tags = new LinkedHashMap<>();
        shares = new ArrayList<>();
        records = new ArrayList<>();
        uploads = new HashMap<>();
        messages = new ArrayList<>();
        chatGroups = new LinkedHashMap<>();
        blacklist = new HashMap<>();
        seq = 0;
        nextUid = 10001;
        nextId = 880001;
        nextInvite = nextTag = nextShare = nextComment = nextRecord = nextFile = 1;
        nextGroup = 140001;
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("YouMe stand-in server: http://127.0.0.1:" + s.getPort() + "/youme  (chat: http://127.0.0.1:"
                + s.getPort() + "/chat)");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        try {
            Req r = parse(ex);
            // route and all the state run under this one lock, so requests are served one at a
            // time. The response, including a slowed zip, is written after the lock is released.
            synchronized (this) {
                out = route(r);
            }
            if (out == null) {
                status = 404;
                out = m("result", 99, "msg", "no such path: " + r.method + " " + r.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = m("result", 99, "msg", String.valueOf(e));
        }
        byte[] data;
        String type;
        if (out instanceof Raw) {
            data = ((Raw) out).data;
            type = ((Raw) out).type;
        } else {
            data = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        // A sticker zip goes out in ten parts a fifth of a second apart, as over a slow network,
        // so that its download is seen in progress.
        int part = type.equals("application/zip") ? data.length / 10 + 1 : Math.max(data.length, 1);
        try (OutputStream os = ex.getResponseBody()) {
            // For example, a 5000-byte zip gets parts of 5000/10+1 = 501 bytes: nine full parts
            // and a last one of 491, with nine 200 ms sleeps between them.
            for (int i = 0; i < data.length; i += part) {
                if (i > 0) sleep(200);
                os.write(data, i, Math.min(part, data.length - i));
                os.flush();
            }
        }
    }

    private static void sleep(long ms) throws IOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getRawPath();
        r.h = ex.getRequestHeaders();
        parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, r.p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String ct = r.h.getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        Charset cs = charset(ct);
        if (ct.toLowerCase().startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (b.find()) parseMultipart(body, b.group(1), r);
        } else {
            r.body = new String(body, cs);
            if (ct.toLowerCase().contains("x-www-form-urlencoded")) parseForm(r.body, cs, r.p);
        }
        return r;
    }

    private static Charset charset(String contentType) {
        Matcher c = Pattern.compile("(?i)charset=\"?([\\w.:-]+)").matcher(contentType);
        try {
            return c.find() ? Charset.forName(c.group(1)) : StandardCharsets.UTF_8;
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static void parseForm(String s, Charset cs, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            // A repeated field (the share's "photos") keeps all its values, joined by commas.
            if (i > 0) into.merge(URLDecoder.decode(pair.substring(0, i), cs), URLDecoder.decode(pair.substring(i + 1), cs),
                    (x, y) -> x + "," + y);
        }
    }

    /**
     * Each part runs from after its boundary line's CRLF to the CRLF before the next boundary, and
     * a closing "--" ends the scan. A part with a filename keeps its extension only if the dot is
     * within the last five characters, otherwise ".jpg": "photo.jpeg" gives ".jpeg".
     */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) {
                r.fileNames.add(name);
                r.fileData.add(data);
                int dot = file.lastIndexOf('.');
                r.fileExt.add(dot >= 0 && file.length() - dot <= 5 ? file.substring(dot).toLowerCase() : ".jpg");
            } else if (name != null) {
                Matcher c = Pattern.compile("(?i)content-type:([^\r\n]*)").matcher(head);
                r.p.put(name, new String(data, c.find() ? charset(c.group(1)) : StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher mt = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return mt.find() ? mt.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private Object route(Req r) {
        String[] s = Arrays.stream(r.path.split("/")).filter(x -> !x.isEmpty())
                .map(x -> URLDecoder.decode(x, StandardCharsets.UTF_8)).toArray(String[]::new);
        if (s.length == 0) return null;
        String[] rest = Arrays.copyOfRange(s, 1, s.length);
        if (s[0].equals("chat")) return chat(r, rest);
        if (!s[0].equals("youme") || rest.length == 0) return null;
        if (rest.length == 1 && rest[0].equals("user_agreement.html"))
            return new Raw(AGREEMENT.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
        String file = r.path.substring("/youme".length());
        if (rest[0].equals("files")) return uploads.containsKey(file) ? uploads.get(file) : assets.get(file);
        if (!rest[0].equals("api") || rest.length < 2) return null;
        String[] a = Arrays.copyOfRange(rest, 2, rest.length);
        switch (rest[1]) {
            case "verify":
                return verify(r, a);
            case "account":
                return account(r, a);
            case "friends":
                return friends(r, a);
            case "survey":
                return survey(r, a);
            case "emoji":
                return a.length == 2 && a[0].equals("animated") && a[1].equals("list") ? stickerList() : null;
            case "sns":
                return sns(r, a);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return map;
    }

    static Map<String, Object> res(int code) {
        return m("result", code);
    }

    private Account me(Req r) {
        String aid = r.h.getFirst("aid");
        return aid == null ? null : accounts.get(aid);
    }

    private Account byAccount(String phone) {
        for (Account a : accounts.values()) {
            if (a.account.equals(phone)) return a;
        }
        return null;
    }

    private String token() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Map<String, String> friendsOf(String uid) {
        return friends.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private String store(String dir, String name, byte[] data, String ext) {
        String path = "/files/" + dir + "/" + name + "_" + (nextFile++) + ext;
        uploads.put(path, new Raw(data, ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg"));
        return path;
    }

    private static Map<String, Object> userJson(Account a) {
        return m("uid", a.uid, "account", a.account, "type", a.type, "typeName", a.typeName, "id", a.id,
                "nickName", a.nickName, "sex", a.sex, "area", a.area, "remark", a.remark, "photoUri", a.photoUri,
                "feel", a.feel);
    }

    /** A friend as FriendBean (and User, which names the nickname username) reads it. */
    private Map<String, Object> friendJson(String owner, Account f) {
        Map<String, Object> j = userJson(f);
        String remarkName = friendsOf(owner).get(f.uid);
        j.put("remarkName", remarkName == null ? "" : remarkName);
        j.put("username", f.nickName);
        return j;
    }

    private Map<String, Object> loginJson(Account a) {
        Map<String, Object> j = userJson(a);
        j.put("zone", a.zone);
        j.put("city", a.city);
        j.put("citynext", a.citynext);
        return j;
    }

    // ---------------------------------------------------------------- accounts

    private Object verify(Req r, String[] a) {
        if (a.length == 3 && a[0].equals("send")) {
            String phone = a[1], type = a[2], zone = r.get("zone");
            if (!phone.matches("\\d{5,15}")) return res(51);
            boolean exists = byAccount(phone) != null;
            if (type.equals("100") && exists) return res(107);
            if (!type.equals("100") && !type.equals("200")) return res(1);
            if (type.equals("200") && !exists) return res(5);
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(zone + "|" + phone, code);
            smsTypes.put(zone + "|" + phone, type);
            // No SMS is sent: the six-digit code only reaches this process's console. It is keyed
            // by zone and phone, and a newer request for the same number replaces it.
            System.out.println("SMS code for " + zone + phone + ": " + code);
            return res(0);
        }
        if (a.length == 1 && a[0].equals("valid")) {
            String k = r.get("zone") + "|" + r.get("mobileNo");
            String code = smsCodes.get(k);
            if (code == null || !code.equals(r.get("verifyCode").trim())) return res(52);
            smsCodes.remove(k);
            Map<String, Object> out = res(0);
            // Only a code sent with type 200 yields a key; type 100 does not. resetPassword wants
            // that key back in its "key" header, and it works once.
            if (!"100".equals(smsTypes.remove(k))) {
                String key = token();
                resetKeys.put(r.get("mobileNo"), key);
                out.put("key", key);
            }
            return out;
        }
        return null;
    }

    private Object account(Req r, String[] a) {
        if (a.length == 1 && a[0].equals("register")) {
            String phone = r.get("account");
            if (phone.isEmpty() || r.get("password").isEmpty()) return res(1);
            if (byAccount(phone) != null) return res(107);
            Account u = new Account();
            u.uid = String.valueOf(nextUid++);
            u.id = String.valueOf(nextId++);
            u.account = phone;
            u.zone = r.get("zone");
            u.password = r.get("password");
            u.nickName = r.get("nickName");
            u.sex = r.get("sex");
            u.area = r.get("area");
            u.remark = r.get("remark");
            if (!r.fileData.isEmpty()) u.photoUri = store("avatar", u.uid, r.fileData.get(0), r.fileExt.get(0));
            accounts.put(u.uid, u);
            Tag t = newTag(u.uid, DEFAULT_TAG, "0");
            tags.put(t.id, t);
            return m("result", 0, "data", userJson(u));
        }
        if (a.length == 1 && a[0].equals("login")) {
            Account u = byAccount(r.get("account"));
            if (u == null) return res(101);
            if (!u.password.equals(r.get("password"))) return res(102);
            return m("result", 0, "key", token(), "data", loginJson(u));
        }
        if (a.length == 1 && a[0].equals("updatefeel")) {
            Account u = me(r);
            if (u == null) return res(101);
            u.feel = r.get("feel");
            return res(0);
        }
        if (a.length == 2 && a[1].equals("resetPassword")) {
            Account u = byAccount(a[0]);
            if (u == null) return res(5);
            String key = resetKeys.get(a[0]);
            if (key == null || !key.equals(r.h.getFirst("key")) || r.get("password").isEmpty()) return res(6);
            resetKeys.remove(a[0]);
            u.password = r.get("password");
            return res(0);
        }
        if (a.length == 2 && a[1].equals("changePassword")) {
            Account u = accounts.get(a[0]);
            if (u == null) return res(101);
            if (!u.password.equals(r.get("oldPwd"))) return res(102);
            if (r.get("newPwd").isEmpty()) return res(192);
            u.password = r.get("newPwd");
            return res(0);
        }
        if (a.length == 1 && r.method.equals("POST")) {
            Account u = accounts.get(a[0]);
            if (u == null) return res(101);
            for (String k : new String[] {"nickName", "remark", "area", "sex"}) {
                if (r.p.containsKey(k)) {
                    String v = r.p.get(k);
                    if (k.equals("nickName")) u.nickName = v;
                    else if (k.equals("remark")) u.remark = v;
                    else if (k.equals("area")) u.area = v;
                    else u.sex = v;
                }
            }
            if (!r.fileData.isEmpty()) u.photoUri = store("avatar", u.uid, r.fileData.get(0), r.fileExt.get(0));
            return m("result", 0, "data", loginJson(u));
        }
        return null;
    }

    // ---------------------------------------------------------------- friends, invites, tags

    private Tag newTag(String owner, String name, String type) {
        Tag t = new Tag();
        t.id = String.valueOf(nextTag++);
        t.owner = owner;
        t.name = name;
        t.type = type;
        return t;
    }

    private Tag defaultTag(String owner) {
        for (Tag t : tags.values()) {
            if (t.owner.equals(owner) && t.type.equals("0")) return t;
        }
        return null;
    }

    private void tagFriend(String owner, String groupId, String friend) {
        Tag t = groupId == null ? null : tags.get(groupId);
        if (t == null || !t.owner.equals(owner)) t = defaultTag(owner);
        if (t != null && !t.users.contains(friend)) t.users.add(friend);
    }

    private Object friends(Req r, String[] a) {
        int n = a.length;
        if (n >= 1 && a[0].equals("invite")) return invite(r, a);
        if (n >= 1 && a[0].equals("group")) return tag(r, a);
        if (n == 1 && a[0].equals("list")) return chatGroupMembers(r);
        if (n == 1 && r.method.equals("GET")) {
            for (Account u : accounts.values()) {
                if (u.id.equals(a[0])) return m("result", 0, "data", userJson(u));
            }
            return res(101);
        }
        if (n == 2 && a[1].equals("list")) {
            List<Object> json = new ArrayList<>(), inviting = new ArrayList<>();
            for (String f : friendsOf(a[0]).keySet()) {
                json.add(friendJson(a[0], accounts.get(f)));
            }
            for (Invite i : invites) {
                if (i.from.equals(a[0]) && i.status.equals("1")) inviting.add(m("inviteId", i.id, "toAccountId", i.to));
            }
            return m("result", 0, "inviting", inviting, "json", json);
        }
        if (n == 2 && a[1].equals("groups")) {
            List<Object> data = new ArrayList<>();
            for (Tag t : tags.values()) {
                if (t.owner.equals(a[0])) data.add(tagJson(t));
            }
            return m("result", 0, "data", data);
        }
        if (n == 2 && r.method.equals("DELETE")) return res(unfriend(a[0], a[1]) ? 0 : 1);
        return null;
    }

    /** Ends a friendship on both sides and takes each out of the other's tags. */
    private boolean unfriend(String a, String b) {
        boolean was = friendsOf(a).remove(b) != null;
        friendsOf(b).remove(a);
        for (Tag t : tags.values()) {
            if (t.owner.equals(a)) t.users.remove(b);
            if (t.owner.equals(b)) t.users.remove(a);
        }
        return was;
    }

    private Object invite(Req r, String[] a) {
        int n = a.length;
        if (n == 3 && r.method.equals("PUT")) {
            String from = a[1], to = a[2];
            if (from.equals(to)) return res(263);
            if (!accounts.containsKey(from) || !accounts.containsKey(to)) return res(262);
            if (friendsOf(from).containsKey(to)) return res(266);
            for (Invite i : invites) {
                if (i.from.equals(from) && i.to.equals(to) && i.status.equals("1")) return res(261);
            }
            if (friendsOf(from).size() >= MAX_FRIENDS || friendsOf(to).size() >= MAX_FRIENDS) return res(262);
            Invite i = new Invite();
            i.id = String.valueOf(nextInvite++);
            i.from = from;
            i.to = to;
            i.remarkName = r.get("remarkName");
            i.groupId = r.get("groupId");
            invites.add(i);
            return m("result", 0, "inviteId", i.id);
        }
        if (n == 3 && a[2].equals("list")) {
            List<Object> data = new ArrayList<>();
            for (int k = invites.size() - 1; k >= 0; k--) {
                Invite i = invites.get(k);
                if (i.to.equals(a[1])) {
                    Map<String, Object> j = userJson(accounts.get(i.from));
                    j.put("inviteId", i.id);
                    j.put("fromAccountId", i.from);
                    j.put("toAccountId", i.to);
                    j.put("inviteStatus", i.status);
                    data.add(j);
                }
            }
            return m("result", 0, "data", data);
        }
        if (n == 3 && a[2].equals("clear") && r.method.equals("DELETE")) {
            invites.removeIf(i -> i.to.equals(a[1]));
            return res(0);
        }
        if (n == 2 && r.method.equals("POST")) {
            Invite found = null;
            for (Invite i : invites) {
                if (i.id.equals(a[1])) found = i;
            }
            if (found == null) return res(1);
            if (found.status.equals("1")) {
                if (friendsOf(found.from).size() >= MAX_FRIENDS || friendsOf(found.to).size() >= MAX_FRIENDS) return res(262);
                found.status = "2";
                friendsOf(found.from).put(found.to, found.remarkName);
                friendsOf(found.to).put(found.from, "");
                tagFriend(found.from, found.groupId, found.to);
                tagFriend(found.to, null, found.from);
            }
            return res(0);
        }
        return null;
    }

    private Map<String, Object> tagJson(Tag t) {
        List<Object> users = new ArrayList<>();
        for (String u : t.users) {
            users.add(friendJson(t.owner, accounts.get(u)));
        }
        return m("id", t.id, "groupName", t.name, "type", t.type, "count", users.size(), "users", users);
    }

    private Object tag(Req r, String[] a) {
        int n = a.length;
        if (n == 1 && r.method.equals("POST")) {
            Account u = me(r);
            if (u == null) return res(101);
            JsonObject o = JsonParser.parseString(r.body).getAsJsonObject();
            String name = o.has("groupName") ? o.get("groupName").getAsString() : "";
            if (name.isEmpty()) return res(1);
            Tag t = newTag(u.uid, name, "1");
            if (o.has("friendAccountId") && o.get("friendAccountId").isJsonArray()) {
                for (JsonElement e : o.getAsJsonArray("friendAccountId")) {
                    if (accounts.containsKey(e.getAsString()) && !t.users.contains(e.getAsString())) t.users.add(e.getAsString());
                }
            }
            tags.put(t.id, t);
            return m("result", 0, "data", tagJson(t));
        }
        Tag t = n >= 2 ? tags.get(a[1]) : null;
        if (t == null) return n >= 2 ? res(1) : null;
        if (n == 3 && a[2].equals("update")) {
            if (r.get("groupName").isEmpty()) return res(1);
            t.name = r.get("groupName");
            return res(0);
        }
        if (n == 3 && a[2].equals("addFriendsToGroup")) {
            for (String id : r.get("accountIds").split(",")) {
                if (accounts.containsKey(id.trim()) && !t.users.contains(id.trim())) t.users.add(id.trim());
            }
            return res(0);
        }
        if (n == 3 && r.method.equals("DELETE")) return res(t.users.remove(a[2]) ? 0 : 1);
        if (n == 2 && r.method.equals("DELETE")) {
            if (t.type.equals("0")) return res(1);
            tags.remove(t.id);
            return res(0);
        }
        return null;
    }

    /** Body [{"uid":"<chat group id>"},...] → the groups' names and members, from the chat service. */
    private Object chatGroupMembers(Req r) {
        List<Object> json = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(r.body.isEmpty() ? "[]" : r.body).getAsJsonArray()) {
            ChatGroup g = chatGroups.get(e.getAsJsonObject().get("uid").getAsString());
            if (g != null) {
                List<Object> data = new ArrayList<>();
                for (String u : g.members) {
                    if (accounts.containsKey(u)) data.add(userJson(accounts.get(u)));
                }
                json.add(m("uid", g.groupId, "name", g.groupName, "data", data));
            }
        }
        return m("result", 0, "json", json);
    }

    // ---------------------------------------------------------------- psychology tests

    private JsonObject paper(String id) {
        for (JsonElement t : paperTypes) {
            for (JsonElement p : t.getAsJsonObject().getAsJsonArray("papers")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(id)) return p.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, Object> recordJson(Record rec) {
        return m("id", rec.id, "paper_id", rec.paper_id, "total_score", rec.total_score, "result_id", rec.result_id);
    }

    private Object survey(Req r, String[] a) {
        if (a.length < 2 || !a[0].equals("paper")) return null;
        Account u = me(r);
        if (a[1].equals("list")) {
            List<Object> pList = new ArrayList<>(), json = new ArrayList<>();
            for (Record rec : records) {
                if (u != null && rec.uid.equals(u.uid)) pList.add(recordJson(rec));
            }
            for (JsonElement te : paperTypes) {
                JsonObject t = te.getAsJsonObject();
                List<Object> paperlist = new ArrayList<>();
                for (JsonElement pe : t.getAsJsonArray("papers")) {
                    String id = pe.getAsJsonObject().get("id").getAsString();
                    int tested = 0;
                    for (Record rec : records) {
                        if (rec.paper_id.equals(id)) tested++;
                    }
                    paperlist.add(m("id", id, "name", pe.getAsJsonObject().get("name").getAsString(), "testedNum", tested));
                }
                json.add(m("type", m("id", t.get("id").getAsString(), "type_name", t.get("type_name").getAsString()),
                        "paperlist", paperlist));
            }
            return m("result", 0, "pList", pList, "json", json);
        }
        if (a.length == 3 && a[1].equals("init")) {
            JsonObject p = paper(a[2]);
            if (p == null) return res(1);
            JsonArray plist = new JsonArray();
            for (JsonElement q : p.getAsJsonArray("questions")) {
                JsonObject item = new JsonObject(), question = new JsonObject();
                question.addProperty("question", q.getAsJsonObject().get("question").getAsString());
                item.add("question", question);
                item.add("optionList", q.getAsJsonObject().get("options"));
                plist.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("plist", plist);
            data.add("rlist", p.get("results"));
            return m("result", 0, "data", data);
        }
        if (a.length == 3 && a[1].equals("result")) {
            for (Record rec : records) {
                if (u != null && rec.uid.equals(u.uid) && rec.paper_id.equals(a[2])) return m("result", 0, "data", recordJson(rec));
            }
            return res(1);
        }
        if (a.length == 3 && a[1].equals("resultHtml")) return resultPage(a[2]);
        if (a.length == 2 && r.method.equals("POST")) {
            if (u == null) return res(101);
            if (paper(a[1]) == null) return res(1);
            Record rec = null;
            for (Record old : records) {
                if (old.uid.equals(u.uid) && old.paper_id.equals(a[1])) rec = old;
            }
            if (rec == null) {
                rec = new Record();
                rec.id = String.valueOf(nextRecord++);
                rec.uid = u.uid;
                rec.paper_id = a[1];
                records.add(rec);
            }
            rec.total_score = r.get("total_score").isEmpty() ? 0 : Double.parseDouble(r.get("total_score"));
            rec.result_id = r.get("result_id");
            return m("result", 0, "data", recordJson(rec));
        }
        return null;
    }

    /** The page of a result band (PsyTestResult shares it by the band's id). */
    private Raw resultPage(String resultId) {
        for (JsonElement t : paperTypes) {
            for (JsonElement pe : t.getAsJsonObject().getAsJsonArray("papers")) {
                String paper = pe.getAsJsonObject().get("name").getAsString();
                for (JsonElement b : pe.getAsJsonObject().getAsJsonArray("results")) {
                    JsonObject o = b.getAsJsonObject();
                    if (!o.get("id").getAsString().equals(resultId)) continue;
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + paper
                            + "</title></head><body><h3>" + paper + "</h3><h4>" + o.get("name").getAsString()
                            + "</h4><p>" + o.get("content").getAsString() + "</p></body></html>";
                    return new Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- stickers

    private void buildStickers() {
        for (JsonElement e : packs) {
            JsonObject p = e.getAsJsonObject();
            String key = p.get("key").getAsString(), dir = "/files/emoji/" + key;
            int rgb = Integer.parseInt(p.get("color").getAsString(), 16);
            assets.put(dir + "/photo.png", new Raw(png(96, 96, rgb, 0xFFFFFF), "image/png"));
            assets.put(dir + "/banner.png", new Raw(png(480, 160, rgb, 0xFFFFFF), "image/png"));
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                for (int i = 1; i <= p.get("images").getAsInt(); i++) {
                    // each sticker: the pack colour, one step darker per image, with a white dot
                    int f = 10 - i;
                    // For example, the first image scales each channel by 9/10, so a channel of
                    // 255 becomes 2295/10 = 229 by integer division.
                    byte[] img = png(64, 64, (rgb >> 16 & 255) * f / 10 << 16 | (rgb >> 8 & 255) * f / 10 << 8
                            | (rgb & 255) * f / 10, 0xFFFFFF);
                    assets.put(dir + "/" + i + ".png", new Raw(img, "image/png"));
                    z.putNextEntry(new ZipEntry(key + "_" + i + ".png"));
                    z.write(img);
                    z.closeEntry();
                }
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            assets.put(dir + ".zip", new Raw(zip.toByteArray(), "application/zip"));
        }
    }

    /** The sticker store; isAnimated "0" is the value ExpressionActivity labels as animated. */
    private Object stickerList() {
        List<Object> data = new ArrayList<>();
        for (JsonElement e : packs) {
            JsonObject p = e.getAsJsonObject();
            String dir = "/files/emoji/" + p.get("key").getAsString();
            List<Object> images = new ArrayList<>();
            for (int i = 1; i <= p.get("images").getAsInt(); i++) {
                images.add(m("preImageUrl", dir + "/" + i + ".png"));
            }
            data.add(m("author", m("name", p.get("name").getAsString(), "photoUri", dir + "/photo.png",
                    "price", p.get("price").getAsDouble(), "isAnimated", p.get("isAnimated").getAsString(),
                    "zipUri", dir + ".zip", "banner", dir + "/banner.png", "dsc", p.get("dsc").getAsString()),
                    "imageslist", images));
        }
        return m("result", 0, "data", data);
    }

    /** A w×h PNG of one colour with a centred round dot of another. */
    static byte[] png(int w, int h, int rgb, int dot) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            int r2 = Math.min(w, h) * Math.min(w, h) / 16;
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int dx = x - w / 2, dy = y - h / 2;
                    int c = dx * dx + dy * dy <= r2 ? dot : rgb;
                    raw.write(c >> 16 & 255);
                    raw.write(c >> 8 & 255);
                    raw.write(c & 255);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- share feed

    private Share share(String id) {
        for (Share s : shares) {
            if (s.id.equals(id)) return s;
        }
        return null;
    }

    /** priaseNum is the viewer's own praise (0/1): the feed toggles on it and shows it as "0"/"1". */
    private Map<String, Object> shareJson(Share s, String viewer) {
        Account a = accounts.get(s.uid);
        return m("id", s.id, "uid", s.uid, "nickName", a.nickName, "photoUri", a.photoUri, "content", s.content,
                "createTime", s.time, "location", s.location, "positionX", s.x, "positionY", s.y,
                "commentNum", s.comments.size(), "photosCnt", s.photos.size(), "photosUri", String.join(",", s.photos),
                "priaseNum", s.praisers.contains(viewer) ? 1 : 0);
    }

    private Map<String, Object> commentJson(Comment c, Share s) {
        Account a = accounts.get(c.uid);
        return m("id", c.id, "snsId", s.id, "uid", c.uid, "nickName", a.nickName, "photoUri", a.photoUri,
                "content", c.content, "createTime", c.time);
    }

    private Object sns(Req r, String[] a) {
        Account u = me(r);
        if (a.length == 1 && a[0].equals("publish") && r.method.equals("POST")) {
            if (u == null) return res(101);
            Share s = new Share();
            s.id = String.valueOf(nextShare++);
            s.uid = u.uid;
            s.content = r.get("content");
            s.location = r.get("location");
            s.x = r.get("positionX");
            s.y = r.get("positionY");
            s.time = now();
            for (int i = 0; i < r.fileData.size(); i++) {
                s.photos.add(store("sns", s.id, r.fileData.get(i), r.fileExt.get(i)));
            }
            for (String jpeg : r.get("photos").split(",")) { // form posts: Base64 JPEGs
                if (!jpeg.isEmpty()) s.photos.add(store("sns", s.id, java.util.Base64.getDecoder().decode(jpeg), ".jpg"));
            }
            shares.add(s);
            return m("result", 0, "data", shareJson(s, u.uid));
        }
        if (a.length == 2 && a[1].equals("list")) {
            Set<String> who = new HashSet<>(friendsOf(a[0]).keySet());
            who.add(a[0]);
            String before = r.p.get("time");
            int size = r.p.containsKey("size") ? Integer.parseInt(r.get("size")) : 10;
            List<Object> data = new ArrayList<>();
            // Walks newest first, up to size posts by the user or their friends. Times in
            // "yyyy-MM-dd HH:mm:ss" sort as strings, so passing the oldest time shown so far as
            // "time" fetches the next older page.
            for (int i = shares.size() - 1; i >= 0 && data.size() < size; i--) {
                Share s = shares.get(i);
                if (who.contains(s.uid) && (before == null || s.time.compareTo(before) < 0))
                    data.add(shareJson(s, u == null ? a[0] : u.uid));
            }
            return m("result", 0, "data", data);
        }
        Share s = a.length >= 2 ? share(a[0]) : null;
        if (s == null) return a.length >= 2 ? res(1) : null;
        if (a.length == 2 && a[1].equals("priase")) {
            if (u == null) return res(101);
            if (r.method.equals("POST")) {
                s.praisers.add(u.uid);
            } else if (r.method.equals("DELETE")) {
                s.praisers.remove(u.uid);
            }
            return m("result", 0, "priaseNum", s.praisers.size());
        }
        if (a.length == 3 && a[1].equals("comment") && a[2].equals("list")) {
            List<Object> data = new ArrayList<>();
            for (int i = s.comments.size() - 1; i >= 0; i--) {
                data.add(commentJson(s.comments.get(i), s));
            }
            return m("result", 0, "data", data);
        }
        if (a.length == 2 && a[1].equals("comment") && r.method.equals("POST")) {
            Account c = accounts.get(r.p.containsKey("criticsId") ? r.get("criticsId") : u == null ? "" : u.uid);
            if (c == null || r.get("content").trim().isEmpty()) return res(1);
            Comment cm = new Comment();
            cm.id = String.valueOf(nextComment++);
            cm.uid = c.uid;
            cm.content = r.get("content");
            cm.time = now();
            s.comments.add(cm);
            return m("result", 0, "data", commentJson(cm, s));
        }
        return null;
    }

    // ---------------------------------------------------------------- chat service

    private Map<String, Object> groupJson(ChatGroup g) {
        return m("groupId", g.groupId, "groupName", g.groupName, "owner", g.owner, "desc", g.desc,
                "public", g.isPublic, "members", g.members);
    }

    private List<String> uids(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (accounts.containsKey(s.trim()) && !out.contains(s.trim())) out.add(s.trim());
        }
        return out;
    }

    private Object chat(Req r, String[] a) {
        int n = a.length;
        if (n == 1 && a[0].equals("login")) {
            Account u = accounts.get(r.get("username"));
            if (u == null || !u.password.equals(r.get("password")))
                return m("result", 1, "msg", u == null ? "用户不存在" : "密码错误");
            return res(0);
        }
        if (n == 1 && a[0].equals("send")) {
            String from = r.get("from"), to = r.get("to");
            boolean group = "groupchat".equals(r.get("chatType"));
            if (!accounts.containsKey(from)) return m("result", 1, "msg", "发送者不存在");
            if (group ? !chatGroups.containsKey(to) || !chatGroups.get(to).members.contains(from) : !accounts.containsKey(to))
                return m("result", 1, "msg", "接收者不存在");
            if (!group && blacklist.getOrDefault(to, Collections.emptySet()).contains(from))
                return m("result", 1, "msg", "对方已将你加入黑名单");
            long time = System.currentTimeMillis();
            messages.add(m("seq", ++seq, "msgId", r.get("msgId"), "from", from, "to", to,
                    "chatType", group ? "groupchat" : "chat", "type", r.p.containsKey("type") ? r.get("type") : "txt",
                    "body", r.get("body"), "msgTime", time));
            return m("result", 0, "msgTime", time);
        }
        if (n == 1 && a[0].equals("messages")) {
            String user = r.get("user");
            long since = r.get("since").isEmpty() ? 0 : Long.parseLong(r.get("since"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> msg : messages) {
                // Polling: a client passes the "last" value it got back as "since". It then
                // receives only later messages addressed to it or to a group it belongs to, never
                // its own.
                if ((Long) msg.get("seq") <= since || user.equals(msg.get("from"))) continue;
                ChatGroup g = "groupchat".equals(msg.get("chatType")) ? chatGroups.get(msg.get("to")) : null;
                if (g != null ? g.members.contains(user) : user.equals(msg.get("to"))) out.add(msg);
            }
            return m("result", 0, "last", seq, "messages", out);
        }
        if (n >= 1 && a[0].equals("groups")) {
            if (n == 2 && a[1].equals("create")) {
                ChatGroup g = new ChatGroup();
                g.groupId = String.valueOf(nextGroup++);
                g.owner = r.get("owner");
                g.groupName = r.get("name");
                g.desc = r.get("desc");
                g.isPublic = "true".equals(r.get("public"));
                g.members.addAll(uids(g.owner + "," + r.get("members")));
                chatGroups.put(g.groupId, g);
                return m("result", 0, "group", groupJson(g));
            }
            if (n == 1) {
                List<Object> out = new ArrayList<>();
                for (ChatGroup g : chatGroups.values()) {
                    if (g.members.contains(r.get("user"))) out.add(groupJson(g));
                }
                return m("result", 0, "groups", out);
            }
            ChatGroup g = chatGroups.get(a[1]);
            if (g == null) return m("result", 1, "msg", "群组不存在");
            if (n == 2) return m("result", 0, "group", groupJson(g));
            if (n == 3 && a[2].equals("add")) {
                for (String u : uids(r.get("members"))) {
                    if (!g.members.contains(u)) g.members.add(u);
                }
                return m("result", 0, "group", groupJson(g));
            }
            if (n == 3 && a[2].equals("leave")) {
                g.members.remove(r.get("user"));
                return res(0);
            }
        }
        if (n == 2 && a[0].equals("contacts") && a[1].equals("delete")) {
            unfriend(r.get("user"), r.get("target"));
            return res(0);
        }
        if (n == 1 && a[0].equals("blacklist")) {
            blacklist.computeIfAbsent(r.get("user"), k -> new LinkedHashSet<>()).add(r.get("target"));
            return res(0);
        }
        return null;
    }

    // ---------------------------------------------------------------- data files

    /** Reads a data file beside this class: from the classpath, else from stubs/server/stubserver in the tree. */
    static String readData(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
        // Walks up from the working directory, so the data is found whether the server is started
        // from the project root or from a folder inside it.
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/stubserver/" + name);
            if (f.isFile()) {
                try {
                    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalStateException("stand-in server data file not found: " + name);
    }
}
