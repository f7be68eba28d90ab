package standin.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.Reply;
import standin.Req;
import standin.StandInServer;

/**
 * Stand-in paths of the personal page and the side-menu lists (area "personal"): follow / unfollow, the follow and
 * fans lists (bean.other.MyAttentionUser), the blacklist (bean.other.DefriendModel), the personal page's background
 * image, the inviter, the followed scenic spots (bean.scenic.MyScenicData), the push options (bean.other.PushOptionData)
 * and the recommended users (bean.recommenduser.RecommendUserData). Users live in {@link UserApi}, spots in
 * {@link ScenicApi}; the stored posts (/post/getEnshrine) and the remark (/remarkname/setName) are served by PostApi
 * and AccountApi.
 */
public class PersonalApi {

    /** Default push options: every notice on, do-not-disturb off (23:30-05:30). */
    static final String DEFAULT_OPTIONS = "{\"praise_me\":{\"my_follow\":1,\"others\":1},"
            + "\"comment\":{\"my_follow\":1,\"others\":1},\"at_me\":{\"my_follow\":1,\"others\":1},"
            + "\"inbox\":{\"my_follow\":1,\"my_fans\":1,\"others\":1},\"new_fans\":{\"my_follow\":1,\"others\":1},"
            + "\"push\":{\"on\":0,\"start_time\":\"23:30\",\"end_time\":\"05:30\"}}";

    private final StandInServer server;
    /** user id -> the users that user has blacklisted, in the order they were added. */
    private final Map<String, Set<String>> blacklists = new ConcurrentHashMap<>();
    /** user id -> push options JSON as the app sent it. */
    private final Map<String, String> pushOptions = new ConcurrentHashMap<>();
    /** user id -> the user id set as inviter. */
    private final Map<String, String> inviters = new ConcurrentHashMap<>();

    public PersonalApi(StandInServer s) {
        this.server = s;
        s.route("/user/follow", this::follow);
        s.route("/user/getFollowList", r -> userList(r, true));
        s.route("/user/getFansList", r -> userList(r, false));
        s.route("/user/defriend", this::defriend);
        s.route("/user/un_defriend", this::unDefriend);
        s.route("/user/defriend_list", this::defriendList);
        s.route("/user/wallpaper_upload", this::wallpaper);
        s.route("/user/setInviter", this::setInviter);
        s.route("/scenic/getFollowScenic", this::followScenic);
        s.route("/setting/getPushOption", this::getPushOption);
        s.route("/setting/setPushOption", this::setPushOption);
        s.route("/recommend/getRecommendUser", this::recommendUsers);
    }

    // ---------------------------------------------------------------- for tests and other areas

    /** True when {@code userId} has blacklisted {@code otherId}. */
    public boolean blocked(String userId, String otherId) {
        return blacklists.getOrDefault(userId, new LinkedHashSet<String>()).contains(otherId);
    }

    /** The user's push options JSON (the default when never set). */
    public String pushOptions(String userId) {
        return pushOptions.getOrDefault(userId, DEFAULT_OPTIONS);
    }

    /** The inviter the user has set, or null. */
    public String inviter(String userId) {
        return inviters.get(userId);
    }

    // ---------------------------------------------------------------- paths

    private UserApi users() {
        return server.api(UserApi.class);
    }

    /** type=set|unset, followId. */
    private Object follow(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        UserApi.User to = users().user(r.param("followId"));
        if (to == null) {
            return Reply.fail("ERR7", 25, "用户不存在");
        }
        if ("unset".equals(r.param("type"))) {
            u.following.remove(to.id);
            return Reply.ok();
        }
        if (!"set".equals(r.param("type")) || to.id.equals(u.id)) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        if (blocked(to.id, u.id)) {
            return Reply.fail("ERR1", 6, "对方已将你拉黑");
        }
        if (u.following.add(to.id)) {
            users().bump(to.id, "fans_num", 1);
        }
        return Reply.ok();
    }

    /** The users {@code user_id} (default: the logged-in user) follows, or its fans; startidx, num. */
    private Object userList(Req r, boolean follows) {
        UserApi.User viewer = users().current(r);
        String id = r.param("user_id");
        UserApi.User owner = id == null || id.isEmpty() ? viewer : users().user(id);
        if (owner == null) {
            return id == null || id.isEmpty() ? Reply.unlogin() : Reply.fail("ERR7", 25, "用户不存在");
        }
        List<String> ids = follows ? new ArrayList<>(owner.following) : users().fans(owner.id);
        if (!follows && viewer != null && viewer.id.equals(owner.id)) {
            users().clearUnread(owner.id, "fans_num");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (String uid : r.page(ids, "startidx", Integer.MAX_VALUE)) {
            UserApi.User u = users().user(uid);
            if (u != null) {
                Map<String, Object> m = users().info(u, viewer);
                m.put("if_fans", m.get("followFlag"));
                out.add(m);
            }
        }
        Map<String, Object> reply = Reply.ok(out);
        reply.put("other", Reply.map("total_num", String.valueOf(ids.size())));
        return reply;
    }

    /** action_uid: blacklist a user (both stop following each other). */
    private Object defriend(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        UserApi.User other = users().user(r.param("action_uid"));
        if (other == null || other.id.equals(u.id)) {
            return Reply.fail("ERR7", 25, "用户不存在");
        }
        blacklists.computeIfAbsent(u.id, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<String>())).add(other.id);
        u.following.remove(other.id);
        other.following.remove(u.id);
        return Reply.ok();
    }

    /** action_uid: take a user off the blacklist. */
    private Object unDefriend(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Set<String> list = blacklists.get(u.id);
        if (list == null || !list.remove(r.param("action_uid"))) {
            return Reply.fail("ERR2", 2, "不在黑名单中");
        }
        return Reply.ok();
    }

    /** startidx, num: the logged-in user's blacklist. */
    private Object defriendList(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        List<String> ids;
        Set<String> list = blacklists.get(u.id);
        if (list == null) {
            ids = new ArrayList<>();
        } else {
            synchronized (list) {
                ids = new ArrayList<>(list);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (String uid : r.page(ids, "startidx", Integer.MAX_VALUE)) {
            UserApi.User o = users().user(uid);
            if (o != null) {
                out.add(Reply.map("uid", o.id, "name", o.name, "userthumb", o.imgSrc, "is_kol", o.isKol,
                        "is_cert", o.isCert));
            }
        }
        return Reply.ok(out);
    }

    /** wallpaper: the personal page's background image url ("" removes it). */
    private Object wallpaper(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String url = r.param("wallpaper");
        u.wallpaper = url == null ? "" : url.trim();
        return Reply.ok(Reply.map("wallpaper", u.wallpaper));
    }

    /** uid: the user who invited the logged-in user. */
    private Object setInviter(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        UserApi.User inviter = users().user(r.param("uid"));
        if (inviter == null) {
            return Reply.fail("ERR7", 25, "用户不存在");
        }
        if (inviter.id.equals(u.id)) {
            return Reply.fail("ERR2", 2, "不能将自己设为邀请人");
        }
        inviters.put(u.id, inviter.id);
        return Reply.ok();
    }

    /** startidx, num: the spots the logged-in user follows. */
    private Object followScenic(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        List<ScenicApi.Scenic> spots = server.api(ScenicApi.class).followedBy(u.id);
        List<Map<String, Object>> out = new ArrayList<>();
        for (ScenicApi.Scenic sc : r.page(spots, "startidx", Integer.MAX_VALUE)) {
            out.add(Reply.map("sceneId", sc.id, "sceneName", sc.name, "englishName", sc.englishName,
                    "sceneCover", sc.cover, "sceneStd", sc.cover, "sceneThumb", sc.cover, "flag", true,
                    "fans_num", String.valueOf(sc.fans.size())));
        }
        Map<String, Object> reply = Reply.ok(out);
        reply.put("other", Reply.map("total_num", String.valueOf(spots.size())));
        return reply;
    }

    private Object getPushOption(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        return Reply.ok(Reply.map("options", pushOptions(u.id)));
    }

    /** option: the options JSON object (PushOptionData.DataEntity.OptionsEntity). */
    private Object setPushOption(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String option = r.param("option");
        try {
            if (option == null || !(com.alibaba.fastjson.JSON.parse(option) instanceof com.alibaba.fastjson.JSONObject)) {
                return Reply.fail("ERR2", 2, "参数错误");
            }
        } catch (RuntimeException e) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        pushOptions.put(u.id, option);
        return Reply.ok();
    }

    /** Users the logged-in user (if any) does not follow yet, most fans first. */
    private Object recommendUsers(Req r) {
        UserApi.User viewer = users().current(r);
        List<UserApi.User> all = new ArrayList<>(users().all());
        final Map<String, Integer> fans = new LinkedHashMap<>();
        for (UserApi.User u : all) {
            fans.put(u.id, users().fans(u.id).size());
        }
        all.sort((a, b) -> fans.get(b.id) - fans.get(a.id));
        List<Map<String, Object>> out = new ArrayList<>();
        for (UserApi.User u : all) {
            if (viewer != null && (viewer.id.equals(u.id) || viewer.following.contains(u.id) || blocked(viewer.id, u.id))) {
                continue;
            }
            out.add(Reply.map("uid", u.id, "name", u.name, "raw_img", u.rawImg, "usercover", u.imgSrc,
                    "userthumb", u.imgSrc, "usermini", u.imgSrc, "fans_num", String.valueOf(fans.get(u.id)),
                    "follow_num", String.valueOf(u.following.size()), "description", u.introduction,
                    "if_fans", false, "is_kol", u.isKol, "is_cert", u.isCert));
        }
        return Reply.ok(r.page(out, "startidx", 20));
    }

}
