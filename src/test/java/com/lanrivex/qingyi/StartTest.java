package com.lanrivex.qingyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanrivex.qingyi.activity.GuideActivity;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.SplashActivity;
import com.lanrivex.qingyi.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsGuideThenLaterStartsGoToMain() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent guide = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = shadowOf(later).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void logsIn() {
        logIn("13800000001", "secret1");
        assertNotNull(BaseApp.mUserInfo.getData());
    }
}
