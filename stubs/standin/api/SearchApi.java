package standin.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Reply;
import standin.Req;
import standin.StandInServer;

/**
 * Stand-in paths of search (area "search"): suggestions while typing (/search/suggestion, bean.other.EditSuggestionData:
 * spots carry an English name, users none) and the search result (/search/search_info, bean.other.SearchClickInfo:
 * users and spots). A user matches when the keyword is part of the name, a spot when it is part of its Chinese or
 * English name (letters in any case). Users live in {@link UserApi}, spots in {@link ScenicApi}.
 */
public class SearchApi {

    private final StandInServer server;

    public SearchApi(StandInServer s) {
        this.server = s;
        s.route("/search/suggestion", this::suggestion);
        s.route("/search/search_info", this::searchInfo);
    }

    // ---------------------------------------------------------------- for other areas and tests

    /** The users whose name contains the keyword (none for an empty keyword). */
    public List<UserApi.User> users(String keyword) {
        List<UserApi.User> out = new ArrayList<>();
        String k = norm(keyword);
        if (k.isEmpty()) {
            return out;
        }
        for (UserApi.User u : server.api(UserApi.class).all()) {
            if (u.name != null && norm(u.name).contains(k)) {
                out.add(u);
            }
        }
        return out;
    }

    /** The spots whose Chinese or English name contains the keyword (none for an empty keyword). */
    public List<ScenicApi.Scenic> scenics(String keyword) {
        List<ScenicApi.Scenic> out = new ArrayList<>();
        String k = norm(keyword);
        ScenicApi api = server.api(ScenicApi.class);
        if (k.isEmpty() || api == null) {
            return out;
        }
        for (ScenicApi.Scenic sc : api.scenics()) {
            if (norm(sc.name).contains(k) || norm(sc.englishName).contains(k)) {
                out.add(sc);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- paths

    /** type 1: spots, 2: users, else both (spots first); at most "size" of each. */
    private Object suggestion(Req r) {
        String keyword = r.param("keyword");
        String type = r.param("type");
        int size = r.intParam("size", 10);
        List<Object> out = new ArrayList<>();
        if (!"2".equals(type)) {
            int n = 0;
            for (ScenicApi.Scenic sc : scenics(keyword)) {
                if (n++ >= size) {
                    break;
                }
                // a spot is told from a user by its English name; one without shows its own name there
                out.add(Reply.map("id", sc.id, "ch_name", sc.name,
                        "en_name", sc.englishName == null || sc.englishName.isEmpty() ? sc.name : sc.englishName));
            }
        }
        if (!"1".equals(type)) {
            int n = 0;
            for (UserApi.User u : users(keyword)) {
                if (n++ >= size) {
                    break;
                }
                out.add(Reply.map("id", u.id, "ch_name", u.name));
            }
        }
        return Reply.ok(out);
    }

    /** Users and spots matching the keyword, at most "num" of each (all when not given). */
    private Object searchInfo(Req r) {
        UserApi userApi = server.api(UserApi.class);
        UserApi.User viewer = userApi.current(r);
        String keyword = r.param("keyword");
        int num = r.intParam("num", Integer.MAX_VALUE);
        List<Object> users = new ArrayList<>();
        for (UserApi.User u : users(keyword)) {
            if (users.size() >= num) {
                break;
            }
            Map<String, Object> info = userApi.info(u, viewer);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", u.id);
            m.put("name", u.name);
            m.put("raw_img", u.rawImg);
            m.put("usercover", u.imgSrc);
            m.put("userthumb", u.imgSrc);
            m.put("usermini", u.imgSrc);
            m.put("fans_num", String.valueOf(info.get("fans_num")));
            m.put("follow_num", String.valueOf(info.get("followQty")));
            m.put("province", u.provice);
            m.put("city", u.cityName);
            m.put("gender", String.valueOf(u.sex));
            m.put("description", u.introduction);
            m.put("if_fans", info.get("followFlag"));
            m.put("if_my_fans", info.get("if_my_fans"));
            m.put("remark", info.get("remark"));
            users.add(m);
        }
        List<Object> scenics = new ArrayList<>();
        ScenicApi scenicApi = server.api(ScenicApi.class);
        for (ScenicApi.Scenic sc : scenics(keyword)) {
            if (scenics.size() >= num) {
                break;
            }
            scenics.add(scenicApi.info(sc, viewer == null ? null : viewer.id));
        }
        return Reply.ok(Reply.map("status", true, "users", users, "scenics", scenics));
    }

    private static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }
}
