/*
 * Shows the results of a keyword search as two swipeable lists, users and scenic spots, and lets
 * the user follow or unfollow any entry. The keyword arrives as an intent extra; onCreate builds
 * the pager and empty lists, then search() requests results and appends them into the shared
 * mSearchInfo lists that both adapters display. Row clicks and the adapters' attention callbacks
 * read from those same lists by position, so their order must match what each adapter shows.
 * Attention changes go through setPeopleAttention or setScenicAttention, which may confirm first,
 * and then changeUserAttention or changeScenicAttention, which update the local flag only after
 * the server reports success.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.support.v7.app.j;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.ao;
import com.lanrivex.qingyi.a.aq;
import com.lanrivex.qingyi.a.bd;
import com.lanrivex.qingyi.bean.SearchClickInfo;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.PagerSlidingTabStrip;
import com.lanrivex.qingyi.utils.ah;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.utils.ce;
import com.lanrivex.qingyi.utils.s;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.a.d;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Extra name that callers must use to pass the search keyword; onCreate reads it with
     * getStringExtra, so a missing extra leaves mKeyWord null.
     */
    public static final String KEY_WORD = "keyWord";
    private String mKeyWord;

    /**
     * Page order in the pager comes from this list: index 0 is the user list and index 1 the
     * scenic list, matching the titles added to mTitle.
     */
    private List<ListView> mLists;
    private ListView mPeopleResultList;
    private ListView mScenicResultList;
    private List<String> mTitle;

    private PagerSlidingTabStrip mTabStrip;

    ViewPager mViewPager;
    /**
     * Holds the accumulated results; its user and scenic lists are created empty in initView and
     * then filled by search(), and every click and attention handler indexes into them.
     */
    SearchClickInfo mSearchInfo;
    ao mUserAdapter;
    aq mScenicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // The keyword must be read before initView and search run, because both the title text and
        // the request URL use it.
        mKeyWord = getIntent().getStringExtra(KEY_WORD);

        initView(this, "“" + mKeyWord + "”的搜索结果");
        initView();

        search();
    }

    private void initView() {
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.search_result_tab);
        mViewPager = (ViewPager) findViewById(R.id.search_result_viewPager);

        mLists = new ArrayList<>();
        //初始化用户结果列表vp
        mPeopleResultList = new ListView(mContext);
        mPeopleResultList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mLists.add(mPeopleResultList);
        mPeopleResultList.setDividerHeight(0);
        mPeopleResultList
                .setOnItemClickListener(new ListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        Intent intent = new Intent(mContext,
                                PersonalActivity.class);
                        // arg2 is the clicked row position, used directly as an index into the
                        // user list, which relies on the adapter showing that list in the same
                        // order.
                        intent.putExtra("user_id", mSearchInfo.getData()
                                .getUsers().get(arg2).getUid());
                        intent.putExtra("userName", mSearchInfo.getData()
                                .getUsers().get(arg2).getName());
                        intent.putExtra("open_for", 2);
                        startActivity(intent);
                    }
                });
        //初始化景点结果列表vp
        mScenicResultList = new ListView(mContext);
        mScenicResultList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mLists.add(mScenicResultList);
        mScenicResultList.setDividerHeight(0);
        mScenicResultList
                .setOnItemClickListener(new ListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        Intent intent = new Intent(mContext, ScenicActivity.class);
                        // Same indexing rule as the user list: the row position selects the scenic
                        // entry whose name and id are sent to ScenicActivity.
                        intent.putExtra("scenicName", mSearchInfo.getData()
                                .getScenics().get(arg2).getName());
                        intent.putExtra("scenic_id", mSearchInfo.getData()
                                .getScenics().get(arg2).getUid());
                        startActivity(intent);
                    }
                });
        //初始化搜索结果Vp
        mTitle = new ArrayList<String>();
        mTitle.add("用户");
        mTitle.add("景点");
        // Both lists and titles are passed together, so the two must stay the same length and in
        // the same order for each tab to label the right page.
        bd pagerAdapter = new bd(mLists, mTitle);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 2 is at least the page count, so the pager keeps both result lists alive when
        // the user switches tabs.
        mViewPager.setOffscreenPageLimit(2);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("openForAddScenic"))){
            mViewPager.setCurrentItem(2);
        }

        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.search_result_tab);
        // Linked to the pager after the pager's adapter has been set.
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.myGreen));
        // Empty containers are created up front so the adapters, click handlers and search() never
        // see a null data object or null lists, even before any results arrive.
        mSearchInfo = (new SearchClickInfo());
        mSearchInfo.setData(new SearchClickInfo.DataEntity());
        mSearchInfo.getData().setScenics(new ArrayList<SearchClickInfo.DataEntity.ScenicsEntity>());
        mSearchInfo.getData().setUsers(new ArrayList<SearchClickInfo.DataEntity.UsersEntity>());

        // The adapter is built on the user list held in mSearchInfo; search() later appends into
        // that list and calls notifyDataSetChanged instead of giving the adapter a new list.
        mUserAdapter = new ao(mSearchInfo.getData().getUsers(), mContext);
        mUserAdapter.a(new ao.a() {

            @Override
            public void setAttention(int position) {
                setPeopleAttention(position);
            }
        });
        mPeopleResultList.setAdapter(mUserAdapter);

        mScenicAdapter = new aq(mSearchInfo.getData().getScenics(), mContext);
        mScenicAdapter.a(new aq.a() {

            @Override
            public void setAttention(int position) {
                setScenicAttention(position);
            }
        });
        mScenicResultList.setAdapter(mScenicAdapter);

    }

    /**
     * 搜索内容
     */
    private void search() {
        // The keyword is passed through cb.d before being appended to the base URL c.G; the
        // returned handle is kept in httpHandler, and a null handle is reported as a load failure
        // below.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.GET, c.G + cb.d(mKeyWord), new d() {


            @Override
            public void onSuccess(com.lidroid.xutils.http.d arg0) {
                String json = arg0.a.toString();
                SearchClickInfo mInfo;
                try {
                    // A parse failure, or a null status, data or list, throws inside the try and
                    // ends in loadFail through the catch block.
                    mInfo = com.alibaba.fastjson.JSONObject.parseObject(json, SearchClickInfo.class);

                    // Status is compared as the string "1"; any other value is treated as a failed
                    // search.
                    if (mInfo.getStatus().equals("1")) {
                        // Results are appended to the lists already bound to the adapters, so
                        // calling search() a second time would add duplicates rather than replace
                        // them.
                        int i = 0;
                        for (i = 0; i < mInfo.getData().getUsers().size(); i++) {
                            mSearchInfo.getData().getUsers().add(mInfo.getData().getUsers().get(i));
                        }

                        for (i = 0; i < mInfo.getData().getScenics().size(); i++) {
                            mSearchInfo.getData().getScenics().add(mInfo.getData().getScenics().get(i));
                        }
                        //当用户数目少于景点数目时，跳转到景点页面
                        if (mSearchInfo.getData().getUsers().size()<mSearchInfo.getData().getScenics().size()){
                            mViewPager.setCurrentItem(1);
                        }
                        mUserAdapter.notifyDataSetChanged();
                        mScenicAdapter.notifyDataSetChanged();
                    } else {
                        loadFail();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail();
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadFail();
            }

        });

        // When no request handle is returned, the failure path runs immediately instead of waiting
        // for a callback.
        if (httpHandler == null) {
            loadFail();
        }
    }


    /**
     * 设置关注、取消关注
     *
     * @param position 用户在列表中的位置
     */
    final void setPeopleAttention(final int position) {
        // When BaseApp.state is false, nothing changes and ah.a().a(mContext) is called instead.
        if (BaseApp.state) {
            // Unfollowing asks for confirmation through the s dialog first, while following is
            // sent straight away; in both cases the current flag is passed as cancelAtt.
            if (mSearchInfo.getData().getUsers().get(position).getIf_fans()) {
                final s dialog = new s(mContext);
                final j dialog1 = dialog.a();
                dialog.a(getString(R.string.if_cancel_attention_note), new s.b() {

                    @Override
                    public void sureClicked() {
                        dialog1.cancel();
                        changeUserAttention(position, mSearchInfo.getData().getUsers().get(position)
                                .getIf_fans());

                    }
                }, new s.a() {

                    @Override
                    public void cancelClicked() {
                        dialog1.cancel();
                    }
                });

            } else {
                changeUserAttention(position, mSearchInfo.getData().getUsers().get(position)
                        .getIf_fans());
            }
        } else {
            ah.a().a(mContext);
        }
    }

    /**
     * 设置关注、取消关注
     *
     * @param position 景点在列表中的位置
     */
    final void setScenicAttention(final int position) {
        // Follows the same login check and confirmation rule as setPeopleAttention, but for the
        // scenic list.
        if (BaseApp.state) {

            if (mSearchInfo.getData().getScenics().get(position).getIf_fans()) {
                final s dialog = new s(mContext);
                final j dialog1 = dialog.a();
                dialog.a(getString(R.string.if_cancel_attention_note), new s.b() {

                    @Override
                    public void sureClicked() {
                        dialog1.cancel();
                        changeScenicAttention(position, mSearchInfo.getData().getScenics().get(position)
                                .getIf_fans());


                    }
                }, new s.a() {

                    @Override
                    public void cancelClicked() {
                        dialog1.cancel();
                    }
                });

            } else {
                changeScenicAttention(position, mSearchInfo.getData().getScenics().get(position)
                        .getIf_fans());
            }
        } else {
            ah.a().a(mContext);
        }
    }

    /**
     * 改变用户关注状态
     */
    final void changeUserAttention(final int position, final boolean cancelAtt) {
        // The label only builds messages: cancelAtt true gives "取消关注成功" on success, false gives
        // "添加关注成功".
        final String actionName = cancelAtt ? "取消" : "添加";
        // Sends "unset" or "set" together with the user's uid to c.z; position is captured when
        // the request starts and used again when the response arrives.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.z,
                bl.c(cancelAtt ? "unset" : "set", mSearchInfo.getData()
                        .getUsers().get(position).getUid()),
                new d<String>() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.d<String> arg0) {
                        String json = arg0.a;
                        try {
                            JSONObject json1 = new JSONObject(json);
                            // Here status is read as an integer; any value other than 1 passes the
                            // whole response object to ca.
                            if (json1.getInt("status") == 1) {
                                ca.a().a(actionName + "关注成功");
                                // Only user attention changes post "refreshAttentionNum" on the
                                // EventBus; the scenic version posts no event.
                                EventBus.getDefault().post("refreshAttentionNum");
                                // 在响应中改变关注状态并刷新列表
                                if (cancelAtt) {
                                    mSearchInfo.getData().getUsers().get(position).setIf_fans(false);
                                } else {
                                    mSearchInfo.getData().getUsers().get(position).setIf_fans(true);
                                }
                                mUserAdapter.notifyDataSetChanged();
                            } else {
                                ca.a().a(json1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ca.a().a(actionName + "关注失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ca.a().a(actionName + "关注失败");
                    }
                });
    }

    /**
     * 改变景点关注状态
     */
    final void changeScenicAttention(final int position, final boolean cancelAtt) {
        final String actionName = cancelAtt ? "取消" : "添加";
        // Same request shape as changeUserAttention, but sent to c.y with the scenic entry's uid,
        // and only the scenic adapter is refreshed.
        httpHandler = httpUtils.a(HttpRequest.HttpMethod.POST, c.y,
                bl.c(cancelAtt ? "unset" : "set", mSearchInfo.getData()
                        .getScenics().get(position).getUid()),
                new d<String>() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.d<String> arg0) {
                        String json = arg0.a;
                        try {
                            JSONObject json1 = new JSONObject(json);
                            if (json1.getInt("status") == 1) {
                                ca.a().a(actionName + "关注成功");
                                // 在响应中改变关注状态并刷新列表
                                if (cancelAtt) {
                                    mSearchInfo.getData().getScenics().get(position).setIf_fans(false);
                                } else {
                                    mSearchInfo.getData().getScenics().get(position).setIf_fans(true);
                                }
                                mScenicAdapter.notifyDataSetChanged();
                            } else {
                                ca.a().a(json1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ca.a().a(actionName + "关注失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ca.a().a(actionName + "关注失败");
                    }
                });
    }


    /**
     * 加载失败
     */
    final void loadFail() {
        // Chooses between two messages based on the result of ce.a().a(mContext): service_busy
        // when it returns true, link_error when it returns false.
        if (ce.a().a(mContext)) {
            ca.a().a(getString(R.string.service_busy));
        } else {
            ca.a().a(getString(R.string.link_error));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action bar back button is handled; clicks from any other view are ignored.
        switch (v.getId()){
            case R.id.common_ab_back:
                finish();
                break;
        }
    }
}
