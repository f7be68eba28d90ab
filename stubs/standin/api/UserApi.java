package standin.api;

import com.alibaba.fastjson.JSON;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Reply;
import standin.Req;
import standin.StandInServer;

/**
 * Stand-in server (stands in for the app's HTTP API): the users. Registering by phone (with a sent verify code),
 * logging in (checks the stored password, sets the session cookie), the user's info in the shape of
 * bean.other.NewUserInfo, logging out, the device info upload. Other areas look users up here.
 */
public class UserApi {

    /** A user; other areas read and change these fields. */
    public static class User {
        public String id;
        public String phone;
        public String email;
        /** As the app sends it (an MD5 hex); null for an account without a password. */
        public String password;
        public String name;
        public int sex;
        public String introduction = "";
        public String provice = "";
        public String cityName = "";
        public String imgSrc = "";
        public String rawImg = "";
        public String wallpaper = "";
        public int isKol;
        public int isCert;
        /** Ids of the users this user follows. */
        public final Set<String> following = ConcurrentHashMap.newKeySet();
        /** Remarks this user gave to others: user id -> remark. */
        public final Map<String, String> remarks = new ConcurrentHashMap<>();
        /** Unread counts by the SocketMsg names: comment_num, atMe_num, atMe_cmt_num, fans_num, inbox_num,
         *  product_cmt_num, answer_num, invite_num, praise_num. */
        public final Map<String, Integer> unread = new ConcurrentHashMap<>();
        /** The last uploaded device info (setting/uploadDeviceInfo). */
        public final Map<String, String> device = new ConcurrentHashMap<>();
    }

    /** Adds fields to a user's info map (e.g. post counts) when getUserInfo answers. */
    public interface InfoPart {
        void fill(User user, User viewer, Map<String, Object> info);
    }

    private static final String[][] UNREAD_NAMES = {
            {"comment_num", "unread_comment_num"}, {"atMe_num", "unread_atme_num"},
            {"atMe_cmt_num", "unread_comment_atme_num"}, {"fans_num", "unread_fans_num"},
            {"inbox_num", "unread_inbox_num"}, {"product_cmt_num", "unread_product_cmt_num"},
            {"answer_num", "unread_answerme_num"}, {"invite_num", "unread_inviteme_num"},
            {"praise_num", "unread_praise_num"}};

    private final StandInServer server;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final List<InfoPart> infoParts = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(10001);
    private final SecureRandom random = new SecureRandom();

    public UserApi(StandInServer s) {
        this.server = s;
        s.route("/user/phoneRegisterVerifyCode", this::sendRegisterCode);
        s.route("/user/phoneRegister", this::register);
        s.route("/user/login", this::login);
        s.route("/user/getUserInfo", this::getUserInfo);
        s.route("/logout/app_logout", this::logout);
        s.route("/setting/uploadDeviceInfo", this::uploadDeviceInfo);
    }

    // ---------------------------------------------------------------- paths

    private Object sendRegisterCode(Req r) {
        String account = account(r.param("id"));
        if (account == null) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        if (byAccount(account) != null) {
            return inUse(account);
        }
        newCode(account);
        return Reply.ok();
    }

    private Object register(Req r) {
        String account = account(r.param("id"));
        String password = r.param("password");
        if (account == null || password == null || password.isEmpty()) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        if (byAccount(account) != null) {
            return inUse(account);
        }
        if (!checkCode(account, r.param("code"))) {
            return Reply.fail("ERR26", 23, "验证码错误");
        }
        User u = create(account, password, null);
        r.login(u.id);
        return Reply.ok(Reply.map("uid", u.id, "has_phone", u.phone != null));
    }

    private Object login(Req r) {
        String account = account(r.param("email"));
        User u = account == null ? null : byAccount(account);
        if (u == null) {
            return Reply.fail("ERR7", 25, "用户不存在");
        }
        if (u.password == null) {
            return Reply.fail("ERR80", 80, "没有设置密码");
        }
        if (!u.password.equalsIgnoreCase(String.valueOf(r.param("password")))) {
            return Reply.fail("ERR9", 32, "密码错误");
        }
        r.login(u.id);
        return Reply.ok(Reply.map("uid", u.id));
    }

    private Object getUserInfo(Req r) {
        User viewer = current(r);
        String id = r.param("user_id");
        if (id == null || id.isEmpty()) {
            if (viewer == null) {
                return Reply.unlogin();
            }
            return Reply.ok(info(viewer, viewer));
        }
        User u = user(id);
        if (u == null) {
            return Reply.fail("ERR7", 25, "用户不存在");
        }
        return Reply.ok(info(u, viewer));
    }

    private Object logout(Req r) {
        r.logout();
        return Reply.ok();
    }

    private Object uploadDeviceInfo(Req r) {
        User u = current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        u.device.putAll(r.params());
        return Reply.ok();
    }

    // ---------------------------------------------------------------- for other areas and tests

    /** The user with that id, or null. */
    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    /** The logged-in user of the request, or null. */
    public User current(Req r) {
        return user(r.userId());
    }

    /** The user with that phone number (with or without +86) or e-mail, or null. */
    public User byAccount(String phoneOrEmail) {
        String account = account(phoneOrEmail);
        if (account == null) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equals(u.phone) || account.equals(u.email)) {
                return u;
            }
        }
        return null;
    }

    public List<User> all() {
        return new ArrayList<>(users.values());
    }

    /** Creates a user (password as the app sends it, an MD5 hex; null: none). */
    public User create(String phoneOrEmail, String password, String name) {
        User u = new User();
        u.id = String.valueOf(nextId.getAndIncrement());
        String account = account(phoneOrEmail);
        if (account != null && account.contains("@")) {
            u.email = account;
        } else {
            u.phone = account;
        }
        u.password = password;
        u.name = name != null ? name : "轻驿用户" + u.id;
        users.put(u.id, u);
        return u;
    }

    /** The last verify code sent to that phone or e-mail (what the user would read in the message), or null. */
    public String code(String phoneOrEmail) {
        return codes.get(account(phoneOrEmail));
    }

    /** Stores a verify code for that account (for other areas' send-code paths). */
    public String newCode(String phoneOrEmail) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account(phoneOrEmail), code);
        return code;
    }

    /** Checks and uses up a verify code. */
    public boolean checkCode(String phoneOrEmail, String code) {
        String account = account(phoneOrEmail);
        if (account == null || code == null || !code.equals(codes.get(account))) {
            return false;
        }
        codes.remove(account);
        return true;
    }

    public void addInfoPart(InfoPart p) {
        infoParts.add(p);
    }

    /** The user's info as bean.other.NewUserInfo.DataEntity, as seen by {@code viewer} (may be null). */
    public Map<String, Object> info(User u, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("name", u.name);
        m.put("introduction", u.introduction);
        m.put("remark", viewer == null ? "" : viewer.remarks.getOrDefault(u.id, ""));
        m.put("sex", u.sex);
        m.put("imgSrc", u.imgSrc);
        m.put("rawImg", u.rawImg);
        m.put("usercover", u.imgSrc);
        m.put("userthumb", u.imgSrc);
        m.put("usermini", u.imgSrc);
        m.put("wallpaper", u.wallpaper);
        m.put("is_kol", u.isKol);
        m.put("is_cert", u.isCert);
        m.put("provice", u.provice);
        m.put("cityName", u.cityName);
        m.put("followQty", u.following.size());
        m.put("fans_num", fans(u.id).size());
        m.put("followFlag", viewer != null && viewer.following.contains(u.id));
        m.put("if_my_fans", viewer != null && u.following.contains(viewer.id));
        m.put("repostQty", 0);
        m.put("strategyQty", "0");
        m.put("travelNoteQty", "0");
        m.put("discussion_num", "0");
        m.put("comment_num", "0");
        boolean self = viewer != null && viewer.id.equals(u.id);
        for (String[] n : UNREAD_NAMES) {
            m.put(n[1], self ? u.unread.getOrDefault(n[0], 0) : 0);
        }
        for (InfoPart p : infoParts) {
            p.fill(u, viewer, m);
        }
        return m;
    }

    /** Ids of the users who follow {@code id}. */
    public List<String> fans(String id) {
        List<String> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u.following.contains(id)) {
                out.add(u.id);
            }
        }
        return out;
    }

    /**
     * Adds {@code n} to one of the user's unread counts (SocketMsg names, see {@link User#unread}) and pushes the
     * counts to the user's web socket, as the app's MessageSocketClient reads them.
     */
    public void bump(String userId, String key, int n) {
        User u = user(userId);
        if (u == null) {
            return;
        }
        u.unread.merge(key, n, Integer::sum);
        pushCounts(u, null);
    }

    /** Sets one of the user's unread counts to 0 (read). */
    public void clearUnread(String userId, String key) {
        User u = user(userId);
        if (u != null) {
            u.unread.remove(key);
        }
    }

    /** Pushes the user's unread counts (and, if not null, a new-post count) as a web socket message. */
    public int pushCounts(User u, Integer postNum) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("type", "msg");
        for (String[] n : UNREAD_NAMES) {
            msg.put(n[0], u.unread.getOrDefault(n[0], 0));
        }
        msg.put("post_num", postNum == null ? 0 : postNum);
        Map<String, Object> data = Reply.map("type", "say", "from_client_id", 0, "to_client_id", 0,
                "content", JSON.toJSONString(msg), "time", PostApi.now());
        return server.push(u.id, JSON.toJSONString(data));
    }

    /** The refusal of a phone number or e-mail that another user has. */
    static Object inUse(String account) {
        return account.contains("@") ? Reply.fail("ERR3", 4, "邮箱已被使用") : Reply.fail("ERR32", 5, "手机号已被使用");
    }

    /** Phone numbers without +86 and spaces; e-mails in lower case; null for empty. */
    static String account(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim().replace(" ", "");
        if (s.isEmpty()) {
            return null;
        }
        if (s.contains("@")) {
            return s.toLowerCase();
        }
        return s.startsWith("+86") ? s.substring(3) : s;
    }
}
