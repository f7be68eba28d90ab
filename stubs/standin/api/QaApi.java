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
import java.util.concurrent.atomic.AtomicLong;

import standin.Reply;
import standin.Req;
import standin.StandInServer;

/**
 * Stand-in server (stands in for the app's HTTP API): questions and answers. Asking (title, text, cover, related
 * scenic spots, invited users, a reward paid before), the question square (picked answers and questions waiting for
 * answers), a question with its answers and similar questions, answering, praising an answer, following a question,
 * inviting users (with recommended users), deleting, the lists of a user or a spot, the timeline of the people one
 * follows and the "invited me" / "answered me" message lists. Comments on answers live in PostApi's comment store
 * (host_type 2), stored questions/answers in its store list (pid_type 2).
 * WeChat pay orders (trade): /trade/createTrade makes an unpaid order, {@link #payTrade} is WeChat's payment notice
 * (a test calls it), /trade/getTradeInfo answers the order's pay_status. A paid reward adds the payer to the answer's
 * (or post's) pay users; a paid question reward lets the asker publish a question with that reward.
 * Answers are in the shapes of bean.question.QuestionAnswerData / QuestionAnswerListData / QuestionSiftData /
 * QRecommendUserData.
 */
public class QaApi {

    /** A question (type "0") or an answer (type "1"). */
    public static class Qa {
        public String id;
        public String type;
        /** The question of an answer ("" for a question). */
        public String parentId = "";
        public String userId;
        public String title = "";
        public String content = "";
        public String summary = "";
        public String imagecover = "";
        /** "0" shown, "1" deleted. */
        public String status = "0";
        public String time;
        public long timestamp;
        /** Questions: related scenic spot ids; invited user ids; who invited whom (invited -> inviter). */
        public final List<String> scenics = new CopyOnWriteArrayList<>();
        public final List<String> invited = new CopyOnWriteArrayList<>();
        public final Map<String, String> inviters = new ConcurrentHashMap<>();
        /** Questions: reward (cents) for the invited user's answer. */
        public String invitePayAmount = "0";
        public final Set<String> followers = ConcurrentHashMap.newKeySet();
        /** Answers: praisers, users who paid a reward and the rewards (cents). */
        public final Set<String> praisers = ConcurrentHashMap.newKeySet();
        public final List<String> payUsers = new CopyOnWriteArrayList<>();
        public long rewardCents;
    }

    /** A WeChat pay order. */
    public static class Trade {
        public String id;
        public String userId;
        public String productId;
        /** MyPayReq.PayType value: 1 post, 2 comment, 3 question, 4 answer, 5 question reward. */
        public int productType;
        public long amount;
        public boolean paid;
        /** A question reward is used by the question it paid for. */
        public boolean used;
    }

    private final StandInServer server;
    private final Map<String, Qa> qas = new ConcurrentHashMap<>();
    private final Map<String, Trade> trades = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(3300000000000000001L);
    private final AtomicLong nextTrade = new AtomicLong(7700000001L);

    public QaApi(StandInServer s) {
        this.server = s;
        s.route("/qa/questionAdd", this::addQuestion);
        s.route("/qa/answerAdd", this::addAnswer);
        s.route("/qa/getQaSquare", r -> Reply.ok(items(r.page(siftList(), "startidx", 10), users().current(r))));
        s.route("/qa/getQuestionSquare", r -> Reply.ok(items(r.page(waitList(), "startidx", 10), users().current(r))));
        s.route("/qa/getQuestionDetail", r -> detail(r, "question_id", "0"));
        s.route("/qa/getAnswerDetail", r -> detail(r, "answer_id", "1"));
        s.route("/qa/getQuestionAnswers", this::answersOf);
        s.route("/qa/getSimilarQuestion", this::similar);
        s.route("/qa/praise", this::praise);
        s.route("/qa/addFollowQ", r -> follow(r, true));
        s.route("/qa/delFollowQ", r -> follow(r, false));
        s.route("/qa/deleteQuestion", r -> delete(r, "question_id", "0"));
        s.route("/qa/deleteAnswer", r -> delete(r, "answer_id", "1"));
        s.route("/qa/getRecommendUser", this::recommendUsers);
        s.route("/qa/invite", this::invite);
        s.route("/qa/getQaList", this::qaList);
        s.route("/qa/getInviteMe", this::inviteMe);
        s.route("/qa/getAnswerMe", this::answerMe);
        s.route("/user/getQaTimeline", this::timeline);
        s.route("/trade/createTrade", this::createTrade);
        s.route("/trade/getTradeInfo", this::tradeInfo);
        PostApi posts = s.api(PostApi.class);
        posts.host(2, id -> {
            Qa a = qas.get(id);
            return a == null || !"1".equals(a.type) || !"0".equals(a.status) ? null : a.userId;
        });
        posts.storeKind("2", id -> {
            Qa q = qas.get(id);
            return q == null ? null : item(q, null);
        });
    }

    // ---------------------------------------------------------------- for other areas and tests

    public Qa qa(String id) {
        return id == null ? null : qas.get(id);
    }

    public List<Qa> all() {
        return new ArrayList<>(qas.values());
    }

    /** A question or answer as bean.question.QuestionAnswerData.DataEntity. */
    public Map<String, Object> item(Qa q, UserApi.User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        Qa question = "1".equals(q.type) ? qas.get(q.parentId) : q;
        m.put("qa_id", q.id);
        m.put("type", q.type);
        m.put("parent_id", q.parentId);
        m.put("uid", q.userId);
        m.put("user", user(users().user(q.userId), viewer));
        m.put("title", question == null ? "" : question.title);
        m.put("content", q.content);
        m.put("summary", q.summary);
        m.put("imagecover", q.imagecover);
        m.put("status", q.status);
        m.put("time", q.time);
        m.put("tip_msg", "1".equals(q.type) ? "回答了问题" : "提出了问题");
        m.put("source_type", "1");
        m.put("praise_cnt", q.praisers.size());
        m.put("if_praise", viewer != null && q.praisers.contains(viewer.id));
        m.put("reply_num", "1".equals(q.type) ? server.api(PostApi.class).commentCount(2, q.id) : liveAnswers(q.id).size());
        m.put("is_follow", viewer != null && q.followers.contains(viewer.id));
        m.put("pay_beopen", "1");
        m.put("pay_times", q.payUsers.size());
        List<Object> payers = new ArrayList<>();
        for (String uid : q.payUsers) {
            UserApi.User u = users().user(uid);
            payers.add(Reply.map("uid", uid, "userthumb", u == null ? "" : u.imgSrc));
        }
        m.put("pay_users", payers);
        if (question != null) {
            List<Object> scenics = new ArrayList<>();
            ScenicApi scenicApi = server.api(ScenicApi.class);
            for (String sid : question.scenics) {
                ScenicApi.Scenic sc = scenicApi == null ? null : scenicApi.scenic(sid);
                if (sc != null) {
                    scenics.add(scenicApi.info(sc, viewer == null ? null : viewer.id));
                }
            }
            m.put("scenics", JSON.toJSONString(scenics));
            List<Object> invitedUsers = new ArrayList<>();
            for (String uid : question.invited) {
                invitedUsers.add(user(users().user(uid), viewer));
            }
            m.put("invite_users", invitedUsers);
            m.put("invite_pay_amount", question.invitePayAmount);
            m.put("pay_received", rewardReceived(question) ? "1" : "0");
            long shared = 0;
            for (Qa a : liveAnswers(question.id)) {
                shared += a.rewardCents / 2;
            }
            m.put("pay_amount", String.valueOf(shared));
        }
        return m;
    }

    /** Stores a question (parentId "") or an answer to the question parentId; the paths below and tests use it. */
    public Qa add(String parentId, String userId, String title, String content) {
        Qa q = new Qa();
        q.id = String.valueOf(nextId.getAndIncrement());
        q.type = parentId.isEmpty() ? "0" : "1";
        q.parentId = parentId;
        q.userId = userId;
        q.title = title;
        q.content = content;
        q.summary = plain(content);
        q.time = PostApi.now();
        q.timestamp = System.currentTimeMillis();
        qas.put(q.id, q);
        return q;
    }

    // ---------------------------------------------------------------- asking and answering

    private Object addQuestion(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String title = trim(r.param("title"));
        String content = trim(r.param("content"));
        if (title.isEmpty() || content.isEmpty()) {
            return Reply.fail("ERR2", 2, "标题和内容不能为空");
        }
        List<String> scenics = ids(r.param("scenics"));
        List<String> invites = ids(r.param("invite_users"));
        for (String uid : invites) {
            if (users().user(uid) == null || uid.equals(u.id)) {
                return Reply.fail("ERR2", 2, "邀请的用户不存在");
            }
        }
        String amount = trim(r.param("invite_pay_amount"));
        if (amount.isEmpty()) {
            amount = "0";
        }
        Trade paid = null;
        if (!"0".equals(amount)) {
            if (invites.size() != 1) {
                return Reply.fail("ERR2", 2, "付费提问必须邀请一位用户");
            }
            for (Trade t : trades.values()) {
                if (t.paid && !t.used && t.productType == 5 && t.userId.equals(u.id) && String.valueOf(t.amount).equals(amount)) {
                    paid = t;
                    break;
                }
            }
            if (paid == null) {
                return Reply.fail("ERR2", 2, "悬赏尚未支付");
            }
        }
        Qa q = add("", u.id, title, content);
        q.imagecover = trim(r.param("imagecover"));
        q.scenics.addAll(scenics);
        q.invitePayAmount = amount;
        for (String uid : invites) {
            q.invited.add(uid);
            q.inviters.put(uid, u.id);
            users().bump(uid, "invite_num", 1);
        }
        if (paid != null) {
            paid.used = true;
        }
        return Reply.ok(Reply.map("question_id", q.id));
    }

    private Object addAnswer(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Qa q = live(r.param("question_id"), "0");
        if (q == null) {
            return Reply.fail("ERR18", 1, "问题不存在");
        }
        String content = trim(r.param("content"));
        if (content.isEmpty()) {
            return Reply.fail("ERR2", 2, "回答不能为空");
        }
        Qa a = add(q.id, u.id, "", content);
        a.summary = r.param("summary") == null ? a.summary : r.param("summary");
        a.imagecover = trim(r.param("imagecover"));
        if (!q.userId.equals(u.id)) {
            users().bump(q.userId, "answer_num", 1);
        }
        return Reply.ok(Reply.map("answer_id", a.id));
    }

    // ---------------------------------------------------------------- reading

    private Object detail(Req r, String key, String type) {
        Qa q = qas.get(String.valueOf(r.param(key)));
        if (q == null || !type.equals(q.type)) {
            return Reply.fail("ERR18", 1, "0".equals(type) ? "问题不存在" : "答案不存在");
        }
        return Reply.ok(item(q, users().current(r)));
    }

    private Object answersOf(Req r) {
        Qa q = qas.get(String.valueOf(r.param("question_id")));
        if (q == null || !"0".equals(q.type)) {
            return Reply.fail("ERR18", 1, "问题不存在");
        }
        List<Qa> list = new ArrayList<>();
        for (Qa a : qas.values()) {
            if ("1".equals(a.type) && a.parentId.equals(q.id) && "0".equals(a.status)) {
                list.add(a);
            }
        }
        // most praised first, then the newest
        list.sort(Comparator.comparingInt((Qa a) -> a.praisers.size()).thenComparingLong(a -> a.timestamp).reversed());
        return Reply.ok(items(r.page(list, "startidx", 10), users().current(r)));
    }

    /** Other questions that share a related spot or a two-character piece of the title. */
    private Object similar(Req r) {
        Qa q = qas.get(String.valueOf(r.param("question_id")));
        if (q == null || !"0".equals(q.type)) {
            return Reply.fail("ERR18", 1, "问题不存在");
        }
        List<Qa> out = new ArrayList<>();
        for (Qa o : newestFirst(questions())) {
            if (o.id.equals(q.id) || out.size() >= 5) {
                continue;
            }
            boolean same = false;
            for (String sid : o.scenics) {
                same |= q.scenics.contains(sid);
            }
            for (int i = 0; !same && i + 2 <= q.title.length(); i++) {
                String piece = q.title.substring(i, i + 2);
                same = piece.trim().length() == 2 && o.title.contains(piece);
            }
            if (same) {
                out.add(o);
            }
        }
        return Reply.ok(items(out, users().current(r)));
    }

    /** The picked answers: live answers, most praised first. */
    private List<Qa> siftList() {
        List<Qa> list = new ArrayList<>();
        for (Qa a : qas.values()) {
            if ("1".equals(a.type) && "0".equals(a.status) && live(a.parentId, "0") != null) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingInt((Qa a) -> a.praisers.size()).thenComparingLong(a -> a.timestamp).reversed());
        return list;
    }

    /** Questions waiting for answers: the unanswered first, newest first. */
    private List<Qa> waitList() {
        List<Qa> list = newestFirst(questions());
        list.sort(Comparator.comparingInt((Qa q) -> liveAnswers(q.id).isEmpty() ? 0 : 1));
        return list;
    }

    /** A user's (object_type 1) or a spot's (object_type 2) questions and answers, newest first. */
    private Object qaList(Req r) {
        String id = String.valueOf(r.param("object_id"));
        boolean scenic = r.intParam("object_type", 1) == 2;
        List<Qa> list = new ArrayList<>();
        for (Qa q : qas.values()) {
            if (!"0".equals(q.status)) {
                continue;
            }
            Qa question = "0".equals(q.type) ? q : live(q.parentId, "0");
            if (scenic ? "0".equals(q.type) && q.scenics.contains(id) : q.userId.equals(id) && question != null) {
                list.add(q);
            }
        }
        return Reply.ok(items(r.page(newestFirst(list), "startidx", 10), users().current(r)));
    }

    /** Questions the user was invited to answer (who invited, the reward). */
    private Object inviteMe(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        List<Qa> list = new ArrayList<>();
        for (Qa q : questions()) {
            if (q.inviters.containsKey(u.id)) {
                list.add(q);
            }
        }
        users().clearUnread(u.id, "invite_num");
        List<Object> out = new ArrayList<>();
        for (Qa q : r.page(newestFirst(list), "startidx", 10)) {
            Map<String, Object> m = item(q, u);
            m.put("who_invite_me", user(users().user(q.inviters.get(u.id)), u));
            out.add(m);
        }
        return Reply.ok(out);
    }

    /** Answers to the user's questions. */
    private Object answerMe(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        List<Qa> list = new ArrayList<>();
        for (Qa a : qas.values()) {
            Qa q = "1".equals(a.type) && "0".equals(a.status) ? live(a.parentId, "0") : null;
            if (q != null && q.userId.equals(u.id) && !a.userId.equals(u.id)) {
                list.add(a);
            }
        }
        users().clearUnread(u.id, "answer_num");
        List<Object> out = new ArrayList<>();
        for (Qa a : r.page(newestFirst(list), "startidx", 10)) {
            Map<String, Object> m = item(a, u);
            Qa q = qas.get(a.parentId);
            // the reward the invited answerer received
            m.put("invite_pay_amount", q.inviters.containsKey(a.userId) ? q.invitePayAmount : "0");
            out.add(m);
        }
        return Reply.ok(out);
    }

    /** Questions and answers of the people the user follows (and the user's own). */
    private Object timeline(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        List<Qa> list = new ArrayList<>();
        for (Qa q : qas.values()) {
            boolean live = "0".equals(q.status) && ("0".equals(q.type) || live(q.parentId, "0") != null);
            if (live && (q.userId.equals(u.id) || u.following.contains(q.userId))) {
                list.add(q);
            }
        }
        return Reply.ok(items(r.page(newestFirst(list), "startidx", 10), u));
    }

    // ---------------------------------------------------------------- actions

    private Object praise(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Qa a = live(r.param("answer_id"), "1");
        if (a == null) {
            return Reply.fail("ERR18", 1, "答案不存在");
        }
        if (a.userId.equals(u.id)) {
            return Reply.fail("ERR2", 6, "不能给自己点赞");
        }
        if (!a.praisers.add(u.id)) {
            return Reply.fail("ERR20", 1, "已经赞过了");
        }
        users().bump(a.userId, "praise_num", 1);
        return Reply.ok(Reply.map("praise_cnt", a.praisers.size()));
    }

    private Object follow(Req r, boolean follow) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Qa q = live(r.param("question_id"), "0");
        if (q == null) {
            return Reply.fail("ERR18", 1, "问题不存在");
        }
        if (follow) {
            q.followers.add(u.id);
        } else {
            q.followers.remove(u.id);
        }
        return Reply.ok();
    }

    private Object delete(Req r, String key, String type) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Qa q = live(r.param(key), type);
        if (q == null) {
            return Reply.fail("ERR18", 1, "内容不存在");
        }
        if (!q.userId.equals(u.id)) {
            return Reply.fail("ERR2", 6, "没有权限");
        }
        q.status = "1";
        return Reply.ok();
    }

    /**
     * Users to invite: those who answered other questions on the question's spots (mention_num = how many, within a
     * year), then the others (mention_num -1: the app shows their introduction).
     */
    private Object recommendUsers(Req r) {
        UserApi.User viewer = users().current(r);
        Qa q = live(r.param("question_id"), "0");
        if (q == null) {
            return Reply.fail("ERR18", 1, "问题不存在");
        }
        ScenicApi scenicApi = server.api(ScenicApi.class);
        List<Object> out = new ArrayList<>();
        List<String> listed = new ArrayList<>();
        listed.add(q.userId);
        for (String sid : q.scenics) {
            Map<String, Integer> mentions = new LinkedHashMap<>();
            for (Qa a : qas.values()) {
                Qa other = "1".equals(a.type) && "0".equals(a.status) ? live(a.parentId, "0") : null;
                if (other != null && other.scenics.contains(sid)) {
                    mentions.merge(a.userId, 1, Integer::sum);
                }
            }
            ScenicApi.Scenic sc = scenicApi == null ? null : scenicApi.scenic(sid);
            for (Map.Entry<String, Integer> e : mentions.entrySet()) {
                if (!listed.contains(e.getKey()) && users().user(e.getKey()) != null) {
                    listed.add(e.getKey());
                    out.add(recommended(q, users().user(e.getKey()), viewer, e.getValue(),
                            sc == null ? null : scenicApi.info(sc, viewer == null ? null : viewer.id)));
                }
            }
        }
        for (UserApi.User other : users().all()) {
            if (!listed.contains(other.id) && (viewer == null || !other.id.equals(viewer.id)) && out.size() < 20) {
                listed.add(other.id);
                out.add(recommended(q, other, viewer, -1, null));
            }
        }
        return Reply.ok(Reply.map("status", true, "users", out));
    }

    private Map<String, Object> recommended(Qa q, UserApi.User u, UserApi.User viewer, int mentions, Object scenic) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user", user(u, viewer));
        m.put("invited", q.invited.contains(u.id));
        m.put("within_year", mentions == -1 ? 0 : 1);
        m.put("within_month", 0);
        m.put("mention_num", mentions);
        if (scenic != null) {
            m.put("scenic", scenic);
        }
        return m;
    }

    /** result: 0 invited, 1 the user already answered, 2 already invited, 3 wrong parameters. */
    private Object invite(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Qa q = live(r.param("question_id"), "0");
        UserApi.User invited = users().user(r.param("invited_uid"));
        int result;
        if (q == null || invited == null || invited.id.equals(q.userId)) {
            result = 3;
        } else if (answered(q.id, invited.id)) {
            result = 1;
        } else if (q.invited.contains(invited.id)) {
            result = 2;
        } else {
            q.invited.add(invited.id);
            q.inviters.put(invited.id, u.id);
            users().bump(invited.id, "invite_num", 1);
            result = 0;
        }
        return Reply.ok(Reply.map("result", result));
    }

    // ---------------------------------------------------------------- WeChat pay orders

    /** WeChat's payment notice for the order: marks it paid and gives the reward (false: no such unpaid order). */
    public boolean payTrade(String tradeId) {
        Trade t = tradeId == null ? null : trades.get(tradeId);
        if (t == null || t.paid) {
            return false;
        }
        t.paid = true;
        if (t.productType == 4) {
            Qa a = qas.get(t.productId);
            if (a != null) {
                a.payUsers.add(t.userId);
                a.rewardCents += t.amount;
            }
        } else if (t.productType == 1) {
            PostApi.Post p = server.api(PostApi.class).post(t.productId);
            if (p != null) {
                p.payUsers.add(t.userId);
            }
        }
        return true;
    }

    public Trade trade(String tradeId) {
        return tradeId == null ? null : trades.get(tradeId);
    }

    public List<Trade> trades() {
        return new ArrayList<>(trades.values());
    }

    private Object createTrade(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        long amount;
        try {
            amount = Long.parseLong(trim(r.param("amount")));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        // personalpay: action.WeChatPay sends HttpParams.buildPaymentParams (object_id, object_type, amount, pay_type)
        int type = r.intParam("object_type", 0);
        String productId = trim(r.param("object_id"));
        if (amount <= 0 || type < 1 || type > 5 || productId.isEmpty()) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        if (type == 4 && live(productId, "1") == null || type == 1 && server.api(PostApi.class).post(productId) == null) {
            return Reply.fail("ERR18", 1, "内容不存在");
        }
        Trade t = new Trade();
        t.id = String.valueOf(nextTrade.getAndIncrement());
        t.userId = u.id;
        t.productId = productId;
        t.productType = type;
        t.amount = amount;
        trades.put(t.id, t);
        String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The prepay id is built here from the order id, while WeChat Pay issues a prepay id only
        // from its own order API, so these orders never exist on WeChat's side and become paid
        // only through payTrade.
        String prepay = "wx" + t.id;
        // The sign is the hex of Java's String hashCode over the prepay id, nonce and timestamp
        // alone, whereas WeChat Pay signs the app payment parameters with the merchant's key, so
        // WeChat would not accept this reply.
        return Reply.ok(Reply.map("trade_id", t.id, "appid", "YOUR_WECHAT_APP_ID", "partnerid", "1900000109",
                "prepayid", prepay, "noncestr", nonce, "timestamp", stamp, "package", "Sign=WXPay",
                "sign", Integer.toHexString((prepay + nonce + stamp).hashCode())));
    }

    private Object tradeInfo(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Trade t = trades.get(String.valueOf(r.param("trade_id")));
        if (t == null || !t.userId.equals(u.id)) {
            return Reply.fail("ERR18", 1, "订单不存在");
        }
        return Reply.ok(Reply.map("trade_id", t.id, "pay_status", t.paid ? 1 : 0, "amount", t.amount));
    }

    // ---------------------------------------------------------------- helpers

    private UserApi users() {
        return server.api(UserApi.class);
    }

    private Map<String, Object> user(UserApi.User u, UserApi.User viewer) {
        if (u == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.id);
        m.put("name", u.name);
        m.put("usercover", u.imgSrc);
        m.put("userthumb", u.imgSrc);
        m.put("remark", viewer == null ? "" : viewer.remarks.getOrDefault(u.id, ""));
        m.put("description", u.introduction);
        m.put("is_kol", u.isKol);
        m.put("is_cert", u.isCert);
        return m;
    }

    private List<Object> items(List<Qa> list, UserApi.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Qa q : list) {
            out.add(item(q, viewer));
        }
        return out;
    }

    private Qa live(String id, String type) {
        Qa q = id == null ? null : qas.get(id);
        return q != null && type.equals(q.type) && "0".equals(q.status) ? q : null;
    }

    private List<Qa> questions() {
        List<Qa> list = new ArrayList<>();
        for (Qa q : qas.values()) {
            if ("0".equals(q.type) && "0".equals(q.status)) {
                list.add(q);
            }
        }
        return list;
    }

    private List<Qa> liveAnswers(String questionId) {
        List<Qa> list = new ArrayList<>();
        for (Qa a : qas.values()) {
            if ("1".equals(a.type) && a.parentId.equals(questionId) && "0".equals(a.status)) {
                list.add(a);
            }
        }
        return list;
    }

    private boolean answered(String questionId, String userId) {
        for (Qa a : liveAnswers(questionId)) {
            if (a.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** A paid question's reward goes to the invited user once they answered. */
    private boolean rewardReceived(Qa q) {
        return !"0".equals(q.invitePayAmount) && !q.invited.isEmpty() && answered(q.id, q.invited.get(0));
    }

    private static List<Qa> newestFirst(List<Qa> list) {
        List<Qa> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong((Qa q) -> q.timestamp).thenComparing(q -> q.id).reversed());
        return out;
    }


    /** A JSON array of ids ("" or null: none). */
    private static List<String> ids(String json) {
        List<String> out = new ArrayList<>();
        if (json != null && !json.trim().isEmpty()) {
            for (Object o : JSON.parseArray(json)) {
                out.add(String.valueOf(o));
            }
        }
        return out;
    }

    private static String plain(String html) {
        String s = html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        return s.length() > 100 ? s.substring(0, 100) : s;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
