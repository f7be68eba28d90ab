/*
 * Lets the user attach posts to a route: three tabs of CommonPageFragment lists sit below a block
 * listing the posts already attached. Those posts arrive as a JSON array in the HAVE_ADD_POST
 * extra and live in the static mAddedPostList, which the static ifAdd and removePost read and
 * change. Tapping remove on an attached row sends a delete request; on success the post leaves the
 * list, EVENT_POST_CHANGE is posted, and onEventMainThread refreshes the adapter and header
 * heights. Both back paths set RESULT_OK.
 */
package com.lanrivex.qingyi.activity.editPage.route.correlation;

import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.base.FragmentListPagerAdapter;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.post.PostRelatedModel;
import com.lanrivex.qingyi.fragment.common.CommonPageFragment;
import com.lanrivex.qingyi.fragment.common.ScrollHeadFragment;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.lanrivex.qingyi.widget.BaseListView;
import com.lanrivex.qingyi.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RouteAddPostActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Event string posted after a successful removal; onEventMainThread refreshes the view when it
     * receives it.
     */
    public static final String EVENT_POST_CHANGE = "eventPostChange";
    /**
     * Intent extra key whose value is a JSON array of PostRelatedModel objects.
     */
    public static final String HAVE_ADD_POST = "haveAddPost";
    /**
     * Static so ifAdd and removePost can reach it without an instance; initData replaces it each
     * time this activity is created.
     */
    public static List<PostRelatedModel> mAddedPostList;

    private PagerSlidingTabStrip mIndicatorView;
    private ViewPager mViewPager;
    private List<ScrollHeadFragment> mFragments;
    private List<String> mTitle;

    private BaseListView mAddedListView;
    private View mAddedPostLayout;
    private AddPostAdapter mAdapter;
    private String mRouteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_add_post);
        initView(this, "给行程添加文章");
        initData();
        initView();
    }

    private void initData() {
        String add = getIntent().getStringExtra(HAVE_ADD_POST);
        // Reset first so a list left from an earlier instance is not kept when the extra is
        // missing or bad.
        mAddedPostList = null;
        if (!TextUtils.isEmpty(add)) {
            try {
                // On malformed JSON the exception is printed and the list stays null, falling
                // through to the empty list below, so the list is non-null from here on.
                mAddedPostList = JSONArray.parseArray(add, PostRelatedModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mAddedPostList == null) {
            mAddedPostList = new ArrayList<>();
        }
        mAdapter = new AddPostAdapter(mAddedPostList, mContext);

        mRouteId = getIntent().getStringExtra("routeId");
        mFragments = new ArrayList<>();
        mFragments.add(CommonPageFragment.getInstances(3, 0, BaseApp.mUserInfo.getData().getId(),
                7, mRouteId));
        mFragments.add(CommonPageFragment.getInstances(2, 1, BaseApp.mUserInfo.getData().getId(),
                7, mRouteId));
        mFragments.add(CommonPageFragment.getInstances(1, 2, BaseApp.mUserInfo.getData().getId(),
                6, mRouteId));

        mTitle = new ArrayList<>();
        mTitle.add("我的攻略");
        mTitle.add("我的游记");
        mTitle.add("我的收藏");
    }

    private void initView() {
        mIndicatorView = (PagerSlidingTabStrip) findViewById(R.id
                .route_add_post_tab);
        mViewPager = (ViewPager) findViewById(R.id
                .route_add_post_viewPager);
        mAddedPostLayout = findViewById(R.id.route_add_post_added_post_layout);

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter
                (getSupportFragmentManager(), mFragments, mTitle);
        mViewPager.setAdapter(adapter);
        // With three pages the farthest is two away, so a limit of 2 keeps all three fragments
        // alive from any tab.
        mViewPager.setOffscreenPageLimit(2);
        mIndicatorView.setViewPager(mViewPager);
        mIndicatorView.setIndicatorColor(getResources().getColor(R.color.myGreen));

        mAddedListView = (BaseListView) findViewById(R.id.route_add_post_added_post_list);
        mAddedListView.setAdapter(mAdapter);
        noteView();
    }

    // Runs after layout so the added-post block has a measured height.
    private void noteView() {
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // The header covers the added-post block plus 41 dp; for example, a 300 px block
                // with dp2px returning 82 gives 382 px for each of the three fragments.
                int headerHeight = mAddedPostLayout.getMeasuredHeight() + DensityUtils.dp2px(mContext, 41f);
                mFragments.get(0).setListHeaderHeight(headerHeight);
                mFragments.get(1).setListHeaderHeight(headerHeight);
                mFragments.get(2).setListHeaderHeight(headerHeight);
            }
        });

    }

    /**
     * Asks the server to detach post pid from mRouteId; the local list changes only after the
     * server replies with status 1.
     */
    private void postRemoveFromRoute(final String pid, final int position) {
        String url = "http://www.tripshare.example/route/del_post";

        RequestHelper.postWithParams(url, HttpParams.buildRoutePostParams(mRouteId, pid), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // An expired-login reply is handled by LoginExpiredChecker and nothing else runs.
                if (LoginExpiredChecker.handleLoginExpired(result)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 1) {
                        ToastUtil.getInstance().show("已取消添加");
                        // Removed locally before the event is posted so the refresh it triggers
                        // already sees the shorter list.
                        removePost(pid);
                        EventBus.getDefault().post(EVENT_POST_CHANGE);
                    } else {
                        ToastUtil.getInstance().showStatusError(object);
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
        });
    }

    @Override
    public void onEventMainThread(String e) {
        // Other event strings are ignored; noteView runs again because removing a row changes the
        // added block's height.
        if (TextUtils.equals(EVENT_POST_CHANGE, e)) {
            mAdapter.notifyDataSetChanged();
            noteView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_ab_back) {
            // RESULT_OK is set here and in onBackPressed, so the caller gets the same result
            // whichever way the user leaves.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Linear scan by pid; TextUtils.equals also counts two null pids as equal.
     */
    public static boolean ifAdd(String pid) {
        for (int i = 0; i < mAddedPostList.size(); i++) {
            if (TextUtils.equals(mAddedPostList.get(i).getPid(), pid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry with this pid; the break ends the loop right after the list
     * shifts.
     */
    public static void removePost(String pid) {
        for (int i = 0; i < mAddedPostList.size(); i++) {
            if (TextUtils.equals(mAddedPostList.get(i).getPid(), pid)) {
                mAddedPostList.remove(i);
                break;
            }
        }
    }

    private class AddPostAdapter extends BaseListAdapter<PostRelatedModel> {

        public AddPostAdapter(List<PostRelatedModel> list, Context context) {
            super(list, context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_route_added_post, parent, false);
            }
            TextView titleTv = (TextView) ViewFinder.find(convertView, R.id.route_added_post_title);
            titleTv.setText(list.get(position).getTitle());
            // Visibility is set in both branches because a recycled row keeps whatever its last
            // position gave it; only the first row hides the gap.
            if (position == 0) {
                ViewFinder.find(convertView, R.id.route_added_post_gap).setVisibility(View.GONE);
            } else {
                ViewFinder.find(convertView, R.id.route_added_post_gap).setVisibility(View.VISIBLE);
            }
            // The listener is rebound on every call so a recycled row removes the post at its
            // current position, not the one it showed before.
            ViewFinder.find(convertView, R.id.route_added_post_remove).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    postRemoveFromRoute(list.get(position).getPid(), position);
                }
            });
            return convertView;
        }
    }

}
