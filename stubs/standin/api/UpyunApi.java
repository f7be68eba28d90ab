package standin.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.constant.ProductConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import standin.Reply;
import standin.Req;
import standin.StandInServer;

/**
 * Stand-in server: UpYun's form upload API (http://v0.api.upyun.com/{bucket}) and its image host. The upload
 * (multipart policy, signature, file, sent by the stand-in com.upyun.library.common.UploadManager) is checked
 * against the app's bucket and form API secret, stored under its save-key (the {year}{mon}{day}{filemd5}{.suffix}
 * placeholders filled in) and answered in UpYun's shape: code, message, url (the stored path), time, image-width,
 * image-height, image-frames, image-type, sign. The stored bytes are served back by GET on that path, on any host,
 * also with an UpYun version suffix ("path!poststd").
 */
public class UpyunApi {

    private final StandInServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public UpyunApi(StandInServer s) {
        server = s;
        s.route("/" + ProductConfig.BUCKET, this::upload);
    }

    /** The bytes stored under path (an UpYun version suffix "!name" is ignored), or null. */
    public byte[] image(String path) {
        int bang = path.indexOf('!');
        return files.get(bang < 0 ? path : path.substring(0, bang));
    }

    private Object upload(Req r) throws Exception {
        String policy = r.param("policy");
        byte[] data = r.file("file");
        if (policy == null || data == null) {
            return Reply.map("code", 400, "message", "Bad Request");
        }
        if (!md5(policy + "&" + ProductConfig.FORM_API_SECRET).equals(r.param("signature"))) {
            return Reply.map("code", 401, "message", "Not accept, signature error");
        }
        JSONObject p = JSON.parseObject(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
        if (!ProductConfig.BUCKET.equals(p.getString("bucket"))) {
            return Reply.map("code", 401, "message", "Not accept, bucket error");
        }
        if (p.getLongValue("expiration") < System.currentTimeMillis() / 1000) {
            return Reply.map("code", 403, "message", "Not accept, policy expired");
        }
        String key = p.getString("save-key");
        if (key == null || !key.startsWith("/")) {
            return Reply.map("code", 403, "message", "Not accept, save-key error");
        }
        String path = saveKey(key, data, r.fileName("file"));
        files.put(path, data);
        String dir = path.substring(0, path.lastIndexOf('/'));
        server.route(dir + "/*", this::serve);
        int width = 0;
        int height = 0;
        String type = "";
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) {
                width = img.getWidth();
                height = img.getHeight();
                type = path.toLowerCase().endsWith(".png") ? "PNG" : "JPEG";
            }
        } catch (Exception notAnImage) {
            // stored as a plain file
        }
        long time = System.currentTimeMillis() / 1000;
        String sign = md5("200&ok&" + path + "&" + time + "&" + ProductConfig.FORM_API_SECRET);
        return Reply.map("code", 200, "message", "ok", "url", path, "time", time, "image-width", width,
                "image-height", height, "image-frames", 1, "image-type", type, "sign", sign);
    }

    private Object serve(Req r) throws Exception {
        byte[] data = image(r.path());
        if (data == null) {
            throw new FileNotFoundException(r.path());
        }
        return data;
    }

    private static String saveKey(String key, byte[] data, String fileName) throws Exception {
        Calendar c = Calendar.getInstance();
        String suffix = "";
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            suffix = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
        }
        return key.replace("{year}", String.valueOf(c.get(Calendar.YEAR)))
                .replace("{mon}", String.format("%02d", c.get(Calendar.MONTH) + 1))
                .replace("{day}", String.format("%02d", c.get(Calendar.DAY_OF_MONTH)))
                .replace("{filemd5}", md5(data))
                .replace("{.suffix}", suffix);
    }

    static String md5(String s) throws Exception {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
