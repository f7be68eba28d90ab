/*
 * Collects the first page of a travel-companion posting and, once it checks out, opens
 * CreateCompanyNextActivity with the values as intent extras. The posting holds a title, start and
 * end dates from a calendar dialog, one origin and several destinations picked from server search
 * suggestions, a people count and a contact. The origin and goal inputs both call search() and
 * share mSearchResult. The ifEditGoal flag, set by whichever of their text watchers ran last,
 * decides which list shows the results and which field a tapped result fills. dispatchTouchEvent
 * tells the scroll view whether a touch started inside the visible suggestion list.
 */
package com.lanrivex.qingyi.activity.editPage.company;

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
import com.lanrivex.qingyi.adapter.company.EditSuggestionAdapter;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.link.editor.AfterTextWatcher;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.other.WeekdayFormatter;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lanrivex.qingyi.widget.FlowLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 创建结伴第一页
 */

public class CreateCompanyActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Title length cap. The counter shows TITLE_LIMIT minus the typed length (10 characters gives
     * 26), and checkInput rejects anything longer.
     */
    private static final int TITLE_LIMIT = 36;
    /**
     * Contact length cap, given to the contact field's ImageTextWatcher and checked again in
     * checkInput.
     */
    private static final int CONTACT_LIMIT = 40;
    /**
     * Destination cap. Hints show the slots left (3 chosen gives 5), and the goal input layout is
     * hidden when the count reaches it.
     */
    private static final int GOAL_LIMIT = 8;

    private BaseScrollView mScrollView;
    private TextView mTitleLimit;
    private TextView mStartDateTv, mEndDateTv;
    private EditText mTitleEt, mPeopleEt, mContactEt;
    private EditText mGoalEt;
    private EditText mOriginEt;
    private ImageView mOriginEvDelBtn, mGoalEvDelBtn;
    private TextView mOriginTv;
    private LinearLayout mOriginEvLayout, mOriginSearchLayout, mOriginLayout;
    private LinearLayout mGoalEvLayout, mGoalSearchLayout;
    private FlowLayout mGoalResultLayout;
    private View mTitleLine, mPeopleLine, mContactLine;
    private ListView mOriginSearchList, mGoalSearchList;

    /**
     * Built once in setTimeDialog and reused for both dates; isStartDate tells its confirm button
     * which date to store.
     */
    private AlertDialog mTimeDialog;
    private boolean isStartDate;
    private MaterialCalendarView mCalendarView;
    private InputMethodManager mImm;

    /**
     * Destinations in the order chosen; addGoal adds one chip to mGoalResultLayout for each entry.
     */
    private List<EditSuggestionData.DataEntity> mSelectGoal = new ArrayList<>();
    /**
     * Results of the latest search, shared by both suggestion lists. Clicked positions index into
     * it, and it is cleared each time a new search begins.
     */
    private List<EditSuggestionData.DataEntity> mSearchResult = new ArrayList<>();
    /**
     * Chosen origin. It is null until a suggestion is picked and becomes null again when the
     * origin delete button is pressed.
     */
    private EditSuggestionData.DataEntity mOrigin;
    private EditSuggestionAdapter searchResultAdapter;
    /**
     * Chosen dates in epoch milliseconds. A value of 0 means not chosen yet, which checkInput,
     * showTimeDialog and the confirm checks all test for.
     */
    private long startDate = 0, endDate = 0;

    /**
     * True when the goal field made the last text change and false when the origin field did.
     * Search results and clicks are routed by it.
     */
    private boolean ifEditGoal = false;
    /**
     * Last text each field searched for, so a watcher only calls search when the text really
     * differs from the previous one.
     */
    private String goalString, originString;
    /**
     * Raised by each search. A callback keeps its own copy and drops the response if a newer
     * search has started since.
     */
    private int mSearchSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        // Used only to force the keyboard open after the chosen origin is deleted.
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView(this, "结伴出行，实时匹配");
        // Must come before setView, which attaches listeners to the views looked up here.
        initView();
        setView();


    }

    private void initView() {
        mScrollView = (BaseScrollView) findViewById(R.id.company_scrollView);
        mStartDateTv = (TextView) findViewById(R.id.company_start_time);
        mEndDateTv = (TextView) findViewById(R.id.company_end_time);
        mTitleEt = (EditText) findViewById(R.id.company_title);
        mTitleLimit = (TextView) findViewById(R.id.company_title_limit);
        mTitleLine = findViewById(R.id.company_title_line);
        mOriginEvLayout = (LinearLayout) findViewById(R.id.company_choose_origin);
        mOriginEt = (EditText) findViewById(R.id.company_choose_origin_input);
        mOriginEvDelBtn = (ImageView) findViewById(R.id.origin_clear);
        mOriginLayout = (LinearLayout) findViewById(R.id.company_origin_layout);
        mOriginTv = (TextView) findViewById(R.id.company_origin);
        mGoalEvLayout = (LinearLayout) findViewById(R.id.company_choose_goal);
        mGoalEt = (EditText) findViewById(R.id.company_choose_goal_input);
        mGoalEvDelBtn = (ImageView) findViewById(R.id.goal_clear);
        mGoalResultLayout = (FlowLayout) findViewById(R.id.company_goal_result);
        mPeopleEt = (EditText) findViewById(R.id.company_peoples);
        mPeopleLine = findViewById(R.id.company_peoples_line);
        mContactEt = (EditText) findViewById(R.id.company_contact);
        mContactLine = findViewById(R.id.company_contact_line);
        mGoalSearchList = (ListView) findViewById(R.id.company_search_list1);
        mGoalSearchLayout = (LinearLayout) findViewById(R.id.company_search_list1_layout);
        mOriginSearchList = (ListView) findViewById(R.id.company_search_list2);
        mOriginSearchLayout = (LinearLayout) findViewById(R.id.company_search_list2_layout);
    }

    private void setView() {

        mStartDateTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);
        // Keeps the remaining-characters label in step with the title text.
        mTitleEt.addTextChangedListener(new AfterTextWatcher(mTitleEt, new AfterTextWatcher.AfterChangeListener() {
            @Override
            public void afterChanged(String s) {
                mTitleLimit.setText(TITLE_LIMIT - s.length() + "");
            }
        }));
        // While focused, the underline turns green and the hint is cleared. On leaving, the grey
        // line and the hint come back.
        mTitleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mTitleLine.setBackgroundColor(getResources().getColor(R.color.myGreen));
                    mTitleEt.setHint("");
                }else {
                    mTitleLine.setBackgroundColor(getResources().getColor(R.color.bgGray));
                    mTitleEt.setHint(getString(R.string.company_title));
                }
            }
        });
        // Starts the counter at the full limit before anything is typed.
        mTitleLimit.setText(TITLE_LIMIT + "");
        // Emptying the field hides its clear button and list. Setting ifEditGoal to false before
        // searching sends the results to the origin list, and an emptied field still searches
        // because search pads the key.
        mOriginEt.addTextChangedListener(new AfterTextWatcher(mOriginEt, new AfterTextWatcher.AfterChangeListener() {
            @Override
            public void afterChanged(String s) {
                if (s.length() == 0) {
                    mOriginEvDelBtn.setVisibility(View.GONE);
                    mOriginSearchLayout.setVisibility(View.GONE);
                } else {
                    mOriginEvDelBtn.setVisibility(View.VISIBLE);
                }
                ifEditGoal = false;
                if (!TextUtils.equals(originString, s)) {
                    originString = s;
                    search(s);
                }
            }
        }));
        // Losing focus discards half-typed text. The setText call runs the watcher above, which
        // hides the list again.
        mOriginEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mOriginEt.setHint("");
                }else {
                    mOriginSearchLayout.setVisibility(View.GONE);
                    mOriginEt.setText("");
                    mOriginEt.setHint(getString(R.string.company_search_origin));
                }

            }
        });
        mOriginEvDelBtn.setOnClickListener(this);
        findViewById(R.id.company_origin_del).setOnClickListener(this);
        // When the goal text empties, the hint shows the slots left, and the input layout is
        // hidden once GOAL_LIMIT are chosen. This also runs after a pick, since
        // searchResultClicked clears the text.
        mGoalEt.addTextChangedListener(new AfterTextWatcher(mGoalEt, new AfterTextWatcher.AfterChangeListener() {
            @Override
            public void afterChanged(String s) {
                if (s.length() == 0) {
                    mGoalEvDelBtn.setVisibility(View.GONE);
                    if (mSelectGoal.size() == 0) {
                        mGoalEt.setHint("添加越多，匹配越精准");
                    } else {
                        mGoalEt.setHint("还可以添加" + (GOAL_LIMIT - mSelectGoal.size()) + "个");
                    }

                    if (GOAL_LIMIT == mSelectGoal.size()) {
                        mGoalEvLayout.setVisibility(View.GONE);
                    }
                    mGoalSearchLayout.setVisibility(View.GONE);
                } else {
                    mGoalEvDelBtn.setVisibility(View.VISIBLE);
                }
                ifEditGoal = true;
                if (!TextUtils.equals(goalString, s)) {
                    goalString = s;
                    search(s);
                }
            }
        }));
        // On focus, an empty field shows the remaining-count hint and a non-empty one shows none.
        // On blur, the text is cleared and the generic hint returns.
        mGoalEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (mGoalEt.getText().toString().length() == 0) {
                        if (mSelectGoal.size() == 0) {
                            mGoalEt.setHint("添加越多，匹配越精准");
                        } else {
                            mGoalEt.setHint("还可以添加" + (GOAL_LIMIT - mSelectGoal.size()) + "个");
                        }
                    }else {
                        mGoalEt.setHint("");
                    }

                }else {
                    mGoalSearchLayout.setVisibility(View.GONE);
                    mGoalEt.setText("");
                    mGoalEt.setHint(getString(R.string.input_scenic));
                }

            }
        });
        mGoalEvDelBtn.setOnClickListener(this);
        mPeopleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mPeopleLine.setBackgroundColor(getResources().getColor(R.color.myGreen));
                    mPeopleEt.setHint("");
                }else {
                    mPeopleLine.setBackgroundColor(getResources().getColor(R.color.bgGray));
                    mPeopleEt.setHint(getString(R.string.company_people_limit));
                }

            }
        });
        mContactEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mContactLine.setBackgroundColor(getResources().getColor(R.color.myGreen));
                }else {
                    mContactLine.setBackgroundColor(getResources().getColor(R.color.bgGray));
                }
            }
        });
        // The contact field's length limit and labelling are delegated to ImageTextWatcher with
        // CONTACT_LIMIT.
        mContactEt.addTextChangedListener(new ImageTextWatcher(mContactEt, "联系方式", CONTACT_LIMIT));
        findViewById(R.id.company_next).setOnClickListener(this);


        // Both lists share one handler. searchResultClicked chooses the target field by
        // ifEditGoal, not by which list was tapped.
        mGoalSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                searchResultClicked(i);
            }
        });
        mOriginSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                searchResultClicked(i);
            }
        });
        // Posted so it runs after layout, when getLocationOnScreen returns real coordinates. The
        // origin list's left margin is set to the origin input's screen x, and its right margin is
        // 100dp converted to pixels.
        mOriginEvLayout.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                mOriginEvLayout.getLocationOnScreen(location);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mOriginSearchLayout.getLayoutParams();
                lp.setMargins(location[0], 0, DensityUtils.dp2px(mContext, 100.0F), 0);
                mOriginSearchLayout.setLayoutParams(lp);
            }
        });
        // Builds the date dialog once, up front, so showTimeDialog only has to preselect a date
        // and show it.
        setTimeDialog();
    }

    /**
     * Position indexes mSearchResult. In goal mode, a destination whose id is already selected is
     * refused with a toast and the list stays open.
     */
    private void searchResultClicked(int position) {
        if (ifEditGoal) {
            for (int i = 0; i < mSelectGoal.size(); i++) {
                if (TextUtils.equals(mSelectGoal.get(i).getId(), mSearchResult.get(position).getId())) {
                    ToastUtil.getInstance().showToast(getString(R.string.scenic_added));
                    return;
                }
            }
            // Appends first, so the new entry's index is size minus one when addGoal reads it.
            mSelectGoal.add(mSearchResult.get(position));
            addGoal(mSelectGoal.size() - 1);
            // Clearing the text runs the goal watcher, which updates the hint and hides the input
            // layout when the cap is reached.
            mGoalEt.setText("");
            mGoalSearchLayout.setVisibility(View.GONE);
        } else {
            // In origin mode, the pick replaces any earlier origin, and the input row is swapped
            // for the label showing its name.
            mOrigin = mSearchResult.get(position);
            mOriginTv.setText(mOrigin.getCh_name());
            mOriginLayout.setVisibility(View.VISIBLE);
            mOriginEvLayout.setVisibility(View.GONE);
            mOriginEt.setText("");
            mOriginSearchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one chip for mSelectGoal entry i and attaches it to the flow layout, which is made
     * visible.
     */
    private void addGoal(int i) {
        final View view = getLayoutInflater().inflate(R.layout.company_goal_list_item, mGoalResultLayout, false);
        TextView goalTv = (TextView) view.findViewById(R.id.company_item_goal);
        goalTv.setText(mSelectGoal.get(i).getCh_name());
        view.findViewById(R.id.company_item_goal_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // 移除数据
                for (int i = 0; i < mSelectGoal.size(); i++) {
                    // Matches by the chip's displayed name rather than by id, and removes only the
                    // first entry with that name.
                    if (TextUtils.equals(mSelectGoal.get(i).getCh_name(), ((TextView)view.findViewById(R.id.company_item_goal)).getText())) {
                        mSelectGoal.remove(i);
                        break;
                    }
                }
                if (mSelectGoal.size() == 0) {
                    mGoalEt.setHint("添加越多，匹配越精准");
                } else {
                    mGoalEt.setHint("还可以添加" + (GOAL_LIMIT - mSelectGoal.size()) + "个");
                }
                // Below the cap, the goal input layout is shown again, reversing the hiding done
                // by the goal watcher.
                if (GOAL_LIMIT > mSelectGoal.size()) {
                    mGoalEvLayout.setVisibility(View.VISIBLE);
                }
                if (mSelectGoal.size() == 0) {
                    mGoalResultLayout.setVisibility(View.GONE);
                }
                mGoalResultLayout.removeView(view);
                // Refocuses the goal input so another destination can be typed right away.
                mGoalEt.setFocusable(true);
                mGoalEt.setFocusableInTouchMode(true);
                mGoalEt.requestFocus();
            }
        });
        mGoalResultLayout.setVisibility(View.VISIBLE);
        mGoalResultLayout.addView(view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_ab_back:
                myFinish();
                break;
            // Both date labels open the same dialog; isStartDate records which date is being
            // edited.
            case R.id.company_end_time:
                isStartDate = false;
                showTimeDialog();
                break;
            case R.id.company_start_time:
                isStartDate = true;
                showTimeDialog();
                break;
            case R.id.company_next:
                checkInput();
                break;
            // Only clears the text; the matching watcher then hides the clear button and the
            // suggestion list.
            case R.id.origin_clear:
                mOriginEt.setText("");
                break;
            case R.id.goal_clear:
                mGoalEt.setText("");
                break;
            // Drops the chosen origin, brings back the input row and forces the soft keyboard open
            // on it.
            case R.id.company_origin_del:
                mOrigin = null;
                mOriginLayout.setVisibility(View.GONE);
                mOriginEvLayout.setVisibility(View.VISIBLE);
                mOriginEt.setFocusable(true);
                mOriginEt.setFocusableInTouchMode(true);
                mOriginEt.requestFocus();
                mImm.showSoftInput(mOriginEt, InputMethodManager.SHOW_FORCED);
                break;
            default:
                break;
        }
    }

    private void setTimeDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.choose_time_layout, null);
        mCalendarView = (MaterialCalendarView) view.findViewById(R.id.choose_time_calender);
        mCalendarView.setDateTextAppearance(R.style.calendarTextStyle);
        mCalendarView.setWeekDayTextAppearance(R.style.calendarWeekStyle);
        // Weeks start on Monday and days before today cannot be picked. The settings take effect
        // only after commit.
        mCalendarView.state().edit()
                .setFirstDayOfWeek(Calendar.MONDAY)
                .setMinimumDate(CalendarDay.today())
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        mCalendarView.setWeekDayFormatter(new WeekdayFormatter());
        mTimeDialog = new AlertDialog.Builder(mContext)
                .setView(view)
                .create();
        view.findViewById(R.id.choose_time_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A start date later than the stored end date is refused, and so is an end date
                // earlier than the stored start date. Equal dates pass: a 5th start with a 5th end
                // is accepted. The other bound is checked only once it is non-zero.
                if (isStartDate) {
                    if (endDate != 0 && mCalendarView.getSelectedDate().getDate().getTime() > endDate) {
                        ToastUtil.getInstance().showToast("开始日期必须早于结束日期哦！");
                        return;
                    }
                    startDate = mCalendarView.getSelectedDate().getDate().getTime();
                    mStartDateTv.setText(TimeFormatter.DOT_DATE_FORMAT.format(new Date(startDate)));
                } else {
                    if (startDate != 0 && mCalendarView.getSelectedDate().getDate().getTime() < startDate) {
                        ToastUtil.getInstance().showToast("结束日期必须晚于开始日期哦！");
                        return;
                    }
                    endDate = mCalendarView.getSelectedDate().getDate().getTime();
                    mEndDateTv.setText(TimeFormatter.DOT_DATE_FORMAT.format(new Date(endDate)));
                }
                // The dialog closes only after a valid date is stored; a refusal returns early and
                // leaves it open.
                mTimeDialog.cancel();
            }
        });
        view.findViewById(R.id.choose_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimeDialog.cancel();
            }
        });
    }

    /**
     * Preselects the stored date for the side being edited, or today when that date is still 0.
     */
    private void showTimeDialog() {
        if (isStartDate) {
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
     * Starts a suggestion request for key; the results go to whichever list ifEditGoal names when
     * the response arrives.
     */
    private void search(String key) {
        // An empty key is replaced by a run of spaces before URL-encoding, so the request still
        // carries a keyword.
        if (key.length() == 0) {
            key = "      ";
        }
        // Clears the old results and notifies the existing adapter, so the stale items disappear
        // while the new request is in flight.
        mSearchResult.clear();
        final int seq = ++mSearchSeq;
        if (searchResultAdapter != null) {
            searchResultAdapter.notifyDataSetChanged();
        }
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.tripmate.example/search/suggestion?keyword=" + StringUtils.urlEncode(key) + "&type=1", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Ignores a response whose search has been overtaken. Typing "a" then "ab" keeps
                // only the results for "ab".
                if (seq != mSearchSeq) {
                    return;
                }
                try {
                    EditSuggestionData editSuggestionData = JSONObject.parseObject(response, EditSuggestionData.class);
                    // Only a status of 1 is treated as success; any other status, or a parse
                    // failure, shows the generic toast.
                    if (editSuggestionData != null && editSuggestionData.getStatus() == 1) {
                        mSearchResult.addAll(editSuggestionData.getData());
                        if (mSearchResult.size() != 0) {
                            // A new adapter is built over the same shared list for each non-empty
                            // result and attached to the list ifEditGoal selects.
                            searchResultAdapter = new EditSuggestionAdapter(mSearchResult, mContext);
                            if (ifEditGoal) {
                                mGoalSearchList.setAdapter(searchResultAdapter);
                                mGoalSearchLayout.setVisibility(View.VISIBLE);
                            } else {
                                mOriginSearchList.setAdapter(searchResultAdapter);
                                mOriginSearchLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An empty result hides both suggestion lists.
                            mOriginSearchLayout.setVisibility(View.GONE);
                            mGoalSearchLayout.setVisibility(View.GONE);
                        }
                    }else {
                        ToastUtil.getInstance().showToast(mContext);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showToast(mContext);
                }

            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showToast(mContext);
            }
        }));
        // A null wrapper from RequestCanceller gets the same generic toast as a failed request.
        if (httpCanceler == null) {
            ToastUtil.getInstance().showToast(mContext);
        }

    }

    /**
     * Runs before the touch reaches any view. It sets BaseScrollView's intercept flag for every
     * event, and the event is always passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can set the flag to true; every other action sets it to false.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mOriginSearchLayout.getVisibility() == View.VISIBLE ||
                    mGoalSearchLayout.getVisibility() == View.VISIBLE) {
                int[] location = new int[2];
                int left, top, right, button;
                // When both lists are visible, the goal list's bounds are used.
                if (mGoalSearchLayout.getVisibility() == View.VISIBLE) {
                    mGoalSearchList.getLocationOnScreen(location);
                    left = location[0];
                    top = location[1];
                    right = left + mGoalSearchList.getMeasuredWidth();
                    button = top + mGoalSearchList.getMeasuredHeight();
                } else {
                    mOriginSearchList.getLocationOnScreen(location);
                    left = location[0];
                    top = location[1];
                    right = left + mOriginSearchList.getMeasuredWidth();
                    button = top + mOriginSearchList.getMeasuredHeight();
                }

                // Raw coordinates are in screen space, matching getLocationOnScreen. The test is
                // strict, so a touch exactly on an edge counts as outside.
                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();

                if ((x > left) && (x < right) && (y > top) && (y < button)) { //在范围内
                    mScrollView.setIfIntercept(true);
                } else {
                    mScrollView.setIfIntercept(false);
                }
            }else {
                mScrollView.setIfIntercept(false);
            }

        }else {
            mScrollView.setIfIntercept(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with its own toast; only a
     * full pass starts the next page.
     */
    private void checkInput() {
        // HTML is stripped after trimming, so the length check measures the plain text.
        String title = StringUtils.htmlToPlainText(mTitleEt.getText().toString().trim());
        String people = mPeopleEt.getText().toString().trim();
        String contact = mContactEt.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            ToastUtil.getInstance().showToast("请输入结伴标题哦！");
            return;
        }
        if (title.length() > TITLE_LIMIT) {
            ToastUtil.getInstance().showToast("标题不能超过" + TITLE_LIMIT + "个字哦");
            return;
        }
        if (startDate == 0) {
            ToastUtil.getInstance().showToast("请选择旅游起始日期哦！");
            return;
        }
        if (endDate == 0) {
            ToastUtil.getInstance().showToast("请选择旅游结束日期哦！");
            return;
        }
        if (mSelectGoal.size() == 0) {
            ToastUtil.getInstance().showToast("请选择结伴旅行地哦！");
            return;
        }
        if (TextUtils.isEmpty(people)) {
            ToastUtil.getInstance().showToast("请输入出行人数哦！");
            return;
        }
        if (mOrigin == null) {
            ToastUtil.getInstance().showToast("请选择结伴出发地哦！");
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            ToastUtil.getInstance().showToast("请输入联系方式哦！");
            return;
        }
        // The people count must parse to an integer from 1 to 50. For example, 0 and 51 are
        // refused.
        int peopleCount = Integer.valueOf(people);
        if (peopleCount < 1 || peopleCount > 50) {
            ToastUtil.getInstance().showToast("出行人数须在1-50人之间哦！");
            return;
        }
        if (contact.length() > CONTACT_LIMIT) {
            ToastUtil.getInstance().showToast("联系方式不能超过" + CONTACT_LIMIT + "个字哦！");
            return;
        }
        // Parallel lists in selection order, so ids.get(i) and names.get(i) describe the same
        // destination.
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mSelectGoal.size(); i++) {
            ids.add(mSelectGoal.get(i).getId());
            names.add(mSelectGoal.get(i).getCh_name());
        }
        Intent intent = new Intent(mContext, CreateCompanyNextActivity.class);
        intent.putExtra("title", title);
        // Dates are sent as text formatted with DATE_TIME_FORMAT, not as milliseconds.
        intent.putExtra("startDate", TimeFormatter.DATE_TIME_FORMAT.format(new Date(startDate)));
        intent.putExtra("endDate", TimeFormatter.DATE_TIME_FORMAT.format(new Date(endDate)));
        intent.putExtra("origin", mOrigin.getId());
        intent.putExtra("goal", (Serializable) ids);
        intent.putExtra("goalName", (Serializable) names);
        // The count is sent as the trimmed string the user typed, not as the parsed integer.
        intent.putExtra("peopleCount", people);
        intent.putExtra("contact", contact);
        startActivity(intent);
    }

    /**
     * Closes the page with a fade instead of the default transition.
     */
    private void myFinish() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Applies the same fade when leaving by the system back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
