/*
 * Tests the search flow: suggestion lists filled while typing, the result screen's user and spot
 * pages, empty and failed answers, and a blank query that is refused. searchFor types and submits
 * a word on the search screen. It checks the history line and the outgoing intent, then builds the
 * result screen from that intent. The other helpers read rows straight from adapters and pick the
 * pager page by its adapter's class.
 */
package com.lanrivex.qingyi.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.ScenicListAdapter;
import com.lanrivex.qingyi.adapter.user.SearchUserAdapter;
import com.lanrivex.qingyi.activity.search.SearchActivity;
import com.lanrivex.qingyi.activity.search.SearchResultActivity;
import com.lanrivex.qingyi.testing.AppTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Handler;

public class SearchTest extends AppTest {

    private SearchActivity openSearch() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** The texts a list shows in its rows' view {@code textId}. */
    private static List<String> shown(ListView list, int textId) {
        // Each row is built fresh with getView(i, null, list). All of the adapter's rows are read,
        // not only those on screen.
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** The result page (users 0, spots 1) of the result screen's pager. */
    private static ListView page(SearchResultActivity r, Class<?> adapter) {
        ViewPager pager = r.findViewById(R.id.search_result_viewPager);
        // The page is found by its adapter's class, not by its position in the pager. Every pager
        // child is cast to ListView.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (adapter.isInstance(((ListView) pager.getChildAt(i)).getAdapter())) {
                return (ListView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page with " + adapter);
    }

    private SearchResultActivity searchFor(String word) {
        SearchActivity a = openSearch();
        // The typed word must appear as the search history entry. It must also travel to the
        // result screen under KEY_WORD.
        type(a, R.id.search_ab_search, word);
        click(a, R.id.search_ab_doSearch);
        TextView history = a.findViewById(R.id.search_history_tv);
        assertEquals(word, history.getText().toString());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(word, next.getStringExtra(SearchResultActivity.KEY_WORD));
        // The started intent is only recorded, so the result screen is built from it here.
        return Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
    }

    @Test
    public void typingAWordShowsMatchingSpotsAndUsers() {
        user("13800000011", "pw1111", "湖边小王");
        user("13800000012", "pw2222", "山里人");
        SearchActivity a = openSearch();
        // Typing alone, with no submit, fills both suggestion lists.
        type(a, R.id.search_ab_search, "湖");
        ListView spots = a.findViewById(R.id.search_scenic_list);
        ListView users = a.findViewById(R.id.search_user_list);
        waitFor(() -> users.getAdapter().getCount() > 0);
        // Spots come back in the order 西湖 then 千岛湖. Of the two users, only 湖边小王 contains 湖.
        assertEquals(List.of("西湖", "千岛湖"), shown(spots, R.id.item_search_suggestion_text));
        assertEquals(List.of("湖边小王"), shown(users, R.id.item_search_suggestion_text));
    }

    @Test
    public void searchShowsTheUsersAndSpotsTheServerHolds() {
        user("13800000011", "pw1111", "湖边小王");
        user("13800000012", "pw2222", "山里人");
        SearchResultActivity r = searchFor("湖");
        ListView users = page(r, SearchUserAdapter.class);
        ListView spots = page(r, ScenicListAdapter.class);
        // The wait is only for spots. The user page is read right after the wait.
        waitFor(() -> spots.getAdapter().getCount() > 0);
        assertEquals(List.of("湖边小王"), shown(users, R.id.item_ssl_name));
        assertEquals(List.of("西湖", "千岛湖"), shown(spots, R.id.item_my_scenic_list_title));
    }

    @Test
    public void aSearchWithNoResultShowsEmptyLists() throws Exception {
        // the answer waits until the list watches for it
        CountDownLatch listening = new CountDownLatch(1);
        Handler[] real = new Handler[1];
        // The handler that route returns is kept in real[0] and called once the latch opens. If
        // the latch is not released within 10 s, the lambda answers null. The one-element array
        // lets the lambda refer to a value assigned after it is created.
        real[0] = server.route("/search/search_info", req -> listening.await(10, TimeUnit.SECONDS) ? real[0].handle(req) : null);
        SearchResultActivity r = searchFor("无此地");
        ListView users = page(r, SearchUserAdapter.class);
        boolean[] answered = {false}; // the list changes only on an answer with status 1
        users.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        });
        // The latch is released only after the observer is registered, so the answer cannot change
        // the list unseen.
        listening.countDown();
        waitFor(() -> answered[0]);
        // Both pages must hold zero rows after the answer.
        assertEquals(0, users.getAdapter().getCount());
        assertEquals(0, page(r, ScenicListAdapter.class).getAdapter().getCount());
    }

    @Test
    public void anEmptySearchIsRefused() {
        SearchActivity a = openSearch();
        // A query of only spaces must neither start the result screen nor show the history layout.
        type(a, R.id.search_ab_search, "   ");
        click(a, R.id.search_ab_doSearch);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.GONE, a.findViewById(R.id.search_history_layout).getVisibility());
    }

    @Test
    public void aFailedSearchSaysTheServiceIsBusy() {
        // An answer with status 0 stands for a failed search.
        server.route("/search/search_info", req -> "{\"status\":0}");
        searchFor("湖");
        // The expected toast is the app's own service_busy string, read from resources.
        waitForToast(BaseApp.mContext.getString(R.string.service_busy));
    }
}
