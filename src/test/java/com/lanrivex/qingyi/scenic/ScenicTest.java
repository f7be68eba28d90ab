package com.lanrivex.qingyi.scenic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicFamiliarUsersActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicMapActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicNearScenicActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicReviewActivity;
import com.lanrivex.qingyi.activity.editPage.scenicReview.EditScenicReviewActivity;
import com.lanrivex.qingyi.testing.AppTest;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;


import standin.api.ScenicApi;
import standin.api.UpyunApi;
import standin.api.UserApi;

/**
 * A 1600dp-tall screen gives the pages room to lay out their lower buttons and list rows, which
 * tap, getChildAt and the width check in openSpot need.
 */
@Config(qualifiers = "h1600dp")
public class ScenicTest extends AppTest {

    @Test
    public void squareShowsThemeAndNearbySpotsAndOpensOne() {
        // The added spot lies 0.001° north and east of the device placed on the next line. That is
        // about 111 m of latitude plus 0.001 × cos 30° × 111 km ≈ 96 m of longitude, roughly 147 m
        // away.
        server.api(ScenicApi.class).addScenic("钱塘江", 30.2500, 120.1600);
        placeDeviceAt(30.2510, 120.1610);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that is already true still idles the main looper once, so the main screen's
        // posted startup work runs before the tab is clicked.
        waitFor(() -> true);
        click(main, R.id.main_rb_scenic);
        View root = main.getWindow().getDecorView();
        // The page is only ready once both the theme text and the newly added spot have arrived.
        // 西湖 comes from the server's own data.
        waitFor(() -> withText(root, "江南春色") != null && withText(root, "钱塘江") != null);
        assertNotNull(withText(root, "西湖"));

        ((View) withText(root, "钱塘江").getParent()).performClick();
        // The click on the row holding the spot's name is expected to start the spot's page. next
        // waits for that intent and builds the activity from it.
        ScenicActivity spot = next(ScenicActivity.class);
        waitFor(() -> "钱塘江".equals(text(spot, R.id.scenic_scenic_name)));
    }

    @Test
    public void spotIsFollowedAndShowsItsReviewsNearbySpotsAndMap() {
        ScenicApi scenic = server.api(ScenicApi.class);
        ScenicApi.Scenic xihu = scenic.scenics().get(0);
        // The review's author is a second account, separate from the one that logs in on the next
        // line.
        scenic.addReview(user("13800000002", "pw2", "老王").id, xihu.id, "断桥残雪很美", 5);
        UserApi.User me = logIn("13800000001", "secret1");
        ScenicActivity spot = openSpot(xihu.id);
        assertNotNull(withText(spot.getWindow().getDecorView(), "断桥残雪很美"));
        assertEquals("西湖", text(spot, R.id.scenic_scenic_name));

        // tap sends a down/up pair through the activity, so the button must be on screen and laid
        // out for the press to reach it.
        tap(spot, R.id.scenic_addAttention);
        waitForToast("关注成功");
        // The server records the logged-in user as a fan, and the button's text changes to 已关注.
        assertTrue(xihu.fans.contains(me.id));
        assertEquals("已关注", text(spot, R.id.scenic_addAttention));

        tap(spot, R.id.scenic_periphery_btn);
        Activity nearby = next(ScenicNearScenicActivity.class);
        waitFor(() -> withText(nearby.getWindow().getDecorView(), "灵隐寺") != null);

        // The spot page is still built after the nearby screen opened, so its map button can still
        // be tapped.
        tap(spot, R.id.scenic_map_btn);
        ScenicMapActivity map = next(ScenicMapActivity.class);
        List<Marker> markers = ((MapView) map.findViewById(R.id.activity_scenic_mapView)).getMap().getMapScreenMarkers();
        assertEquals("西湖", markers.get(0).getTitle());
        // The marker's latitude must match the spot's stored one to within 1e-6 degrees.
        assertEquals(xihu.latitude, markers.get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void unknownSpotAndItsNearbySpotsShowServiceBusy() {
        // 9999 is an id the server holds no spot for. The page should show the busy toast and
        // leave the name empty.
        ScenicActivity spot = Robolectric.buildActivity(ScenicActivity.class,
                new Intent().putExtra(ScenicActivity.SCENIC_ID, "9999")).setup().get();
        waitForToast("服务器繁忙，请稍后再试");
        assertEquals("", text(spot, R.id.scenic_scenic_name));
        // The nearby screen takes its id under the literal key "scenic_id", not
        // ScenicActivity.SCENIC_ID.
        Activity nearby = Robolectric.buildActivity(ScenicNearScenicActivity.class,
                new Intent().putExtra("scenic_id", "9999")).setup().get();
        waitFor(() -> "服务器繁忙，请稍后再试".equals(text(nearby, R.id.loading_text)));
    }

    @Test
    public void familiarUsersShowMyFriendsFirst() {
        ScenicApi scenic = server.api(ScenicApi.class);
        ScenicApi.Scenic xihu = scenic.scenics().get(0);
        UserApi.User stranger = user("13800000003", "pw3", "小李");
        scenic.addReview(stranger.id, xihu.id, "人太多", 2);
        scenic.addReview(stranger.id, xihu.id, "还是人多", 2);
        UserApi.User friend = user("13800000002", "pw2", "老王");
        scenic.addReview(friend.id, xihu.id, "断桥残雪很美", 5);
        logIn("13800000001", "secret1").following.add(friend.id);
        ScenicActivity spot = openSpot(xihu.id);

        tap(spot, R.id.scenic_fimiliar_users_btn);
        Activity users = next(ScenicFamiliarUsersActivity.class);
        ListView list = users.findViewById(R.id.scenic_familiar_user_listView);
        // The wait is for more than two rows, but only the first two laid-out row views are
        // checked.
        waitFor(() -> list.getAdapter().getCount() > 2);
        assertEquals("老王", ((TextView) list.getChildAt(0).findViewById(R.id.item_ssl_name)).getText().toString());
        // A followed user's row shows 已关注, and an unfollowed one's shows +关注.
        assertEquals("已关注", ((TextView) list.getChildAt(0).findViewById(R.id.item_ssl_attention)).getText().toString());
        assertEquals("小李", ((TextView) list.getChildAt(1).findViewById(R.id.item_ssl_name)).getText().toString());
        assertEquals("+关注", ((TextView) list.getChildAt(1).findViewById(R.id.item_ssl_attention)).getText().toString());
    }

    @Test
    public void reviewWithRatingAndImagesIsPublished() throws Exception {
        ScenicApi.Scenic xihu = server.api(ScenicApi.class).scenics().get(0);
        logIn("13800000001", "secret1");
        EditScenicReviewActivity edit = fromPublishMenu(R.id.main_action_menu_scenic_review, EditScenicReviewActivity.class);
        chooseSpot(edit, "西湖");
        type(edit, R.id.edit_scenic_review_edittext, "湖边骑车很舒服");
        ((RatingBar) edit.findViewById(R.id.edit_scenic_review_avg_rating)).setRating(4);
        // Tapping the add-cover view starts the image picker for a result. pickImages answers it
        // on the next line.
        click(edit, R.id.route_day_detail_add_cover_rootView);
        // The two images have different colours, so the upload sees them as two distinct files.
        pickImages(edit, png(new File(edit.getFilesDir(), "a.png"), 0x3366cc), png(new File(edit.getFilesDir(), "b.png"), 0xcc6633));
        waitFor(() -> find(edit.getWindow().getDecorView(), R.id.company_cover).size() == 2);
        click(edit, R.id.edit_sr_ab_publish);
        waitForToast("发布成功");

        ScenicApi.Review review = server.api(ScenicApi.class).reviewsOf(xihu.id).get(0);
        assertEquals(4, review.avgRating);
        assertEquals(2, review.images.size());
        for (String url : review.images) {
            // Each stored URL's path must name an image held by UpyunApi and contain "/review/".
            assertTrue(url, server.api(UpyunApi.class).image(URI.create(url).getPath()) != null && url.contains("/review/"));
        }
        ScenicReviewActivity shown = next(ScenicReviewActivity.class);
        // After publishing, the app opens the new review's page, passing the review's id under
        // "scenicReviewId".
        assertEquals(review.id, shown.getIntent().getStringExtra("scenicReviewId"));
        waitFor(() -> withText(shown.getWindow().getDecorView(), "湖边骑车很舒服") != null);
        // The spot page is opened again. Its first review grid must list the two uploaded URLs in
        // stored order.
        GridView images = (GridView) find(openSpot(xihu.id).getWindow().getDecorView(), R.id.item_scenic_review_images).get(0);
        assertEquals(review.images, List.of(images.getAdapter().getItem(0), images.getAdapter().getItem(1)));
    }

    @Test
    public void reviewWithoutSpotTextOrRatingIsRefused() {
        ScenicApi.Scenic xihu = server.api(ScenicApi.class).scenics().get(0);
        logIn("13800000001", "secret1");
        EditScenicReviewActivity edit = fromPublishMenu(R.id.main_action_menu_scenic_review, EditScenicReviewActivity.class);
        // The checks run in order: spot chosen, then non-blank text, then rating. Each step fixes
        // only the previous fault.
        type(edit, R.id.edit_scenic_review_edittext, "湖边骑车很舒服");
        click(edit, R.id.edit_sr_ab_publish);
        waitForToast("请选择要点评的旅行地！");

        chooseSpot(edit, "西湖");
        // Two spaces count as empty text, so the content is checked after trimming.
        type(edit, R.id.edit_scenic_review_edittext, "  ");
        click(edit, R.id.edit_sr_ab_publish);
        waitForToast("短评的内容不能为空！");

        type(edit, R.id.edit_scenic_review_edittext, "湖边骑车很舒服");
        click(edit, R.id.edit_sr_ab_publish);
        // The rating was never set, so this third check refuses the review.
        waitForToast("请给旅行地打分");
        assertTrue(server.api(ScenicApi.class).reviewsOf(xihu.id).isEmpty());
        // Nothing is stored, and the editor stays open for corrections.
        assertFalse(edit.isFinishing());
    }

    /** Types the name into the spot chooser and picks the first suggestion. */
    private static void chooseSpot(Activity a, String name) {
        type(a, R.id.chosen_user_or_scenic_input, name);
        ListView list = a.findViewById(R.id.chosen_user_or_scenic_search_list);
        // More than one suggestion must arrive before the first row is clicked.
        waitFor(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The first suggestion must be the exact spot typed, or the chosen goal text differs.
        assertEquals(name, text(a, R.id.company_item_goal));
    }

    /** The spot's page, once both its recommended lists arrived and its buttons are shown. */
    private static ScenicActivity openSpot(String id) {
        ScenicActivity spot = Robolectric.buildActivity(ScenicActivity.class,
                new Intent().putExtra(ScenicActivity.SCENIC_ID, id)).setup().get();
        // Being shown is not enough for tap. The familiar-users button also needs a width, proving
        // a layout pass has run.
        waitFor(() -> spot.findViewById(R.id.scenic_btn_layout).isShown()
                && spot.findViewById(R.id.scenic_fimiliar_users_btn).getWidth() > 0);
        return spot;
    }

    /** Touches the view (down and up at its middle) through the activity, as a finger does. */
    private static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // Touch falls on the view's centre in window coordinates. For example, a view at (100,
        // 200) sized 80×40 gives (140, 220).
        float x = xy[0] + v.getWidth() / 2f;
        float y = xy[1] + v.getHeight() / 2f;
        // Down and up share the same down time, with the up event 50 ms later, as one press.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The shown TextView with this text under the view, or null. */
    private static TextView withText(View v, String text) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so its children are never
        // searched.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text. A view whose text only contains the string is not
        // returned.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            // The search is depth-first, and the first match in child order wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
