/*
 * Shows keyword search results as two swipeable tabs, users first and travel places second, each
 * backed by a ListView. onCreate reads the keyword from the intent, builds the pages and adapters
 * in initView, then calls search, which fetches results and copies them into the lists the
 * adapters already hold. Clicking a row opens the matching detail screen. Each row's follow
 * control calls back into setPeopleAttention or setScenicAttention, which toggle the follow state
 * and refresh that list.
 */
package com.lanrivex.qingyi.activity.search;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.adapter.ScenicListAdapter;
import com.lanrivex.qingyi.adapter.base.ListViewPagerAdapter;
import com.lanrivex.qingyi.adapter.listener.OnAttentionListener;
import com.lanrivex.qingyi.adapter.user.SearchUserAdapter;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.bean.other.SearchClickInfo;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseWithAbActivity implements View.OnClickListener {
    /**
     * Intent extra key for the search keyword that the caller must supply; it is URL-encoded into
     * the request.
     */
    public static final String KEY_WORD = "keyWord";
    /**
     * Kept for the life of the activity and only read once, in search.
     */
    private String mKeyWord;
    private ViewPager mViewPager;
    private List<ListView> mLists;
    private List<String> mTitle;
    private PagerSlidingTabStrip mTabStrip;
    private ListView mPeopleResultList;
    private ListView mScenicResultList;
    /**
     * Holds the users and scenics lists that both adapters render, so row positions in either
     * ListView index straight into these lists.
     */
    private SearchClickInfo mSearchInfo;
    private ScenicListAdapter mScenicAdapter;
    private SearchUserAdapter mUserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        mKeyWord = getIntent().getStringExtra(KEY_WORD);
        // The overload taking this and a title sets up the action bar, which is separate from the
        // private initView() on the next line.
        initView(this, "搜索结果");
        initView();
        search();
    }

    private void initView() {
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.search_result_tab);
        mViewPager = (ViewPager) findViewById(R.id.search_result_viewPager);
        // Order of adds decides tab order: index 0 is users and index 1 is travel places, matching
        // the order of mTitle.
        mLists = new ArrayList<>();
        mPeopleResultList = new ListView(mContext);
        mPeopleResultList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mLists.add(mPeopleResultList);
        mPeopleResultList.setDividerHeight(0);
        mPeopleResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PersonalActivity.class);
                // Position is used directly as an index into the users list because this list's
                // adapter is backed by that same list.
                intent.putExtra("user_id", mSearchInfo.getData().getUsers().get(position).getUid());
                intent.putExtra("userName", mSearchInfo.getData().getUsers().get(position).getName());
                intent.putExtra("open_for", 2);
                startActivity(intent);
            }
        });
        mScenicResultList = new ListView(mContext);
        mScenicResultList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mLists.add(mScenicResultList);
        mScenicResultList.setDividerHeight(0);
        mScenicResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ScenicActivity.class);
                intent.putExtra("scenicName", mSearchInfo.getData().getScenics().get(position).getName());
                intent.putExtra("scenic_id", mSearchInfo.getData().getScenics().get(position).getUid());
                startActivity(intent);
            }
        });
        mTitle = new ArrayList<>();
        mTitle.add("用户");
        mTitle.add("旅行地");
        // The views and titles are paired by index, so both lists need the same length and order.
        ListViewPagerAdapter pagerAdapter = new ListViewPagerAdapter(mLists, mTitle);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages alive, so neither list is rebuilt when the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(2);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.search_result_tab);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.myGreen));
        if (!TextUtils.isEmpty(getIntent().getStringExtra("openForAddScenic"))) {
            mViewPager.setCurrentItem(2, false);
        }
        // An empty result object is built first so the adapters get non-null lists that the search
        // response later fills in place.
        mSearchInfo = new SearchClickInfo();
        mSearchInfo.setData(new SearchClickInfo.DataEntity());
        mSearchInfo.getData().setScenics(new ArrayList<SearchClickInfo.DataEntity.ScenicsEntity>());
        mSearchInfo.getData().setUsers(new ArrayList<SearchClickInfo.DataEntity.UsersEntity>());
        mUserAdapter = new SearchUserAdapter(mSearchInfo.getData().getUsers(), mContext);
        // The listener receives a row position, which setPeopleAttention uses to look up the user.
        mUserAdapter.setAttentionListener(new OnAttentionListener() {
            @Override
            public void setAttention(int position) {
                setPeopleAttention(position);
            }
        });
        mPeopleResultList.setAdapter(mUserAdapter);
        mScenicAdapter = new ScenicListAdapter(mSearchInfo.getData().getScenics(), mContext);
        mScenicAdapter.setListener(new OnAttentionListener() {
            @Override
            public void setAttention(int position) {
                setScenicAttention(position);
            }
        });
        mScenicResultList.setAdapter(mScenicAdapter);
    }

    private void search() {
        // The keyword is URL-encoded before being added to the query string, and the returned
        // canceller is kept in the inherited httpCanceler field.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get("http://www.app.example/search/search_info?keyword="
                + StringUtils.urlEncode(mKeyWord), new ResponseCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    SearchClickInfo resSearch = JSONObject.parseObject(result, SearchClickInfo.class);
                    // A status of "1" counts as success; any other status shows the network-error
                    // toast and leaves the lists unchanged.
                    if ("1".equals(resSearch.getStatus())) {
                        // Items are appended to the existing lists rather than swapping the lists
                        // out, because the adapters hold references to those list instances.
                        for (int i = 0; i < resSearch.getData().getUsers().size(); i++) {
                            mSearchInfo.getData().getUsers().add(resSearch.getData().getUsers().get(i));
                        }
                        for (int i = 0; i < resSearch.getData().getScenics().size(); i++) {
                            mSearchInfo.getData().getScenics().add(resSearch.getData().getScenics().get(i));
                        }
                        // Jumps to the places tab only when it has strictly more results, for
                        // example 2 users and 5 places; on a tie, such as 3 and 3, the users tab
                        // stays selected.
                        if (mSearchInfo.getData().getUsers().size() < mSearchInfo.getData().getScenics().size()) {
                            mViewPager.setCurrentItem(1);
                        }
                        // The adapters are only told to refresh after both lists are filled, so
                        // each list is redrawn once with its complete data.
                        mUserAdapter.notifyDataSetChanged();
                        mScenicAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.getInstance().showNetworkError(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showNetworkError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showNetworkError(mContext);
            }
        }));
        // A null canceller from wrap is treated as a failed request, and the network-error toast
        // is shown straight away.
        if (httpCanceler == null) {
            ToastUtil.getInstance().showNetworkError(mContext);
        }
    }

    private void setPeopleAttention(final int position) {
        // When BaseApp.status is false, no request is made and the login prompt is shown instead.
        if (BaseApp.status) {
            // Sends the user's id and current follow flag; the true argument marks the target as a
            // user, while setScenicAttention passes false for a place.
            UserActions.followWithPrompt(mSearchInfo.getData().getUsers().get(position).getUid(),
                    mSearchInfo.getData().getUsers().get(position).getIf_fans(), true, mContext,
                    new UserActions.ResultCallback() {
                        @Override
                        public void onRequest(boolean success) {
                            if (success) {
                                // The local flag is flipped only after the server reports success,
                                // so a failed request leaves the row as it was.
                                if (mSearchInfo.getData().getUsers().get(position).getIf_fans()) {
                                    mSearchInfo.getData().getUsers().get(position).setIf_fans(false);
                                } else {
                                    mSearchInfo.getData().getUsers().get(position).setIf_fans(true);
                                }
                                mUserAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        } else {
            LoginPrompt.getInstance().showLoginPrompt(mContext);
        }
    }

    private void setScenicAttention(final int position) {
        if (BaseApp.status) {
            // This uses the same flow as setPeopleAttention, but with the places list, false as
            // the target-type flag, and the places adapter.
            UserActions.followWithPrompt(mSearchInfo.getData().getScenics().get(position).getUid(),
                    mSearchInfo.getData().getScenics().get(position).getIf_fans(), false, mContext,
                    new UserActions.ResultCallback() {
                        @Override
                        public void onRequest(boolean success) {
                            if (success) {
                                // The flag is inverted in place; for example, a place with if_fans
                                // true becomes false and its row is redrawn as not followed.
                                if (mSearchInfo.getData().getScenics().get(position).getIf_fans()) {
                                    mSearchInfo.getData().getScenics().get(position).setIf_fans(false);
                                } else {
                                    mSearchInfo.getData().getScenics().get(position).setIf_fans(true);
                                }
                                mScenicAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        } else {
            LoginPrompt.getInstance().showLoginPrompt(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action-bar back button is handled here; clicks on any other view fall through
        // and do nothing.
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
        }
    }
}
