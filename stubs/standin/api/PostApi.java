package standin.api;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Reply;
import standin.Req;
import standin.StandInServer;

/**
 * Stand-in server (stands in for the app's HTTP API): posts and what hangs on them. The post detail, the feed lists
 * (a user's posts, the first tab's timeline of the people one follows, a topic's posts, the find page's lists),
 * praise / un-praise, storing (the store list), deleting, forwarding, reports; one comment store for every kind of
 * host (host_type 0 post, 1 company trip, 2 answer, 3 route, 8 scenic review): list, add, reply, modify, delete,
 * praise; topics ("#name#" in a post's text links it to the topic; detail, the host's recommendations, hot topics).
 * Answers are in the shapes that the app's parsing reads: bean.post.PostInfo, bean.firstPageAll.FirstPageAllData
 * (DataEntity), bean.post.PostCommentData / bean.company.ProductCommentData, bean.other.StoreData /
 * bean.post.PostStoreBean, bean.topic.TopicDetailData / TopicListModel, bean.find.FindFeedsTopicModel,
 * bean.find.EditorHotData, bean.find.Recommend.
 * Publishing goes through {@link #addPost} (WriteApi serves /post/add with it); other areas hook their hosts into the
 * comment store with {@link #host} and their kinds into the store list with {@link #storeKind}.
 */
public class PostApi {

    /** A post. Tags: comma separated kinds (2 travel log, 3 road map, 4 discussion / forward). */
    public static class Post {
        public String id;
        public String userId;
        public String tags = "";
        public String title = "";
        public String content = "";
        public String summary = "";
        public String cover = "";
        public String thumb = "";
        public String payFlag = "0";
        /** The forwarded post's id, "-1" for an original post. */
        public String refPid = "-1";
        /** The comment this forward was made with (comment "as post"), "" if none. */
        public String asCommentId = "";
        /** "0" normal, "1" deleted. */
        public String status = "0";
        public String time;
        public long timestamp;
        public boolean editorChoice;
        /** The route this post is related to (JSON array of RouteDetailModel.DataBean), set by the route area. */
        public final Set<String> praisers = ConcurrentHashMap.newKeySet();
        /** Ids of the users who rewarded the post (pay area). */
        public final List<String> payUsers = new CopyOnWriteArrayList<>();
        public final Set<String> topicIds = ConcurrentHashMap.newKeySet();
    }

    /** A comment on a host (a post, a company trip, an answer, a route, a scenic review). */
    public static class Comment {
        public String id;
        public int hostType;
        public String hostId;
        public String userId;
        public String content;
        /** The comment replied to, or null. */
        public String parentId;
        public String time;
        public long timestamp;
        /** "0" normal, "1" deleted. */
        public String status = "0";
        public final Set<String> praisers = ConcurrentHashMap.newKeySet();
    }

    /** A topic. */
    public static class Topic {
        public String id;
        public String name;
        public String description = "";
        /** The host's user id, "0": no host. */
        public String leader = "0";
        public String cover = "";
        /** Post ids the host recommends, newest first. */
        public final List<String> recommended = new CopyOnWriteArrayList<>();
        /** Post ids taken out of the topic (they may not come back). */
        public final Set<String> unhooked = ConcurrentHashMap.newKeySet();
        /** Applications to host the topic: user id -> reason. */
        public final Map<String, String> applications = new ConcurrentHashMap<>();
    }

    private static final int COMMENT_PAGE = 20;
    private static final int FEEDS_COUNT = 8;
    private static final Pattern TOPIC = Pattern.compile("#([^#\\s<>]{1,30})#");

    private final StandInServer server;
    private final Map<String, Post> posts = new ConcurrentHashMap<>();
    private final Map<String, Comment> comments = new ConcurrentHashMap<>();
    private final Map<String, Topic> topics = new ConcurrentHashMap<>();
    /** user id -> stored things ("type:id" -> stored time in ms), oldest first. */
    private final Map<String, Map<String, Long>> stores = new ConcurrentHashMap<>();
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final Map<Integer, Function<String, String>> hostOwners = new ConcurrentHashMap<>();
    private final Map<String, Function<String, Object>> storeKinds = new ConcurrentHashMap<>();
    private final AtomicInteger nextPost = new AtomicInteger(10001);
    private final AtomicInteger nextComment = new AtomicInteger(50001);
    private final AtomicInteger nextTopic = new AtomicInteger(301);

    public PostApi(StandInServer s) {
        this.server = s;
        s.route("/post/app_detail", this::detail);
        s.route("/post/getPostList", this::postList);
        s.route("/post/praise", this::praisePost);
        s.route("/post/enshrine", this::store);
        s.route("/post/getEnshrine", this::storeList);
        s.route("/post/delete", this::deletePost);
        s.route("/user/report", this::report);
        s.route("/comment/getCommentByPost", this::commentList);
        s.route("/comment/add", this::addComment);
        s.route("/comment/update", this::updateComment);
        s.route("/comment/delete", this::deleteComment);
        s.route("/comment/deleteByPost", this::deleteCommentByHost);
        s.route("/comment/praise", this::praiseComment);
        s.route("/topic/getTopicDetail", this::topicDetail);
        s.route("/topic/updateTopic", this::updateTopic);
        s.route("/topic/applyForHostingTopic", this::applyHost);
        s.route("/topic/getHotTopic", this::hotTopics);
        s.route("/topic/getHotTopicPosts", this::hotTopicPosts);
        s.route("/post/getPostByTopic", this::topicPosts);
        s.route("/post/getRecommendPostByTopic", this::topicRecommended);
        s.route("/post/addRecommendPostToTopic", this::recommendInTopic);
        s.route("/post/delRecommendPostFromTopic", this::unrecommendInTopic);
        s.route("/post/unhookPostFromTopic", this::unhookFromTopic);
        s.route("/recommend/getTopicEditorFeeds", this::editorFeeds);
        s.route("/recommend/getTopicEditorPost", this::editorPosts);
        s.route("/recommend/getBestNoteAndRoadmap", this::bestNotes);
        s.api(UserApi.class).addInfoPart((u, viewer, m) -> {
            int notes = 0, roadmaps = 0, discussions = 0, reposts = 0;
            for (Post p : posts.values()) {
                if (!p.userId.equals(u.id) || !"0".equals(p.status)) {
                    continue;
                }
                if (!"-1".equals(p.refPid)) {
                    reposts++;
                } else if (hasTag(p, "2")) {
                    notes++;
                } else if (hasTag(p, "3")) {
                    roadmaps++;
                } else {
                    discussions++;
                }
            }
            m.put("travelNoteQty", String.valueOf(notes));
            m.put("strategyQty", String.valueOf(roadmaps));
            m.put("discussion_num", String.valueOf(discussions));
            m.put("repostQty", reposts);
        });
    }

    // ---------------------------------------------------------------- for other areas and tests

    /**
     * Publishes a post (WriteApi's /post/add; a forward when {@code refPid} is a post id). Returns the post as a feed
     * item (bean.post.PostPublishData / bean.firstPageAll.DataEntity), or null when the forwarded post does not exist.
     */
    public Map<String, Object> addPost(String userId, String tags, String title, String content, String summary,
                                       String postcover, String postthumb, String payFlag, String refPid) {
        Post p = new Post();
        if (refPid != null && !refPid.isEmpty() && !"-1".equals(refPid)) {
            Post ref = posts.get(refPid);
            if (ref == null) {
                return null;
            }
            // a forward of a forward forwards the original post
            p.refPid = "-1".equals(ref.refPid) ? ref.id : ref.refPid;
        }
        p.id = String.valueOf(nextPost.getAndIncrement());
        p.userId = userId;
        p.tags = tags == null ? "" : tags;
        p.title = title == null ? "" : title;
        p.content = content == null ? "" : content;
        p.summary = summary == null ? "" : summary;
        p.cover = postcover == null ? "" : postcover;
        p.thumb = postthumb == null || postthumb.isEmpty() ? p.cover : postthumb;
        p.payFlag = payFlag == null || payFlag.isEmpty() ? "0" : payFlag;
        p.time = now();
        p.timestamp = System.currentTimeMillis();
        posts.put(p.id, p);
        linkTopics(p);
        if (!"-1".equals(p.refPid)) {
            Post ref = posts.get(p.refPid);
            if (!ref.userId.equals(userId)) {
                users().bump(ref.userId, "atMe_num", 1);
            }
        }
        return item(p, users().user(userId), true);
    }

    /** Publishes an original post (tags: 2 travel log, 3 road map, 4 discussion). */
    public Map<String, Object> addPost(String userId, String tags, String title, String content, String summary,
                                       String postcover, String postthumb, String payFlag) {
        return addPost(userId, tags, title, content, summary, postcover, postthumb, payFlag, "-1");
    }

    /** Changes a post's title, summary and cover (null: unchanged); false when the post is not the user's. */
    public boolean updatePost(String userId, String pid, String title, String summary, String cover) {
        Post p = posts.get(pid);
        if (p == null || !p.userId.equals(userId) || !"0".equals(p.status)) {
            return false;
        }
        if (title != null) {
            p.title = title;
        }
        if (summary != null) {
            p.summary = summary;
        }
        if (cover != null) {
            p.cover = cover;
            p.thumb = cover;
        }
        linkTopics(p);
        return true;
    }

    public Post post(String pid) {
        return pid == null ? null : posts.get(pid);
    }

    public Collection<Post> posts() {
        return posts.values();
    }

    public Collection<Comment> comments() {
        return comments.values();
    }

    public Comment comment(String cid) {
        return cid == null ? null : comments.get(cid);
    }

    public Topic topic(String id) {
        return id == null ? null : topics.get(id);
    }

    /** The topic with that name (made if missing). */
    public Topic topicByName(String name) {
        for (Topic t : topics.values()) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        Topic t = new Topic();
        t.id = String.valueOf(nextTopic.getAndIncrement());
        t.name = name;
        topics.put(t.id, t);
        return t;
    }

    /** Marks a post as picked by the editors (the find page's feeds list picked posts). */
    public void setEditorChoice(String pid, boolean choice) {
        Post p = posts.get(pid);
        if (p != null) {
            p.editorChoice = choice;
        }
    }

    public List<Map<String, String>> reports() {
        return reports;
    }

    /** Number of live comments on a host. */
    public int commentCount(int hostType, String hostId) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.hostType == hostType && c.hostId.equals(hostId) && "0".equals(c.status)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Hooks another area's host kind into the comment store: {@code owner} gives a host's owner (the user told of new
     * comments, who may delete them; null: the host does not exist).
     */
    public void host(int hostType, Function<String, String> owner) {
        hostOwners.put(hostType, owner);
    }

    /** Hooks another kind of stored thing (pid_type 1 company, 2 question/answer, 3 route) into the store list. */
    public void storeKind(String type, Function<String, Object> detail) {
        storeKinds.put(type, detail);
    }

    /** Whether the user stored the thing. */
    public boolean isStored(String userId, String type, String id) {
        Map<String, Long> m = userId == null ? null : stores.get(userId);
        return m != null && m.containsKey(type + ":" + id);
    }

    // ---------------------------------------------------------------- posts

    private Object detail(Req r) {
        Post p = posts.get(String.valueOf(r.param("pid")));
        if (p == null) {
            return Reply.fail("ERR18", 1, "帖子不存在");
        }
        return Reply.ok(detail(p, users().current(r)));
    }

    private Object postList(Req r) {
        UserApi.User viewer = users().current(r);
        String type = r.param("type");
        String userId = r.param("user_id");
        List<Post> list = new ArrayList<>();
        if (userId == null || userId.isEmpty()) {
            if (viewer == null) {
                return Reply.unlogin();
            }
            for (Post p : posts.values()) {
                if ("0".equals(p.status) && (p.userId.equals(viewer.id) || viewer.following.contains(p.userId))
                        && ofType(p, type)) {
                    list.add(p);
                }
            }
        } else {
            for (Post p : posts.values()) {
                if ("0".equals(p.status) && p.userId.equals(userId) && ofType(p, type)) {
                    list.add(p);
                }
            }
        }
        return Reply.ok(items(r.page(newestFirst(list), "startidx", 20), viewer));
    }

    private Object praisePost(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Post p = posts.get(String.valueOf(r.param("pid")));
        if (p == null) {
            return Reply.fail("ERR18", 1, "帖子不存在");
        }
        if ("unset".equals(r.param("type"))) {
            if (!p.praisers.remove(u.id)) {
                return Reply.fail("ERR21", 1, "还没有赞过");
            }
        } else {
            if (!"0".equals(p.status) || p.userId.equals(u.id)) {
                return Reply.fail("ERR2", 6, "不能赞");
            }
            if (!p.praisers.add(u.id)) {
                return Reply.fail("ERR20", 1, "已经赞过了");
            }
            users().bump(p.userId, "praise_num", 1);
        }
        return Reply.ok(Reply.map("praise_cnt", p.praisers.size()));
    }

    private Object store(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String id = r.param("pid");
        String type = r.param("pid_type") == null || r.param("pid_type").isEmpty() ? "0" : r.param("pid_type");
        if (id == null || id.isEmpty() || ("0".equals(type) && !posts.containsKey(id))) {
            return Reply.fail("ERR18", 1, "内容不存在");
        }
        Map<String, Long> m = stores.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
        synchronized (m) {
            if ("unset".equals(r.param("type"))) {
                m.remove(type + ":" + id);
            } else {
                m.remove(type + ":" + id);
                m.put(type + ":" + id, System.currentTimeMillis());
            }
        }
        return Reply.ok();
    }

    private Object storeList(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String contentType = r.param("content_type");
        List<String> keys = new ArrayList<>();
        Map<String, Long> m = stores.get(u.id);
        if (m != null) {
            synchronized (m) {
                keys.addAll(m.keySet());
            }
        }
        List<Object> out = new ArrayList<>();
        for (int i = keys.size() - 1; i >= 0; i--) {
            String type = keys.get(i).substring(0, keys.get(i).indexOf(':'));
            String id = keys.get(i).substring(keys.get(i).indexOf(':') + 1);
            if (contentType != null && !contentType.isEmpty() && !contentType.equals(type)) {
                continue;
            }
            Object detail;
            if ("0".equals(type)) {
                Post p = posts.get(id);
                detail = p == null ? null : detail(p, u);
            } else {
                Function<String, Object> f = storeKinds.get(type);
                detail = f == null ? null : f.apply(id);
            }
            if (detail != null) {
                out.add(Reply.map("type", type, "target_id", id, "detail", detail));
            }
        }
        Map<String, Object> reply = Reply.ok(r.page(out, "startidx", 20));
        reply.put("other", Reply.map("total_num", String.valueOf(out.size())));
        return reply;
    }

    private Object deletePost(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Post p = posts.get(String.valueOf(r.param("pid")));
        if (p == null || !"0".equals(p.status)) {
            return Reply.fail("ERR18", 1, "帖子不存在");
        }
        if (!p.userId.equals(u.id)) {
            return Reply.fail("ERR2", 6, "没有权限");
        }
        p.status = "1";
        for (Topic t : topics.values()) {
            t.recommended.remove(p.id);
        }
        return Reply.ok();
    }

    private Object report(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Map<String, String> m = new LinkedHashMap<>(r.params());
        m.put("reporter", u.id);
        m.put("time", now());
        reports.add(m);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- comments

    private Object commentList(Req r) {
        String hostId = String.valueOf(r.param("id"));
        int hostType = r.intParam("host_type", 0);
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.hostType == hostType && c.hostId.equals(hostId) && "0".equals(c.status)) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong((Comment c) -> c.timestamp)
                .thenComparingInt(c -> Integer.parseInt(c.id)).reversed());
        UserApi.User viewer = users().current(r);
        List<Object> out = new ArrayList<>();
        for (Comment c : r.page(list, "startidx", COMMENT_PAGE)) {
            out.add(comment(c, viewer));
        }
        Map<String, Object> reply = Reply.ok(out);
        reply.put("other", Reply.map("total_num", list.size()));
        return reply;
    }

    private Object addComment(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.fail("ERR2", 2, "内容不能为空");
        }
        int hostType = r.intParam("host_type", 0);
        String hostId = r.param("pid");
        Comment parent = null;
        String parentId = r.param("parent_comment_id");
        if (parentId != null && !parentId.isEmpty() && !"-1".equals(parentId)) {
            parent = comments.get(parentId);
            if (parent == null || !"0".equals(parent.status)) {
                return Reply.fail("ERR2", 2, "评论不存在");
            }
            hostType = parent.hostType;
            hostId = parent.hostId;
        }
        Comment c = addComment(u.id, hostType, hostId, content, parent);
        if (c == null) {
            return Reply.fail("ERR18", 1, "内容不存在");
        }
        // "as post": the comment is also forwarded to the writer's own page (first tab)
        if (hostType == 0 && "true".equals(r.param("as_post"))) {
            Map<String, Object> forward = addPost(u.id, "4", "", content,
                    r.param("summary") == null ? content : r.param("summary"), "", "", "0", hostId);
            if (forward != null) {
                posts.get(String.valueOf(forward.get("pId"))).asCommentId = c.id;
            }
        }
        return Reply.ok(comment(c, u));
    }

    /** Stores a comment (a reply when {@code parent} is given); null when the host does not exist. */
    public Comment addComment(String userId, int hostType, String hostId, String content, Comment parent) {
        String owner = owner(hostType, hostId);
        if (owner == null) {
            return null;
        }
        Comment c = new Comment();
        c.id = String.valueOf(nextComment.getAndIncrement());
        c.hostType = hostType;
        c.hostId = hostId;
        c.userId = userId;
        c.content = content;
        c.parentId = parent == null ? null : parent.id;
        c.time = now();
        c.timestamp = System.currentTimeMillis();
        comments.put(c.id, c);
        String key = hostType == 0 ? "comment_num" : "product_cmt_num";
        if (!owner.equals(userId)) {
            users().bump(owner, key, 1);
        }
        if (parent != null && !parent.userId.equals(userId) && !parent.userId.equals(owner)) {
            users().bump(parent.userId, key, 1);
        }
        return c;
    }

    private Object updateComment(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Comment c = comments.get(String.valueOf(r.param("cid")));
        if (c == null || !"0".equals(c.status)) {
            return Reply.fail("ERR2", 2, "评论不存在");
        }
        if (!c.userId.equals(u.id)) {
            return Reply.fail("ERR2", 6, "没有权限");
        }
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.fail("ERR2", 2, "内容不能为空");
        }
        c.content = content;
        return Reply.ok(comment(c, u));
    }

    /** The writer deletes a comment. */
    private Object deleteComment(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Comment c = comments.get(String.valueOf(r.param("cid")));
        if (c == null || !"0".equals(c.status)) {
            return Reply.fail("ERR2", 2, "评论不存在");
        }
        if (!c.userId.equals(u.id)) {
            return Reply.fail("ERR2", 6, "没有权限");
        }
        removeComment(c);
        return Reply.ok();
    }

    /** The host's owner (the post's writer) deletes a comment on it. */
    private Object deleteCommentByHost(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Comment c = comments.get(String.valueOf(r.param("cid")));
        if (c == null || !"0".equals(c.status)) {
            return Reply.fail("ERR2", 2, "评论不存在");
        }
        String hostId = r.param("pid");
        if ((hostId != null && !hostId.isEmpty() && !hostId.equals(c.hostId))
                || (!u.id.equals(owner(c.hostType, c.hostId)) && !u.id.equals(c.userId))) {
            return Reply.fail("ERR2", 6, "没有权限");
        }
        removeComment(c);
        return Reply.ok();
    }

    private void removeComment(Comment c) {
        c.status = "1";
    }

    private Object praiseComment(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Comment c = comments.get(String.valueOf(r.param("cid")));
        if (c == null || !"0".equals(c.status)) {
            return Reply.fail("ERR2", 2, "评论不存在");
        }
        if ("unset".equals(r.param("type"))) {
            if (!c.praisers.remove(u.id)) {
                return Reply.fail("ERR21", 1, "还没有赞过");
            }
        } else {
            if (c.userId.equals(u.id)) {
                return Reply.fail("ERR2", 6, "不能赞自己");
            }
            if (!c.praisers.add(u.id)) {
                return Reply.fail("ERR20", 1, "已经赞过了");
            }
            users().bump(c.userId, "praise_num", 1);
        }
        return Reply.ok(Reply.map("praise_cnt", c.praisers.size()));
    }

    // ---------------------------------------------------------------- topics

    private Object topicDetail(Req r) {
        Topic t = topics.get(String.valueOf(r.param("topic_id")));
        if (t == null) {
            return Reply.fail("ERR2", 2, "话题不存在");
        }
        return Reply.ok(topic(t));
    }

    private Object updateTopic(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Topic t = topics.get(String.valueOf(r.param("topic_id")));
        if (t == null) {
            return Reply.fail("ERR2", 2, "话题不存在");
        }
        if (!u.id.equals(t.leader)) {
            return Reply.fail("ERR2", 6, "只有主持人可以修改");
        }
        String cover = r.param("img_cover");
        String description = r.param("description");
        if (cover != null && !cover.isEmpty()) {
            t.cover = cover;
        }
        if (description != null && !description.isEmpty()) {
            t.description = description;
        }
        return Reply.ok(topic(t));
    }

    private Object applyHost(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Topic t = topics.get(String.valueOf(r.param("topic_id")));
        String reason = r.param("reason");
        if (t == null || reason == null || reason.trim().isEmpty()) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        if (!"0".equals(t.leader)) {
            return Reply.fail("ERR2", 6, "话题已有主持人");
        }
        t.applications.put(u.id, reason);
        return Reply.ok();
    }

    /** Topics by number of posts (TopicListModel). */
    private Object hotTopics(Req r) {
        List<Topic> list = hot();
        List<Object> out = new ArrayList<>();
        for (Topic t : r.page(list, "startidx", 10)) {
            out.add(topic(t));
        }
        return Reply.ok(out);
    }

    /** Hot topics with their latest posts that have a cover (FindFeedsTopicModel). */
    private Object hotTopicPosts(Req r) {
        UserApi.User viewer = users().current(r);
        List<Object> out = new ArrayList<>();
        for (Topic t : r.page(hot(), "startidx", 3)) {
            List<Object> ps = new ArrayList<>();
            for (Post p : newestFirst(postsOf(t))) {
                if (!p.cover.isEmpty() && ps.size() < 5) {
                    ps.add(detail(p, viewer));
                }
            }
            out.add(Reply.map("topic_id", t.id, "name", t.name, "posts", ps));
        }
        return Reply.ok(out);
    }

    private Object topicPosts(Req r) {
        Topic t = topics.get(String.valueOf(r.param("topic_id")));
        if (t == null) {
            return Reply.fail("ERR2", 2, "话题不存在");
        }
        return Reply.ok(items(r.page(newestFirst(postsOf(t)), "startidx", 10), users().current(r)));
    }

    private Object topicRecommended(Req r) {
        Topic t = topics.get(String.valueOf(r.param("topic_id")));
        if (t == null) {
            return Reply.fail("ERR2", 2, "话题不存在");
        }
        List<Post> list = new ArrayList<>();
        for (String pid : t.recommended) {
            Post p = posts.get(pid);
            if (p != null && "0".equals(p.status) && !t.unhooked.contains(pid)) {
                list.add(p);
            }
        }
        return Reply.ok(items(r.page(list, "startidx", 15), users().current(r)));
    }

    private Object recommendInTopic(Req r) {
        Object denied = checkLeader(r);
        if (denied != null) {
            return denied;
        }
        Topic t = topics.get(r.param("topic_id"));
        String pid = r.param("post_id");
        Post p = posts.get(String.valueOf(pid));
        if (p == null || !p.topicIds.contains(t.id) || t.unhooked.contains(pid)) {
            return Reply.fail("ERR18", 1, "帖子不在话题中");
        }
        t.recommended.remove(pid);
        t.recommended.add(0, pid);
        return Reply.ok();
    }

    private Object unrecommendInTopic(Req r) {
        Object denied = checkLeader(r);
        if (denied != null) {
            return denied;
        }
        topics.get(r.param("topic_id")).recommended.remove(r.param("post_id"));
        return Reply.ok();
    }

    private Object unhookFromTopic(Req r) {
        Object denied = checkLeader(r);
        if (denied != null) {
            return denied;
        }
        Topic t = topics.get(r.param("topic_id"));
        String pid = r.param("post_id");
        t.unhooked.add(String.valueOf(pid));
        t.recommended.remove(pid);
        return Reply.ok();
    }

    private Object checkLeader(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Topic t = topics.get(String.valueOf(r.param("topic_id")));
        if (t == null || r.param("post_id") == null) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        if (!u.id.equals(t.leader)) {
            return Reply.fail("ERR2", 6, "只有主持人可以操作");
        }
        return null;
    }

    // ---------------------------------------------------------------- find page

    /** Editors' picks newer than the last one seen (EditorHotData), the newest {@value #FEEDS_COUNT}. */
    private Object editorFeeds(Req r) {
        long latest = parseLong(r.param("latest_view_post_col_time"));
        List<Object> out = new ArrayList<>();
        for (Post p : newestFirst(editorPicks())) {
            if (out.size() < FEEDS_COUNT && p.timestamp / 1000 > latest) {
                out.add(hot(p));
            }
        }
        Map<String, Object> reply = Reply.ok(out);
        reply.put("other", Reply.map("total_num", String.valueOf(out.size())));
        return reply;
    }

    /** All the editors' picks, newest first, by pages (EditorHotData). */
    private Object editorPosts(Req r) {
        List<Post> list = newestFirst(editorPicks());
        List<Object> out = new ArrayList<>();
        for (Post p : r.page(list, "startidx", 10)) {
            out.add(hot(p));
        }
        Map<String, Object> reply = Reply.ok(out);
        reply.put("other", Reply.map("total_num", String.valueOf(list.size())));
        return reply;
    }

    /** Travel logs and road maps, newest first (bean.find.Recommend). */
    private Object bestNotes(Req r) {
        UserApi.User viewer = users().current(r);
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if ("0".equals(p.status) && "-1".equals(p.refPid) && (hasTag(p, "2") || hasTag(p, "3"))) {
                list.add(p);
            }
        }
        list = newestFirst(list);
        List<Object> out = new ArrayList<>();
        for (Post p : r.page(list, "startidx", 20)) {
            out.add(detail(p, viewer));
        }
        Map<String, Object> reply = Reply.ok(out);
        reply.put("status", "1");
        reply.put("other", Reply.map("total_num", String.valueOf(list.size())));
        return reply;
    }

    // ---------------------------------------------------------------- shapes

    /** bean.post.PostInfo.DataEntity (also StoreData.PostInfoData, PostStoreBean detail, Recommend.DataEntity). */
    public Map<String, Object> detail(Post p, UserApi.User viewer) {
        UserApi.User a = users().user(p.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pid", p.id);
        m.put("user_id", p.userId);
        m.put("user_name", a == null ? "" : a.name);
        m.put("usercover", a == null ? "" : a.imgSrc);
        m.put("userthumb", a == null ? "" : a.imgSrc);
        m.put("usermini", a == null ? "" : a.imgSrc);
        m.put("remark", viewer == null ? "" : viewer.remarks.getOrDefault(p.userId, ""));
        m.put("is_kol", a == null ? 0 : a.isKol);
        m.put("is_cert", a == null ? 0 : a.isCert);
        m.put("is_editor_choice", p.editorChoice);
        m.put("if_praise", viewer != null && p.praisers.contains(viewer.id));
        m.put("if_fans", viewer != null && viewer.following.contains(p.userId));
        m.put("tags", p.tags);
        m.put("content", topicLinks(p));
        m.put("summary", p.summary);
        m.put("title", p.title);
        m.put("time", p.time);
        m.put("semanticTime", p.time);
        m.put("poststd", p.cover);
        m.put("postthumb", p.thumb);
        m.put("postcover", p.cover);
        m.put("repost_cnt", String.valueOf(repostCount(p)));
        m.put("comment_cnt", String.valueOf(commentCount(0, p.id)));
        m.put("praise_cnt", String.valueOf(p.praisers.size()));
        m.put("as_comment_id", p.asCommentId);
        m.put("ref_pid", p.refPid);
        Post ref = posts.get(p.refPid);
        m.put("ref_uid", ref == null ? "" : ref.userId);
        if (ref != null) {
            Map<String, Object> rm = detail(ref, viewer);
            rm.remove("ref_post");
            m.put("ref_post", JSON.toJSONString(rm));
        }
        m.put("status", p.status);
        m.put("pay_users", payUsers(p));
        m.put("related", related(p));
        m.put("scenics", "");
        m.put("related_route", relatedRoute(p));
        return m;
    }

    /** The route the writer related to the post, as a JSON array of its list item ("": none). */
    private String relatedRoute(Post p) {
        RouteApi routes = server.api(RouteApi.class);
        RouteApi.Route rt = routes.routeOfPost(p.id);
        return rt == null ? "" : JSON.toJSONString(List.of(routes.item(rt, null, false)));
    }

    /** bean.firstPageAll.DataEntity / bean.post.PostPublishData (a feed list item). */
    private Map<String, Object> item(Post p, UserApi.User viewer, boolean withRef) {
        UserApi.User a = users().user(p.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pId", p.id);
        m.put("pUserName", a == null ? "" : a.name);
        m.put("pUserImgSrc", a == null ? "" : a.imgSrc);
        m.put("pUserId", p.userId);
        m.put("pContent", p.content);
        m.put("pTitle", p.title);
        m.put("summary", p.summary);
        m.put("postthumb", p.thumb);
        m.put("postcover", p.cover);
        m.put("pDate", p.time);
        m.put("time", p.time);
        String reposts = String.valueOf(repostCount(p));
        m.put("repost_cnt", reposts);
        m.put("repostQty", reposts);
        m.put("ref_pid", p.refPid);
        m.put("addFavFlag", viewer != null && isStored(viewer.id, "0", p.id) ? "1" : "0");
        m.put("donateQty", String.valueOf(p.praisers.size()));
        m.put("donateFlag", viewer != null && p.praisers.contains(viewer.id));
        m.put("commentQty", String.valueOf(commentCount(0, p.id)));
        m.put("status", p.status);
        m.put("hasDetailsFlag", p.content.length() > p.summary.length() ? "1" : "0");
        m.put("remark", viewer == null ? "" : viewer.remarks.getOrDefault(p.userId, ""));
        m.put("tags", p.tags);
        m.put("is_kol", a == null ? 0 : a.isKol);
        m.put("is_cert", a == null ? 0 : a.isCert);
        m.put("source_type", "0");
        m.put("scene_id", "");
        m.put("scenethumb", "");
        m.put("scene_name", "");
        Post ref = posts.get(p.refPid);
        if (withRef && ref != null) {
            m.put("ref_post", item(ref, viewer, false));
        }
        return m;
    }

    private List<Object> items(List<Post> list, UserApi.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Post p : list) {
            out.add(item(p, viewer, true));
        }
        return out;
    }

    /** bean.find.EditorHotData.DataEntity. */
    private Map<String, Object> hot(Post p) {
        UserApi.User a = users().user(p.userId);
        return Reply.map("pid", p.id, "hybrid_title", p.title, "post_time", p.time, "post_summary", p.summary,
                "hybrid_cover", p.cover, "hybrid_cover_std", p.cover,
                "userthumb", a == null ? "" : a.imgSrc, "usercover", a == null ? "" : a.imgSrc,
                "user_id", p.userId, "user_name", a == null ? "" : a.name,
                "is_kol", a == null ? 0 : a.isKol, "is_cert", a == null ? 0 : a.isCert,
                "timestamp", p.timestamp / 1000);
    }

    /** bean.post.PostCommentData.DataEntity and bean.company.ProductCommentData.DataEntity in one. */
    public Map<String, Object> comment(Comment c, UserApi.User viewer) {
        UserApi.User a = users().user(c.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("comment_id", c.id);
        m.put("cid", c.id);
        m.put("post_id", c.hostId);
        m.put("product_id", c.hostId);
        m.put("product_type", String.valueOf(c.hostType));
        m.put("user_id", c.userId);
        m.put("user_name", a == null ? "" : a.name);
        m.put("usercover", a == null ? "" : a.imgSrc);
        m.put("userthumb", a == null ? "" : a.imgSrc);
        m.put("usermini", a == null ? "" : a.imgSrc);
        m.put("remark", viewer == null ? "" : viewer.remarks.getOrDefault(c.userId, ""));
        m.put("is_kol", a == null ? 0 : a.isKol);
        m.put("is_cert", a == null ? 0 : a.isCert);
        m.put("content", c.content);
        m.put("time", c.time);
        m.put("semantic_time", c.time);
        m.put("status", c.status);
        m.put("praise_cnt", c.praisers.size());
        m.put("if_praise", viewer != null && c.praisers.contains(viewer.id));
        Comment parent = c.parentId == null ? null : comments.get(c.parentId);
        Map<String, Object> pm = new LinkedHashMap<>();
        if (parent == null) {
            String owner = owner(c.hostType, c.hostId);
            UserApi.User o = owner == null ? null : users().user(owner);
            Post p = c.hostType == 0 ? posts.get(c.hostId) : null;
            pm.put("obj_id", c.hostId);
            pm.put("type", "2");   // the app's term for "the commented thing itself" ("1": a comment)
            pm.put("user_id", owner == null ? "" : owner);
            pm.put("user_name", o == null ? "" : o.name);
            pm.put("content", p == null ? "" : p.content);
            pm.put("summary", p == null ? "" : p.summary);
            pm.put("status", p == null ? "0" : p.status);
            m.put("parent_type", "2");
        } else {
            UserApi.User o = users().user(parent.userId);
            pm.put("obj_id", parent.id);
            pm.put("type", "1");
            pm.put("user_id", parent.userId);
            pm.put("user_name", o == null ? "" : o.name);
            pm.put("content", parent.content);
            pm.put("summary", parent.content);
            pm.put("status", parent.status);
            m.put("parent_type", "1");
            m.put("commentParent", Reply.map("comment_id", parent.id, "content", parent.content,
                    "product_id", parent.hostId, "status", parent.status, "time", parent.time,
                    "user_id", parent.userId, "user_name", o == null ? "" : o.name,
                    "userthumb", o == null ? "" : o.imgSrc, "usercover", o == null ? "" : o.imgSrc,
                    "usermini", o == null ? "" : o.imgSrc, "type", "1", "remark", ""));
        }
        m.put("parent", pm);
        return m;
    }

    /** bean.topic.TopicDetailData.DataEntity. */
    private Map<String, Object> topic(Topic t) {
        return Reply.map("topic_id", t.id, "name", t.name, "description", t.description,
                "post_num", String.valueOf(postsOf(t).size()), "leader", t.leader,
                "img_cover", t.cover, "img_cover_posteditor", t.cover, "img_thumb", t.cover);
    }

    private Object payUsers(Post p) {
        if (!"1".equals(p.payFlag) && p.payUsers.isEmpty()) {
            return "";
        }
        List<Object> us = new ArrayList<>();
        for (String uid : p.payUsers) {
            UserApi.User u = users().user(uid);
            us.add(Reply.map("uid", uid, "userthumb", u == null ? "" : u.imgSrc));
        }
        return JSON.toJSONString(Reply.map("pay_times", p.payUsers.size(), "users", us));
    }

    /** Other travel logs / road maps of the same writer (bean.post.PostRelatedModel), "" if none. */
    private String related(Post p) {
        if (!"-1".equals(p.refPid)) {
            return "";
        }
        List<Post> list = new ArrayList<>();
        for (Post o : posts.values()) {
            if (o != p && o.userId.equals(p.userId) && "0".equals(o.status) && "-1".equals(o.refPid)
                    && !o.title.isEmpty()) {
                list.add(o);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Post o : newestFirst(list)) {
            if (out.size() == 4) {
                break;
            }
            UserApi.User a = users().user(o.userId);
            out.add(Reply.map("pid", o.id, "title", o.title, "postcover", o.cover,
                    "comment_cnt", String.valueOf(commentCount(0, o.id)), "praise_cnt", String.valueOf(o.praisers.size()),
                    "user", Reply.map("uid", o.userId, "name", a == null ? "" : a.name, "userthumb", a == null ? "" : a.imgSrc)));
        }
        return out.isEmpty() ? "" : JSON.toJSONString(out);
    }

    // ---------------------------------------------------------------- helpers

    private UserApi users() {
        return server.api(UserApi.class);
    }

    public String owner(int hostType, String hostId) {
        if (hostType == 0) {
            Post p = hostId == null ? null : posts.get(hostId);
            return p == null ? null : p.userId;
        }
        Function<String, String> f = hostOwners.get(hostType);
        // a host kind that no area hooked in: comments are kept, nobody is told
        return f == null ? "" : f.apply(hostId);
    }

    private int repostCount(Post p) {
        int n = 0;
        for (Post o : posts.values()) {
            if (p.id.equals(o.refPid) && "0".equals(o.status)) {
                n++;
            }
        }
        return n;
    }

    private List<Post> postsOf(Topic t) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if ("0".equals(p.status) && p.topicIds.contains(t.id) && !t.unhooked.contains(p.id)) {
                list.add(p);
            }
        }
        return list;
    }

    private List<Topic> hot() {
        List<Topic> list = new ArrayList<>(topics.values());
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Topic t : list) {
            counts.put(t.id, postsOf(t).size());
        }
        list.sort(Comparator.comparingInt((Topic t) -> counts.get(t.id)).reversed()
                .thenComparingInt(t -> Integer.parseInt(t.id)));
        return list;
    }

    private List<Post> editorPicks() {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.editorChoice && "0".equals(p.status)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The post's text with each linked "#name#" as a link to its topic page (the app's LinkTouchListener opens it). */
    private String topicLinks(Post p) {
        Matcher m = TOPIC.matcher(p.content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String link = m.group();
            for (String id : p.topicIds) {
                Topic t = topics.get(id);
                if (t != null && t.name.equals(m.group(1))) {
                    link = "<a href=http://www.trip.example/topic/" + t.id + ">" + m.group() + "</a>";
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(link));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private void linkTopics(Post p) {
        Matcher m = TOPIC.matcher(p.title + " " + p.content);
        while (m.find()) {
            Topic t = topicByName(m.group(1));
            if (!t.unhooked.contains(p.id)) {
                p.topicIds.add(t.id);
            }
        }
    }

    private static boolean hasTag(Post p, String tag) {
        for (String t : p.tags.split(",")) {
            if (t.trim().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /** List type: 0 (older screens) and 1 = all posts, else the posts with that tag. */
    private static boolean ofType(Post p, String type) {
        return type == null || type.isEmpty() || "0".equals(type) || "1".equals(type) || hasTag(p, type);
    }

    private static List<Post> newestFirst(Collection<Post> c) {
        List<Post> list = new ArrayList<>(c);
        list.sort(Comparator.comparingLong((Post p) -> p.timestamp)
                .thenComparingInt(p -> Integer.parseInt(p.id)).reversed());
        return list;
    }


    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
