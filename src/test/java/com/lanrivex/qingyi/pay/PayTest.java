package com.lanrivex.qingyi.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.weChatPay.WeChatPayActivity;
import com.lanrivex.qingyi.testing.AppTest;
import com.lanrivex.qingyi.wxapi.WXPayEntryActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.api.PostApi;
import standin.api.QaApi;
import standin.api.UserApi;

public class PayTest extends AppTest {

    /** The app's EventBus is static: this test's screens would go on receiving the next tests' events. */
    @After
    public void dropEventSubscribers() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @Test
    public void tipAPostsAuthorAndTheUnpaidAnswerIsShown() {
        installWeChat();
        UserApi.User bob = user("13800000002", "pw2", "Bob");
        String pid = (String) server.api(PostApi.class).addPost(bob.id, "2", "Spring in Dali", "c", "c", "", "", "0").get("pId");
        logIn("13800000001", "pw1");
        PostDetailActivity post = openPost(pid);

        click(post, R.id.post_detail_reward);
        WeChatPayActivity pay = Robolectric.buildActivity(WeChatPayActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
        assertEquals("Bob", text(pay, R.id.weChat_pay_userName));
        click(pay, R.id.choose_money_ten);
        click(pay, R.id.weChat_pay_sure);

        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        WXPayEntryActivity answer = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("支付失败", text(answer, R.id.weChat_payEntry_result));
        assertEquals("支付已取消", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        QaApi.Trade trade = server.api(QaApi.class).trades().get(0);
        assertEquals(1000, trade.amount);
        assertEquals(pid, trade.productId);
        assertFalse(trade.paid);
    }

    private PostDetailActivity openPost(String pid) {
        Intent i = new Intent(BaseApp.mContext, PostDetailActivity.class).putExtra(PostDetailActivity.POST_ID, pid);
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, i).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the list lays out the loaded post
            return post.findViewById(R.id.post_detail_reward) != null;
        });
        return post;
    }

    private static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }
}
