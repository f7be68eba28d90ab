package standin.api;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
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
 * Stand-in server (stands in for the app's HTTP API): scenic spots and their reviews. The spots, their theme lists
 * and positions live here (a few are there from the start, tests add more with {@link #addScenic}); following a
 * spot, the scenic square (themes, spots and reviews near a position), a spot's detail, its nearby spots and the
 * users familiar with it, and the reviews (add with a rating, update, delete, praise, lists by spot or by user).
 * Answers are in the shapes of the app's beans bean.scenic.* and bean.scenicReview.*.
 */
public class ScenicApi {

    /** A scenic spot. */
    public static class Scenic {
        public String id;
        public String name;
        public String englishName = "";
        public String cover = "";
        public double latitude;
        public double longitude;
        /** Bounds (north-east, south-west corners) the map zooms to. */
        public double neLat, neLong, swLat, swLong;
        /** 0: in China (AMap), else abroad (Baidu map). */
        public int homeabroad;
        /** Ids of the users who follow the spot. */
        public final Set<String> fans = ConcurrentHashMap.newKeySet();
    }

    /** A theme of the month: a list of spots. */
    public static class Theme {
        public String month;
        public String theme;
        public final List<String> scenicIds = new CopyOnWriteArrayList<>();
    }

    /** A review of a spot. */
    public static class Review {
        public String id;
        public String userId;
        public String scenicId;
        public String content;
        public List<String> images = new ArrayList<>();
        public int avgRating, oneRating, twoRating, threeRating;
        public int anonymous;
        /** "0": shown, "1": deleted. */
        public String status = "0";
        public String time;
        public final Set<String> praisers = ConcurrentHashMap.newKeySet();
    }

    private final StandInServer server;
    private final Map<String, Scenic> scenics = new ConcurrentHashMap<>();
    private final List<Theme> themes = new CopyOnWriteArrayList<>();
    private final Map<String, Review> reviews = new ConcurrentHashMap<>();
    private final AtomicInteger nextScenicId = new AtomicInteger(1001);
    private final AtomicInteger nextReviewId = new AtomicInteger(1);

    public ScenicApi(StandInServer s) {
        this.server = s;
        s.route("/scenic/get_theme_scenics", this::themeScenics);
        s.route("/scenic/get_theme_scenic_square", this::themeSquare);
        s.route("/scenic/get_nearby_scenics_by_location", this::nearbyByLocation);
        s.route("/scenic/get_contents_of_nearby_scenics_by_location", this::contentsByLocation);
        s.route("/scenic/appGetDetailScenic", this::detailNew);
        s.route("/scenic/getDetailScenic/*", this::detailOld);
        s.route("/scenic/get_nearby_scenics", this::nearbyScenics);
        s.route("/scenic/getFamiliarScenicUser", this::familiarUsers);
        s.route("/scenic/follow", this::follow);
        s.route("/scenic_review/add", r -> saveReview(r, false));
        s.route("/scenic_review/update", r -> saveReview(r, true));
        s.route("/scenic_review/get_scenic_review_detail", this::reviewDetail);
        s.route("/scenic_review/get_scenic_review_list", this::reviewList);
        s.route("/scenic_review/get_rec_scenic_review_list", this::recReviews);
        s.route("/scenic_review/praise", this::praise);
        s.route("/scenic_review/del", this::deleteReview);

        // comments on reviews (host_type 8) live in the posts' comment store, which knows a review's owner
        PostApi posts = s.api(PostApi.class);
        if (posts != null) {
            posts.host(8, id -> {
                Review rv = review(id);
                return rv == null || !"0".equals(rv.status) ? null : rv.userId;
            });
        }

        Scenic xihu = addScenic("西湖", 30.2450, 120.1500);
        Scenic lingyin = addScenic("灵隐寺", 30.2420, 120.1010);
        Scenic qiandao = addScenic("千岛湖", 29.6050, 119.0400);
        Scenic huangshan = addScenic("黄山", 30.1330, 118.1670);
        addTheme(monthNow(), "江南春色", xihu.id, lingyin.id, qiandao.id, huangshan.id);
    }

    // ---------------------------------------------------------------- for other areas and tests

    /** Adds a spot at that position (bounds about 2 km around it). */
    public Scenic addScenic(String name, double latitude, double longitude) {
        Scenic sc = new Scenic();
        sc.id = String.valueOf(nextScenicId.getAndIncrement());
        sc.name = name;
        sc.latitude = latitude;
        sc.longitude = longitude;
        sc.neLat = latitude + 0.01;
        sc.neLong = longitude + 0.01;
        sc.swLat = latitude - 0.01;
        sc.swLong = longitude - 0.01;
        scenics.put(sc.id, sc);
        return sc;
    }

    /** Adds a theme ("month" as the app shows it, e.g. "4") with its spots. */
    public Theme addTheme(String month, String theme, String... scenicIds) {
        Theme t = new Theme();
        t.month = month;
        t.theme = theme;
        Collections.addAll(t.scenicIds, scenicIds);
        themes.add(t);
        return t;
    }

    /** Adds a review of the spot by that user with an overall rating (tests). */
    public Review addReview(String userId, String scenicId, String content, int avgRating) {
        Review rv = new Review();
        rv.id = String.valueOf(nextReviewId.getAndIncrement());
        rv.userId = userId;
        rv.scenicId = scenicId;
        rv.content = content;
        rv.avgRating = avgRating;
        rv.time = PostApi.now();
        reviews.put(rv.id, rv);
        return rv;
    }

    public Scenic scenic(String id) {
        return id == null ? null : scenics.get(id);
    }

    public List<Scenic> scenics() {
        List<Scenic> out = new ArrayList<>(scenics.values());
        out.sort(Comparator.comparing(sc -> Integer.parseInt(sc.id)));
        return out;
    }

    public List<Theme> themes() {
        return themes;
    }

    /** The spots whose name contains the keyword (for the search suggestions). */
    public List<Scenic> search(String keyword) {
        List<Scenic> out = new ArrayList<>();
        for (Scenic sc : scenics()) {
            if (keyword != null && !keyword.trim().isEmpty() && sc.name.contains(keyword.trim())) {
                out.add(sc);
            }
        }
        return out;
    }

    public Review review(String id) {
        return id == null ? null : reviews.get(id);
    }

    /** The spots a user follows. */
    public List<Scenic> followedBy(String userId) {
        List<Scenic> out = new ArrayList<>();
        for (Scenic sc : scenics()) {
            if (sc.fans.contains(userId)) {
                out.add(sc);
            }
        }
        return out;
    }

    /** A spot as bean.scenic.ScenicInfo.DataEntity (also CompanyDetailData's onboard and scenics). */
    public Map<String, Object> info(Scenic sc, String viewerId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", sc.id);
        m.put("name", sc.name);
        m.put("english_name", sc.englishName);
        m.put("scenecover", sc.cover);
        m.put("scenestd", sc.cover);
        m.put("scenethumb", sc.cover);
        m.put("longitude", sc.longitude);
        m.put("latitude", sc.latitude);
        m.put("ne_long", sc.neLong);
        m.put("ne_lat", sc.neLat);
        m.put("sw_long", sc.swLong);
        m.put("sw_lat", sc.swLat);
        m.put("homeabroad", sc.homeabroad);
        m.put("fans_num", String.valueOf(sc.fans.size()));
        m.put("all_post_num", "0");
        m.put("travellog_num", "0");
        m.put("roadmap_num", "0");
        m.put("discussion_num", String.valueOf(reviewsOf(sc.id).size()));
        m.put("if_fans", viewerId != null && sc.fans.contains(viewerId));
        return m;
    }

    /** Distance in meters between two positions. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---------------------------------------------------------------- scenic square

    private Object themeScenics(Req r) {
        String viewer = r.userId();
        List<Object> list = new ArrayList<>();
        String month = monthNow();
        for (Theme t : themes) {
            if (month.equals(t.month)) {
                list.add(Reply.map("theme", t.theme, "scenics", themeItems(t, viewer)));
            }
        }
        if (list.isEmpty() && !themes.isEmpty()) {
            Theme t = themes.get(themes.size() - 1);
            list.add(Reply.map("theme", t.theme, "scenics", themeItems(t, viewer)));
        }
        return Reply.ok(Reply.map("scenics", list));
    }

    private Object themeSquare(Req r) {
        String viewer = r.userId();
        List<Object> list = new ArrayList<>();
        for (Theme t : themes) {
            list.add(Reply.map("month", t.month, "theme", t.theme, "scenics", themeItems(t, viewer)));
        }
        return Reply.ok(list);
    }

    private List<Object> themeItems(Theme t, String viewer) {
        List<Object> out = new ArrayList<>();
        for (String id : t.scenicIds) {
            Scenic sc = scenics.get(id);
            if (sc != null) {
                out.add(Reply.map("sid", sc.id, "sname", sc.name, "scenecover", sc.cover,
                        "fans_num", String.valueOf(sc.fans.size()), "distance", 0,
                        "if_fans", viewer != null && sc.fans.contains(viewer)));
            }
        }
        return out;
    }

    /** Spots near a position, nearest first (bean ScenicNearbyScenicBean.DataBean). */
    private List<Object> near(double lat, double lng, String except, int offset, int num, double maxMeters) {
        List<Scenic> all = new ArrayList<>();
        for (Scenic sc : scenics()) {
            if (!sc.id.equals(except) && distance(lat, lng, sc.latitude, sc.longitude) <= maxMeters) {
                all.add(sc);
            }
        }
        all.sort(Comparator.comparingDouble(sc -> distance(lat, lng, sc.latitude, sc.longitude)));
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(offset, 0); i < all.size() && out.size() < num; i++) {
            Scenic sc = all.get(i);
            out.add(Reply.map("sid", sc.id, "name", sc.name, "sname", sc.name, "scenecover", sc.cover,
                    "fans_num", String.valueOf(sc.fans.size()),
                    "distance", (int) Math.round(distance(lat, lng, sc.latitude, sc.longitude))));
        }
        return out;
    }

    private static final double NEARBY_METERS = 100000;

    private Object nearbyByLocation(Req r) {
        Double lat = dbl(r.param("latitude"));
        Double lng = dbl(r.param("longitude"));
        if (lat == null || lng == null) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        return Reply.ok(near(lat, lng, null, 0, 10, NEARBY_METERS));
    }

    /** The reviews of the spots near a position (type "8"; posts "0" and routes "7" are other areas' data). */
    private Object contentsByLocation(Req r) {
        Double lat = dbl(r.param("latitude"));
        Double lng = dbl(r.param("longitude"));
        if (lat == null || lng == null) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        List<Review> near = new ArrayList<>();
        for (Review rv : reviews.values()) {
            Scenic sc = scenics.get(rv.scenicId);
            if ("0".equals(rv.status) && sc != null && distance(lat, lng, sc.latitude, sc.longitude) <= NEARBY_METERS) {
                near.add(rv);
            }
        }
        near.sort(Comparator.comparing((Review rv) -> Integer.parseInt(rv.id)).reversed());
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < near.size() && i < 5; i++) {
            list.add(reviewJson(near.get(i), r.userId()));
        }
        List<Object> data = new ArrayList<>();
        data.add(Reply.map("type", "8", "list", list));
        return Reply.ok(data);
    }

    // ---------------------------------------------------------------- a spot

    private Object detailNew(Req r) {
        Scenic sc = scenic(r.param("sid"));
        if (sc == null) {
            return Reply.fail("ERR2", 2, "旅行地不存在");
        }
        return Reply.ok(Reply.map("scenic", info(sc, r.userId())));
    }

    private Object detailOld(Req r) {
        String path = r.path();
        Scenic sc = scenic(path.substring(path.lastIndexOf('/') + 1));
        if (sc == null) {
            return Reply.fail("ERR2", 2, "旅行地不存在");
        }
        return Reply.ok(info(sc, r.userId()));
    }

    private Object nearbyScenics(Req r) {
        Scenic sc = scenic(r.param("sid"));
        if (sc == null) {
            return Reply.fail("ERR2", 2, "旅行地不存在");
        }
        return Reply.ok(near(sc.latitude, sc.longitude, sc.id, r.intParam("offset", 0), r.intParam("num", 20), NEARBY_METERS));
    }

    /**
     * The users familiar with a spot (they reviewed or follow it), the viewer's friends (users the viewer follows)
     * first; shape of bean.other.FimiliarUserData (status as a string).
     */
    private Object familiarUsers(Req r) {
        Scenic sc = scenic(r.param("sid"));
        if (sc == null) {
            return Reply.fail("ERR2", 2, "旅行地不存在");
        }
        UserApi users = server.api(UserApi.class);
        UserApi.User viewer = users.current(r);
        Map<String, Integer> mentions = new LinkedHashMap<>();
        for (Review rv : reviewsOf(sc.id)) {
            mentions.merge(rv.userId, 1, Integer::sum);
        }
        for (String fan : sc.fans) {
            mentions.putIfAbsent(fan, 0);
        }
        List<UserApi.User> list = new ArrayList<>();
        for (String id : mentions.keySet()) {
            UserApi.User u = users.user(id);
            if (u != null && (viewer == null || !viewer.id.equals(u.id))) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparing((UserApi.User u) -> !(viewer != null && viewer.following.contains(u.id)))
                .thenComparing(u -> -mentions.get(u.id)));
        int start = r.intParam("startidx", 0);
        int num = r.intParam("num", 20);
        List<Object> data = new ArrayList<>();
        for (int i = Math.max(start, 0); i < list.size() && data.size() < num; i++) {
            UserApi.User u = list.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", u.id);
            m.put("name", u.name);
            m.put("userthumb", u.imgSrc);
            m.put("usercover", u.imgSrc);
            m.put("description", u.introduction);
            m.put("if_fans", viewer != null && viewer.following.contains(u.id));
            m.put("if_my_fans", viewer != null && u.following.contains(viewer.id));
            m.put("mention_num", String.valueOf(mentions.get(u.id)));
            m.put("within_year", "1");
            m.put("within_month", "");
            m.put("is_kol", u.isKol);
            m.put("is_cert", u.isCert);
            data.add(m);
        }
        Map<String, Object> out = Reply.ok(data);
        out.put("status", "1");
        return out;
    }

    /** type=set follows the spot, type=unset stops following it. */
    private Object follow(Req r) {
        String uid = r.userId();
        if (uid == null) {
            return Reply.unlogin();
        }
        Scenic sc = scenic(r.param("followId"));
        if (sc == null) {
            return Reply.fail("ERR2", 2, "旅行地不存在");
        }
        if ("unset".equals(r.param("type"))) {
            sc.fans.remove(uid);
        } else {
            sc.fans.add(uid);
        }
        return Reply.ok(Reply.map("fans_num", sc.fans.size()));
    }

    // ---------------------------------------------------------------- reviews

    public List<Review> reviewsOf(String scenicId) {
        List<Review> out = new ArrayList<>();
        for (Review rv : reviews.values()) {
            if ("0".equals(rv.status) && rv.scenicId.equals(scenicId)) {
                out.add(rv);
            }
        }
        return out;
    }

    /** A review as bean.scenicReview.ScenicReviewData.DataBean.ScenicReviewBean, as seen by the viewer. */
    public Map<String, Object> reviewJson(Review rv, String viewerId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("scenic_review_id", rv.id);
        m.put("user_id", rv.userId);
        m.put("scenic_id", rv.scenicId);
        m.put("ugc", 1);
        m.put("pid", "0");
        m.put("anonymous", rv.anonymous);
        m.put("content", rv.content);
        m.put("avg_rating", String.valueOf(rv.avgRating));
        m.put("item_one_rating", String.valueOf(rv.oneRating));
        m.put("item_two_rating", String.valueOf(rv.twoRating));
        m.put("item_three_rating", String.valueOf(rv.threeRating));
        m.put("comment_cnt", String.valueOf(server.api(PostApi.class).commentCount(8, rv.id)));
        m.put("praise_cnt", String.valueOf(rv.praisers.size()));
        m.put("if_praise", viewerId != null && rv.praisers.contains(viewerId));
        m.put("status", rv.status);
        m.put("time", rv.time);
        m.put("images", rv.images);
        m.put("images_cover", rv.images);
        m.put("images_std", rv.images);
        UserApi.User u = server.api(UserApi.class).user(rv.userId);
        if (u != null) {
            m.put("userinfo", Reply.map("uid", u.id, "name", u.name, "userthumb", u.imgSrc, "is_kol", u.isKol, "is_cert", u.isCert));
        }
        Scenic sc = scenics.get(rv.scenicId);
        if (sc != null) {
            m.put("scenic_info", Reply.map("sid", sc.id, "name", sc.name, "sname", sc.name,
                    "english_name", sc.englishName, "scenecover", sc.cover));
        }
        return m;
    }

    /** Adds or (update) changes a review; a review needs a spot, a text and an overall rating of 1 to 5 stars. */
    private Object saveReview(Req r, boolean update) {
        String uid = r.userId();
        if (uid == null) {
            return Reply.unlogin();
        }
        Review rv;
        if (update) {
            rv = review(r.param("scenic_review_id"));
            if (rv == null || !"0".equals(rv.status)) {
                return Reply.fail("ERR18", 2, "点评不存在");
            }
            if (!rv.userId.equals(uid)) {
                return Reply.fail("ERR2", 6, "只能修改自己的点评");
            }
        } else {
            rv = new Review();
        }
        Scenic sc = scenic(r.param("scenic_id"));
        if (sc == null) {
            return Reply.fail("ERR2", 2, "请选择要点评的旅行地");
        }
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.fail("ERR2", 2, "点评的内容不能为空");
        }
        int avg = r.intParam("avg_rating", 0);
        if (avg < 1 || avg > 5) {
            return Reply.fail("ERR2", 2, "请给旅行地打分");
        }
        List<String> images = new ArrayList<>();
        String imgs = r.param("images");
        if (imgs != null && !imgs.trim().isEmpty()) {
            try {
                images = JSON.parseArray(imgs, String.class);
            } catch (Exception e) {
                return Reply.fail("ERR2", 2, "参数错误");
            }
        }
        rv.scenicId = sc.id;
        rv.content = content;
        rv.images = images == null ? new ArrayList<>() : images;
        rv.avgRating = avg;
        rv.oneRating = clamp(r.intParam("item_one_rating", 0));
        rv.twoRating = clamp(r.intParam("item_two_rating", 0));
        rv.threeRating = clamp(r.intParam("item_three_rating", 0));
        rv.anonymous = r.intParam("anonymous", 0) == 1 ? 1 : 0;
        if (!update) {
            rv.id = String.valueOf(nextReviewId.getAndIncrement());
            rv.userId = uid;
            rv.time = PostApi.now();
            reviews.put(rv.id, rv);
        }
        return Reply.ok(Reply.map("scenic_review_id", rv.id));
    }

    private static int clamp(int stars) {
        return Math.max(0, Math.min(5, stars));
    }

    private Object reviewDetail(Req r) {
        Review rv = review(r.param("scenic_review_id"));
        if (rv == null) {
            return Reply.fail("ERR18", 2, "点评不存在");
        }
        return Reply.ok(Reply.map("scenic_review", reviewJson(rv, r.userId())));
    }

    /** object_type 1: the reviews a user wrote, 2: the reviews of a spot; newest first. */
    private Object reviewList(Req r) {
        String id = r.param("object_id");
        int type = r.intParam("object_type", 2);
        List<Review> list = new ArrayList<>();
        for (Review rv : reviews.values()) {
            if ("0".equals(rv.status) && (type == 1 ? rv.userId.equals(id) : rv.scenicId.equals(id))) {
                list.add(rv);
            }
        }
        list.sort(Comparator.comparing((Review rv) -> Integer.parseInt(rv.id)).reversed());
        return reviewPage(list, r.intParam("offset", 0), r.intParam("num", 20), r.userId());
    }

    /** The most praised reviews of a spot. */
    private Object recReviews(Req r) {
        List<Review> list = reviewsOf(String.valueOf(r.param("scenic_id")));
        list.sort(Comparator.comparing((Review rv) -> -rv.praisers.size()).thenComparing(rv -> -Integer.parseInt(rv.id)));
        return reviewPage(list, 0, 3, r.userId());
    }

    private Object reviewPage(List<Review> list, int offset, int num, String viewer) {
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(offset, 0); i < list.size() && out.size() < num; i++) {
            out.add(reviewJson(list.get(i), viewer));
        }
        return Reply.ok(Reply.map("review_list", out));
    }

    private Object praise(Req r) {
        String uid = r.userId();
        if (uid == null) {
            return Reply.unlogin();
        }
        Review rv = review(r.param("scenic_review_id"));
        if (rv == null || !"0".equals(rv.status)) {
            return Reply.fail("ERR18", 2, "点评不存在");
        }
        if (rv.userId.equals(uid)) {
            return Reply.fail("ERR2", 6, "自己不能提交");
        }
        if (!rv.praisers.add(uid)) {
            return Reply.fail("ERR20", 2, "已经提交过了");
        }
        server.api(UserApi.class).bump(rv.userId, "praise_num", 1);
        return Reply.ok(Reply.map("praise_cnt", rv.praisers.size()));
    }

    private Object deleteReview(Req r) {
        String uid = r.userId();
        if (uid == null) {
            return Reply.unlogin();
        }
        Review rv = review(r.param("scenic_review_id"));
        if (rv == null || !"0".equals(rv.status)) {
            return Reply.fail("ERR18", 2, "点评不存在");
        }
        if (!rv.userId.equals(uid)) {
            return Reply.fail("ERR2", 6, "只能删除自己的点评");
        }
        rv.status = "1";
        return Reply.ok();
    }

    // ---------------------------------------------------------------- helpers

    static String monthNow() {
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    static Double dbl(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
