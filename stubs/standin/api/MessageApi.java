package standin.api;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import standin.Reply;
import standin.Req;
import standin.StandInServer;

/**
 * Stand-in paths of the letters and messages (area "msg"): private letters between two users (list of conversations,
 * the conversation of two users, send, delete a message or a whole conversation, mark all read; a letter raises the
 * receiver's "inbox_num" and reaches an online receiver over the web socket), the message overview (/user/getNotifyMsg)
 * and the lists behind it: praises of my posts, comments, answers, routes and reviews, comments to me, posts and
 * comments that mention (@) or forward me. Posts and comments live in {@link PostApi}, answers in {@link QaApi},
 * routes in {@link RouteApi}, reviews in {@link ScenicApi}, trips in {@link CompanyApi}, users in {@link UserApi}.
 * Pushes the server sends (a letter to a user, a broadcast) wait in an outbox per user ({@link #takePushes}) for the
 * push SDK stand-ins' deliver(...).
 */
public class MessageApi {

    /** One letter (a message of a conversation between two users). */
    public static class Letter {
        public String id;
        public String letterId;
        public String from;
        public String to;
        public String content;
        public String time;
        public long timestamp;
        /** Read by the receiver. */
        public boolean read;
        /** Users who deleted it from their side. */
        public final Set<String> hiddenFor = ConcurrentHashMap.newKeySet();
    }

    private static final int PAGE = 20;

    private final StandInServer server;
    private final Map<String, Letter> letters = new ConcurrentHashMap<>();
    private final Map<String, List<String>> pushes = new ConcurrentHashMap<>();
    private final AtomicInteger nextLetter = new AtomicInteger(70001);

    public MessageApi(StandInServer s) {
        this.server = s;
        s.route("/inbox/getLetterList", this::letterList);
        s.route("/inbox/getLetterInfo", this::letterInfo);
        s.route("/inbox/getLetterDetail", this::letterDetail);
        s.route("/inbox/send", this::send);
        s.route("/inbox/delete", this::delete);
        s.route("/user/set_all_msgs_as_read", this::allRead);
        s.route("/user/getNotifyMsg", this::notifyMsg);
        s.route("/praise/getPraiseMe", this::praiseMe);
        s.route("/post/getPostAtMe", this::postAtMe);
        s.route("/comment/getCommentAtMe", this::commentAtMe);
        s.route("/comment/getCommentToMe", this::commentToMe);
    }

    // ---------------------------------------------------------------- for other areas and tests

    /** The conversation id of two users (the same both ways). */
    public static String letterId(String a, String b) {
        return a.compareTo(b) < 0 ? "L" + a + "_" + b : "L" + b + "_" + a;
    }

    /** The letters of a conversation that a user still sees, newest first. */
    public List<Letter> conversation(String letterId, String userId) {
        List<Letter> out = new ArrayList<>();
        for (Letter l : letters.values()) {
            if (l.letterId.equals(letterId) && !l.hiddenFor.contains(userId)) {
                out.add(l);
            }
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    /** Hands out (and forgets) the pushes waiting for a user: the JSON texts a push service would bring. */
    public List<String> takePushes(String userId) {
        List<String> list = pushes.remove(userId);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * A broadcast push (msg_type "broadcast_..."; idKey/id such as "post_id"/pid, or null for the squares) for every
     * user; returns its JSON text.
     */
    public String broadcast(String msgType, String idKey, String id, String title, String description) {
        Map<String, Object> m = Reply.map("msg_type", msgType, "title", title, "description", description);
        if (idKey != null) {
            m.put(idKey, id);
        }
        String text = JSON.toJSONString(m);
        for (UserApi.User u : users().all()) {
            pushes.computeIfAbsent(u.id, k -> new CopyOnWriteArrayList<>()).add(text);
        }
        return text;
    }

    // ---------------------------------------------------------------- letters

    private Object letterList(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Map<String, List<Letter>> byConversation = new LinkedHashMap<>();
        for (Letter l : visibleLetters(u)) {
            byConversation.computeIfAbsent(l.letterId, k -> new ArrayList<>()).add(l);
        }
        List<Object> out = new ArrayList<>();
        for (List<Letter> conv : byConversation.values()) {
            out.add(conversationItem(conv, u));
        }
        return Reply.ok(page(out, r, 30));
    }

    /** The letters a user sent or got and still sees, newest first. */
    private List<Letter> visibleLetters(UserApi.User u) {
        List<Letter> mine = new ArrayList<>();
        for (Letter l : letters.values()) {
            if ((l.from.equals(u.id) || l.to.equals(u.id)) && !l.hiddenFor.contains(u.id)) {
                mine.add(l);
            }
        }
        mine.sort(NEWEST_FIRST);
        return mine;
    }

    private Object letterInfo(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        UserApi.User other = users().user(r.param("uid"));
        if (other == null) {
            return Reply.fail("ERR7", 25, "用户不存在");
        }
        String id = letterId(u.id, other.id);
        return Reply.ok(Reply.map("letter_info", Reply.map("letter_id", id,
                "msg_num", String.valueOf(conversation(id, u.id).size()))));
    }

    private Object letterDetail(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String id = r.param("letter_id");
        if (id == null || !member(id, u.id)) {
            return Reply.fail("ERR24", 24, "私信不存在");
        }
        List<Letter> conv = conversation(id, u.id);
        for (Letter l : conv) {
            if (l.to.equals(u.id)) {
                l.read = true;
            }
        }
        updateInbox(u);
        List<Object> out = new ArrayList<>();
        for (Letter l : page(conv, r, PAGE)) {
            out.add(Reply.map("msg_id", l.id, "from_uid", l.from, "to_uid", l.to, "time", l.time,
                    "msg_type", 0, "content", l.content));
        }
        return Reply.ok(out);
    }

    private Object send(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.fail("ERR2", 2, "内容不能为空");
        }
        UserApi.User to = users().user(r.param("to_user_id"));
        if (to == null) {
            return Reply.fail("ERR7", 25, "用户不存在");
        }
        if (to.id.equals(u.id)) {
            return Reply.fail("ERR2", 2, "不能给自己发私信");
        }
        Letter l = send(u, to, content);
        return Reply.ok(Reply.map("msg_id", l.id, "letter_id", l.letterId));
    }

    /** Stores a letter from one user to another, as /inbox/send does. */
    public Letter send(UserApi.User u, UserApi.User to, String content) {
        Letter l = new Letter();
        l.id = String.valueOf(nextLetter.getAndIncrement());
        l.letterId = letterId(u.id, to.id);
        l.from = u.id;
        l.to = to.id;
        l.content = content;
        l.time = PostApi.now();
        l.timestamp = System.currentTimeMillis();
        letters.put(l.id, l);
        // the receiver's unread letters; an online receiver gets the counts over the web socket
        users().bump(to.id, "inbox_num", 1);
        Map<String, Object> push = Reply.map("msg_type", "unicast_letter", "title", u.name,
                "description", content, "badge", unreadLetters(to.id), "letter_id", l.letterId, "user_id", u.id);
        pushes.computeIfAbsent(to.id, k -> new CopyOnWriteArrayList<>()).add(JSON.toJSONString(push));
        return l;
    }

    private Object delete(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String id = r.param("letter_id");
        if (id == null || !member(id, u.id)) {
            return Reply.fail("ERR24", 24, "私信不存在");
        }
        if ("message".equals(r.param("type"))) {
            Letter l = letters.get(String.valueOf(r.param("msg_id")));
            if (l == null || !l.letterId.equals(id) || l.hiddenFor.contains(u.id)) {
                return Reply.fail("ERR24", 24, "私信不存在");
            }
            hide(l, u.id);
        } else {
            for (Letter l : conversation(id, u.id)) {
                hide(l, u.id);
            }
        }
        updateInbox(u);
        return Reply.ok();
    }

    private Object allRead(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        for (Letter l : letters.values()) {
            if (l.to.equals(u.id)) {
                l.read = true;
            }
        }
        users().clearUnread(u.id, "inbox_num");
        return Reply.ok();
    }

    // ---------------------------------------------------------------- messages

    /** bean.other.NotifyMsgInfo: the newest item of each kind. */
    private Object notifyMsg(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> praises = praises(u);
        if (!praises.isEmpty()) {
            Map<String, Object> p = praises.get(0);
            Object launcher = ((Map<?, ?>) p.get("launch_user")).get("name");
            data.put("praise_me", Reply.map("object_type", p.get("object_type"), "launch_user_name", launcher));
        }
        PostApi posts = posts();
        List<PostApi.Comment> toMe = commentsToMe(u, false);
        if (!toMe.isEmpty()) {
            data.put("comment", posts.comment(toMe.get(0), u));
        }
        List<PostApi.Comment> toMeOther = commentsToMe(u, true);
        if (!toMeOther.isEmpty()) {
            data.put("product_cmt", posts.comment(toMeOther.get(0), u));
        }
        List<PostApi.Post> atMe = postsAtMe(u);
        if (!atMe.isEmpty()) {
            Map<String, Object> post = posts.detail(atMe.get(0), u);
            // NotifyMsgInfo reads the forwarded post as an object (the post detail sends it as a JSON text)
            if (post.get("ref_post") instanceof String) {
                post.put("ref_post", JSON.parseObject((String) post.get("ref_post")));
            }
            data.put("atme_post", post);
        }
        List<PostApi.Comment> atMeComments = commentsAtMe(u);
        if (!atMeComments.isEmpty()) {
            data.put("atme_comment", posts.comment(atMeComments.get(0), u));
        }
        List<Letter> mine = visibleLetters(u);
        if (!mine.isEmpty()) {
            Map<String, Object> letter = conversationItem(conversation(mine.get(0).letterId, u.id), u);
            letter.put("last_msg_type", "0");
            data.put("letter", letter);
        }
        QaApi qa = server.api(QaApi.class);
        if (qa != null) {
            QaApi.Qa invite = null;
            QaApi.Qa answer = null;
            for (QaApi.Qa q : qa.all()) {
                if ("0".equals(q.type) && "0".equals(q.status) && q.inviters.containsKey(u.id)
                        && (invite == null || q.timestamp > invite.timestamp)) {
                    invite = q;
                }
                QaApi.Qa question = "1".equals(q.type) && "0".equals(q.status) ? qa.qa(q.parentId) : null;
                if (question != null && question.userId.equals(u.id) && !q.userId.equals(u.id)
                        && (answer == null || q.timestamp > answer.timestamp)) {
                    answer = q;
                }
            }
            if (invite != null) {
                data.put("invite_me", qa.item(invite, u));
            }
            if (answer != null) {
                data.put("answer_me", qa.item(answer, u));
            }
        }
        return Reply.ok(data);
    }

    /** bean.message.PraiseMeModel. */
    private Object praiseMe(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        users().clearUnread(u.id, "praise_num");
        return Reply.ok(page(praises(u), r, PAGE));
    }

    /** bean.message.ReferMePostData: posts that mention me or forward my posts. */
    private Object postAtMe(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        users().clearUnread(u.id, "atMe_num");
        List<Object> out = new ArrayList<>();
        for (PostApi.Post p : page(postsAtMe(u), r, PAGE)) {
            out.add(posts().detail(p, u));
        }
        return Reply.ok(out);
    }

    /** bean.post.PostCommentData: comments that mention me (paged by "offset"). */
    private Object commentAtMe(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        users().clearUnread(u.id, "atMe_cmt_num");
        List<PostApi.Comment> list = commentsAtMe(u);
        int from = Math.max(0, r.intParam("offset", 0));
        List<Object> out = new ArrayList<>();
        for (int i = from; i < list.size() && i < from + PAGE; i++) {
            out.add(posts().comment(list.get(i), u));
        }
        return Reply.ok(out);
    }

    /**
     * Comments on my things or replies to my comments: bean.post.PostCommentData (posts, no host_type) or
     * bean.company.ProductCommentData (host_type given: trips, answers, routes, reviews; the parent of a comment on the
     * thing itself is the thing).
     */
    private Object commentToMe(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        boolean other = r.param("host_type") != null && !"0".equals(r.param("host_type"));
        users().clearUnread(u.id, other ? "product_cmt_num" : "comment_num");
        List<Object> out = new ArrayList<>();
        for (PostApi.Comment c : page(commentsToMe(u, other), r, PAGE)) {
            Map<String, Object> m = posts().comment(c, u);
            if (other && "2".equals(m.get("parent_type"))) {
                Map<String, Object> host = host(c.hostType, c.hostId, u);
                if (host != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> pm = (Map<String, Object>) m.get("parent");
                    for (Map.Entry<String, Object> e : pm.entrySet()) {
                        host.putIfAbsent(e.getKey(), e.getValue());
                    }
                    m.put("parent", host);
                }
            }
            out.add(m);
        }
        return Reply.ok(out);
    }

    // ---------------------------------------------------------------- helpers

    private static final Comparator<Letter> NEWEST_FIRST = (a, b) -> {
        int c = Long.compare(b.timestamp, a.timestamp);
        return c != 0 ? c : Integer.compare(Integer.parseInt(b.id), Integer.parseInt(a.id));
    };

    /** bean.message.LetterData.DataEntity for a conversation (its letters newest first). */
    private Map<String, Object> conversationItem(List<Letter> conv, UserApi.User u) {
        Letter last = conv.get(0);
        String otherId = last.from.equals(u.id) ? last.to : last.from;
        UserApi.User other = users().user(otherId);
        int unread = 0;
        for (Letter l : conv) {
            if (l.to.equals(u.id) && !l.read) {
                unread++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("letter_id", last.letterId);
        m.put("uid", otherId);
        m.put("user_name", other == null ? "" : other.name);
        m.put("userthumb", other == null ? "" : other.imgSrc);
        m.put("content", last.content);
        m.put("time", last.time);
        m.put("type", "letter");
        m.put("last_msg_id", last.id);
        m.put("last_msg_type", 0);
        m.put("unread_msg_num", String.valueOf(unread));
        m.put("msg_num", String.valueOf(conv.size()));
        return m;
    }

    private static boolean member(String letterId, String userId) {
        if (!letterId.startsWith("L")) {
            return false;
        }
        String[] ids = letterId.substring(1).split("_");
        return ids.length == 2 && (ids[0].equals(userId) || ids[1].equals(userId));
    }

    private void hide(Letter l, String userId) {
        l.hiddenFor.add(userId);
        if (l.to.equals(userId)) {
            l.read = true;
        }
    }

    private int unreadLetters(String userId) {
        int n = 0;
        for (Letter l : letters.values()) {
            if (l.to.equals(userId) && !l.read && !l.hiddenFor.contains(userId)) {
                n++;
            }
        }
        return n;
    }

    /** Sets the user's "inbox_num" to the letters still unread. */
    private void updateInbox(UserApi.User u) {
        int n = unreadLetters(u.id);
        if (n == 0) {
            u.unread.remove("inbox_num");
        } else {
            u.unread.put("inbox_num", n);
        }
    }

    /** Praises of my posts, post comments, answers, routes and reviews by others, newest thing first. */
    private List<Map<String, Object>> praises(UserApi.User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (PostApi.Post p : posts().posts()) {
            if (p.userId.equals(u.id) && "0".equals(p.status)) {
                addPraises(out, p.praisers, u, 0, p.id, p.id, p.title, p.summary.isEmpty() ? p.content : p.summary, p.time);
            }
        }
        for (PostApi.Comment c : posts().comments()) {
            if (c.userId.equals(u.id) && c.hostType == 0 && "0".equals(c.status)) {
                addPraises(out, c.praisers, u, 1, c.id, c.hostId, "", c.content, c.time);
            }
        }
        QaApi qa = server.api(QaApi.class);
        if (qa != null) {
            for (QaApi.Qa a : qa.all()) {
                if ("1".equals(a.type) && a.userId.equals(u.id) && "0".equals(a.status)) {
                    QaApi.Qa q = qa.qa(a.parentId);
                    addPraises(out, a.praisers, u, 2, a.id, "", q == null ? "" : q.title, a.summary, a.time);
                }
            }
        }
        RouteApi routes = server.api(RouteApi.class);
        if (routes != null) {
            for (RouteApi.Route rt : routes.all()) {
                if (rt.userId.equals(u.id) && rt.status == 0) {
                    addPraises(out, rt.praisers, u, 3, rt.id, "", rt.title, "", rt.time);
                }
            }
        }
        ScenicApi scenic = server.api(ScenicApi.class);
        if (scenic != null) {
            for (ScenicApi.Scenic sc : scenic.scenics()) {
                for (ScenicApi.Review rv : scenic.reviewsOf(sc.id)) {
                    if (rv.userId.equals(u.id) && "0".equals(rv.status)) {
                        addPraises(out, rv.praisers, u, 8, rv.id, "", sc.name, rv.content, rv.time);
                    }
                }
            }
        }
        out.sort((a, b) -> String.valueOf(b.get("time")).compareTo(String.valueOf(a.get("time"))));
        return out;
    }

    private void addPraises(List<Map<String, Object>> out, Set<String> praisers, UserApi.User u, int type,
                            String objectId, String postId, String title, String content, String time) {
        for (String pid : praisers) {
            UserApi.User p = users().user(pid);
            if (p == null || p.id.equals(u.id)) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("object_type", type);
            m.put("object_id", objectId);
            m.put("post_id", postId);
            m.put("title", title);
            m.put("content", content);
            m.put("time", time);
            m.put("launch_user", Reply.map("uid", p.id, "name", p.name, "userthumb", p.imgSrc,
                    "is_kol", p.isKol, "is_cert", p.isCert));
            out.add(m);
        }
    }

    /** Comments by others on my posts (or, {@code other}, on my other things) or replying to my comments. */
    private List<PostApi.Comment> commentsToMe(UserApi.User u, boolean other) {
        List<PostApi.Comment> out = new ArrayList<>();
        for (PostApi.Comment c : posts().comments()) {
            if (c.userId.equals(u.id) || !"0".equals(c.status) || (c.hostType != 0) != other) {
                continue;
            }
            PostApi.Comment parent = c.parentId == null ? null : posts().comment(c.parentId);
            if (u.id.equals(posts().owner(c.hostType, c.hostId)) || (parent != null && parent.userId.equals(u.id))) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((PostApi.Comment c) -> c.timestamp).reversed());
        return out;
    }

    private List<PostApi.Comment> commentsAtMe(UserApi.User u) {
        Pattern me = mention(u.id);
        List<PostApi.Comment> out = new ArrayList<>();
        for (PostApi.Comment c : posts().comments()) {
            if (!c.userId.equals(u.id) && "0".equals(c.status) && c.content != null && me.matcher(c.content).find()) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((PostApi.Comment c) -> c.timestamp).reversed());
        return out;
    }

    private List<PostApi.Post> postsAtMe(UserApi.User u) {
        Pattern me = mention(u.id);
        List<PostApi.Post> out = new ArrayList<>();
        for (PostApi.Post p : posts().posts()) {
            if (p.userId.equals(u.id) || !"0".equals(p.status)) {
                continue;
            }
            PostApi.Post ref = posts().post(p.refPid);
            if ((ref != null && ref.userId.equals(u.id)) || me.matcher(p.title + p.content).find()) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingLong((PostApi.Post p) -> p.timestamp).reversed());
        return out;
    }

    /** A link to the user's page, as the app writes "@name" into a text. */
    private static Pattern mention(String userId) {
        return Pattern.compile("/user/" + Pattern.quote(userId) + "(?![0-9A-Za-z])");
    }

    /** The commented thing as the message lists read it (ProductCommentData's parents), or null. */
    private Map<String, Object> host(int hostType, String hostId, UserApi.User u) {
        switch (hostType) {
            case 1: {
                CompanyApi api = server.api(CompanyApi.class);
                CompanyApi.Company c = api == null ? null : api.company(hostId);
                return c == null ? null : new LinkedHashMap<>(api.json(c, u.id));
            }
            case 2: {
                QaApi api = server.api(QaApi.class);
                QaApi.Qa a = api == null ? null : api.qa(hostId);
                return a == null ? null : new LinkedHashMap<>(api.item(a, u));
            }
            case 3: {
                RouteApi api = server.api(RouteApi.class);
                RouteApi.Route rt = api == null ? null : api.route(hostId);
                return rt == null ? null : new LinkedHashMap<>(api.item(rt, u, false));
            }
            case 8: {
                ScenicApi api = server.api(ScenicApi.class);
                ScenicApi.Review rv = api == null ? null : api.review(hostId);
                return rv == null ? null : new LinkedHashMap<>(api.reviewJson(rv, u.id));
            }
            default:
                return null;
        }
    }

    private static <T> List<T> page(List<T> list, Req r, int defNum) {
        int num = r.intParam("num", defNum);
        return Req.slice(list, r.intParam("startidx", 0), num <= 0 ? defNum : num);
    }

    private UserApi users() {
        return server.api(UserApi.class);
    }

    private PostApi posts() {
        return server.api(PostApi.class);
    }
}
