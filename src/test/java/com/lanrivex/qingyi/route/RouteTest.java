package com.lanrivex.qingyi.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteActionActivity;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteDayDetailActivity;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteDaysActivity;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteSummaryActivity;
import com.lanrivex.qingyi.testing.AppTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.api.RouteApi;

public class RouteTest extends AppTest {

    @Test
    public void createsARouteWithTwoDaysSavesItAsDraftAndPublishesIt() throws Exception {
        logIn("13800000001", "secret1");
        EditRouteSummaryActivity summary = Robolectric.buildActivity(EditRouteSummaryActivity.class).setup().get();
        type(summary, R.id.edit_route_summary_title, "杭州两日");
        type(summary, R.id.edit_route_summary_days, "2");
        type(summary, R.id.edit_route_summary_peoples, "2");
        click(summary, R.id.edit_route_summary_start);
        dialogClick(R.id.choose_time_sure);
        click(summary, R.id.edit_route_summary_cover);
        ShadowActivity.IntentForResult pick = shadowOf(summary).getNextStartedActivityForResult();
        File png = File.createTempFile("cover", ".png");
        Files.copy(Paths.get("/work/tools/blank.png"), png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png.getPath());
        shadowOf(summary).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        waitFor(() -> summary.findViewById(R.id.edit_route_summary_progress).getVisibility() == View.GONE);
        click(summary, R.id.common_ab_next);
        waitFor(() -> shadowOf(summary).peekNextStartedActivityForResult() != null);
        Activity days = start(shadowOf(summary).getNextStartedActivityForResult(), EditRouteDaysActivity.class);
        ViewGroup dayCards = (ViewGroup) days.findViewById(R.id.edit_route_second_action_layout);
        dayCards.getChildAt(2).findViewById(R.id.edit_route_day_delete).performClick();
        dialogClick(R.id.dialog_attention_cancel);
        editDay(days, 0, R.id.action_type_scenic, "西湖");
        editDay(days, 1, R.id.action_type_hotel, "湖边客栈");
        click(days, R.id.edit_route_second_save);
        waitForToast("保存成功");
        RouteApi.Route route = server.api(RouteApi.class).all().get(0);
        assertEquals(1, route.status);
        assertEquals(2, JSON.parseArray(route.dayline).size());
        click(days, R.id.common_ab_next);
        dialogClick(R.id.dialog_attention_sure);
        waitFor(() -> route.status == 0);
        assertTrue(route.dayline.contains("湖边客栈"));
    }

    private void editDay(Activity days, int index, int actionType, String place) {
        ViewGroup dayCards = (ViewGroup) days.findViewById(R.id.edit_route_second_action_layout);
        dayCards.getChildAt(index).findViewById(R.id.edit_route_day_card).performClick();
        ShadowActivity.IntentForResult dayIntent = shadowOf(days).getNextStartedActivityForResult();
        Activity day = start(dayIntent, EditRouteDayDetailActivity.class);
        click(day, R.id.edit_route_action_start_date);
        dialogClick(R.id.choose_time_sure);
        click(day, R.id.edit_route_dayDetail_add_action);
        dialogClick(actionType);
        ShadowActivity.IntentForResult actionIntent = shadowOf(day).getNextStartedActivityForResult();
        Activity action = start(actionIntent, EditRouteActionActivity.class);
        if (actionType == R.id.action_type_scenic) {
            type(action, R.id.chosen_user_or_scenic_input, place);
            ListView found = (ListView) action.findViewById(R.id.chosen_user_or_scenic_search_list);
            waitFor(() -> found.getAdapter().getCount() > 1);
            found.performItemClick(null, 0, 0);
        } else {
            type(action, R.id.edit_route_action_rAndH, place);
        }
        action.findViewById(R.id.route_action_ab_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(action.isFinishing());
        shadowOf(day).receiveResult(actionIntent.intent, shadowOf(action).getResultCode(), shadowOf(action).getResultIntent());
        click(day, R.id.common_ab_next);
        shadowOf(days).receiveResult(dayIntent.intent, shadowOf(day).getResultCode(), shadowOf(day).getResultIntent());
        assertTrue(((TextView) dayCards.getChildAt(index).findViewById(R.id.edit_route_day_desc)).getText().toString().contains(place));
    }

    private static Activity start(ShadowActivity.IntentForResult started, Class<? extends Activity> cls) {
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    private static void dialogClick(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(id).performClick();
    }
}
