package standin.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.Reply;
import standin.Req;
import standin.StandInServer;

/**
 * Stand-in server (stands in for the app's HTTP API): the account around a user (areas "login" and "start").
 * Third-party sign-in and binding (QQ 2, WeChat 3, Sina Weibo 1), binding an e-mail or a phone with a verify code after
 * the identity check, changing, setting and resetting the password, the real-name certification, checking a nick name,
 * completing the profile after sign-up, the default follows after sign-up, remarks. Users live in {@link UserApi};
 * verify codes are UserApi's too (a test reads them with {@code UserApi.code(phoneOrEmail)}).
 */
public class AccountApi {

    /** Real-name certification of a user: name_cert_status 0 none, 1 under review, 2 done, 3 refused. */
    public static class Cert {
        public String identityId;
        public String identityName;
        public String image;
        public int status;
    }

    private static final String[][] PLATFORMS = {{"1", "weibo"}, {"2", "qq"}, {"3", "wechat"}};
    private static final int DEFAULT_FOLLOWS = 5;

    private final UserApi users;
    /** "type:openid" -> user id. */
    private final Map<String, String> thirdIds = new ConcurrentHashMap<>();
    /** user id -> (type -> {openid, name}). */
    private final Map<String, Map<String, String[]>> bindings = new ConcurrentHashMap<>();
    /** Users who passed the identity check (setting/checkSecurityCode). */
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    private final Map<String, Cert> certs = new ConcurrentHashMap<>();

    public AccountApi(StandInServer s) {
        this.users = s.api(UserApi.class);
        s.route("/oauth2/loginV2", this::oauthLogin);
        s.route("/oauth2/bind", r -> bind(r, r.param("type"), r.param("uid")));
        for (final String[] p : PLATFORMS) {
            s.route("/" + p[1] + "/bind", r -> bind(r, p[0], r.param("openid")));
            s.route("/" + p[1] + "/unbind", r -> unbind(r, p[0]));
        }
        s.route("/setting/getAccountInfo", this::accountInfo);
        s.route("/setting/getSecurityStatus", this::securityStatus);
        s.route("/setting/sendSecurityCodeEmail", r -> sendSecurityCode(r, true));
        s.route("/setting/sendSecurityCodeMessage", r -> sendSecurityCode(r, false));
        s.route("/setting/checkSecurityCode", this::checkSecurityCode);
        s.route("/user/checkEmailUsed", r -> checkUsed(r.param("email")));
        s.route("/user/checkPhoneUsed", r -> checkUsed(r.param("phone")));
        s.route("/setting/sendVerifyCodeEmail", r -> sendVerifyCode(r, r.param("email")));
        s.route("/setting/sendVerifyCodeMessage", r -> sendVerifyCode(r, r.param("phone")));
        s.route("/setting/updateEmail", r -> updateAccount(r, r.param("email")));
        s.route("/setting/updatePhone", r -> updateAccount(r, r.param("phone")));
        s.route("/setting/modifyPassword", this::modifyPassword);
        s.route("/setting/updatePassword", this::updatePassword);
        s.route("/user/sendResetPasswdCode", this::sendResetCode);
        s.route("/user/updatePasswdByPhone", this::resetPassword);
        s.route("/user/setNameCert", this::setNameCert);
        s.route("/user/sendNameCertCode", this::sendNameCertCode);
        s.route("/user/checkNameCertCode", this::checkNameCertCode);
        s.route("/user/getUserCert", this::userCert);
        s.route("/user/checkUserName", this::checkUserName);
        s.route("/setting/modifyUserInfo", this::modifyUserInfo);
        s.route("/user/set_user_default_follow", this::defaultFollow);
        s.route("/remarkname/setName", this::setRemark);
    }

    // ---------------------------------------------------------------- third party

    private Object oauthLogin(Req r) {
        String type = r.param("type");
        String openId = r.param("uid");
        if (isEmpty(type) || isEmpty(openId)) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        String userId = thirdIds.get(type + ":" + openId);
        if (userId != null && users.user(userId) != null) {
            r.login(userId);
            return Reply.ok(Reply.map("is_new", false));
        }
        if ("0".equals(r.param("flag"))) {
            return Reply.ok(Reply.map("is_new", true));     // the app asks whether to create an account
        }
        UserApi.User u = users.create(null, null, r.param("name"));
        if (!isEmpty(r.param("icon_url"))) {
            u.imgSrc = r.param("icon_url");
        }
        putBinding(u.id, type, openId, r.param("name"));
        r.login(u.id);
        return Reply.ok(Reply.map("is_new", true));
    }

    private Object bind(Req r, String type, String openId) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        if (isEmpty(type) || isEmpty(openId)) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        String owner = thirdIds.get(type + ":" + openId);
        if (owner != null && !owner.equals(u.id)) {
            return Reply.fail("ERR25", 26, "该账号已绑定其他用户");
        }
        putBinding(u.id, type, openId, r.param("name"));
        return Reply.ok();
    }

    private Object unbind(Req r, String type) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String[] b = bindings.getOrDefault(u.id, new ConcurrentHashMap<>()).remove(type);
        if (b == null) {
            return Reply.fail("ERR2", 2, "没有绑定");
        }
        thirdIds.remove(type + ":" + b[0]);
        return Reply.ok();
    }

    private void putBinding(String userId, String type, String openId, String name) {
        Map<String, String[]> mine = bindings.computeIfAbsent(userId, k -> new ConcurrentHashMap<>());
        String[] old = mine.put(type, new String[]{openId, name == null ? "" : name});
        if (old != null) {
            thirdIds.remove(type + ":" + old[0]);
        }
        thirdIds.put(type + ":" + openId, userId);
    }

    // ---------------------------------------------------------------- account info, identity check, e-mail and phone

    private Object accountInfo(Req r) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        List<Map<String, Object>> third = new ArrayList<>();
        for (Map.Entry<String, String[]> e : bindings.getOrDefault(u.id, new ConcurrentHashMap<>()).entrySet()) {
            third.add(Reply.map("id_type", e.getKey(), "name", e.getValue()[1]));
        }
        Map<String, Object> basic = Reply.map("email", u.email == null ? "" : u.email,
                "phone", u.phone == null ? "" : u.phone, "passwd", u.password == null ? "0" : "1");
        return Reply.ok(Reply.map("basic_info", basic, "third_party_info", third));
    }

    /** flag 1: the user has an e-mail or phone and has to prove it first; 0: may change the account. */
    private Object securityStatus(Req r) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        boolean needCheck = (u.email != null || u.phone != null) && !verified.contains(u.id);
        return Reply.ok(Reply.map("flag", needCheck ? 1 : 0));
    }

    private Object sendSecurityCode(Req r, boolean byEmail) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String target = byEmail ? u.email : u.phone;
        if (target == null) {
            return Reply.fail("ERR2", 2, byEmail ? "没有绑定邮箱" : "没有绑定手机");
        }
        users.newCode(target);
        return Reply.ok();
    }

    private Object checkSecurityCode(Req r) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String code = r.param("code");
        if ((u.email != null && users.checkCode(u.email, code)) || (u.phone != null && users.checkCode(u.phone, code))) {
            verified.add(u.id);
            return Reply.ok();
        }
        return Reply.fail("ERR16", 7, "验证码错误");
    }

    private Object checkUsed(String account) {
        if (isEmpty(account)) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        if (users.byAccount(account) != null) {
            return UserApi.inUse(account);
        }
        return Reply.ok();
    }

    private Object sendVerifyCode(Req r, String target) {
        if (users.current(r) == null) {
            return Reply.unlogin();
        }
        if (isEmpty(target)) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        users.newCode(target);
        return Reply.ok();
    }

    private Object updateAccount(Req r, String target) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        if (isEmpty(target) || !users.checkCode(target, r.param("code"))) {
            return Reply.fail("ERR16", 7, "验证码错误");
        }
        UserApi.User other = users.byAccount(target);
        if (other != null && other != u) {
            return UserApi.inUse(target);
        }
        String account = UserApi.account(target);
        if (account.contains("@")) {
            u.email = account;
        } else {
            u.phone = account;
        }
        return Reply.ok();
    }

    // ---------------------------------------------------------------- passwords

    private Object modifyPassword(Req r) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String newPwd = r.param("newpwd");
        if (isEmpty(newPwd) || !newPwd.equals(r.param("newpwd2"))) {
            return Reply.fail("ERR2", 2, "两次输入的密码不一致");
        }
        if (u.password != null && !u.password.equalsIgnoreCase(String.valueOf(r.param("oldpwd")))) {
            return Reply.fail("ERR9", 32, "原密码错误");
        }
        u.password = newPwd;
        return Reply.ok();
    }

    private Object updatePassword(Req r) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        if (isEmpty(r.param("password"))) {
            return Reply.fail("ERR2", 2, "密码不能为空");
        }
        u.password = r.param("password");
        return Reply.ok();
    }

    private Object sendResetCode(Req r) {
        String phone = r.param("phone");
        if (isEmpty(phone) || users.byAccount(phone) == null) {
            return Reply.fail("ERR7", 25, "用户不存在");
        }
        users.newCode(phone);
        return Reply.ok();
    }

    private Object resetPassword(Req r) {
        String phone = r.param("phone");
        UserApi.User u = isEmpty(phone) ? null : users.byAccount(phone);
        if (u == null) {
            return Reply.fail("ERR7", 25, "用户不存在");
        }
        if (!users.checkCode(phone, r.param("code"))) {
            return Reply.fail("ERR16", 7, "验证码错误");
        }
        if (isEmpty(r.param("password"))) {
            return Reply.fail("ERR2", 2, "密码不能为空");
        }
        u.password = r.param("password");
        return Reply.ok();
    }

    // ---------------------------------------------------------------- real-name certification

    private Object setNameCert(Req r) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        if (isEmpty(r.param("identity_id")) || isEmpty(r.param("identity_name")) || isEmpty(r.param("name_cert_img"))) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        Cert c = certs.computeIfAbsent(u.id, k -> new Cert());
        c.identityId = r.param("identity_id");
        c.identityName = r.param("identity_name");
        c.image = r.param("name_cert_img");
        return Reply.ok();
    }

    private Object sendNameCertCode(Req r) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        if (isEmpty(r.param("phone"))) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        users.newCode(r.param("phone"));
        return Reply.ok(Reply.map("need_passwd", u.password == null ? 1 : 0));
    }

    private Object checkNameCertCode(Req r) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Cert c = certs.get(u.id);
        if (c == null) {
            return Reply.fail("ERR2", 2, "请先提交实名资料");
        }
        if (!users.checkCode(r.param("phone"), r.param("code"))) {
            return Reply.fail("ERR16", 7, "验证码错误");
        }
        if (!isEmpty(r.param("pwd"))) {
            u.password = r.param("pwd");
        }
        c.status = 1;
        return Reply.ok();
    }

    private Object userCert(Req r) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        return Reply.ok(Reply.map("cert", Reply.map("name_cert_status", cert(u.id) == null ? 0 : cert(u.id).status)));
    }

    // ---------------------------------------------------------------- profile after sign-up, follows, remarks

    private Object checkUserName(Req r) {
        String nick = r.param("nick");
        if (isEmpty(nick)) {
            return Reply.fail("ERR23", 22, "用户名不合法");
        }
        String self = r.userId();
        for (UserApi.User u : users.all()) {
            if (nick.equals(u.name) && !u.id.equals(self)) {
                return Reply.fail("ERR22", 21, "用户名已被使用");
            }
        }
        return Reply.ok();
    }

    private Object modifyUserInfo(Req r) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String nick = r.param("nickname");
        if (!isEmpty(nick)) {
            for (UserApi.User o : users.all()) {
                if (nick.equals(o.name) && o != u) {
                    return Reply.fail("ERR22", 21, "用户名已被使用");
                }
            }
            u.name = nick;
        }
        if (r.param("provinceid") != null) {
            u.provice = r.param("provinceid");
        }
        if (r.param("cityid") != null) {
            u.cityName = r.param("cityid");
        }
        if (r.param("signature") != null) {
            u.introduction = r.param("signature");
        }
        u.sex = r.intParam("sex", u.sex);
        if (!isEmpty(r.param("photo"))) {
            u.imgSrc = r.param("photo");
            u.rawImg = r.param("photo");
        }
        return Reply.ok();
    }

    /** After sign-up: follows the first users of the site (the recommended ones), up to five. */
    private Object defaultFollow(Req r) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        List<UserApi.User> all = users.all();
        all.sort((a, b) -> Integer.compare(Integer.parseInt(a.id), Integer.parseInt(b.id)));
        int n = 0;
        for (UserApi.User o : all) {
            if (n >= DEFAULT_FOLLOWS) {
                break;
            }
            if (!o.id.equals(u.id)) {
                u.following.add(o.id);
                n++;
            }
        }
        return Reply.ok();
    }

    private Object setRemark(Req r) {
        UserApi.User u = users.current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String to = r.param("to_uid");
        if (users.user(to) == null) {
            return Reply.fail("ERR7", 25, "用户不存在");
        }
        String mark = r.param("mark_name");
        if (isEmpty(mark)) {
            u.remarks.remove(to);
        } else {
            u.remarks.put(to, mark.trim());
        }
        return Reply.ok();
    }

    // ---------------------------------------------------------------- for tests and other areas

    /** The names of the third-party accounts bound to a user: type ("1" Weibo, "2" QQ, "3" WeChat) -> name. */
    public Map<String, String> bound(String userId) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> e : bindings.getOrDefault(userId, new ConcurrentHashMap<>()).entrySet()) {
            out.put(e.getKey(), e.getValue()[1]);
        }
        return out;
    }

    /** The user's real-name certification, or null. */
    public Cert cert(String userId) {
        return certs.get(userId);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
