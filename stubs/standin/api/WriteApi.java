package standin.api;

import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.constant.ProductConfig;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import standin.Reply;
import standin.Req;
import standin.StandInServer;

/**
 * Stand-in server (stands in for the app's HTTP API): the writing side. /post/add publishes a post (WritePostActivity;
 * also a forward from EditCommentActivity with ref_pid) into the posts store (PostApi), so the feeds list it;
 * /post/update_post_basic_info changes a post's title, summary and cover (ModifyPostActivity, the writer only).
 * UpYun's return-url (HttpUrl.UP_YUN_GET): after a form upload UpYun sends the client there with code, message,
 * url (the stored path), time and sign; the sign is checked with the form API secret and the answer carries the
 * image's full URL, which the app inserts into the text (WritePostActivity, ModifyPostActivity) or sends on
 * (head image, covers).
 */
public class WriteApi {

    /** The host the uploaded images are fetched from (UpYun's default domain of the bucket; UpyunApi serves any host). */
    static final String IMAGE_HOST = "http://" + ProductConfig.BUCKET + ".b0.upaiyun.com";

    private final StandInServer server;

    public WriteApi(StandInServer s) {
        server = s;
        s.route("/post/add", this::addPost);
        s.route("/post/update_post_basic_info", this::updatePostBasicInfo);
        s.route(URI.create(HttpUrl.UP_YUN_GET).getPath(), this::upYunReturn);
    }

    private Object addPost(Req r) {
        String uid = r.userId();
        if (uid == null) {
            return Reply.unlogin();
        }
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.fail("ERR2", 2, "内容不能为空");
        }
        Map<String, Object> post = server.api(PostApi.class).addPost(uid, r.param("tags"), r.param("title"), content,
                r.param("summary"), r.param("postcover"), r.param("postthumb"), r.param("pay_flag"), r.param("ref_pid"));
        if (post == null) {
            return Reply.fail("ERR18", 18, "文章不存在");
        }
        return Reply.ok(Collections.singletonList(post));
    }

    private Object updatePostBasicInfo(Req r) {
        String uid = r.userId();
        if (uid == null) {
            return Reply.unlogin();
        }
        PostApi posts = server.api(PostApi.class);
        String pid = r.param("pid");
        if (posts.post(pid) == null) {
            return Reply.fail("ERR18", 18, "文章不存在");
        }
        if (!posts.updatePost(uid, pid, r.param("title"), r.param("summary"), r.param("post_img"))) {
            return Reply.fail("ERR1", 6, "没有修改权限");
        }
        return Reply.ok();
    }

    private Object upYunReturn(Req r) throws Exception {
        String code = r.param("code");
        String message = r.param("message");
        String path = r.param("url");
        String time = r.param("time");
        String sign = UpyunApi.md5(code + "&" + message + "&" + path + "&" + time + "&" + ProductConfig.FORM_API_SECRET);
        if (!"200".equals(code) || path == null || !sign.equals(r.param("sign"))) {
            return Reply.map("code", "403", "message", "Not accept, sign error");
        }
        if (server.api(UpyunApi.class).image(path) == null) {
            return Reply.map("code", "404", "message", "Not found");
        }
        return Reply.map("code", code, "message", message, "url", IMAGE_HOST + path);
    }
}
