/*
 * Runs a form for publishing a travel-companion post: a title, start and end dates picked in a
 * calendar dialog, one origin and up to GOAL_LIMIT destinations chosen from server suggestions, a
 * head count and a contact. When it passes checkInput, it is handed to CreateCompanyNextActivity.
 * mSearchResult backs whichever suggestion list is showing, and ifEditGoal decides both which list
 * search fills and what searchResultClicked does with a tapped row. ifStartDate decides which date
 * the shared calendar dialog writes. Views must be bound in initView before setView wires them,
 * and setView builds the dialog that showTimeDialog later reuses.
 */
package com.lanrivex.qingyi.activity.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.SearchResultAdapter;
import com.lanrivex.qingyi.activity.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.listener.LengthLimitWatcher;
import com.lanrivex.qingyi.listener.TextChangeWatcher;
import com.lanrivex.qingyi.utils.CalendarWeekDayFormatter;
import com.lanrivex.qingyi.utils.DateFormatUtil;
import com.lanrivex.qingyi.utils.ToastUtil;
import com.lanrivex.qingyi.utils.UrlUtil;
import com.lanrivex.qingyi.utils.DensityUtil;
import com.lanrivex.qingyi.widget.AutoLineFeedLayout;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateCompanyActivity extends BaseWithAbActivity implements View.OnClickListener{
    /**
     * Maximum title length; drives the remaining-characters label and the length check in
     * checkInput.
     */
    public static final int TITLE_LIMIT=36;
    /**
     * Maximum contact length; enforced while typing by LengthLimitWatcher and again in checkInput.
     */
    public static final int CONTACT_LIMIT=40;
    /**
     * Maximum number of destinations; used for the "still can add" hint and to decide when the
     * destination input row is shown again.
     */
    public static final int GOAL_LIMIT=8;
    private InputMethodManager mImm;
    EditText mTitleEt;
    TextView mTitleLimit;
    View mTitleLine;

    TextView mStartDateTv;
    TextView mEndDateTv;
    EditText mPeopleEt;
    View mPeopleLine;

    LinearLayout mOriginEvLayout;
    EditText mOriginEt;
    ImageView mOriginEvDelBtn;
    private LinearLayout mOriginLayout;
    private TextView mOriginTv;

    LinearLayout mGoalEvLayout;
    EditText mGoalEt;
    ImageView mGoalEvDelBtn;
    AutoLineFeedLayout mGoalResultLayout;

    private EditText mContactEt;
    View mContactLine;

    ListView mGoalSearchList;
    LinearLayout mGoalSearchLayout;

    ListView mOriginSearchList;
    LinearLayout mOriginSearchLayout;

    private BaseScrollView mScrollView;

    /**
     * Chosen origin, or null until a suggestion is tapped; reset to null by the origin delete
     * button and required by checkInput.
     */
    private EditSuggestionData.DataEntity mOrigin;
    /**
     * Destinations in the order they were added; each one also has a chip view in
     * mGoalResultLayout.
     */
    List<EditSuggestionData.DataEntity> mSelectGoal=new ArrayList<EditSuggestionData.DataEntity>();
    /**
     * Suggestions from the latest search, shared by both suggestion lists; row positions from
     * either list index into it.
     */
    List<EditSuggestionData.DataEntity> mSearchResult=new ArrayList<EditSuggestionData.DataEntity>();

    MaterialCalendarView mCalendarView;
    AlertDialog mTimeDialog;
    /**
     * Selected dates as epoch milliseconds; 0 means not chosen yet, and the dialog and checkInput
     * both test for that value.
     */
    long startDate=0;
    long endDate=0;
    boolean ifStartDate;//判断选择的是不是开始时间
    boolean ifEditGoal=false;//判断栓筛选的是目的地还是出发地

    SearchResultAdapter searchResultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views. The two-argument initView is the
        // base-class setup that receives the title text, and it is distinct from the no-argument
        // overload below.
        setContentView(R.layout.activity_company);
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView(CreateCompanyActivity.this, "发布结伴");
        initView();
        setView();
    }

    /**
     * Only binds view fields by id and attaches no listeners, so it must run before setView.
     */
    private void initView(){
        mScrollView= (BaseScrollView) findViewById(R.id.company_scrollView);
        mStartDateTv= (TextView) findViewById(R.id.company_start_time);
        mEndDateTv= (TextView) findViewById(R.id.company_end_time);

        mTitleEt= (EditText) findViewById(R.id.company_title);
        mTitleLimit= (TextView) findViewById(R.id.company_title_limit);
        mTitleLine=findViewById(R.id.company_title_line);

        mOriginEvLayout= (LinearLayout) findViewById(R.id.company_choose_origin);
        mOriginEt= (EditText) findViewById(R.id.company_choose_origin_input);
        mOriginEvDelBtn= (ImageView) findViewById(R.id.origin_clear);
        mOriginLayout= (LinearLayout) findViewById(R.id.company_origin_layout);
        mOriginTv= (TextView) findViewById(R.id.company_origin);

        mGoalEvLayout= (LinearLayout) findViewById(R.id.company_choose_goal);
        mGoalEt= (EditText) findViewById(R.id.company_choose_goal_input);
        mGoalEvDelBtn= (ImageView) findViewById(R.id.goal_clear);
        mGoalResultLayout= (AutoLineFeedLayout) findViewById(R.id.company_goal_result);

        mPeopleEt= (EditText) findViewById(R.id.company_peoples);
        mPeopleLine=findViewById(R.id.company_peoples_line);

        mContactEt= (EditText) findViewById(R.id.company_contact);
        mContactLine=findViewById(R.id.company_contact_line);

        mGoalSearchList= (ListView) findViewById(R.id.company_search_list1);
        mGoalSearchLayout= (LinearLayout) findViewById(R.id.company_search_list1_layout);
        mOriginSearchList= (ListView) findViewById(R.id.company_search_list2);
        mOriginSearchLayout= (LinearLayout) findViewById(R.id.company_search_list2_layout);
    }

    /**
     * Attaches every listener and builds the date dialog; it depends on all fields bound by
     * initView.
     */
    private void setView(){
        mStartDateTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);

        mTitleEt.addTextChangedListener(new TextChangeWatcher(mTitleEt, new TextChangeWatcher.OnAfterChangedListener() {
            @Override
            public void afterChanged(String string) {
                // Shows how many characters are left; for example, a 10-character title displays
                // 26.
                mTitleLimit.setText(""+(TITLE_LIMIT-string.length()));
            }
        }));
        mTitleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While focused, the underline turns green and the hint is cleared; on losing
                // focus the grey line and the hint come back.
                if (hasFocus){
                    mTitleLine.setBackgroundColor(getResources().getColor(R.color.myGreen));
                    mTitleEt.setHint("");
                }else {
                    mTitleLine.setBackgroundColor(getResources().getColor(R.color.bgGray));
                    mTitleEt.setHint(getString(R.string.company_title));
                }
            }
        });
        // Initial count before any text change, so an empty title shows the full 36.
        mTitleLimit.setText(TITLE_LIMIT+"");

        mOriginEt.addTextChangedListener(new TextChangeWatcher(mOriginEt, new CreateCompanyActivityClosure3(this)));
        mOriginEt.setOnFocusChangeListener(new CreateCompanyActivityClosure4(this));
        mOriginEvDelBtn.setOnClickListener(this);
        findViewById(R.id.company_origin_del).setOnClickListener(this);

        mGoalEt.addTextChangedListener(new TextChangeWatcher(mGoalEt, new CreateCompanyActivityClosure5(this)));
        mGoalEt.setOnFocusChangeListener(new CreateCompanyActivityClosure6(this));
        mGoalEvDelBtn.setOnClickListener(this);

        mPeopleEt.setOnFocusChangeListener(new CreateCompanyActivityClosure7(this));
        mContactEt.setOnFocusChangeListener(new CreateCompanyActivityClosure8(this));
        mContactEt.addTextChangedListener(new LengthLimitWatcher(mContactEt,"联系方式",CONTACT_LIMIT));

        findViewById(R.id.company_next).setOnClickListener(this);
        mGoalSearchList.setOnItemClickListener(new CreateCompanyActivityClosure9(this));
        mOriginSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchResultClicked(position);
            }
        });

        // 让出发地搜索列表与出发地输入框左侧对齐
        mOriginEvLayout.post(new Runnable() {
            // Posted so it runs after layout, when getLocationOnScreen returns real coordinates;
            // the origin suggestion list is then offset left by the input row's screen x, with a
            // fixed 100dp right margin.
            @Override
            public void run() {
                int[] loc=new int[2];
                mOriginEvLayout.getLocationOnScreen(loc);
                LinearLayout.LayoutParams layoutParams1= (LinearLayout.LayoutParams) mOriginSearchLayout.getLayoutParams();
                layoutParams1.setMargins(loc[0],0, DensityUtil.dpToPx(mContext,100),0);
                mOriginSearchLayout.setLayoutParams(layoutParams1);
            }
        });

        setTimeDialog();
    }

    /**
     * Handles a tap on a suggestion row, with position indexing mSearchResult. ifEditGoal selects
     * destination mode or origin mode.
     */
    final void searchResultClicked(int position){
        if (ifEditGoal){
            // Duplicate check by id: a destination already in mSelectGoal is rejected with a toast
            // and nothing changes.
            for (int i=0;i<mSelectGoal.size();i++){
                if (mSelectGoal.get(i).getId().equals(mSearchResult.get(position).getId())){
                    ToastUtil.getInstance().show("已经添加此景点了哦！");
                    return;
                }
            }
            // The new destination is appended, so its index is size()-1, which is the value
            // addGoal is given.
            mSelectGoal.add(mSearchResult.get(position));
            addGoal(mSelectGoal.size()-1);
            mGoalEt.setText("");
            mGoalSearchLayout.setVisibility(View.GONE);
            return;
        }
        // In origin mode the selection replaces any earlier origin, swaps the input row for the
        // name row, and clears the query.
        mOrigin=mSearchResult.get(position);
        mOriginTv.setText(mOrigin.getCh_name());
        mOriginLayout.setVisibility(View.VISIBLE);
        mOriginEvLayout.setVisibility(View.GONE);
        mOriginEt.setText("");
        mOriginSearchLayout.setVisibility(View.GONE);
    }

    /**
     * Inflates a chip for the destination at position and adds it to the wrapping layout, which is
     * made visible. The chip's delete handler keeps the list, the hint and the visibility in step.
     */
    private void addGoal(final int position){
        final View view=getLayoutInflater().inflate(R.layout.company_goal_list_item,null);
        ((TextView)view.findViewById(R.id.company_item_goal)).setText(mSelectGoal.get(position).getCh_name());
        view.findViewById(R.id.company_item_goal_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal matches on the chip's displayed name, not the id, so if two entries
                // share a name the first match is removed.
                for (int i=0;i<mSelectGoal.size();i++){
                    if (mSelectGoal.get(i).getCh_name().equals(((TextView)view.findViewById(R.id.company_item_goal)).getText())) {
                        mSelectGoal.remove(i);
                        break;
                    }
                }
                if (mSelectGoal.size()==0){
                    mGoalEt.setHint("添加越多，匹配越精准");
                }else {
                    // Hint shows the remaining slots; for example, with 3 destinations left and
                    // GOAL_LIMIT 8 it reads "还可以添加5个".
                    mGoalEt.setHint("还可以添加"+(GOAL_LIMIT-mSelectGoal.size())+"个");
                }
                // Re-shows the destination input once there is room below GOAL_LIMIT, and hides
                // the chip area when the last chip goes.
                if (GOAL_LIMIT-mSelectGoal.size()>0) mGoalEvLayout.setVisibility(View.VISIBLE);
                if (mSelectGoal.size()==0) mGoalResultLayout.setVisibility(View.GONE);
                mGoalResultLayout.removeView(view);
                // Focus is returned to the destination input so the user can keep typing right
                // after deleting.
                mGoalEt.setFocusable(true);
                mGoalEt.setFocusableInTouchMode(true);
                mGoalEt.requestFocus();
            }
        });
        mGoalResultLayout.setVisibility(View.VISIBLE);
        mGoalResultLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        // One handler serves all clickable views here, dispatching by view id; the date rows set
        // ifStartDate before opening the shared dialog so the confirm button knows which date to
        // write.
        switch (v.getId()){
            case R.id.company_start_time:
                ifStartDate=true;
                showTimeDialog();
                break;
            case R.id.company_end_time:
                ifStartDate=false;
                showTimeDialog();
                break;
            case R.id.origin_clear:
                mOriginEt.setText("");
                break;
            case R.id.company_origin_del:
                // Clearing the origin reverses searchResultClicked's origin branch and reopens the
                // input with the soft keyboard.
                mOrigin=null;
                mOriginLayout.setVisibility(View.GONE);
                mOriginEvLayout.setVisibility(View.VISIBLE);
                mOriginEt.setFocusable(true);
                mOriginEt.setFocusableInTouchMode(true);
                mOriginEt.requestFocus();
                mImm.showSoftInput(mOriginEt, InputMethodManager.RESULT_SHOWN);
                break;
            case R.id.goal_clear:
                mGoalEt.setText("");
                break;
            case R.id.company_next:
                checkInput();
                break;
            case R.id.common_ab_back:
                finish();
                break;
        }
    }

    /**
     * Builds the calendar dialog once and keeps it in mCalendarView and mTimeDialog;
     * showTimeDialog only preselects a day and shows it.
     */
    private void setTimeDialog(){
        View view1=LayoutInflater.from(mContext).inflate(R.layout.choose_time_layout,null);
        mCalendarView= (MaterialCalendarView) view1.findViewById(R.id.choose_time_calender);
        mCalendarView.setDateTextAppearance(R.style.calendarTextStyle);
        mCalendarView.setWeekDayTextAppearance(R.style.calendarWeekStyle);
        mCalendarView.l().a().a(2).a(CalendarDay.a()).a(CalendarMode.MONTHS).a();
        mCalendarView.setWeekDayFormatter(new CalendarWeekDayFormatter());
        mTimeDialog=new AlertDialog.Builder(mContext).b(view1).b();
        view1.findViewById(R.id.choose_time_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm checks the pick against the other date only if that one is set.
                // Comparisons are strict, so equal start and end pass; for example, with the end
                // on the 10th, choosing the 12th as the start is rejected. A rejected pick returns
                // before cancel, leaving the dialog open.
                if (ifStartDate){
                    if (endDate!=0&&mCalendarView.getSelectedDate().e().getTime()>endDate){
                        ToastUtil.getInstance().show("开始日期必须早于结束日期哦！");
                        return;
                    }else {
                        startDate=mCalendarView.getSelectedDate().e().getTime();
                        mStartDateTv.setText(DateFormatUtil.DISPLAY_DATE_FORMAT.format(new Date(startDate)));
                    }
                }else {
                    if (startDate!=0&&mCalendarView.getSelectedDate().e().getTime()<startDate) {
                        ToastUtil.getInstance().show("结束日期必须晚于开始日期哦！");
                        return;
                    } else {
                        endDate=mCalendarView.getSelectedDate().e().getTime();
                        mEndDateTv.setText(DateFormatUtil.DISPLAY_DATE_FORMAT.format(new Date(endDate)));
                    }
                }
                // Reached only after a valid pick has been stored and displayed.
                mTimeDialog.cancel();
            }
        });
        view1.findViewById(R.id.choose_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeDialog.cancel();
            }
        });
    }

    /**
     * Preselects the date being edited if it is set, otherwise today; it relies on setTimeDialog
     * having built the dialog.
     */
    private void showTimeDialog(){
        if (ifStartDate) {
            if (startDate != 0) {
                mCalendarView.setSelectedDate(new Date(startDate));
            } else {
                mCalendarView.setSelectedDate(new Date());
            }
        } else {
            if (endDate != 0) {
                mCalendarView.setSelectedDate(new Date(endDate));
            } else {
                mCalendarView.setSelectedDate(new Date());
            }
        }
        mTimeDialog.show();
    }

    /**
     * Requests suggestions for str and fills mSearchResult. Which list shows them is decided by
     * ifEditGoal when the response arrives, not when the request is sent.
     */
    final void search(String str){
        // An empty query is sent as a string of spaces rather than as an empty value.
        if (str.length()==0) str="      ";
        // Old results are cleared, and the current adapter is notified, before the request, so
        // stale rows disappear at once even if the request fails.
        mSearchResult.clear();
        if (searchResultAdapter!=null) searchResultAdapter.notifyDataSetChanged();
        httpHandler= httpUtils.a(HttpRequest.HttpMethod.GET, ApiUrls.EDIT_SUGGESTION_URL+ UrlUtil.encode(str)+"&type=3", new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String jsonStr = responseInfo.a.toString();
                try {
                    EditSuggestionData mTopicSuggstionData = JSONObject.parseObject(jsonStr, EditSuggestionData.class);
                    if (mTopicSuggstionData != null && mTopicSuggstionData.getStatus() == 1) {
                        // Only entries with a non-empty English name are kept; the others are
                        // dropped from the results.
                        for (int i=0;i<mTopicSuggstionData.getData().size();i++){
                            if (!TextUtils.isEmpty(mTopicSuggstionData.getData().get(i).getEn_name())){
                                mSearchResult.add(mTopicSuggstionData.getData().get(i));
                            }
                        }
                        if (mSearchResult.size()!=0){
                            // A new adapter is made for every successful search, and the field is
                            // updated so the next search's clear notifies the list that is now
                            // showing.
                            searchResultAdapter=new SearchResultAdapter(mSearchResult,mContext);
                            if (ifEditGoal){
                                mGoalSearchList.setAdapter(searchResultAdapter);
                                mGoalSearchLayout.setVisibility(View.VISIBLE);
                            }else {
                                mOriginSearchList.setAdapter(searchResultAdapter);
                                mOriginSearchLayout.setVisibility(View.VISIBLE);
                            }
                        }else {
                            // With no usable results both lists are hidden, whichever one was
                            // active.
                            mOriginSearchLayout.setVisibility(View.GONE);
                            mGoalSearchLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // A parsed response whose status is not 1 is treated as a request error.
                        ToastUtil.getInstance().showRequestError(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestError(mContext);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.getInstance().showRequestError(mContext);
            }
        });
        // If the request call returns no handler, the error toast is shown at once, since no
        // callback is expected.
        if (httpHandler == null) ToastUtil.getInstance().showRequestError(mContext);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction()==MotionEvent.ACTION_DOWN){
            if (mOriginSearchLayout.getVisibility()==View.VISIBLE||mGoalSearchLayout.getVisibility()==View.VISIBLE){
                int left,right,top,bottom;
                int[] loc=new int[2];
                // If both lists are visible, the destination list's bounds are used.
                if (mGoalSearchLayout.getVisibility()==View.VISIBLE) {
                    mGoalSearchList.getLocationOnScreen(loc);
                    left=loc[0];
                    top=loc[1];
                    right=left+mGoalSearchList.getMeasuredWidth();
                    bottom=top+mGoalSearchList.getMeasuredHeight();
                }else{
                    mOriginSearchList.getLocationOnScreen(loc);
                    left=loc[0];
                    top=loc[1];
                    right=left+mOriginSearchList.getMeasuredWidth();
                    bottom=top+mOriginSearchList.getMeasuredHeight();
                }
                int x= (int) e.getRawX();
                int y=(int)e.getRawY();
                // Strict comparisons mean a touch exactly on the list's edge counts as outside, so
                // false is passed.
                if (x>left&&x<right&&y>top&&y<bottom){
                    mScrollView.setIfIntercept(true);
                }else {
                    mScrollView.setIfIntercept(false);
                }
            }
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Validates in a fixed order and shows only the first failure's toast: title present and
     * within TITLE_LIMIT, both dates, at least one destination, head count, origin, contact, then
     * head count range and contact length.
     */
    private void checkInput(){
        String titleStr=mTitleEt.getText().toString().trim();
        String peopleStr=mPeopleEt.getText().toString().trim();
        String contactStr=mContactEt.getText().toString().trim();
        if (TextUtils.isEmpty(titleStr)){
            ToastUtil.getInstance().show("请输入结伴标题哦！");
            return;
        }
        if (titleStr.length()>TITLE_LIMIT){
            ToastUtil.getInstance().show("标题不能超过"+TITLE_LIMIT+"个字哦");
            return;
        }
        if (startDate==0){
            ToastUtil.getInstance().show("请选择旅游起始日期哦！");
            return;
        }
        if (endDate==0){
            ToastUtil.getInstance().show("请选择旅游结束日期哦！");
            return;
        }
        if (mSelectGoal.size()==0){
            ToastUtil.getInstance().show("请选择结伴目的地哦！");
            return;
        }
        if (TextUtils.isEmpty(peopleStr)){
            ToastUtil.getInstance().show("请输入出行人数哦！");
            return;
        }
        if (mOrigin==null){
            ToastUtil.getInstance().show("请选择结伴出发地哦！");
            return;
        }
        if (TextUtils.isEmpty(contactStr)){
            ToastUtil.getInstance().show("请输入联系方式哦！");
            return;
        }
        int peopleNum=Integer.valueOf(peopleStr);
        // The head count must be 1 to 50 inclusive; for example, 0 or 51 is rejected.
        if (peopleNum<1||peopleNum>50){
            ToastUtil.getInstance().show("出行人数须在1-50人之间哦！");
            return;
        }
        if(contactStr.length()>CONTACT_LIMIT){
            ToastUtil.getInstance().show("联系方式不能超过"+CONTACT_LIMIT+"个字哦！");
            return;
        }
        // Only destination ids are sent, in the order they were added.
        List<String> goalData=new ArrayList<String>();
        for (int i=0;i<mSelectGoal.size();i++){
            goalData.add(mSelectGoal.get(i).getId());
        }
        Intent intent=new Intent(mContext,CreateCompanyNextActivity.class);
        intent.putExtra("title",titleStr);
        // Dates are sent as strings in the parameter format rather than as milliseconds.
        intent.putExtra("startDate",DateFormatUtil.PARAM_DATE_FORMAT.format(new Date(startDate)));
        intent.putExtra("endDate",DateFormatUtil.PARAM_DATE_FORMAT.format(new Date(endDate)));
        intent.putExtra("origin",mOrigin.getId());
        // The ArrayList is cast to Serializable so the putExtra overload that takes a serializable
        // value is used.
        intent.putExtra("goal",(Serializable)(goalData));
        // The head count goes out as the trimmed original text, not as the parsed number.
        intent.putExtra("peopleCount",peopleStr);
        intent.putExtra("contact",contactStr);
        startActivity(intent);
    }
}
