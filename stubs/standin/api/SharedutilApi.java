package standin.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Reply;
import standin.Req;
import standin.StandInServer;

/**
 * Stand-in server (stands in for the app's HTTP API): the address book upload for finding friends
 * (utils.app.ContactFlags uploads, fragment.main.company.FindFriendFragment asks whether an upload is needed).
 */
public class SharedutilApi {

    /** user id -> the contacts last uploaded (JSON array of {name, phone}) */
    private final Map<String, JSONArray> contacts = new ConcurrentHashMap<>();

    public SharedutilApi(StandInServer s) {
        s.route("/setting/uploadContacts", this::uploadContacts);
        s.route("/setting/lastUploadContacts", this::lastUploadContacts);
    }

    private Object uploadContacts(Req r) {
        String uid = r.userId();
        if (uid == null) {
            return Reply.unlogin();
        }
        JSONArray list;
        try {
            list = JSON.parseArray(r.param("contacts"));
        } catch (Exception e) {
            list = null;
        }
        if (list == null) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        contacts.put(uid, list);
        return Reply.ok();
    }

    private Object lastUploadContacts(Req r) {
        String uid = r.userId();
        if (uid == null) {
            return Reply.unlogin();
        }
        return Reply.ok(Reply.map("needUpload", !contacts.containsKey(uid)));
    }

    /** The contacts the user uploaded last, or null. */
    public JSONArray contacts(String userId) {
        return contacts.get(userId);
    }
}
