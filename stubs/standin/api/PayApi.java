package standin.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Reply;
import standin.Req;
import standin.StandInServer;

/**
 * Stand-in paths of the wallet and the update check (area "pay"): /trade/getWalletDetail and /trade/withdraw (the
 * rewards a user received, from the paid WeChat orders that {@link QaApi} keeps: /trade/createTrade,
 * /trade/getTradeInfo, QaApi.payTrade), /app/getLatestVersion (bean.other.UpdateVersion) and the download of the
 * update file (/app/download/qingyi_VERSIONNAME.apk). The latest version is the app's own (versionCode 1) until a test
 * calls {@link #setLatestVersion}.
 */
public class PayApi {

    private final StandInServer server;
    /** user id -> cents already withdrawn. */
    private final Map<String, Long> withdrawn = new ConcurrentHashMap<>();

    private volatile int latestVersion = 1;
    private volatile int mvp = 0;
    private volatile String latestName = "1.0.0";
    private volatile List<String> features = new ArrayList<>(Arrays.asList("修复已知问题"));

    public PayApi(StandInServer s) {
        this.server = s;
        s.route("/trade/getWalletDetail", this::walletDetail);
        s.route("/trade/withdraw", this::withdraw);
        s.route("/app/getLatestVersion", this::latestVersion);
        s.route("/app/download/*", this::download);
    }

    // ---------------------------------------------------------------- for tests

    /**
     * Publishes a new version: {@code versionCode} newer than the app's (1) makes the update dialog show;
     * {@code mvp} above the app's version makes the update compulsory.
     */
    public void setLatestVersion(int versionCode, String versionName, int mvp, List<String> features) {
        this.latestVersion = versionCode;
        this.latestName = versionName;
        this.mvp = mvp;
        this.features = new ArrayList<>(features);
    }

    /** Rewards received by the user in cents (paid orders on the user's posts and answers) less what was withdrawn. */
    public long balance(String userId) {
        long in = 0;
        for (QaApi.Trade t : server.api(QaApi.class).trades()) {
            if (t.paid && userId.equals(receiver(t))) {
                in += t.amount;
            }
        }
        return in - withdrawn.getOrDefault(userId, 0L);
    }

    // ---------------------------------------------------------------- paths

    private UserApi users() {
        return server.api(UserApi.class);
    }

    /** Who receives a reward order: the writer of the post (type 1) or of the answer (type 4). */
    private String receiver(QaApi.Trade t) {
        if (t.productType == 1) {
            PostApi.Post p = server.api(PostApi.class).post(t.productId);
            return p == null ? null : p.userId;
        }
        if (t.productType == 4) {
            QaApi.Qa a = server.api(QaApi.class).qa(t.productId);
            return a == null ? null : a.userId;
        }
        return null;
    }

    private Object walletDetail(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        long balance = balance(u.id);
        boolean boundWeChat = server.api(AccountApi.class).bound(u.id).containsKey("3");
        return Reply.ok(Reply.map("wxpay_balance", balance, "wxpay_withdraw", balance,
                "is_bind_wxpay", boundWeChat ? 1 : 0));
    }

    /** amount (cents), withdraw_type (1: to the WeChat wallet). */
    private Object withdraw(Req r) {
        UserApi.User u = users().current(r);
        if (u == null) {
            return Reply.unlogin();
        }
        long amount;
        try {
            amount = Long.parseLong(String.valueOf(r.param("amount")).trim());
        } catch (NumberFormatException e) {
            return Reply.fail("ERR2", 2, "参数错误");
        }
        if (!server.api(AccountApi.class).bound(u.id).containsKey("3")) {
            return Reply.fail("ERR1", 6, "请先关联微信钱包");
        }
        synchronized (withdrawn) {
            if (amount < 200 || amount > balance(u.id)) {
                return Reply.fail("ERR2", 2, "提现金额不正确");
            }
            withdrawn.merge(u.id, amount, Long::sum);
        }
        return Reply.ok();
    }

    private Object latestVersion(Req r) {
        String link = "http://www.app-update.example/app/download/qingyi_" + latestName + ".apk";
        return Reply.map("status", "1", "msg", "", "data", Reply.map("version", String.valueOf(latestVersion),
                "mvp", mvp, "link", link, "features", features));
    }

    /** The update file: a small archive named after the version. */
    private Object download(Req r) throws IOException {
        String name = r.path().substring(r.path().lastIndexOf('/') + 1);
        if (!name.equals("qingyi_" + latestName + ".apk")) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((latestVersion + " " + latestName).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
