package standin.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
 * Stand-in server (stands in for the app's HTTP API): routes (travel itineraries). Saving a route's basic data makes a
 * draft (status 1), publishing it makes it public (status 0), deleting marks it 2; the days (dayline, a JSON array of
 * bean.route.RouteDayLineBean) are stored as sent, with the spot details (scenic_detail from ScenicApi) and the image
 * lists the app reads filled in. Route detail, a user's published routes or drafts, a spot's routes, praise, the
 * route's related posts (route/add_post, at most 3) and a post's related route (post/add_route, kept in the post's
 * related_route as PostApi serves it). Comments on routes live in PostApi's comment store (host_type 3), stored
 * routes in its store list (pid_type 3). Answers are in the shapes of bean.route.RouteDetailModel / RouteListBean.
 */
public class RouteApi {

    /** A route. */
    public static class Route {
        public String id;
        public String userId;
        public String title = "";
        public String summary = "";
        public String image = "";
        public String startDate = "";
        public String days = "";
        public String people = "";
        /** Cost per person in cents, "-1": not given. */
        public String cost = "-1";
        public int currency;
        public String time;
        public long timestamp;
        /** 0 published, 1 draft, 2 deleted. */
        public int status = 1;
        /** JSON array of days ("" none yet). */
        public String dayline = "";
        public final Set<String> praisers = ConcurrentHashMap.newKeySet();
        /** Related post ids (the route owner's picks). */
        public final List<String> relatedPosts = new CopyOnWriteArrayList<>();
    }

    private static final int RELATED_POST_LIMIT = 3;

    private final StandInServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** post id -> the route the post's writer related it to. */
    private final Map<String, String> postRoutes = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(4200000000000000001L);

    public RouteApi(StandInServer s) {
        this.server = s;
        s.route("/route/save_route_basic_info", this::save);
        s.route("/route/publish", r -> publish(r, false));
        s.route("/route/update", r -> publish(r, true));
        s.route("/route/get_detail", this::detail);
        s.route("/route/get_list", this::list);
        s.route("/route/del", this::delete);
        s.route("/route/praise", this::praise);
        s.route("/route/add_post", r -> routePost(r, true));
        s.route("/route/del_post", r -> routePost(r, false));
        s.route("/post/add_route", r -> postRoute(r, true));
        s.route("/post/del_route", r -> postRoute(r, false));
        s.route("/scenic/get_rec_route", r -> Reply.ok(items(recommended(String.valueOf(r.param("scenic_id"))), users().current(r))));
        s.route("/scenic/get_route", this::scenicRoutes);
        PostApi posts = s.api(PostApi.class);
        posts.host(3, id -> {
            Route rt = routes.get(id);
            return rt == null || rt.status != 0 ? null : rt.userId;
        });
        posts.storeKind("3", id -> {
            Route rt = routes.get(id);
            return rt == null || rt.status == 1 ? null : item(rt, null, false);
        });
    }

    // ---------------------------------------------------------------- for other areas and tests

    public Route route(String id) {
        return id == null ? null : routes.get(id);
    }

    public List<Route> all() {
        return new ArrayList<>(routes.values());
    }

    /** The route a post's writer related to the post (null: none). */
    public Route routeOfPost(String pid) {
        return route(postRoutes.get(pid));
    }

    /**
     * A route as bean.route.RouteDetailModel.DataBean (list item); {@code detail} adds the days and the related
     * posts (related_posts_detail), as route/get_detail answers.
     */
    public Map<String, Object> item(Route rt, UserApi.User viewer, boolean detail) {
        Map<String, Object> m = new LinkedHashMap<>();
        UserApi.User u = users().user(rt.userId);
        m.put("route_id", rt.id);
        m.put("status", rt.status);
        if (rt.status == 2) {
            return m;
        }
        m.put("user_id", rt.userId);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", rt.userId);
        info.put("name", u == null ? "" : u.name);
        info.put("userthumb", u == null ? "" : u.imgSrc);
        info.put("usercover", u == null ? "" : u.imgSrc);
        info.put("is_kol", u == null ? 0 : u.isKol);
        info.put("is_cert", u == null ? 0 : u.isCert);
        m.put("userinfo", info);
        m.put("title", rt.title);
        m.put("summary", rt.summary);
        m.put("image", rt.image);
        m.put("image_std", rt.image);
        m.put("image_cover", rt.image);
        m.put("start_date", rt.startDate);
        m.put("days", rt.days);
        m.put("people", rt.people);
        m.put("cost", rt.cost);
        m.put("currency", rt.currency);
        m.put("time", rt.time);
        m.put("if_praise", viewer != null && rt.praisers.contains(viewer.id));
        m.put("praise_cnt", String.valueOf(rt.praisers.size()));
        m.put("comment_cnt", String.valueOf(server.api(PostApi.class).commentCount(3, rt.id)));
        m.put("related_posts", new ArrayList<>(rt.relatedPosts));
        if (detail) {
            m.put("dayline", rt.dayline.isEmpty() ? "[]" : rt.dayline);
            PostApi posts = server.api(PostApi.class);
            List<Object> related = new ArrayList<>();
            for (String pid : rt.relatedPosts) {
                PostApi.Post p = posts.post(pid);
                if (p == null || !"0".equals(p.status)) {
                    continue;
                }
                UserApi.User a = users().user(p.userId);
                related.add(Reply.map("pid", p.id, "title", p.title, "postcover", p.cover,
                        "comment_cnt", String.valueOf(posts.commentCount(0, p.id)), "praise_cnt", String.valueOf(p.praisers.size()),
                        "user", Reply.map("uid", p.userId, "name", a == null ? "" : a.name, "userthumb", a == null ? "" : a.imgSrc)));
            }
            m.put("related_posts_detail", related.isEmpty() ? "" : JSON.toJSONString(related));
        }
        return m;
    }

    /** Stores a route of the user (status 0 published, 1 draft) with its days as the app sends them; for tests. */
    public Route add(String userId, String title, int status, String dayline) {
        Route rt = newRoute(userId);
        rt.title = title;
        rt.status = status;
        rt.dayline = dayline(dayline);
        routes.put(rt.id, rt);
        return rt;
    }

    // ---------------------------------------------------------------- editing

    private Route newRoute(String userId) {
        Route rt = new Route();
        rt.id = String.valueOf(nextId.getAndIncrement());
        rt.userId = userId;
        rt.time = PostApi.now();
        rt.timestamp = System.currentTimeMillis();
        return rt;
    }

    /** Saves the basic data (and the days, when sent): a new draft without route_id, else the user's route. */
    private Object save(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Route rt;
        String id = r.param("route_id");
        if (id == null || id.isEmpty()) {
            rt = newRoute(u.id);
        } else {
            rt = routes.get(id);
            if (rt == null || rt.status == 2) {
                return Reply.fail("ERR18", 88, "行程不存在");
            }
            if (!rt.userId.equals(u.id)) {
                return Reply.fail("ERR2", 6, "没有权限");
            }
        }
        String error = setBasic(rt, r);
        if (error != null) {
            return Reply.fail("ERR2", 2, error);
        }
        if (r.param("dayline") != null) {
            String dayline = dayline(r.param("dayline"));
            if (dayline == null) {
                return Reply.fail("ERR2", 2, "行程安排格式错误");
            }
            rt.dayline = dayline;
        }
        routes.put(rt.id, rt);
        return Reply.ok(Reply.map("route_id", rt.id));
    }

    /** Publishes a draft (route/publish) or changes a published route (route/update), days included. */
    private Object publish(Req r, boolean update) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Route rt = routes.get(String.valueOf(r.param("route_id")));
        if (rt == null || rt.status == 2) {
            return Reply.fail("ERR18", 88, "行程不存在");
        }
        if (!rt.userId.equals(u.id)) {
            return Reply.fail("ERR2", 6, "没有权限");
        }
        if (update != (rt.status == 0)) {
            return Reply.fail("ERR2", 2, update ? "行程尚未发布" : "行程已经发布");
        }
        String error = setBasic(rt, r);
        String dayline = dayline(r.param("dayline"));
        if (error == null && (dayline == null || JSON.parseArray(dayline).isEmpty())) {
            error = "行程天数不少于1天";
        }
        if (error != null) {
            return Reply.fail("ERR2", 2, error);
        }
        rt.dayline = dayline;
        if (!update) {
            rt.status = 0;
            rt.time = PostApi.now();
            rt.timestamp = System.currentTimeMillis();
        }
        return Reply.ok(Reply.map("route_id", rt.id));
    }

    private String setBasic(Route rt, Req r) {
        String title = trim(r.param("title"));
        if (title.isEmpty()) {
            return "请输入标题";
        }
        rt.title = title;
        rt.summary = trim(r.param("summary"));
        rt.image = trim(r.param("image"));
        rt.people = trim(r.param("people"));
        rt.days = trim(r.param("days"));
        rt.startDate = trim(r.param("start_date"));
        rt.cost = trim(r.param("cost")).isEmpty() ? "-1" : trim(r.param("cost"));
        rt.currency = r.intParam("currency", 0);
        return null;
    }

    /**
     * The days as stored: each action gets the details of its spots (scenic_detail / scenic_dest_detail from
     * ScenicApi) and its picture as scenic_img_cover; each day its pictures as images_cover / images_std.
     * Null when it is not a JSON array of days.
     */
    private String dayline(String json) {
        JSONArray days;
        try {
            days = json == null || json.trim().isEmpty() ? new JSONArray() : JSON.parseArray(json);
        } catch (Exception e) {
            return null;
        }
        ScenicApi scenics = server.api(ScenicApi.class);
        for (int i = 0; i < days.size(); i++) {
            if (!(days.get(i) instanceof JSONObject)) {
                return null;
            }
            JSONObject day = days.getJSONObject(i);
            JSONArray images = day.getJSONArray("images");
            if (images == null) {
                images = new JSONArray();
            }
            day.put("images", images);
            day.put("images_cover", images);
            day.put("images_std", images);
            JSONArray actions = day.getJSONArray("actionline");
            if (actions == null) {
                actions = new JSONArray();
                day.put("actionline", actions);
            }
            for (int j = 0; j < actions.size(); j++) {
                JSONObject action = actions.getJSONObject(j);
                action.put("scenic_detail", scenicDetail(scenics, action.getString("scenic_id")));
                action.put("scenic_dest_detail", scenicDetail(scenics, action.getString("scenic_id_dest")));
                action.put("scenic_img_cover", action.getString("scenic_img"));
            }
        }
        return days.toJSONString();
    }

    private static Map<String, Object> scenicDetail(ScenicApi scenics, String id) {
        ScenicApi.Scenic sc = scenics == null || id == null || id.isEmpty() ? null : scenics.scenic(id);
        return sc == null ? null : Reply.map("sid", sc.id, "scenecover", sc.cover, "english_name", sc.englishName);
    }

    // ---------------------------------------------------------------- reading

    /** A route with its days; error 88 when there is no such route (a draft is shown to its writer only). */
    private Object detail(Req r) {
        UserApi.User viewer = users().current(r);
        Route rt = routes.get(String.valueOf(r.param("route_id")));
        if (rt == null || rt.status == 1 && (viewer == null || !viewer.id.equals(rt.userId))) {
            return Reply.fail("ERR18", 88, "行程不存在");
        }
        return Reply.ok(item(rt, viewer, true));
    }

    /** A user's routes: status 0 published, 1 drafts (the user's own only); newest first. */
    private Object list(Req r) {
        UserApi.User viewer = users().current(r);
        String userId = String.valueOf(r.param("user_id"));
        int status = r.intParam("status", 0);
        List<Route> list = new ArrayList<>();
        if (status == 0 || status == 1 && viewer != null && viewer.id.equals(userId)) {
            for (Route rt : routes.values()) {
                if (rt.userId.equals(userId) && rt.status == status) {
                    list.add(rt);
                }
            }
        }
        return Reply.ok(items(r.page(newestFirst(list), "offset", 10), viewer));
    }

    /** A spot's recommended routes: the praised published routes that visit it, most praised first (at most 3). */
    private List<Route> recommended(String scenicId) {
        List<Route> list = new ArrayList<>();
        for (Route rt : visiting(scenicId)) {
            if (!rt.praisers.isEmpty()) {
                list.add(rt);
            }
        }
        list.sort(Comparator.comparingInt((Route rt) -> rt.praisers.size()).reversed());
        return list.size() > 3 ? new ArrayList<>(list.subList(0, 3)) : list;
    }

    /** A spot's other routes (not the recommended ones), newest first. */
    private Object scenicRoutes(Req r) {
        String scenicId = String.valueOf(r.param("scenic_id"));
        List<Route> list = newestFirst(visiting(scenicId));
        list.removeAll(recommended(scenicId));
        return Reply.ok(items(r.page(list, "offset", 10), users().current(r)));
    }

    private List<Route> visiting(String scenicId) {
        List<Route> out = new ArrayList<>();
        for (Route rt : routes.values()) {
            if (rt.status != 0 || rt.dayline.isEmpty()) {
                continue;
            }
            boolean visits = false;
            JSONArray days = JSON.parseArray(rt.dayline);
            for (int i = 0; i < days.size() && !visits; i++) {
                JSONArray actions = days.getJSONObject(i).getJSONArray("actionline");
                for (int j = 0; actions != null && j < actions.size(); j++) {
                    JSONObject a = actions.getJSONObject(j);
                    visits |= scenicId.equals(a.getString("scenic_id")) || scenicId.equals(a.getString("scenic_id_dest"));
                }
            }
            if (visits) {
                out.add(rt);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- actions

    private Object delete(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Route rt = routes.get(String.valueOf(r.param("route_id")));
        if (rt == null || rt.status == 2) {
            return Reply.fail("ERR18", 88, "行程不存在");
        }
        if (!rt.userId.equals(u.id)) {
            return Reply.fail("ERR2", 6, "没有权限");
        }
        rt.status = 2;
        return Reply.ok();
    }

    private Object praise(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Route rt = routes.get(String.valueOf(r.param("route_id")));
        if (rt == null || rt.status != 0) {
            return Reply.fail("ERR18", 88, "行程不存在");
        }
        if (rt.userId.equals(u.id)) {
            return Reply.fail("ERR2", 6, "不能感谢自己");
        }
        if (!rt.praisers.add(u.id)) {
            return Reply.fail("ERR20", 1, "已经感谢过了");
        }
        users().bump(rt.userId, "praise_num", 1);
        return Reply.ok(Reply.map("praise_cnt", String.valueOf(rt.praisers.size())));
    }

    /** The route owner adds a post to (or removes it from) the route's related posts. */
    private Object routePost(Req r, boolean add) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        Route rt = routes.get(String.valueOf(r.param("route_id")));
        PostApi.Post p = server.api(PostApi.class).post(r.param("post_id"));
        if (rt == null || rt.status != 0) {
            return Reply.fail("ERR18", 88, "行程不存在");
        }
        if (!rt.userId.equals(u.id)) {
            return Reply.fail("ERR2", 6, "没有权限");
        }
        if (!add) {
            rt.relatedPosts.remove(r.param("post_id"));
            return Reply.ok();
        }
        if (p == null || !"0".equals(p.status)) {
            return Reply.fail("ERR18", 1, "文章不存在");
        }
        if (!rt.relatedPosts.contains(p.id)) {
            if (rt.relatedPosts.size() >= RELATED_POST_LIMIT) {
                return Reply.fail("ERR2", 2, "行程最多添加3篇文章");
            }
            rt.relatedPosts.add(p.id);
        }
        return Reply.ok();
    }

    /** A post's writer relates the post to a route (or removes the relation): the post detail's related_route. */
    private Object postRoute(Req r, boolean add) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        PostApi.Post p = server.api(PostApi.class).post(r.param("post_id"));
        if (p == null || !"0".equals(p.status)) {
            return Reply.fail("ERR18", 1, "文章不存在");
        }
        if (!p.userId.equals(u.id)) {
            return Reply.fail("ERR2", 6, "没有权限");
        }
        if (!add) {
            postRoutes.remove(p.id);
            return Reply.ok();
        }
        Route rt = routes.get(String.valueOf(r.param("route_id")));
        if (rt == null || rt.status != 0) {
            return Reply.fail("ERR18", 88, "行程不存在");
        }
        postRoutes.put(p.id, rt.id);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- helpers

    private UserApi users() {
        return server.api(UserApi.class);
    }

    private List<Object> items(List<Route> list, UserApi.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Route rt : list) {
            out.add(item(rt, viewer, false));
        }
        return out;
    }

    private static List<Route> newestFirst(List<Route> list) {
        List<Route> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong((Route rt) -> rt.timestamp).thenComparing(rt -> rt.id).reversed());
        return out;
    }


    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
