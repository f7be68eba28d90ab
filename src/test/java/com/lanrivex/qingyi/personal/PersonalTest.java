package com.lanrivex.qingyi.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.testing.AppTest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.api.PostApi;
import standin.api.UserApi;

public class PersonalTest extends AppTest {

    @Test
    public void othersPageShowsTheirPostsRoutesAndQuestions() throws Exception {
        UserApi.User other = user("13800000002", "pw2", "Alice");
        server.api(PostApi.class).addPost(other.id, "4", "", "Hello from Alice", "Hello from Alice", "", "", "0");
        String route = post("13800000002", "pw2", "/route/save_route_basic_info", "title=Three+days+in+Lijiang");
        String id = com.alibaba.fastjson.JSON.parseObject(route).getJSONObject("data").getString("route_id");
        post("13800000002", "pw2", "/route/publish", "route_id=" + id + "&title=Three+days+in+Lijiang&dayline=[{}]");
        post("13800000002", "pw2", "/qa/questionAdd", "title=Best+season+for+Dali%3F&content=When");
        logIn("13800000001", "pw1");

        PersonalActivity page = open(other.id);
        waitFor(() -> "Alice".equals(text(page, R.id.fm_person_userName)));
        waitFor(() -> shown(page).contains("Hello from Alice"));
        ViewPager tabs = page.findViewById(R.id.personal_viewPager);
        tabs.setCurrentItem(4);
        waitFor(() -> shown(page).contains("Three days in Lijiang"));
        tabs.setCurrentItem(5);
        waitFor(() -> shown(page).contains("Best season for Dali?"));
    }

    private PersonalActivity open(String uid) {
        Intent i = new Intent(BaseApp.mContext, PersonalActivity.class).putExtra(PersonalActivity.USER_ID, uid);
        return Robolectric.buildActivity(PersonalActivity.class, i).setup().get();
    }

    private static String shown(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    /** The texts under a view, list items (from their adapters) included. */
    private static String shown(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
            ListAdapter a = ((AbsListView) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                b.append(shown(a.getView(i, null, (ViewGroup) v)));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(shown(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Sends a form to the stand-in as a user (logged in by /user/login), as the app would. */
    private String post(String phone, String pw, String path, String form) throws Exception {
        String cookie = send("/user/login", "email=" + phone + "&password=" + com.lanrivex.qingyi.utils.date.Md5Utils.md5(pw), null);
        return send(path, form, cookie);
    }

    private static String[] lastCookie = new String[1];

    private static String send(String path, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.travelapp.example" + path).openConnection();
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        String set = c.getHeaderField("Set-Cookie");
        return cookie == null ? set.split(";")[0] : body;
    }
}
