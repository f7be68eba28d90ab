package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server (stands in for the app's HTTP API): the answer shapes that the app's parsing code reads.
 * Success: {"status":1,"msg":"","data":...}. Failure: {"status":0,"msg":"ERRn","other":{"error_code":n,"desc":"..."}}
 * (the codes are the app's own, see com.lanrivex.qingyi.constant.ErrorCode).
 */
public final class Reply {
    private Reply() {
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("msg", "");
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    public static Map<String, Object> ok() {
        return ok(null);
    }

    public static Map<String, Object> fail(String msg, int errorCode, String desc) {
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("error_code", errorCode);
        other.put("desc", desc);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 0);
        m.put("msg", msg);
        m.put("other", other);
        return m;
    }

    /** Not logged in: ERR17 (LoginExpiredChecker reads it). */
    public static Map<String, Object> unlogin() {
        return fail("ERR17", 19, "请先登录");
    }

    /** A small map from key/value pairs: map("id", 1, "name", "x"). */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }
}
