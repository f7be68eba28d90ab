/*
 * Collects and checks a travel route's basic information (title, start date, days, people, cover,
 * per-person cost, currency, summary) and saves it to the server before opening the day-by-day
 * editor. When started with a JSON draft extra, the form is pre-filled from it, and the route's
 * day lines come either from the draft (status 0) or from a detail request. The cover is picked
 * through the image picker (request 126) and uploaded asynchronously, with progress shown on a
 * progress view. A successful save stores the returned route id and passes all fields plus the day
 * lines to EditRouteDaysActivity (request 129), whose result replaces the kept day lines.
 */
package com.lanrivex.qingyi.activity.editPage.route;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.route.RouteDetailModel;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.upyun.SingleImageUploadTask;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.other.WeekdayFormatter;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.MyProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class EditRouteSummaryActivity extends BaseWithAbActivity implements View.OnClickListener {
    private EditText mTitleEt, mPeoplesEv, mDaysEv, mSummaryEt, mCostEt;
    private TextView mStartDateTv;
    private ImageView mAddCoverIv;
    /**
     * mCoverPath holds the uploaded or drafted cover address and is required before saving;
     * mRouteId is empty for a new route and is set from the draft or the save response.
     */
    private String mCoverPath, mRouteId;
    public final static String DRAFT_DATA = "draftData";
    public final static int ROUTE_TITLE_LIMIT = 40;
    public final static int DAY_LIMIT = 40;
    public final static int ROUTE_SUMMARY_LIMIT = 600;
    private TextView mNextBtn;
    private MaterialCalendarView mCalendarView;
    private AlertDialog mTimeDialog;
    /**
     * Start date in epoch milliseconds, set by the calendar dialog's confirm button or by the
     * draft's start date.
     */
    private long mStartDate;
    private MyProgressView mCoverUploadPv;
    /**
     * True while a cover upload is running; further cover taps are refused until endUpload clears
     * it.
     */
    private boolean mUpLoadImgFlag;
    /**
     * Day-line data forwarded to the days editor; stays empty for a new route and is replaced by
     * that editor's result.
     */
    private String mDayLines = "";
    private boolean mIsUpdated = false;
    /**
     * Route status taken from the draft; 0 means day lines come from the draft itself rather than
     * from the server.
     */
    private int mStatus = 1;
    private static final int PEOPLE_LIMIT = 100;
    /**
     * Per-person cost in hundredths as a string, or "-1" when the cost field is left empty.
     */
    private String mCost;
    private int mCurrencyType = 0;
    private DecimalFormat dFormat;
    /**
     * Guards the save request so repeated taps on next do not send duplicate saves while one is in
     * flight.
     */
    private boolean mAdding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_route_summary);
        // Always keeps two decimals, so 12.5 formats as "12.50" before conversion to hundredths.
        dFormat = new DecimalFormat("0.00");
        initView(this, "行程基本信息（1/2）");
        // The base-class initView sets the action bar (providing ab_layout) first; this one then
        // binds the form views that setView relies on.
        initView();
        setView();
    }

    private void initView() {
        mNextBtn = (TextView) ab_layout.findViewById(R.id.common_ab_next);
        mTitleEt = (EditText) findViewById(R.id.edit_route_summary_title);
        mPeoplesEv = (EditText) findViewById(R.id.edit_route_summary_peoples);
        mStartDateTv = (TextView) findViewById(R.id.edit_route_summary_start);
        mDaysEv = (EditText) findViewById(R.id.edit_route_summary_days);
        mCostEt = (EditText) findViewById(R.id.edit_route_summary_cost);
        mAddCoverIv = (ImageView) findViewById(R.id.edit_route_summary_cover);
        mCoverUploadPv = (MyProgressView) findViewById(R.id.edit_route_summary_progress);
        mSummaryEt = (EditText) findViewById(R.id.edit_route_summary);
    }

    private void setView() {
        mNextBtn.setVisibility(View.VISIBLE);
        mNextBtn.setText(R.string.next);
        mNextBtn.setOnClickListener(this);
        mTitleEt.addTextChangedListener(new ImageTextWatcher(mTitleEt, "行程标题", ROUTE_TITLE_LIMIT));
        mSummaryEt.addTextChangedListener(new ImageTextWatcher(mSummaryEt, "行程摘要", ROUTE_SUMMARY_LIMIT));
        mTitleEt.setHint(String.format("不超过%s个字。", ROUTE_TITLE_LIMIT));
        mSummaryEt.setHint(String.format("选填，不超过%s个字。", ROUTE_SUMMARY_LIMIT));
        mAddCoverIv.setOnClickListener(this);
        mStartDateTv.setOnClickListener(this);
        Spinner spinner = (Spinner) findViewById(R.id.edit_route_action_currency);
        spinner.setAdapter(new ArrayAdapter(mContext, R.layout.item_currency_type, R.id.item_currency_type_text, BaseApp.mCurrencyType));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is sent as the currency type, so the order of
                // BaseApp.mCurrencyType defines the codes.
                mCurrencyType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Must run before the draft is read, because filling the draft sets the selected date on
        // mCalendarView created here.
        setDateDialog();
        String draftData = getIntent().getStringExtra(DRAFT_DATA);
        if (!TextUtils.isEmpty(draftData)) {
            // Any failure below, such as an unparsable start date, skips the remaining draft
            // fields; fields already filled stay filled.
            try {
                RouteDetailModel.DataBean draftModel = JSONObject.parseObject(draftData, RouteDetailModel.DataBean.class);
                mIsUpdated = true;
                mTitleEt.setText(AppUtil.stripHtml(draftModel.getTitle()));
                // Places the cursor at the length of the trimmed text, which is the end unless the
                // title has trailing spaces.
                mTitleEt.setSelection(mTitleEt.getText().toString().trim().length());
                StringUtils.setTrimmedHtml(draftModel.getSummary(), mSummaryEt);
                mPeoplesEv.setText(draftModel.getPeople());
                mDaysEv.setText(draftModel.getDays());
                mStartDateTv.setText(draftModel.getStart_date());
                Date date = TimeFormatter.DATE_FORMAT.parse(draftModel.getStart_date());
                mStartDate = date.getTime();
                mCalendarView.setSelectedDate(date);
                try {
                    mCalendarView.setSelectedDate(TimeFormatter.DATE_FORMAT.parse(draftModel.getStart_date()));
                    mCalendarView.setCurrentDate(TimeFormatter.DATE_FORMAT.parse(draftModel.getStart_date()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Draft cost is stored in hundredths, with "-1" meaning no cost; e.g. "1200" shows
                // as "12" and "1250" as "12.5".
                if (!TextUtils.equals(draftModel.getCost(), "-1")) {
                    double costStr = AppUtil.parseDouble(draftModel.getCost()) / 100.00;
                    if (costStr % 1 == 0) {
                        int cost = (int) costStr;
                        String costStrRound = String.valueOf(cost);
                        mCostEt.setText(costStrRound);
                    } else {
                        String costStrRound = String.valueOf(costStr);
                        mCostEt.setText(costStrRound);
                    }
                }
                mCoverPath = draftModel.getImage();
                ImageLoader.getInstance().displayImage(mCoverPath, mAddCoverIv, BaseApp.mGrayOptions);
                spinner.setSelection(draftModel.getCurrency());
                mCurrencyType = draftModel.getCurrency();
                mRouteId = draftModel.getRoute_id();
                mStatus = draftModel.getStatus();
                // Status 0 takes day lines straight from the draft; any other status fetches them
                // with getRouteDetail.
                if (mStatus == 0) {
                    mDayLines = draftModel.getDayline();
                } else {
                    getRouteDetail();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the route by mRouteId and only replaces mDayLines when the response has status 1 and
     * a non-null dayline; every other outcome, including a parse failure, shows an error toast.
     */
    private void getRouteDetail() {
        String requestUrl = "http://www.routes.example/route/get_detail?route_id=" + mRouteId;
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(requestUrl, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    RouteDetailModel data = JSONObject.parseObject(response, RouteDetailModel.class);
                    if (data.getStatus() == 1 && data.getData() != null) {
                        if (data.getData().getDayline() != null) {
                            mDayLines = data.getData().getDayline();
                        }
                    } else if (data.getOther().getError_code() == 88) {
                        ToastUtil.getInstance().showError(mContext);
                    } else {
                        ToastUtil.getInstance().showError(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
            }
        }));
    }

    private void setDateDialog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.choose_time_layout, null);
        mCalendarView = (MaterialCalendarView) view.findViewById(R.id.choose_time_calender);
        mCalendarView.setDateTextAppearance(R.style.calendarTextStyle);
        mCalendarView.setWeekDayTextAppearance(R.style.calendarWeekStyle);
        // First day of week 2 is java.util.Calendar.MONDAY, so weeks start on Monday; month view
        // only.
        mCalendarView.state()
                .edit()
                .setFirstDayOfWeek(2)
                .setMinimumDate(CalendarDay.from(2000, 0, 0))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        mCalendarView.setWeekDayFormatter(new WeekdayFormatter());
        // Defaults the selection to today so the confirm button has a date to read even if the
        // user taps nothing.
        mCalendarView.setSelectedDate(new Date());
        mTimeDialog = new AlertDialog.Builder(mContext).setView(view).create();
        view.findViewById(R.id.choose_time_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the selected day into mStartDate and shows it with the same DATE_FORMAT
                // used to parse drafts, keeping both in one format.
                mStartDate = mCalendarView.getSelectedDate().getDate().getTime();
                mStartDateTv.setText(TimeFormatter.DATE_FORMAT.format(new Date(mStartDate)));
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_route_summary_cover:
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtil.getInstance().show(getString(R.string.link_error));
                    return;
                }
                if (mUpLoadImgFlag) {
                    ToastUtil.getInstance().show(getString(R.string.uploading));
                    return;
                }
                // Request code 126 is handled in onActivityResult, which starts the upload of the
                // picked image.
                AppUtil.openImagePicker(126, this, true, 1);
                break;
            case R.id.edit_route_summary_start:
                mTimeDialog.show();
                break;
            case R.id.common_ab_back:
                checkBack();
                break;
            case R.id.common_ab_next:
                checkInput();
                break;
        }
    }

    /**
     * Validates fields in order and stops at the first failure with a toast; only when all pass
     * does it post the basic info and, on success, open the days editor.
     */
    private void checkInput() {
        // Newlines become spaces after trimming, so the length limit counts the single-line title
        // that is sent.
        String title = mTitleEt.getText().toString().trim().replace("\n", " ");
        if (title.length() > ROUTE_TITLE_LIMIT) {
            ToastUtil.getInstance().show(String.format("标题字数不超过%s。", ROUTE_TITLE_LIMIT));
            return;
        }
        if (TextUtils.isEmpty(title)) {
            ToastUtil.getInstance().show("请输入标题。");
            return;
        }
        title = StringUtils.escapeHtml(title);
        String startDateStr = mStartDateTv.getText().toString();
        // Rejects the form while the date label still holds this literal string, meaning no date
        // was confirmed in the dialog.
        if (TextUtils.equals("点击选择", startDateStr)) {
            ToastUtil.getInstance().show("请选择出发日期。");
            return;
        }
        long currentTime = System.currentTimeMillis();
        // 365 days is 31,536,000,000 ms; a start more than that after now is refused, and below,
        // more than three times that before now.
        if (mStartDate - currentTime > 365L * 24 * 60 * 60 * 1000) {
            ToastUtil.getInstance().show("出发日期不能在1年以后。");
            return;
        }
        if (currentTime - mStartDate > 3 * 1000L * 365 * 24 * 60 * 60) {
            ToastUtil.getInstance().show("出发日期不能老于3年前。");
            return;
        }
        String days = mDaysEv.getText().toString();
        if (TextUtils.isEmpty(days) || AppUtil.parseInt(days) > DAY_LIMIT) {
            ToastUtil.getInstance().show(String.format("旅行天数在1－%s天范围。", DAY_LIMIT));
            return;
        }
        String peopleStr = mPeoplesEv.getText().toString();
        int peoples = AppUtil.parseInt(peopleStr);
        if (TextUtils.isEmpty(peopleStr) || peoples > PEOPLE_LIMIT || peoples < 1) {
            ToastUtil.getInstance().show(String.format("同行人数在1－%s之间的正整数。", PEOPLE_LIMIT));
            return;
        }
        if (TextUtils.isEmpty(mCoverPath)) {
            ToastUtil.getInstance().show("请为行程添加一张美美哒封面图！");
            return;
        }
        String summary = mSummaryEt.getText().toString().trim();
        if (summary.length() > ROUTE_SUMMARY_LIMIT) {
            ToastUtil.getInstance().show(String.format("摘要字数不能超过%s个。", ROUTE_SUMMARY_LIMIT));
            return;
        }
        summary = StringUtils.escapeHtml(summary);
        String costStr = mCostEt.getText().toString();
        if (TextUtils.isEmpty(costStr)) {
            mCost = "-1";
        } else {
            if (costStr.startsWith(".")) {
                ToastUtil.getInstance().show("人均花费的第一位不能是小数点，请重新输入。");
                return;
            } else if (costStr.startsWith("0") && costStr.length() > 1 && !costStr.substring(1, 2).equals(".")) {
                ToastUtil.getInstance().show("人均花费输入错误，请重新输入。");
                return;
            }else if (costStr.contains(".")&&costStr.substring(costStr.indexOf(".")+1,costStr.length()).length()>2){
                ToastUtil.getInstance().show("人均花费最多两位小数，请重新输入。");
                return;
            }
            double costInt = Double.valueOf(costStr);
            if (costInt > 1000000) {
                ToastUtil.getInstance().show("人均花费的数值范围在1－100万之间。");
                return;
            }
            try {
                costStr = dFormat.format(costInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Converts the two-decimal string to hundredths, e.g. "12.50" becomes 1250 and is sent
            // as "1250".
            mCost = String.valueOf((int) (AppUtil.parseDouble(costStr) * 100));
        }
        // Validation runs on every tap, but only one save may be in flight; later taps return here
        // until a callback clears mAdding.
        if (mAdding) {
            return;
        }
        mAdding = true;
        final String startDate = startDateStr;
        final String routeTitle = title;
        final String peopleNum = peopleStr;
        final String summaryStr = summary;
        final String daysNum = days;
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.routes.example/route/save_route_basic_info", HttpParams.buildTravelRouteParams(routeTitle, mCoverPath,
                peopleNum, daysNum, startDate, mCost, mCurrencyType, summaryStr, mRouteId), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    org.json.JSONObject data = new org.json.JSONObject(response);
                    if (data.getInt("status") == 1) {
                        mIsUpdated = true;
                        // The data field is itself parsed as a JSON string to read route_id, which
                        // is kept so later saves update this route.
                        mRouteId = new org.json.JSONObject(data.getString("data")).getString("route_id");
                        Intent intent = new Intent(mContext, EditRouteDaysActivity.class);
                        // Day lines are only attached when they contain non-whitespace text, so a
                        // new route opens the days editor empty.
                        if (!TextUtils.isEmpty(mDayLines) && !TextUtils.isEmpty(mDayLines.trim())) {
                            intent.putExtra("daysData", mDayLines);
                        }
                        intent.putExtra("titleStr", routeTitle);
                        intent.putExtra("summaryStr", summaryStr);
                        intent.putExtra("peopleNum", peopleNum);
                        intent.putExtra("startDate", startDate);
                        intent.putExtra("daysNum", daysNum);
                        intent.putExtra("cost", mCost);
                        intent.putExtra("coverPath", mCoverPath);
                        intent.putExtra("routeId", mRouteId);
                        intent.putExtra("currencyType", mCurrencyType);
                        intent.putExtra("status", mStatus);
                        // Request code 129 brings back the edited day lines in onActivityResult.
                        startActivityForResult(intent, 129);
                    } else {
                        ToastUtil.getInstance().showResponseError(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
                // Cleared after success or failure alike so the user can save again, for example
                // after returning from the days editor.
                mAdding = false;
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
                mAdding = false;
            }
        }));
        // With no request handle no callback will clear the guard, so it is cleared here to keep
        // the next button usable.
        if (httpCanceler == null) {
            mAdding = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or editors and results without data leave the form unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 126:
                mCoverUploadPv.setVisibility(View.VISIBLE);
                // Shows a minimal progress at once so the bar is visible before the first upload
                // progress arrives.
                mCoverUploadPv.setProgress(1);
                List<String> mSelectResult = data.getStringArrayListExtra("select_result");
                if (mSelectResult.size() == 0) {
                    endUpload();
                    return;
                }
                // Drops leading WebP files from the selection; only the first remaining image is
                // uploaded.
                while (mSelectResult.size() != 0 && ImageUtils.isWebpFile(mSelectResult.get(0), ".webp")) {
                    mSelectResult.remove(0);
                }
                if (mSelectResult.size() == 0) {
                    ToastUtil.getInstance().show(getString(R.string.cover_upload_fail2));
                    endUpload();
                } else {
                    try {
                        mUpLoadImgFlag = true;
                        new SingleImageUploadTask(new SingleImageUploadTask.OnUploadComplete() {
                            @Override
                            public void onComplete(boolean isSuccess, String flag) {
                                if (isSuccess) {
                                    // On failure only endUpload runs, so the previous cover stays
                                    // in place.
                                    uploadImageSuccess(flag);
                                }
                                endUpload();
                            }
                        }, new SingleImageUploadTask.OnProgress() {
                            @Override
                            public void onProgress(int percent) {
                                mCoverUploadPv.setProgress(percent);
                            }
                        }, 8).execute(mSelectResult.get(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().show(getString(R.string.cover_upload_fail));
                        endUpload();
                    }
                }
                break;
            case 129:
                // Replaces the kept day lines with what the days editor returned, so a further
                // save and reopen carries the edits forward.
                mDayLines = data.getStringExtra("daysData");
                break;
        }
    }

    /**
     * 上传结束，进度条复位并隐藏
     */
    private void endUpload() {
        mUpLoadImgFlag = false;
        // Posting to the progress view runs the reset on the UI thread, since this is also called
        // from the upload callback.
        mCoverUploadPv.post(new Runnable() {
            @Override
            public void run() {
                mCoverUploadPv.setProgress(0);
                mCoverUploadPv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 图片上传回调用函数
     * 若成功，显示添加的图片
     *
     * @param image 服务器返回的路径
     */
    private void uploadImageSuccess(String image) {
        if (TextUtils.isEmpty(image)) {
            ToastUtil.getInstance().showError(mContext);
        } else {
            mCoverPath = image;
            ImageLoader.getInstance().displayImage(mCoverPath, mAddCoverIv, BaseApp.mGrayOptions);
        }
    }

    @Override
    public void onBackPressed() {
        checkBack();
    }

    /**
     * Warns that unsaved data will be lost unless the route was already saved or loaded
     * (mIsUpdated) and its status is not 0, in which case only a short confirmation is shown.
     */
    private void checkBack() {
        AttentionDialog dialog = new AttentionDialog(mContext);
        dialog.setButtonTexts("继续编辑", "退出");
        String string = "退出后，行程信息将不会保存。\n\n确定退出吗？";
        String str = "确定退出吗？";
        if (mIsUpdated && mStatus != 0) {
            string = str;
        }
        dialog.showDialog(string, new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog dialog) {
                // The right button only closes the dialog and keeps the user editing.
                dialog.cancel();
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog dialog) {
                dialog.cancel();
                // The left button closes the dialog and leaves the screen without saving.
                finish();
            }
        });
    }
}
