package standin.api;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Reply;
import standin.Req;
import standin.StandInServer;

/**
 * Stand-in server (stands in for the app's HTTP API): travel companions ("company") and users nearby. Publishing a
 * companion trip (the second step of the app's form sends everything), its detail, changing its text, recalling or
 * deleting it, the square (feeds and history), the lists by user, by scenic spot and the similar ones (with "not
 * interested"), the timeline of the users and spots one follows; users near a position (each request stores the
 * caller's position) and the friends-of-friends recommendation of the find-friends page. Answers are in the shapes of
 * bean.company.CompanyDetailData / CompanySquareData, bean.location.NearByUser and bean.other.SocialRecommendUserData.
 */
public class CompanyApi {

    /** A companion trip. */
    public static class Company {
        public String id;
        public String userId;
        public String title;
        public List<String> scenicIds = new ArrayList<>();
        public String onboardId;
        public String startDate;
        public String endDate;
        public String detail = "";
        public String contact;
        public String peopleNum;
        public String cover;
        public List<String> attachImgs = new ArrayList<>();
        /** "0": open, "1": recalled, "2": deleted, "3": expired. */
        public String status = "0";
        public String time;
        public long timestamp;
        /** Ids of the trips marked "not interested" in this trip's similar list. */
        public final Set<String> detached = ConcurrentHashMap.newKeySet();
    }

    /** A user's last known position. */
    public static class Position {
        public double latitude;
        public double longitude;
        public long time;
    }

    private static final int TITLE_LIMIT = 36;
    private static final int CONTACT_LIMIT = 40;
    private static final int DETAIL_LIMIT = 600;
    private static final int FEEDS_COUNT = 8;

    private final StandInServer server;
    private final Map<String, Company> companies = new ConcurrentHashMap<>();
    private final Map<String, Position> positions = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public CompanyApi(StandInServer s) {
        this.server = s;
        s.route("/company/add", this::add);
        s.route("/company/getCompanyDetail", this::detail);
        s.route("/company/updateDetail", this::updateDetail);
        s.route("/company/abortCompany", this::abort);
        s.route("/company/manualDetach", this::detach);
        s.route("/company/getCompanyFeeds", this::feeds);
        s.route("/company/getCompanySquare", this::square);
        s.route("/company/getCompanyList", this::list);
        s.route("/user/getCompanyTimeline", this::timeline);
        s.route("/user/getNearByUsers", this::nearbyUsers);
        s.route("/recommend/autoRecommendUser", this::recommendUsers);
        // comments on trips (host_type 1) live in the posts' comment store, which knows a trip's owner
        PostApi posts = s.api(PostApi.class);
        if (posts != null) {
            posts.host(1, id -> {
                Company c = company(id);
                return c == null || "2".equals(c.status) ? null : c.userId;
            });
        }
    }

    // ---------------------------------------------------------------- for other areas and tests

    /** Adds an open trip of that user from onboard to the spots, starting tomorrow for three days (tests). */
    public Company addCompany(String userId, String title, String onboardId, String... scenicIds) {
        Company c = new Company();
        c.id = String.valueOf(nextId.getAndIncrement());
        c.userId = userId;
        c.title = title;
        c.onboardId = onboardId;
        c.scenicIds = new ArrayList<>(List.of(scenicIds));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        long now = System.currentTimeMillis();
        c.startDate = day.format(now + 86400000L);
        c.endDate = day.format(now + 3 * 86400000L);
        c.contact = "微信 qingyi";
        c.peopleNum = "3";
        c.cover = "";
        c.time = PostApi.now();
        c.timestamp = now / 1000;
        companies.put(c.id, c);
        return c;
    }

    public Company company(String id) {
        return id == null ? null : companies.get(id);
    }

    public List<Company> companies() {
        List<Company> out = new ArrayList<>(companies.values());
        out.sort(NEWEST_FIRST);
        return out;
    }

    /** Stores a user's position (as the nearby request does). */
    public void setPosition(String userId, double latitude, double longitude) {
        Position p = new Position();
        p.latitude = latitude;
        p.longitude = longitude;
        p.time = System.currentTimeMillis();
        positions.put(userId, p);
    }

    public Position position(String userId) {
        return positions.get(userId);
    }

    /** A trip as bean.company.CompanyDetailData.DataEntity, as seen by the viewer (may be null). */
    public Map<String, Object> json(Company c, String viewerId) {
        ScenicApi scenicApi = server.api(ScenicApi.class);
        UserApi users = server.api(UserApi.class);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("company_id", c.id);
        m.put("uid", c.userId);
        m.put("title", c.title);
        ScenicApi.Scenic onboard = scenicApi.scenic(c.onboardId);
        m.put("onboard", onboard == null ? Reply.map("uid", c.onboardId, "name", "") : scenicApi.info(onboard, viewerId));
        List<Object> scenics = new ArrayList<>();
        for (String id : c.scenicIds) {
            ScenicApi.Scenic sc = scenicApi.scenic(id);
            if (sc != null) {
                scenics.add(scenicApi.info(sc, viewerId));
            }
        }
        m.put("scenics", scenics);
        m.put("poststd", c.cover);
        m.put("postcover", c.cover);
        m.put("postsrc", c.cover);
        m.put("attach_imgs", c.attachImgs);
        m.put("attach_imgs_cover", c.attachImgs);
        m.put("attach_imgs_std", c.attachImgs);
        m.put("attach_imgs_src", c.attachImgs);
        m.put("contact", c.contact);
        m.put("detail", c.detail);
        m.put("timezone", "");
        m.put("people_num", c.peopleNum);
        m.put("start_date", c.startDate);
        m.put("end_date", c.endDate);
        m.put("status", c.status);
        m.put("time", c.time);
        m.put("timestamp", c.timestamp);
        m.put("comment_cnt", server.api(PostApi.class).commentCount(1, c.id));
        m.put("source_type", "1");
        UserApi.User u = users.user(c.userId);
        if (u != null) {
            UserApi.User viewer = users.user(viewerId);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("uid", u.id);
            user.put("name", u.name);
            user.put("raw_img", u.rawImg);
            user.put("usercover", u.imgSrc);
            user.put("userthumb", u.imgSrc);
            user.put("usermini", u.imgSrc);
            user.put("gender", gender(u));
            user.put("is_kol", u.isKol);
            user.put("is_cert", u.isCert);
            user.put("description", u.introduction);
            user.put("if_fans", viewer != null && viewer.following.contains(u.id));
            user.put("if_my_fans", viewer != null && u.following.contains(viewer.id));
            user.put("remark", viewer == null ? "" : viewer.remarks.getOrDefault(u.id, ""));
            m.put("user", user);
        }
        return m;
    }

    // ---------------------------------------------------------------- a trip

    /** The published trip (the app's two steps end in one request); refuses missing or too long fields. */
    private Object add(Req r) {
        String uid = r.userId();
        if (uid == null) {
            return Reply.unlogin();
        }
        ScenicApi scenicApi = server.api(ScenicApi.class);
        String title = trim(r.param("title"));
        if (title.isEmpty()) {
            return bad("请输入结伴标题");
        }
        if (title.length() > TITLE_LIMIT) {
            return bad("标题不能超过" + TITLE_LIMIT + "个字");
        }
        List<String> scenicIds = ids(r.param("scenics"));
        if (scenicIds == null || scenicIds.isEmpty()) {
            return bad("请选择结伴旅行地");
        }
        for (String id : scenicIds) {
            if (scenicApi.scenic(id) == null) {
                return bad("旅行地不存在");
            }
        }
        String start = trim(r.param("start_date"));
        String end = trim(r.param("end_date"));
        Long startMs = millis(start);
        Long endMs = millis(end);
        if (startMs == null || endMs == null) {
            return bad("请选择旅游日期");
        }
        if (startMs > endMs) {
            return bad("结束日期必须晚于开始日期");
        }
        if (scenicApi.scenic(r.param("onboard")) == null) {
            return bad("请选择结伴出发地");
        }
        int people = r.intParam("people_num", 0);
        if (people < 1 || people > 50) {
            return bad("出行人数须在1-50人之间");
        }
        String contact = trim(r.param("contact"));
        if (contact.isEmpty()) {
            return bad("请输入联系方式");
        }
        if (contact.length() > CONTACT_LIMIT) {
            return bad("联系方式不能超过" + CONTACT_LIMIT + "个字");
        }
        String detail = trim(r.param("detail"));
        if (detail.length() > DETAIL_LIMIT) {
            return bad("结伴详情不能多于" + DETAIL_LIMIT + "个字");
        }
        String cover = trim(r.param("cover_img"));
        if (cover.isEmpty()) {
            return bad("请至少选择一张封面图");
        }
        List<String> attach = ids(r.param("attach_imgs"));
        Company c = new Company();
        c.id = String.valueOf(nextId.getAndIncrement());
        c.userId = uid;
        c.title = title;
        c.scenicIds = scenicIds;
        c.onboardId = r.param("onboard");
        c.startDate = start;
        c.endDate = end;
        c.detail = detail;
        c.contact = contact;
        c.peopleNum = String.valueOf(people);
        c.cover = cover;
        c.attachImgs = attach == null ? new ArrayList<>() : attach;
        c.time = PostApi.now();
        c.timestamp = System.currentTimeMillis() / 1000;
        companies.put(c.id, c);
        return Reply.ok(Reply.map("company_id", c.id, "postcover", c.cover));
    }

    private Object detail(Req r) {
        Company c = company(r.param("company_id"));
        if (c == null || "2".equals(c.status)) {
            return Reply.fail("ERR60", 2, "结伴不存在或已被删除");
        }
        return Reply.ok(json(c, r.userId()));
    }

    private Object updateDetail(Req r) {
        String uid = r.userId();
        if (uid == null) {
            return Reply.unlogin();
        }
        Company c = company(r.param("company_id"));
        if (c == null || "2".equals(c.status)) {
            return Reply.fail("ERR60", 2, "结伴不存在或已被删除");
        }
        if (!c.userId.equals(uid)) {
            return Reply.fail("ERR2", 6, "只能修改自己的结伴");
        }
        if (!"0".equals(c.status)) {
            return bad("结伴已失效");
        }
        String detail = trim(r.param("detail"));
        if (detail.length() > DETAIL_LIMIT) {
            return bad("结伴详情不能多于" + DETAIL_LIMIT + "个字");
        }
        c.detail = detail;
        return Reply.ok();
    }

    /** Recalls the trip (it stays, no longer open), or with status=2 deletes it. Only its publisher may. */
    private Object abort(Req r) {
        String uid = r.userId();
        if (uid == null) {
            return Reply.unlogin();
        }
        Company c = company(r.param("company_id"));
        if (c == null || "2".equals(c.status)) {
            return Reply.fail("ERR60", 2, "结伴不存在或已被删除");
        }
        if (!c.userId.equals(uid)) {
            return Reply.fail("ERR2", 6, "只能操作自己的结伴");
        }
        if ("2".equals(r.param("status"))) {
            c.status = "2";
        } else {
            if (!"0".equals(c.status)) {
                return bad("结伴已失效");
            }
            c.status = "1";
        }
        return Reply.ok();
    }

    /** "Not interested": the trip leaves the similar list of company_id. */
    private Object detach(Req r) {
        if (r.userId() == null) {
            return Reply.unlogin();
        }
        Company c = company(r.param("company_id"));
        Company other = company(r.param("detach_company_id"));
        if (c == null || other == null) {
            return Reply.fail("ERR60", 2, "结伴不存在或已被删除");
        }
        c.detached.add(other.id);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- lists

    private static final Comparator<Company> NEWEST_FIRST =
            Comparator.comparingLong((Company c) -> c.timestamp).thenComparing(c -> Integer.parseInt(c.id)).reversed();

    private List<Company> open() {
        List<Company> out = new ArrayList<>();
        for (Company c : companies()) {
            if ("0".equals(c.status)) {
                out.add(c);
            }
        }
        return out;
    }

    private Map<String, Object> page(List<Company> list, int start, int num, String viewer) {
        List<Object> data = new ArrayList<>();
        for (int i = Math.max(start, 0); i < list.size() && data.size() < num; i++) {
            data.add(json(list.get(i), viewer));
        }
        Map<String, Object> out = Reply.ok(data);
        out.put("other", Reply.map("total_num", list.size()));
        return out;
    }

    /** The newest open trips (the first part of the square). */
    private Object feeds(Req r) {
        return page(open(), 0, FEEDS_COUNT, r.userId());
    }

    /** All open trips, newest first, from startidx. */
    private Object square(Req r) {
        return page(open(), r.intParam("startidx", 0), r.intParam("num", 20), r.userId());
    }

    /**
     * object_type 1: the trips of user object_id (all but deleted), 2: the open trips to or from scenic spot object_id,
     * 3: the open trips similar to trip object_id (a spot in common; loop=1 starts over at the end).
     */
    private Object list(Req r) {
        String id = r.param("object_id");
        int type = r.intParam("object_type", 1);
        List<Company> list = new ArrayList<>();
        if (type == 1) {
            for (Company c : companies()) {
                if (c.userId.equals(id) && !"2".equals(c.status)) {
                    list.add(c);
                }
            }
        } else if (type == 2) {
            for (Company c : open()) {
                if (c.scenicIds.contains(id) || id != null && id.equals(c.onboardId)) {
                    list.add(c);
                }
            }
        } else if (type == 3) {
            Company base = company(id);
            if (base == null) {
                return Reply.fail("ERR60", 2, "结伴不存在或已被删除");
            }
            Set<String> spots = new LinkedHashSet<>(base.scenicIds);
            spots.add(base.onboardId);
            for (Company c : open()) {
                if (c.id.equals(base.id) || base.detached.contains(c.id)) {
                    continue;
                }
                boolean common = spots.contains(c.onboardId);
                for (String sid : c.scenicIds) {
                    common |= spots.contains(sid);
                }
                if (common) {
                    list.add(c);
                }
            }
        }
        int start = r.intParam("startidx", 0);
        if ("1".equals(r.param("loop")) && !list.isEmpty()) {
            start = start % list.size();
        }
        return page(list, start, r.intParam("num", 20), r.userId());
    }

    /** The open trips of the users and the scenic spots the viewer follows. */
    private Object timeline(Req r) {
        UserApi.User viewer = server.api(UserApi.class).current(r);
        if (viewer == null) {
            return Reply.unlogin();
        }
        Set<String> spots = new LinkedHashSet<>();
        for (ScenicApi.Scenic sc : server.api(ScenicApi.class).followedBy(viewer.id)) {
            spots.add(sc.id);
        }
        List<Company> list = new ArrayList<>();
        for (Company c : open()) {
            boolean mine = viewer.following.contains(c.userId) || spots.contains(c.onboardId);
            for (String sid : c.scenicIds) {
                mine |= spots.contains(sid);
            }
            if (mine) {
                list.add(c);
            }
        }
        return page(list, r.intParam("startidx", 0), r.intParam("num", 20), viewer.id);
    }

    // ---------------------------------------------------------------- users nearby

    /** Stores the caller's position and answers the other users within radius meters, nearest first. */
    private Object nearbyUsers(Req r) {
        UserApi users = server.api(UserApi.class);
        UserApi.User viewer = users.current(r);
        if (viewer == null) {
            return Reply.unlogin();
        }
        Double lat = ScenicApi.dbl(r.param("latitude"));
        Double lng = ScenicApi.dbl(r.param("longitude"));
        if (lat == null || lng == null) {
            return bad("参数错误");
        }
        setPosition(viewer.id, lat, lng);
        int radius = r.intParam("radius", 1000);
        List<Object[]> found = new ArrayList<>();
        for (Map.Entry<String, Position> e : positions.entrySet()) {
            UserApi.User u = users.user(e.getKey());
            if (u == null || u.id.equals(viewer.id)) {
                continue;
            }
            double d = ScenicApi.distance(lat, lng, e.getValue().latitude, e.getValue().longitude);
            if (d <= radius) {
                found.add(new Object[]{u, d, e.getValue()});
            }
        }
        found.sort(Comparator.comparingDouble(o -> (Double) o[1]));
        List<Object> data = new ArrayList<>();
        for (Object[] o : found) {
            UserApi.User u = (UserApi.User) o[0];
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", u.id);
            m.put("name", u.name);
            m.put("usercover", u.imgSrc);
            m.put("userthumb", u.imgSrc);
            m.put("gender", gender(u));
            m.put("is_kol", u.isKol);
            m.put("is_cert", u.isCert);
            m.put("distance", distanceText((Double) o[1]));
            m.put("time_desc", timeText(((Position) o[2]).time));
            m.put("description", u.introduction);
            data.add(m);
        }
        return Reply.ok(data);
    }

    /** Friends of friends: users followed by the users the viewer follows (not the viewer, not followed yet). */
    private Object recommendUsers(Req r) {
        UserApi users = server.api(UserApi.class);
        UserApi.User viewer = users.current(r);
        if (viewer == null) {
            return Reply.unlogin();
        }
        Map<String, List<String>> via = new LinkedHashMap<>();
        for (String friendId : viewer.following) {
            UserApi.User friend = users.user(friendId);
            if (friend == null) {
                continue;
            }
            for (String id : friend.following) {
                if (!id.equals(viewer.id) && !viewer.following.contains(id) && users.user(id) != null) {
                    via.computeIfAbsent(id, k -> new ArrayList<>()).add(friend.name);
                }
            }
        }
        List<String> ids = new ArrayList<>(via.keySet());
        int num = r.intParam("num", 6);
        int start = r.intParam("startidx", 0);
        if (!ids.isEmpty()) {
            start = start % ids.size();
        }
        List<Object> data = new ArrayList<>();
        for (int i = start; i < ids.size() && data.size() < num; i++) {
            UserApi.User u = users.user(ids.get(i));
            List<String> names = via.get(u.id);
            Map<String, Object> reason = names.size() == 1
                    ? Reply.map("type", 7, "name", names.get(0), "num", 1)
                    : Reply.map("type", 6, "name", names.get(0), "num", names.size());
            data.add(Reply.map("user_info", Reply.map("uid", u.id, "name", u.name, "usercover", u.imgSrc,
                    "userthumb", u.imgSrc, "is_kol", u.isKol, "is_cert", u.isCert), "reason", reason));
        }
        Map<String, Object> out = Reply.ok(data);
        out.put("status", "1");
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> bad(String desc) {
        return Reply.fail("ERR2", 2, desc);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** A JSON array of strings, or null if it is not one. */
    private static List<String> ids(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return JSON.parseArray(json, String.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static Long millis(String date) {
        if (date.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static String gender(UserApi.User u) {
        return u.sex == 1 ? "1" : u.sex == 2 ? "2" : "3";
    }

    private static String distanceText(double meters) {
        if (meters < 100) {
            return "100米以内";
        }
        if (meters < 1000) {
            return (int) meters + "米";
        }
        return String.format("%.1f公里", meters / 1000);
    }

    private static String timeText(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        return minutes / 60 + "小时前";
    }
}
