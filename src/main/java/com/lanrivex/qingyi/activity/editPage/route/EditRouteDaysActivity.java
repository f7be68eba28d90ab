/*
 * Lets the user arrange and edit the per-day plan of a travel route, then publish it, update it or
 * save it as a draft. Day beans arrive as JSON in the launching intent and are kept in mDayLines,
 * index-aligned with the day views in mActionLayout; a trailing child always stays last, and day
 * views are inserted before it. Moving, deleting or editing a day changes both the list and the
 * layout at the same index, then renumbers the titles. Publishing needs every day to have a date
 * and at least one stop; the draft only sends complete days; leaving returns the whole list to the
 * caller.
 */
package com.lanrivex.qingyi.activity.editPage.route;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.detailPage.RouteDetailActivity;
import com.lanrivex.qingyi.bean.route.RouteDayLineBean;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑页，路线的编辑，添加，保存
 */

public class EditRouteDaysActivity extends BaseWithAbActivity implements View.OnClickListener {

    private LinearLayout mActionLayout;
    /**
     * Parallel to the day views in mActionLayout: entry i belongs to child i, so every change here
     * must be mirrored in the layout at the same index.
     */
    private List<RouteDayLineBean> mDayLines;
    private String mTitle;
    private String mSummary;
    private String mCoverPath;
    /**
     * Zero means the route is being modified (an update request and "submit changes" wording);
     * defaults to 1 when the launching intent does not carry it.
     */
    private int mStatus;
    private String mCost;
    private String mRouteId;
    private String mPeopleNUm;
    private String mDaysNum;
    private String mStartDate;
    private int mCurrencyType;

    /**
     * Intent extra key used both for the incoming day list and for the list returned from
     * checkBack.
     */
    public static final String DAYS_DATA = "daysData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_route_days);
        initView(EditRouteDaysActivity.this,"行程安排（2/2）");
        // Data must load before initView, which reads mDayLines, and before setView, which reads
        // mStatus.
        initData();
        initView();
        setView();
    }

    /**
     * configure data
     */
    private void initData() {
        String data = getIntent().getStringExtra(DAYS_DATA);
        // An empty or missing extra, a parse exception or a null parse result all leave an empty
        // list, so later code never sees null.
        if(!TextUtils.isEmpty(data)){
            try {
                mDayLines = JSONObject.parseArray(data,RouteDayLineBean.class);
            }catch (Exception e){
                e.printStackTrace();
                mDayLines = new ArrayList<>();
            }
        }else {
            mDayLines = new ArrayList<>();
        }

        if(mDayLines == null)
            mDayLines = new ArrayList<>();

        mTitle = getIntent().getStringExtra("titleStr");
        mSummary = getIntent().getStringExtra("summaryStr");
        mCoverPath = getIntent().getStringExtra("coverPath");
        mStatus = getIntent().getIntExtra("status", 1);
        mCost = getIntent().getStringExtra("cost");
        mRouteId = getIntent().getStringExtra("routeId");
        mPeopleNUm = getIntent().getStringExtra("peopleNum");
        mDaysNum = getIntent().getStringExtra("daysNum");
        mStartDate = getIntent().getStringExtra("startDate");
        mCurrencyType = getIntent().getIntExtra("currencyType", 0);
    }

    /**
     * configure the view
     */
    private void initView() {
        mActionLayout = (LinearLayout) findViewById(R.id.edit_route_second_action_layout);

        // A route with no saved days starts with three blank days so the user has cards to tap.
        if(mDayLines.size() != 0){
            for (int i = 0; i < mDayLines.size(); i++){
                View view = LayoutInflater.from(mContext).inflate(R.layout.edit_route_day_layout,null);
                // Inserting at childCount - 1 keeps the trailing child last; the view is added
                // before setDaysView because the title is computed from the view's position in the
                // layout.
                mActionLayout.addView(view,mActionLayout.getChildCount() - 1);
                setDaysView(view,mDayLines.get(i));
            }
        }else {
            for (int i = 0; i < 3; i++){
                addOneDay();
            }
        }
    }

    /**
     * listener and so on
     */
    private void setView() {

        findViewById(R.id.edit_route_second_add_day)
                .setOnClickListener(this);
        findViewById(R.id.edit_route_second_save)
                .setOnClickListener(this);
        TextView tv = (TextView) ab_layout.findViewById(R.id.common_ab_next);
        tv.setVisibility(View.VISIBLE);

        TextView noteText = (TextView) findViewById(R.id.edit_route_second_note);
        // Modify mode hides the draft button and relabels the action-bar button; any other status
        // uses the publish wording.
        if(mStatus == 0){
            tv.setText("提交修改");
            findViewById(R.id.edit_route_second_save)
                    .setVisibility(View.GONE);

            noteText.setText("修改完所有日期的行程后，可点击右上角的提交修改按钮完成修改。");
        }else {
            tv.setText("发布");

            noteText.setText("记录完所有日期的行程后，可点击右上角的发布按钮进行发布。");

        }
        tv.setOnClickListener(this);

    }

    @Override
    public void onClick(final View view) {

        // For the day buttons the tag is the enclosing day view (set in setDaysView), so its index
        // in the layout is also its index in mDayLines; it is stored in a field so
        // onActivityResult knows which day came back.
        final View view1 = (View) view.getTag();
        mCurrentEditP = mActionLayout.indexOfChild(view1);
        Intent intent;
        switch (view.getId()){
            case R.id.edit_route_day_card:
                intent = new Intent(mContext, EditRouteDayDetailActivity.class);
                intent.putExtra("routeDayData",
                        JSONObject.toJSONString(mDayLines.get(mCurrentEditP)));
                intent.putExtra("witchDay",mCurrentEditP + 1);
                startActivityForResult(intent,130);
                break;

            case R.id.edit_route_day_down:
                // The last day sits at childCount - 2 because of the trailing child, so this stops
                // the last day from moving down; with 3 days (4 children) only indexes 0 and 1
                // pass.
                if(mCurrentEditP != -1
                        && mCurrentEditP < mActionLayout
                        .getChildCount() - 2) {
                    mActionLayout.removeView(view1);
                    mActionLayout.addView(view1, mCurrentEditP + 1);
                    // Removing first shrinks the list, so inserting at p + 1 swaps with the next
                    // day: [A,B,C] with p = 0 becomes [B,A,C].
                    mDayLines.add(mCurrentEditP + 1,mDayLines.remove(mCurrentEditP));
                    resetDayNumber();
                }
                break;

            case R.id.edit_route_day_up:
                // The first day cannot move up; the same remove-then-insert swap is applied with p
                // - 1, e.g. [A,B,C] with p = 2 gives [A,C,B].
                if(mCurrentEditP > 0) {
                    mActionLayout.removeView(view1);
                    mActionLayout.addView(view1, mCurrentEditP - 1);
                    mDayLines.add(mCurrentEditP - 1,mDayLines.remove(mCurrentEditP));
                    resetDayNumber();
                }
                break;

            case R.id.edit_route_day_delete:
                AttentionDialog dialog = new AttentionDialog(this);
                dialog.setButtonTexts("保留","删除");
                dialog.showWithCallbacks("确定删除这一天的行程吗？", new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(AlertDialog dialog) {
                            dialog.cancel();
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(AlertDialog dialog) {
                        // The deletion runs only from the left callback; the entry and its view
                        // are removed at the same index, then the remaining titles are renumbered.
                        dialog.cancel();
                        mDayLines.remove(mCurrentEditP);
                        mActionLayout.removeView(view1);
                        resetDayNumber();
                    }
                });

                break;

            case R.id.edit_route_second_add_day:
                addOneDay();
                break;

            case R.id.edit_route_second_save:
                saveDraft();
                break;

            case R.id.common_ab_next:
                checkInput();
                break;

            case R.id.common_ab_back:
                checkBack();
                break;

            default:
                break;
        }

    }

    /**
     * adds the layout of one more day, at most 40 days
     */
    private void addOneDay() {
        // 41 children means 40 day views plus the trailing child, which is the cap.
        if(mActionLayout.getChildCount() == 41){
            ToastUtil.getInstance().show(String.format("行程最多%s天！",40));
            return;
        }
        // The bean and its view are appended together so list and layout stay aligned.
        RouteDayLineBean bean = new RouteDayLineBean();
        mDayLines.add(bean);

        View view = LayoutInflater.from(this).inflate(R.layout.edit_route_day_layout,null);
        mActionLayout.addView(view,mActionLayout.getChildCount() - 1);
        setDaysView(view,bean);
    }

    /**
     * check the input text is error or not
     * and then publish
     */
    private void checkInput() {

        // Publishing needs at least one day, and each day needs a date and a non-empty stop list;
        // the first incomplete day is reported by its 1-based number.
        if(mDayLines.size() == 0){
            ToastUtil.getInstance().show("行程天数不少于1天！");
            return;
        }

        for (int i = 0; i < mDayLines.size(); i++){
            if(TextUtils.isEmpty(mDayLines.get(i).getDate())
                    || mDayLines.get(i).getActionline().size() == 0){
                ToastUtil.getInstance().show("请完善Day "
                        + (i + 1) + "的行程！");
                return;
            }
        }
        final AttentionDialog dialog = new AttentionDialog(mContext);
        dialog.setButtonTexts(mStatus == 0?"提交修改":"发布","再改改");
        dialog.showWithCallbacks(mStatus == 0?"确定提交修改吗？":"确定发布吗？",
                new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(AlertDialog dialog) {
                        dialog.cancel();
                        // The flag stops a second request while one is still in flight if the
                        // dialog is confirmed again.
                        if(!mPublishing)
                            publish();
                    }
                }, new AttentionDialog.LeftClickListener() {
                    @Override
                    public void leftClicked(AlertDialog dialog) {
                        dialog.cancel();
                    }
                });

    }

    /**
     * Set when a publish or update request starts and cleared on every outcome: login expiry, any
     * response, failure, or no request handle.
     */
    private boolean mPublishing = false;
    /**
     * sends the route to the server: published when the status is 1, updated otherwise
     */
    private void publish() {
        mPublishing = true;

        // Status 1 publishes a new route; any other status sends an update for mRouteId.
        String url = mStatus == 1?
                "http://www.travel-app.example/route/publish" :
                "http://www.travel-app.example/route/update";

        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url,
                HttpParams.buildTravelRouteDayParams(mTitle,mCoverPath,mPeopleNUm,mDaysNum,
                        mStartDate,mCost,mCurrencyType,mSummary,mRouteId,
                        JSONObject.toJSONString(mDayLines))
                , new ResponseCallback() {
            @Override
            public void onSuccess(String resp) {
                // An expired-login response is handled by the checker and stops here, clearing the
                // flag first so a later attempt can run.
                if(LoginExpiredChecker.handleLoginExpired(resp)){
                    mPublishing = false;
                    return;
                }
                try {
                    org.json.JSONObject json = new org.json.JSONObject(resp);
                    // A response status of 1 is success: an update shows a toast, closes the
                    // editing screens and broadcasts "refreshRoute"; a new publish shows the
                    // success dialog, which closes the screens itself.
                    if(json.getInt("status") == 1){
                        if(mStatus == 0){
                            ToastUtil.getInstance().show("修改成功");
                            publishSuccess();
                            EventBus.getDefault().post("refreshRoute");
                        }else {
                            publishSuccessNote();
                        }
                    }else {
                        ToastUtil.getInstance().showError(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body that is not JSON or has no integer status is reported as a network
                    // error.
                    ToastUtil.getInstance().showNetworkError(mContext);
                }
                mPublishing = false;
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showNetworkError(mContext);
                mPublishing = false;
            }
        }));

        // With no handle no callback will arrive to clear the flag, so it is cleared here.
        if(httpCanceler == null){
            mPublishing = false;
        }
    }

    /**
     * Uploads the route as a draft without the publish guard; incomplete days (no date or no
     * stops) are left out of the upload but stay in mDayLines and on screen.
     */
    private void saveDraft() {

        List<RouteDayLineBean> days = new ArrayList<>();
        if(mDayLines.size() != 0){
            for (int i = 0; i < mDayLines.size(); i++){
                if(!TextUtils.isEmpty(mDayLines.get(i).getDate())
                        && mDayLines.get(i).getActionline().size() != 0){
                    days.add(mDayLines.get(i));
                }
            }
        }


        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travel-app.example/route/save_route_basic_info",
                HttpParams.buildTravelRouteDayParams(mTitle,mCoverPath,mPeopleNUm,mDaysNum,
                        mStartDate,mCost,mCurrencyType,mSummary,mRouteId,
                        JSONObject.toJSONString(days))
                , new ResponseCallback() {
                    @Override
                    public void onSuccess(String resp) {
                        try {
                            org.json.JSONObject json = new org.json.JSONObject(resp);
                            if(json.getInt("status") == 1){
                                ToastUtil.getInstance().show("保存成功");
                            }else {
                                ToastUtil.getInstance().showError(json);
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
    }

    /**
     * Confirming the dialog opens the route's detail page, broadcasts "publishRoute" and then
     * closes this screen and the summary screen.
     */
    private void publishSuccessNote() {

        AttentionDialog dialog = new AttentionDialog(mContext,false);
        dialog.configureSingleButton();
        dialog.setButtonTexts("我知道了","");
        dialog.showWithTitle("发布成功！","你可以在本行程的详情页面，添加相关的文章。"
                , new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog dialog) {
                dialog.cancel();

                Intent intent = new Intent(mContext, RouteDetailActivity.class);
                intent.putExtra("routeId",mRouteId);
                startActivity(intent);
                EventBus.getDefault().post("publishRoute");
                publishSuccess();
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog dialog) {
                dialog.cancel();
            }
        });
    }

    /**
     * Closes the earlier summary step (taken from the activity stack) together with this one, so
     * the user does not come back to the editor.
     */
    private void publishSuccess() {
        ActivityStack.getInstance().finishActivity(EditRouteSummaryActivity.class);
        finish();
    }


    /**
     * show the data about one day
     * @param view
     * @param bean
     */
    private void setDaysView(View view,RouteDayLineBean bean) {
        View delView = view.findViewById(R.id.edit_route_day_delete);
        delView.setOnClickListener(this);
        delView.setTag(view);
        View upView = view.findViewById(R.id.edit_route_day_up);
        upView.setOnClickListener(this);
        upView.setTag(view);
        View downView = view.findViewById(R.id.edit_route_day_down);
        downView.setOnClickListener(this);
        downView.setTag(view);
        View cardView = view.findViewById(R.id.edit_route_day_card);
        cardView.setOnClickListener(this);
        cardView.setTag(view);

        TextView dayTitleView = (TextView) view.findViewById(R.id.edit_route_day_title);
        dayTitleView.setText(String.format("Day %s",mActionLayout.indexOfChild(view) + 1));

        TextView dayTimeView = (TextView) view.findViewById(R.id.edit_route_day_time);
        dayTimeView.setText(bean.getDate());

        TextView routeDayView = (TextView) view.findViewById(R.id.edit_route_day_desc);
        StringBuilder text = new StringBuilder();
        // Stop names are stripped of HTML and joined with " > "; a type-3 stop also adds its
        // destination, so stops A (type 3, destination B) and C read "A > B > C". A day with no
        // stops shows a tap-to-edit hint.
        if(bean.getActionline() != null && bean.getActionline().size() != 0){
            for (int i = 0; i < bean.getActionline().size(); i++){
                text.append(AppUtil.stripHtml(bean.getActionline().get(i).getScenic_name()));
                if(bean.getActionline().get(i).getType() == 3){
                    text.append(" > ");
                    text.append(AppUtil.stripHtml(bean.getActionline().get(i).getScenic_name_dest()));
                }
                if(i != bean.getActionline().size() - 1)
                    text.append(" > ");
            }
        }else {
            text.append("点击编辑");
        }
        routeDayView.setText(text.toString());

    }

    /**
     * to reset the day number in title
     */
    private void resetDayNumber() {
        // Renumbers every child except the trailing one, in layout order; with only the trailing
        // child left there is nothing to label.
        if(mActionLayout.getChildCount()  > 1){
            for (int i = 0; i < mActionLayout.getChildCount() - 1; i++){
                TextView view = (TextView) mActionLayout.getChildAt(i).findViewById(R.id.edit_route_day_title);
                view.setText(String.format("Day %s",i + 1));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // Request 130 is the day-detail edit started from a card; the returned bean replaces
            // the entry at mCurrentEditP and that card is redrawn. A missing extra or bad JSON
            // throws, and the exception is caught, leaving the day unchanged.
            if(requestCode == 130){
                try {
                    RouteDayLineBean lineBean = JSONObject.parseObject
                            (data.getStringExtra("routeDayData"),RouteDayLineBean.class);
                    mDayLines.remove(mCurrentEditP);
                    mDayLines.add(mCurrentEditP,lineBean);

                    setDaysView(mActionLayout.getChildAt(mCurrentEditP),lineBean);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Index of the day card last clicked, or -1 when the clicked view's tag is not a child of
     * mActionLayout.
     */
    private int mCurrentEditP;

    @Override
    public void onBackPressed() {
        // The system back key goes through the same path as the action-bar back button.
        checkBack();
    }

    /**
     * returns the days data to the caller and finishes
     */
    private void checkBack() {
        Intent intent = new Intent();
        // All days are returned, including incomplete ones, always with RESULT_OK, so the previous
        // step keeps the user's edits.
        intent.putExtra(DAYS_DATA,JSONObject.toJSONString(mDayLines));
        setResult(RESULT_OK,intent);
        finish();
    }
}
