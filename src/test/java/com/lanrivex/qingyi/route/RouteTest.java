/*
 * Robolectric tests that drive the route screens against the server that AppTest's `server` field
 * reaches, and check what the screens show and what the server stores through RouteApi. Each test
 * logs in and then builds a screen directly or reaches it the way a user would. Screens are
 * chained by taking the next for-result intent from the starting activity's shadow and building
 * the expected class with it. Results go back to the caller by hand with receiveResult, because
 * every screen is built on its own. openRouteEditor, nextDays and editDay hold the multi-screen
 * steps that the longer tests share.
 */
package com.lanrivex.qingyi.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.detailPage.RouteDetailActivity;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteActionActivity;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteDayDetailActivity;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteDaysActivity;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteDraftActivity;
import com.lanrivex.qingyi.activity.editPage.route.EditRouteSummaryActivity;
import com.lanrivex.qingyi.activity.editPage.route.correlation.MyPublishedRouteActivity;
import com.lanrivex.qingyi.activity.editPage.route.correlation.PostRelateRouteActivity;
import com.lanrivex.qingyi.activity.editPage.route.correlation.RouteAddPostActivity;
import com.lanrivex.qingyi.testing.AppTest;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.api.PostApi;
import standin.api.RouteApi;
import standin.api.UserApi;

public class RouteTest extends AppTest {
    /**
     * Two day entries with one action each, of type 1 and type 2. Their names match the scenic and
     * hotel actions that the first test enters by hand, so seeded routes and edited routes show
     * the same places.
     */
    private static final String TWO_DAYS = "[{\"date\":\"2024-05-01\",\"actionline\":[{\"type\":1,\"scenic_name\":\"西湖\",\"cost\":-1}]},"
            + "{\"date\":\"2024-05-02\",\"actionline\":[{\"type\":2,\"scenic_name\":\"湖边客栈\",\"cost\":-1}]}]";

    @Test
    public void createsARouteWithTwoDaysSavesItAsDraftAndPublishesIt() throws Exception {
        logIn("13800000001", "secret1");
        MainActivity main = mainScreen();
        // No drafts exist yet, so the route item of the publish menu is expected to open the
        // summary editor rather than the draft list.
        Activity summary = openRouteEditor(main, EditRouteSummaryActivity.class);
        type(summary, R.id.edit_route_summary_title, "杭州两日");
        type(summary, R.id.edit_route_summary_days, "2");
        type(summary, R.id.edit_route_summary_peoples, "2");
        // Confirms the time dialog without changing it, so the start date is whatever the dialog
        // preselects.
        click(summary, R.id.edit_route_summary_start);
        dialogClick(R.id.choose_time_sure);
        click(summary, R.id.edit_route_summary_cover);
        // The cover is a single-colour PNG written into the app's files directory and handed back
        // as the picked image.
        pickImages(summary, png(new File(summary.getFilesDir(), "cover.png"), 0x808080));
        // Moving on before the cover upload finishes would hit the summary's missing-cover check,
        // which summaryRefusesMissingTitleDateOrCover shows.
        waitFor(() -> summary.findViewById(R.id.edit_route_summary_progress).getVisibility() == View.GONE);
        Activity days = nextDays(summary);
        ViewGroup dayCards = (ViewGroup) days.findViewById(R.id.edit_route_second_action_layout);
        // Taps delete on the third child of the day layout and dismisses the confirmation with
        // cancel, before the two days are filled.
        dayCards.getChildAt(2).findViewById(R.id.edit_route_day_delete).performClick();
        dialogClick(R.id.dialog_attention_cancel);
        editDay(days, 0, R.id.action_type_scenic, "西湖");
        editDay(days, 1, R.id.action_type_hotel, "湖边客栈");
        click(days, R.id.edit_route_second_save);
        // Saving from the days screen stores a draft: later assertions expect status 1 and a
        // dayline JSON array of exactly the two filled days.
        waitForToast("保存成功");
        RouteApi.Route route = routes().all().get(0);
        assertEquals(1, route.status);
        assertEquals(2, JSON.parseArray(route.dayline).size());

        // A draft now exists, so the same menu item is expected to open the draft list.
        Activity drafts = openRouteEditor(main, EditRouteDraftActivity.class);
        ((ListView) drafts.findViewById(R.id.edit_route_draft_list)).performItemClick(null, 1, 0);
        // Choosing the draft reopens the summary editor, filled from the stored title.
        Activity draft = start(shadowOf(drafts).getNextStartedActivityForResult(), EditRouteSummaryActivity.class);
        assertEquals("杭州两日", text(draft, R.id.edit_route_summary_title));
        Activity draftDays = nextDays(draft);
        assertTrue(texts(draftDays.findViewById(R.id.edit_route_second_action_layout)).contains("湖边客栈"));
        click(draftDays, R.id.common_ab_next);
        dialogClick(R.id.dialog_attention_sure);
        // The test polls the route instance it read earlier, so it relies on the server updating
        // that object in place when the draft is published as status 0.
        waitFor(() -> route.status == 0);
        assertTrue(route.dayline.contains("湖边客栈"));
    }

    /** The publish menu of the main screen, its route item: the route editor or, with drafts, the draft list. */
    private static Activity openRouteEditor(MainActivity main, Class<? extends Activity> expected) {
        // Waits until a view with the action-layout id exists in the main window, since the click
        // below needs it.
        waitFor(() -> !find(main.getWindow().getDecorView(), R.id.main_ab_action_layout).isEmpty());
        // Each getNextStartedActivityForResult call removes one queued start, so the loop drains
        // whatever the main screen started earlier. The next start read is then the one caused by
        // the menu click.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            continue; // what the main screen started before
        }
        find(main.getWindow().getDecorView(), R.id.main_ab_action_layout).get(0).performClick();
        // The menu popup is reached through a static field of MainActivity, which the click on the
        // action layout above must have shown first.
        MainActivity.mAbActionMenuPw.getContentView().findViewById(R.id.main_action_menu_route).performClick();
        // peek leaves the start queued, so the get in the next line returns that same intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return start(shadowOf(main).getNextStartedActivityForResult(), expected);
    }

    /**
     * Pressing next on a valid summary is expected to start the days editor for a result; nextDays
     * returns that editor, built from the started intent.
     */
    private static Activity nextDays(Activity summary) {
        click(summary, R.id.common_ab_next);
        waitFor(() -> shadowOf(summary).peekNextStartedActivityForResult() != null);
        return start(shadowOf(summary).getNextStartedActivityForResult(), EditRouteDaysActivity.class);
    }

    @Test
    public void opensARouteAndSeesItsDays() {
        UserApi.User me = logIn("13800000001", "secret1");
        RouteApi.Route route = routes().add(me.id, "杭州两日", 0, TWO_DAYS);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class)
                .putExtra(RouteDetailActivity.ROUTE_ID, route.id);
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, open).setup().get();
        RecyclerView days = (RecyclerView) detail.findViewById(R.id.route_detail_recycleView);
        // The detail screen fills its list after loading, so the test waits. rows binds every
        // position, so the second day counts even when it is off screen.
        waitFor(() -> rows(days).contains("Day 2"));
        String shown = rows(days);
        // The assertion message is the full rendered text, which helps when one of the expected
        // pieces is missing. The first day's label and its date are expected on consecutive lines.
        assertTrue(shown, shown.contains("杭州两日") && shown.contains("Day 1\n2024-05-01") && shown.contains("西湖")
                && shown.contains("2024-05-02") && shown.contains("湖边客栈"));
    }

    @Test
    public void linksMyPostToMyRoute() {
        UserApi.User me = logIn("13800000001", "secret1");
        RouteApi.Route route = routes().add(me.id, "杭州两日", 0, TWO_DAYS);
        // addPost returns a map, and its "pId" value is turned into the string id that the relate
        // screen takes as its post_id extra.
        String pid = String.valueOf(server.api(PostApi.class).addPost(me.id, "2", "西湖游记", "内容", "内容", "", "", "0").get("pId"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PostRelateRouteActivity.class).putExtra("post_id", pid);
        PostRelateRouteActivity relate = Robolectric.buildActivity(PostRelateRouteActivity.class, open).setup().get();
        ListView mine = (ListView) find(relate.getWindow().getDecorView(), R.id.route_common_page_listView).get(0);
        waitFor(() -> texts(mine).contains("杭州两日"));
        // Builds row 1 through the adapter and clicks its link button, which only works if the
        // adapter binds the click listener inside getView.
        mine.getAdapter().getView(1, null, mine).findViewById(R.id.item_route_list_correlation).performClick();
        waitForToast("关联行程成功");
        // The relate screen reports the chosen route id as its result, and the server must now map
        // the post to that same route.
        assertEquals(route.id, shadowOf(relate).getResultIntent().getStringExtra("routeId"));
        assertEquals(route, routes().routeOfPost(pid));
    }

    @Test
    public void listsMyPublishedRoutes() {
        // Seeds a route of another user and a draft (status 1) of the logged-in user. Both must be
        // left out of the list, while the published route is shown.
        UserApi.User other = user("13800000002", "pw", "other");
        routes().add(other.id, "别人的行程", 0, TWO_DAYS);
        UserApi.User me = logIn("13800000001", "secret1");
        routes().add(me.id, "杭州两日", 0, TWO_DAYS);
        routes().add(me.id, "草稿行程", 1, TWO_DAYS);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyPublishedRouteActivity.class).putExtra("post_id", "1");
        MyPublishedRouteActivity list = Robolectric.buildActivity(MyPublishedRouteActivity.class, open).setup().get();
        ListView mine = (ListView) list.findViewById(R.id.route_common_page_listView);
        waitFor(() -> texts(mine).contains("杭州两日"));
        assertFalse(texts(mine).contains("草稿行程") || texts(mine).contains("别人的行程"));
    }

    @Test
    public void myPublishedRoutesWithoutANetworkSayNoNetwork() {
        logIn("13800000001", "secret1");
        // With no active network info, the screen is expected to show the no-network string
        // instead of loading the list.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyPublishedRouteActivity.class).putExtra("post_id", "1");
        MyPublishedRouteActivity list = Robolectric.buildActivity(MyPublishedRouteActivity.class, open).setup().get();
        assertTrue(texts(list).contains(list.getString(R.string.no_web_show)));
    }

    @Test
    public void summaryRefusesMissingTitleDateOrCover() {
        logIn("13800000001", "secret1");
        // Built with no intent, so the summary starts empty and each press of next reveals the
        // next check in order: title, start date, then cover.
        EditRouteSummaryActivity summary = Robolectric.buildActivity(EditRouteSummaryActivity.class).setup().get();
        click(summary, R.id.common_ab_next);
        assertEquals("请输入标题。", ShadowToast.getTextOfLatestToast());
        type(summary, R.id.edit_route_summary_title, "杭州两日");
        click(summary, R.id.common_ab_next);
        assertEquals("请选择出发日期。", ShadowToast.getTextOfLatestToast());
        click(summary, R.id.edit_route_summary_start);
        dialogClick(R.id.choose_time_sure);
        type(summary, R.id.edit_route_summary_days, "2");
        type(summary, R.id.edit_route_summary_peoples, "2");
        click(summary, R.id.common_ab_next);
        assertEquals("请为行程添加一张美美哒封面图！", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts may reach the server.
        assertTrue(routes().all().isEmpty());
    }

    @Test
    public void incompleteDaysAndActionsAreRefused() {
        logIn("13800000001", "secret1");
        // A fresh days editor already holds an empty Day 1 card, so next is refused with that day
        // named.
        EditRouteDaysActivity days = Robolectric.buildActivity(EditRouteDaysActivity.class).setup().get();
        click(days, R.id.common_ab_next);
        assertEquals("请完善Day 1的行程！", ShadowToast.getTextOfLatestToast());
        ViewGroup dayCards = (ViewGroup) days.findViewById(R.id.edit_route_second_action_layout);
        // The card's click starts the day editor for a result, and the refusals then run in order:
        // missing date, then no action, then an empty place name in the action editor.
        dayCards.getChildAt(0).findViewById(R.id.edit_route_day_card).performClick();
        Activity day = start(shadowOf(days).getNextStartedActivityForResult(), EditRouteDayDetailActivity.class);
        click(day, R.id.common_ab_next);
        assertEquals("请选择行程的日期！", ShadowToast.getTextOfLatestToast());
        click(day, R.id.edit_route_action_start_date);
        dialogClick(R.id.choose_time_sure);
        click(day, R.id.common_ab_next);
        assertEquals("请至少添加一个活动！", ShadowToast.getTextOfLatestToast());
        click(day, R.id.edit_route_dayDetail_add_action);
        dialogClick(R.id.action_type_scenic);
        Activity action = start(shadowOf(day).getNextStartedActivityForResult(), EditRouteActionActivity.class);
        action.findViewById(R.id.route_action_ab_next).performClick();
        assertEquals("请输入旅行地名！", ShadowToast.getTextOfLatestToast());
        // A refused step must keep both the action editor and the day editor open.
        assertFalse(action.isFinishing() || day.isFinishing());
    }

    @Test
    public void missingRouteIsShownAsDeleted() {
        logIn("13800000001", "secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class)
                .putExtra(RouteDetailActivity.ROUTE_ID, "404");
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, open).setup().get();
        waitFor(() -> "行程已被删除。".equals(text(detail, R.id.loading_text)));
    }

    @Test
    public void removingTheLastRelatedPostKeepsTheRouteShown() {
        UserApi.User me = logIn("13800000001", "secret1");
        RouteApi.Route route = routes().add(me.id, "杭州两日", 0, TWO_DAYS);
        // The related post is added straight to the stored route's relatedPosts, with no screen
        // involved.
        route.relatedPosts.add(String.valueOf(server.api(PostApi.class).addPost(me.id, "2", "西湖游记", "内容", "内容", "", "", "0").get("pId")));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class)
                .putExtra(RouteDetailActivity.ROUTE_ID, route.id);
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, open).setup().get();
        RecyclerView days = (RecyclerView) detail.findViewById(R.id.route_detail_recycleView);
        // Both the days and the related section must be shown before the test removes the link.
        waitFor(() -> rows(days).contains("Day 2") && relatedShown(days));
        click(detail, R.id.route_detail_more_layout);
        // The more button shows a popup. Robolectric keeps track of the latest one, and its
        // modify-post entry starts the add-post screen for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.route_action_modify_post).performClick();
        ShadowActivity.IntentForResult manage = shadowOf(detail).getNextStartedActivityForResult();
        Activity added = start(manage, RouteAddPostActivity.class);
        ListView addedList = (ListView) added.findViewById(R.id.route_add_post_added_post_list);
        // Row 0 of the added list is the only related post, so removing it empties the list.
        addedList.getAdapter().getView(0, null, addedList).findViewById(R.id.route_added_post_remove).performClick();
        waitForToast("已取消添加");
        added.onBackPressed();
        // The add-post screen was built on its own, so its result is handed to the detail screen
        // by hand with RESULT_OK to make it reload.
        shadowOf(detail).receiveResult(manage.intent, Activity.RESULT_OK, null);
        waitFor(() -> !relatedShown(days));
        // After the last link is gone the related section hides, but the day list must stay
        // visible and keep its days.
        assertTrue(days.isShown() && rows(days).contains("Day 2"));
    }

    private static boolean relatedShown(RecyclerView days) {
        // find only sees the item views that are currently attached. Scrolling to the last
        // position attaches the item where the related layout is looked for.
        days.scrollToPosition(days.getAdapter().getItemCount() - 1);
        return find(days, R.id.route_detail_relate_layout).stream().anyMatch(View::isShown);
    }

    /**
     * Fills the day card at index with a start date and one action of the given type. It then
     * passes each screen's result back by hand, first from the action editor to the day editor and
     * then from the day editor to the days editor.
     */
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
        // A scenic action takes its place from a search: type, wait for a result row, pick
        // position 0. Any other type takes the typed name as is.
        if (actionType == R.id.action_type_scenic) {
            type(action, R.id.chosen_user_or_scenic_input, place);
            ListView found = (ListView) action.findViewById(R.id.chosen_user_or_scenic_search_list);
            // Footer views count as items, so the list has a search result only when its count
            // exceeds the footer count.
            waitFor(() -> found.getCount() > found.getFooterViewsCount());
            found.performItemClick(null, 0, 0);
        } else {
            type(action, R.id.edit_route_action_rAndH, place);
        }
        action.findViewById(R.id.route_action_ab_next).performClick();
        // Runs main-thread work posted within 200 ms, so the action editor can finish before the
        // assertion below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(action.isFinishing());
        shadowOf(day).receiveResult(actionIntent.intent, shadowOf(action).getResultCode(), shadowOf(action).getResultIntent());
        click(day, R.id.common_ab_next);
        shadowOf(days).receiveResult(dayIntent.intent, shadowOf(day).getResultCode(), shadowOf(day).getResultIntent());
        // The day card's description must now contain the place, which proves the days editor
        // applied the returned result.
        assertTrue(((TextView) dayCards.getChildAt(index).findViewById(R.id.edit_route_day_desc)).getText().toString().contains(place));
    }

    private RouteApi routes() {
        return server.api(RouteApi.class);
    }

    /** The texts of all the list's rows, each made by its adapter (AppTest.texts reads the rows it shows). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String rows(RecyclerView list) {
        // Each position gets a new holder bound by the adapter, independent of layout, so
        // off-screen rows are included. The texts are joined with no separator, and a missing
        // adapter gives an empty string.
        StringBuilder out = new StringBuilder();
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.onCreateViewHolder(list, a.getItemViewType(i));
            a.onBindViewHolder(h, i);
            out.append(texts(h.itemView));
        }
        return out.toString();
    }

    /** The started screen (the app's starts are kept in one queue per kind: this test reads only the for-result one). */
    private static Activity start(ShadowActivity.IntentForResult started, Class<? extends Activity> cls) {
        // Fails the test when the started intent targets another activity, before that activity
        // would be built with the wrong class.
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }
}
