/*
 * Robolectric tests of the companion-trip features: the trip list, two-step trip creation with its
 * validation toasts, trip comments, the publisher's recall and delete, nearby users and the paged
 * recommended users. Each test seeds data through the server's CompanyApi, UserApi, ScenicApi or
 * PostApi and builds the activities it needs. It drives views with inherited helpers such as
 * click, type, dialogClick and waitFor, then asserts on both the screen and the server's objects.
 * Screens that the app would start itself are built here from the recorded intent, and results are
 * handed back by hand. The private helpers at the end reach the companion tab's inner pages, the
 * trip detail screen and the creation form.
 */
package com.lanrivex.qingyi.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.bean.recommenduser.DataEntity;
import com.lanrivex.qingyi.activity.editPage.company.CreateCompanyActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.activity.editPage.company.CreateCompanyNextActivity;
import com.lanrivex.qingyi.testing.AppTest;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.api.CompanyApi;
import standin.api.PostApi;
import standin.api.ScenicApi;
import standin.api.UserApi;

/**
 * A tall-screen qualifier applies to every test here; the recommended-users test overrides it with
 * a short one.
 */
@Config(qualifiers = "h1600dp")
public class CompanyTest extends AppTest {

    @Test
    public void squareListsTripsAndOpensOne() {
        // The third and fourth arguments act as origin and goal: Ann's trip goes from spot(1) to
        // spot(0), which is 西湖, the goal shown on her row below.
        companies().addCompany(user("13800000002", "pw2", "Ann").id, "周末西湖骑行", spot(1), spot(0));
        companies().addCompany(user("13800000003", "pw3", "Bob").id, "灵隐寺徒步", spot(0), spot(1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        click(main, R.id.main_rb_company);
        // More than one child means that rows for both seeded trips have been laid out.
        waitFor(() -> main.findViewById(R.id.company_square_listView) != null
                && ((ListView) main.findViewById(R.id.company_square_listView)).getChildCount() > 1);
        // The first row carries Ann's name and goal, and clicking it opens her trip's detail
        // screen.
        View row = ((ListView) main.findViewById(R.id.company_square_listView)).getChildAt(0);
        assertEquals("灵隐寺徒步", ((TextView) row.findViewById(R.id.company_feeds_cover_title)).getText().toString());
        assertEquals("Ann", ((TextView) row.findViewById(R.id.company_feeds_list_userName)).getText().toString());
        assertEquals("西湖", ((TextView) row.findViewById(R.id.company_feeds_list_goal)).getText().toString());

        row.findViewById(R.id.company_feeds_company_layout).performClick();
        CompanyDetailActivity detail = next(CompanyDetailActivity.class);
        waitFor(() -> "周末西湖骑行".equals(text(detail, R.id.company_detail_title)));
    }

    @Test
    public void createsATripInTwoSteps() throws Exception {
        logIn("13800000001", "secret1");
        CreateCompanyActivity first = fromPublishMenu(R.id.main_action_menu_company, CreateCompanyActivity.class);
        fillFirstStep(first);
        click(first, R.id.company_next);
        CreateCompanyNextActivity second = next(CreateCompanyNextActivity.class);
        pickCover(second);
        type(second, R.id.company_content, "一起骑车环湖");
        click(second, R.id.company_send);
        // After sending, a dialog appears, and its cancel-id button is pressed before the stored
        // trip is read.
        dialogClick(R.id.dialog_attention_cancel);

        // The trip's fields are the ones entered on both screens: spot(0) is 西湖, chosen as the
        // goal, spot(1) is 灵隐寺, chosen as the origin, and the people count is kept as the string
        // "3".
        CompanyApi.Company trip = companies().companies().get(0);
        assertEquals("西湖骑行", trip.title);
        assertEquals(List.of(spot(0)), trip.scenicIds);
        assertEquals(spot(1), trip.onboardId);
        assertEquals("3", trip.peopleNum);
        assertEquals("微信 qingyi", trip.contact);
        assertEquals("一起骑车环湖", trip.detail);
        assertFalse(trip.cover.isEmpty());
        CompanyDetailActivity detail = next(CompanyDetailActivity.class);
        waitFor(() -> "西湖骑行".equals(text(detail, R.id.company_detail_title)));
    }

    @Test
    public void missingFieldsAreRefusedInBothSteps() throws Exception {
        logIn("13800000001", "secret1");
        CreateCompanyActivity first = fromPublishMenu(R.id.main_action_menu_company, CreateCompanyActivity.class);
        // The first step checks its fields in this order: title, start date, end date, then the
        // people count.
        click(first, R.id.company_next);
        waitForToast("请输入结伴标题哦！");
        type(first, R.id.company_title, "西湖骑行");
        click(first, R.id.company_next);
        waitForToast("请选择旅游起始日期哦！");
        pickDate(first, R.id.company_start_time, 3);
        // An end date two days before the start is rejected while the date dialog stays open, so
        // it is cancelled by hand. The next tap then reports the end date as still unset.
        pickDate(first, R.id.company_end_time, 1);
        waitForToast("结束日期必须晚于开始日期哦！");
        dialogClick(R.id.choose_time_cancel);
        click(first, R.id.company_next);
        waitForToast("请选择旅游结束日期哦！");
        fillFirstStep(first);
        // 51 is one above the allowed range of 1 to 50.
        type(first, R.id.company_peoples, "51");
        click(first, R.id.company_next);
        waitForToast("出行人数须在1-50人之间哦！");

        type(first, R.id.company_peoples, "3");
        click(first, R.id.company_next);
        CreateCompanyNextActivity second = next(CreateCompanyNextActivity.class);
        // The second step refuses to send without a cover image.
        click(second, R.id.company_send);
        waitForToast("请至少选择一张封面图哦！");
        pickCover(second);
        click(second, R.id.company_send);
        dialogClick(R.id.dialog_attention_cancel);
        // This run ends with no trip stored on the server.
        assertTrue(companies().companies().isEmpty());
    }

    @Test
    public void commentsOnATripAndDeletesOwnComment() {
        logIn("13800000001", "secret1");
        CompanyApi.Company trip = companies().addCompany(user("13800000002", "pw2", "Ann").id, "周末西湖骑行", spot(1), spot(0));
        CompanyDetailActivity detail = open(trip.id);
        // The trip is Ann's, so the publisher's action button stays hidden for the logged-in user.
        assertEquals(View.GONE, detail.findViewById(R.id.company_detail_action).getVisibility());
        click(detail, R.id.company_detail_reply_creator);
        // The comment screen is started for a result. Robolectric only records the intent, so the
        // test builds EditCommentActivity from it and later delivers the result back to the detail
        // screen.
        Intent asked = shadowOf(detail).peekNextStartedActivityForResult().intent;
        EditCommentActivity edit = Robolectric.buildActivity(EditCommentActivity.class, asked).setup().get();
        type(edit, R.id.transcend_edit, "算我一个");
        click(edit, R.id.common_ab_rightIcon);
        waitFor(edit::isFinishing);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "全部留言(1)".equals(text(detail, R.id.company_detail_comment_head)));
        assertEquals(1, server.api(PostApi.class).commentCount(1, trip.id));
        ListView list = detail.findViewById(R.id.company_detail_listView);
        // The typed comment is read from child 1, so the wait needs at least three children, with
        // that child being a comment row.
        waitFor(() -> list.getChildCount() > 2 && list.getChildAt(1).findViewById(R.id.item_post_comment_text) != null);
        assertEquals("算我一个", ((TextView) list.getChildAt(1).findViewById(R.id.item_post_comment_text)).getText().toString());

        // Tapping one's own comment offers a delete entry, which then asks for confirmation.
        list.getChildAt(1).performClick();
        dialogClick(R.id.post_detail_menu_delete);
        dialogClick(R.id.dialog_attention_sure);
        waitFor(() -> "全部留言(0)".equals(text(detail, R.id.company_detail_comment_head)));
        assertEquals(0, server.api(PostApi.class).commentCount(1, trip.id));
    }

    /** The code has no joining or leaving a trip: its publisher recalls it (no longer open) or deletes it. */
    @Test
    public void publisherRecallsThenDeletesTheTrip() {
        UserApi.User me = logIn("13800000001", "secret1");
        CompanyApi.Company trip = companies().addCompany(me.id, "周末西湖骑行", spot(1), spot(0));
        CompanyDetailActivity detail = open(trip.id);
        // Recall and delete are items of the popup that the action button opens, and each is
        // followed by a dialog.
        actionMenu(detail, R.id.company_action_recall);
        dialogClick(R.id.dialog_attention_cancel);
        waitForToast("撤回成功");
        // The object that addCompany returned is the one the server updates, so its status can be
        // checked directly: "1" after the recall here, and "2" after the delete below.
        assertEquals("1", trip.status);

        actionMenu(detail, R.id.company_action_delete);
        dialogClick(R.id.dialog_attention_cancel);
        waitForToast("删除成功");
        assertEquals("2", trip.status);
        // Deleting closes the detail screen, and a fresh screen for the same id then shows the
        // not-found message. This is why detail() is used here instead of open(), whose wait needs
        // a title.
        assertTrue(detail.isFinishing());
        CompanyDetailActivity again = detail(trip.id);
        waitFor(() -> "结伴不存在或已被删除。".equals(text(again, R.id.loading_text)));
    }

    @Test
    public void followsAUserFoundNearby() {
        UserApi.User me = logIn("13800000001", "secret1");
        UserApi.User ann = user("13800000002", "pw2", "Ann");
        // Ann is placed 0.0005 degrees north and east of the device, roughly 70 m away.
        companies().setPosition(ann.id, 30.2505, 120.1605);
        placeDeviceAt(30.2500, 120.1600);
        ListView list = nearbyPage().findViewById(R.id.fm_near_by_list);
        // The second condition also waits for the row to be laid out, since the test reads and
        // clicks child 0.
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.item_nearby_name)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        PersonalActivity page = next(PersonalActivity.class);
        // Waiting for the "+关注" label means the follow state has loaded before the button is
        // tapped.
        waitFor(() -> "+关注".equals(text(page, R.id.fm_person_addAttention)));
        click(page, R.id.fm_person_addAttention);
        waitFor(() -> me.following.contains(ann.id));
    }

    @Test
    public void nearbyUsersClearWhenNoOneIsNearAnyMore() {
        logIn("13800000001", "secret1");
        UserApi.User ann = user("13800000002", "pw2", "Ann");
        companies().setPosition(ann.id, 30.2505, 120.1605);
        placeDeviceAt(30.2500, 120.1600);
        ListView list = nearbyPage().findViewById(R.id.fm_near_by_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Ann is moved over a thousand kilometres away. Posting "refresh" on the default EventBus
        // then makes the page load again and find nobody.
        companies().setPosition(ann.id, 39.9042, 116.4074);
        EventBus.getDefault().post("refresh");
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void nearbyUsersNeedALogInAndAPosition() {
        // Location is allowed but no device position is placed, so after logging in the page can
        // only report that it failed to get the position.
        allowLocation();
        View page = nearbyPage();
        TextView note = page.findViewById(R.id.up_load_layout).findViewById(R.id.loading_text);
        waitFor(() -> "登录后才能看到这里的内容，点击登录".equals(note.getText().toString()));
        page.findViewById(R.id.up_load_layout).performClick();
        // Tapping the note starts LoginActivity; the test then logs in directly rather than
        // through that screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        logIn("13800000001", "secret1");
        waitFor(() -> "获取当前位置信息失败，请检查网络状况。".equals(note.getText().toString()));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void recommendedUsersLoadMoreAtTheEndWithoutRepeating() {
        // Creates 25 users with phone numbers 13800000010 to 13800000034, each with a distinct
        // name.
        for (int i = 10; i < 35; i++) {
            user("138000000" + i, "pw" + i, "驿友" + i);
        }
        ListView list = companyPage(1).findViewById(R.id.find_friend_listView_user);
        // The list wraps its adapter with header and footer rows, so counts are taken from the
        // wrapped adapter, which holds only users.
        ListAdapter users = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> users.getCount() == 20);
        // Selecting the last row, footer included, scrolls to the end and loads the next page: 20
        // users first, then the remaining 5.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> users.getCount() == 25);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < users.getCount(); i++) {
            names.add(((DataEntity) users.getItem(i)).getName());
        }
        // 25 distinct names means the second page repeated nobody from the first.
        assertEquals(25, names.size());
    }

    /** The main screen's companion tab, its page "users nearby" (its root view). */
    private static View nearbyPage() {
        // Index 2 is the third inner tab, and the page's root is the parent of its pull-to-refresh
        // layout.
        return (View) companyPage(2).findViewById(R.id.fm_near_by_ptrLayout).getParent();
    }

    /** The main screen's companion tab, its inner tab at that index opened. */
    private static MainActivity companyPage(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        click(main, R.id.main_rb_company);
        // Waits until the tab strip exists with its three tabs before clicking one.
        waitFor(() -> main.findViewById(R.id.fm_company_tab) != null
                && ((PagerSlidingTabStrip) main.findViewById(R.id.fm_company_tab)).getTabsContainer().getChildCount() == 3);
        ((PagerSlidingTabStrip) main.findViewById(R.id.fm_company_tab)).getTabsContainer().getChildAt(index).performClick();
        return main;
    }

    /** The trip's page, once the trip is shown. */
    private static CompanyDetailActivity open(String id) {
        CompanyDetailActivity detail = detail(id);
        // Waits for a non-empty title, which never comes for a deleted trip; tests for that case
        // use detail() directly.
        waitFor(() -> !text(detail, R.id.company_detail_title).isEmpty());
        return detail;
    }

    private static CompanyDetailActivity detail(String id) {
        return Robolectric.buildActivity(CompanyDetailActivity.class,
                new Intent().putExtra(CompanyDetailActivity.COMPANY_ID, id)).setup().get();
    }

    private static void actionMenu(CompanyDetailActivity detail, int item) {
        click(detail, R.id.company_detail_action);
        // The action items live in a popup window rather than in the activity, so the item is
        // found in the latest popup's content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Title, tomorrow to three days later, to 西湖 from 灵隐寺, 3 people, a contact. */
    private static void fillFirstStep(CreateCompanyActivity first) {
        type(first, R.id.company_title, "西湖骑行");
        // The start is one day from now and the end three days, so the end is later than the
        // start, as the form requires.
        pickDate(first, R.id.company_start_time, 1);
        pickDate(first, R.id.company_end_time, 3);
        pick(first, R.id.company_choose_goal_input, R.id.company_search_list1, "西湖");
        type(first, R.id.company_peoples, "3");
        pick(first, R.id.company_choose_origin_input, R.id.company_search_list2, "灵隐寺");
        type(first, R.id.company_contact, "微信 qingyi");
    }

    /** Opens the date dialog, chooses the day so many days from now and confirms. */
    private static void pickDate(Activity a, int field, int days) {
        click(a, field);
        Dialog d = ShadowDialog.getLatestDialog();
        ((MaterialCalendarView) d.findViewById(R.id.choose_time_calender))
                .setSelectedDate(new Date(System.currentTimeMillis() + days * 86400000L));
        d.findViewById(R.id.choose_time_sure).performClick();
    }

    /** Types a spot name and picks the first suggestion. */
    private static void pick(Activity a, int input, int list, String name) {
        type(a, input, name);
        ListView lv = a.findViewById(list);
        // Suggestions load after typing, and isShown makes sure the list is visible before its
        // first entry is clicked.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && lv.isShown());
        lv.performItemClick(null, 0, 0);
    }

    /** Picks a cover image in the image picker and waits until it is uploaded. */
    private static void pickCover(CreateCompanyNextActivity second) throws Exception {
        click(second, R.id.company_add_cover);
        pickImages(second, png(new File(second.getFilesDir(), "cover.png"), 0x808080));
        ViewGroup covers = second.findViewById(R.id.company_cover_layout);
        waitFor(() -> covers.getChildCount() == 2);
    }

    private CompanyApi companies() {
        return server.api(CompanyApi.class);
    }

    private String spot(int i) {
        // The id of the server's i-th scenic spot: spot(0) is 西湖 and spot(1) is 灵隐寺, as the
        // creation test's picks show.
        return server.api(ScenicApi.class).scenics().get(i).id;
    }
}
