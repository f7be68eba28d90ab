/*
 * Edits one day of a route: it reads a RouteDayLineBean as JSON from the starting intent, lets the
 * user pick a date, write a note, add, reorder, edit or delete activities, and attach uploaded
 * images, then returns the edited bean as JSON. Activities are created or edited in
 * EditRouteActionActivity under request 131, and their result is either appended or written back
 * at mCurrentEditP. Images chosen under request 132 are queued in mSelectedImagePath and uploaded
 * one at a time: each upload's completion calls uploadImageResult, which calls startNextUpload to
 * launch the next. The bean's action list is kept index-aligned with the rows in mContainerView,
 * so every move or delete updates both.
 */
package com.lanrivex.qingyi.activity.editPage.route;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.route.RouteDayLineBean;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.upyun.SingleImageUploadTask;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.other.WeekdayFormatter;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.FlowLayout;
import com.lanrivex.qingyi.widget.MyProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 创建行程的编辑
 */
public class EditRouteDayDetailActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Compared against mContainerView's child count, so the cap counts activity rows on screen
     * rather than entries in the bean.
     */
    private static final int ACTION_LIMIT = 16;//一天里活动上限
    /**
     * Caps the total images of the day; the picker is asked for only the remaining slots, and
     * showImage hides the add tile once the list reaches this size.
     */
    private static final int IMAGE_LIMIT = 10;//一天里图片上限
    private View mAddImageLayout;
    private FlowLayout mImagesLayout;
    private TextView mDateTv;
    private EditText mNoteEt;
    /**
     * The day being edited. initData guarantees it and its action and image lists are non-null, so
     * later code calls size() without null checks.
     */
    private RouteDayLineBean mRouteLineModel;
    private int mDayNumber;
    public static final String ROUTE_DAY_DATA = "routeDayData";
    public static final String WHICH_DAY = "witchDay";
    private LinearLayout mContainerView;
    private AlertDialog mTimeDialog;
    /**
     * Route date in milliseconds. It stays 0 when the bean has no date or the date fails to parse,
     * which is why checkInput tests the label text before using it.
     */
    private long mRouteDate;
    private MaterialCalendarView mCalendarView;
    private AlertDialog mActionTypeDialog;
    /**
     * Chooses between replacing and appending in onActivityResult for request 131. It is cleared
     * when a new activity type is picked and set when an existing card is tapped.
     */
    private boolean mIsModify = false;
    /**
     * Set by mActionViewListener from the row's index in mContainerView, and reused as the index
     * into the action list, which relies on both staying in the same order.
     */
    private int mCurrentEditP;//当前编辑的活动position
    private MyProgressView mUploadImagePv;
    private TextView mUploadNoteTv;
    /**
     * Acts as a queue whose head is the image currently uploading; startNextUpload removes the
     * head before starting the next one.
     */
    private List<String> mSelectedImagePath;//要上传的图片集合(上传过后进行移除)
    /**
     * True while an upload chain runs; the add-image click is refused until finishUpLoad clears
     * it.
     */
    private boolean mUpLoadImgFlag;
    private SingleImageUploadTask mImageTask;
    /**
     * Includes skipped .webp files, so it can be compared against mLoadImgNUm, which also counts
     * them.
     */
    private int mImgNum;//本次要上传到图片个数
    /**
     * Counts both uploaded and skipped images. The progress label shows this value plus one over
     * mImgNum.
     */
    private int mLoadImgNUm = 0;//现在已经上传了多少张
    private int mSuccessNUm = 0;//上传成功几张
    /**
     * Counts the .webp files dropped from the queue; upLoadSuccess uses it to choose the summary
     * message.
     */
    private int mWebpNum;//本次上传webp图片个数

    /**
     * initData must run before the title is built, because the title "Day N 的活动" reads mDayNumber,
     * which initData sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_route_day_detail);
        initData();
        initView(this, "Day " + mDayNumber + " 的活动");
        initView();
    }

    /**
     * Falls back to an empty bean when the extra is missing or not valid JSON, since the parse
     * exception is only printed. WHICH_DAY defaults to 1 when absent.
     */
    private void initData() {
        try {
            mRouteLineModel = JSONObject.parseObject(getIntent().getStringExtra(ROUTE_DAY_DATA), RouteDayLineBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRouteLineModel == null) {
            mRouteLineModel = new RouteDayLineBean();
        }
        if (mRouteLineModel.getActionline() == null) {
            mRouteLineModel.setActionline(new ArrayList<RouteDayLineBean.ActionsBean>());
        }
        mDayNumber = getIntent().getIntExtra(WHICH_DAY, 1);
        if (mRouteLineModel.getImages() == null) {
            mRouteLineModel.setImages(new ArrayList<String>());
        }
    }

    /**
     * Binds the views, rebuilds one row per existing activity and one thumbnail per existing
     * image, and prefills the date and note. The date and activity-type dialogs are built last,
     * once the bean is ready.
     */
    private void initView() {
        mContainerView = (LinearLayout) findViewById(R.id.edit_route_dayDetail_container);
        mDateTv = (TextView) findViewById(R.id.edit_route_action_start_date);
        mNoteEt = (EditText) findViewById(R.id.edit_route_dayDetail_note);
        mImagesLayout = (FlowLayout) findViewById(R.id.edit_route_dayDetail_images);

        // The add-image tile is the first child of the FlowLayout. addCoverImage always inserts
        // before the last child, which keeps this tile at the end.
        mAddImageLayout = getLayoutInflater().inflate(R.layout.route_day_detail_add_image_layout, null);
        mUploadImagePv = (MyProgressView) mAddImageLayout.findViewById(R.id.route_day_detail_add_progress);
        mUploadNoteTv = (TextView) mAddImageLayout.findViewById(R.id.route_day_detail_add_note);
        mImagesLayout.addView(mAddImageLayout);

        mAddImageLayout.setOnClickListener(this);
        mDateTv.setOnClickListener(this);
        findViewById(R.id.edit_route_dayDetail_add_action).setOnClickListener(this);
        // The watcher and the hint use the same 600 limit that checkInput enforces when saving.
        mNoteEt.addTextChangedListener(new ImageTextWatcher(mNoteEt, "备注", 600));
        mNoteEt.setHint(String.format("不超过%s个字。", 600));
        if (mRouteLineModel.getActionline().size() != 0) {
            for (int i = 0; i < mRouteLineModel.getActionline().size(); i++) {
                View acView = LayoutInflater.from(this).inflate(R.layout.edit_route_action_layout, null);
                setActionView(acView, mRouteLineModel.getActionline().get(i));
                mContainerView.addView(acView, mContainerView.getChildCount());
            }
        }
        if (!TextUtils.isEmpty(mRouteLineModel.getDate())) {
            try {
                // Parsing the stored date string fills mRouteDate so the range checks in
                // checkInput work without the user reopening the calendar.
                mRouteDate = TimeFormatter.DATE_FORMAT.parse(mRouteLineModel.getDate()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mDateTv.setText(mRouteLineModel.getDate());
        }
        if (!TextUtils.isEmpty(mRouteLineModel.getNote())) {
            // The note is stored HTML-escaped (checkInput escapes it on save), so it is loaded
            // back through the HTML helper rather than set as raw text.
            StringUtils.setTrimmedHtml(mRouteLineModel.getNote(), mNoteEt);
            try {
                // Moves the cursor to the end of the loaded note.
                mNoteEt.setSelection(mNoteEt.getText().toString().length());//控制光标
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // showImage checks the full image count, so when the saved day already holds 10 images the
        // add tile is hidden from the start.
        for (int i = 0; i < mRouteLineModel.getImages().size(); i++) {
            showImage(mRouteLineModel.getImages().get(i));
        }


        //右侧按钮
        TextView right = (TextView) ab_layout.findViewById(R.id.common_ab_next);
        right.setVisibility(View.VISIBLE);
        right.setText("完成该日");
        right.setOnClickListener(this);
        setDateDialog();
        setActionTypeDialog();
    }


    /**
     * Builds the calendar dialog once and reuses it. The Sure button is the only place besides
     * initView that sets mRouteDate, and it also writes the formatted date into the bean and the
     * label.
     */
    private void setDateDialog() {
        View timeView = LayoutInflater.from(mContext).inflate(R.layout.choose_time_layout, null);
        mCalendarView = (MaterialCalendarView) timeView.findViewById(R.id.choose_time_calender);
        mCalendarView.setDateTextAppearance(R.style.calendarTextStyle);
        mCalendarView.setWeekDayTextAppearance(R.style.calendarWeekStyle);
        // 2 is Calendar.MONDAY, so weeks start on Monday; the display mode is a full month grid.
        mCalendarView.state().edit().setFirstDayOfWeek(2).setMinimumDate(CalendarDay.from(2000, 0, 0)).setCalendarDisplayMode(CalendarMode.MONTHS).commit();
        mCalendarView.setWeekDayFormatter(new WeekdayFormatter());
        if (!TextUtils.isEmpty(mRouteLineModel.getDate())) {
            try {
                // With a saved date, the calendar both selects it and pages to its month;
                // otherwise today is preselected.
                mCalendarView.setSelectedDate(TimeFormatter.DATE_FORMAT.parse(mRouteLineModel.getDate()));
                mCalendarView.setCurrentDate(TimeFormatter.DATE_FORMAT.parse(mRouteLineModel.getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            mCalendarView.setSelectedDate(new Date());
        }
        mTimeDialog = new AlertDialog.Builder(mContext).setView(timeView).create();
        timeView.findViewById(R.id.choose_time_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model date is copied from the label text, so the bean, the label and
                // mRouteDate all come from the same selected day.
                mRouteDate = mCalendarView.getSelectedDate().getDate().getTime();
                mDateTv.setText(TimeFormatter.DATE_FORMAT.format(new Date(mRouteDate)));
                mRouteLineModel.setDate(mDateTv.getText().toString());
                mTimeDialog.cancel();
            }
        });
        timeView.findViewById(R.id.choose_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeDialog.cancel();
            }
        });
    }

    /**
     * All four type buttons route to the activity's onClick, where each opens
     * EditRouteActionActivity with its type code.
     */
    private void setActionTypeDialog() {
        View actionView = LayoutInflater.from(mContext).inflate(R.layout.route_choose_action_type_list, null);
        mActionTypeDialog = new AlertDialog.Builder(mContext).setView(actionView).create();
        actionView.findViewById(R.id.action_type_scenic).setOnClickListener(this);
        actionView.findViewById(R.id.action_type_hotel).setOnClickListener(this);
        actionView.findViewById(R.id.action_type_restaurant).setOnClickListener(this);
        actionView.findViewById(R.id.action_type_traffic).setOnClickListener(this);
    }

    /**
     * Dispatches the action-bar buttons, the date label, the add-activity button, the four
     * activity-type entries and the add-image tile.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                checkBack();
                break;
            case R.id.common_ab_next://完成该日
                checkInput();
                break;
            case R.id.edit_route_action_start_date://编辑开始时间
                mTimeDialog.show();
                break;
            case R.id.edit_route_dayDetail_add_action://添加活动
                // Uses == rather than >=; because rows are added one at a time, the count reaches
                // exactly 16 before the dialog is refused.
                if (mContainerView.getChildCount() == ACTION_LIMIT) {
                    ToastUtil.getInstance().show(String.format("一天内最多添加%s个活动！", ACTION_LIMIT));
                } else {
                    mActionTypeDialog.show();
                    // The window exists only after show(), so the dialog width (70% of the screen)
                    // is applied afterwards.
                    Window window = mActionTypeDialog.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.width = (int) (BaseApp.screenWidth * 0.7);
                        window.setAttributes(lp);
                    }
                }
                break;
            case R.id.action_type_scenic://活动类型：景点
                mActionTypeDialog.hide();
                mIsModify = false;
                Intent intent = new Intent(mContext, EditRouteActionActivity.class);
                // Type codes are scenic 1, hotel 2, traffic 3 and restaurant 4, the same values
                // setActionView switches on. mIsModify is cleared so the result is appended as a
                // new row.
                intent.putExtra("actionType", 1);
                startActivityForResult(intent, 131);
                break;
            case R.id.action_type_hotel://活动类型：酒店
                mActionTypeDialog.hide();
                mIsModify = false;
                Intent intent1 = new Intent(mContext, EditRouteActionActivity.class);
                intent1.putExtra("actionType", 2);
                startActivityForResult(intent1, 131);
                break;
            case R.id.action_type_restaurant://活动类型：餐厅
                mActionTypeDialog.hide();
                mIsModify = false;
                Intent intent2 = new Intent(mContext, EditRouteActionActivity.class);
                intent2.putExtra("actionType", 4);
                startActivityForResult(intent2, 131);
                break;
            case R.id.action_type_traffic://活动类型：交通
                mActionTypeDialog.hide();
                mIsModify = false;
                Intent intent3 = new Intent(mContext, EditRouteActionActivity.class);
                intent3.putExtra("actionType", 3);
                startActivityForResult(intent3, 131);
                break;
            case R.id.route_day_detail_add_cover_rootView:
                if (!NetworkUtils.isConnected(mContext)) {
                    ToastUtil.getInstance().show(getString(R.string.link_error));
                } else if (mUpLoadImgFlag) {
                    ToastUtil.getInstance().show(getString(R.string.uploading));
                } else {
                    // Asks the picker for only the free slots; for example, with 7 images already
                    // attached it may return at most 3.
                    AppUtil.openImagePicker(132, this, true, IMAGE_LIMIT - mRouteLineModel.getImages().size());
                }
                break;

        }
    }

    /**
     * Checks run in order (date chosen, not over a year ahead, not over three years past, at least
     * one activity, note length), and the first failure shows a toast and stops.
     */
    private void checkInput() {
        if (TextUtils.equals(mDateTv.getText().toString(), "点击选择")) {
            ToastUtil.getInstance().show("请选择行程的日期！");
        } else {
            long nowTime = System.currentTimeMillis();
            // The L suffix keeps the product in long arithmetic; 365 days is 31,536,000,000 ms,
            // which would overflow an int. The three-year limit is 94,608,000,000 ms.
            if (mRouteDate - nowTime > 365L * 24 * 60 * 60 * 1000) { //1年以后的
                ToastUtil.getInstance().show("行程日期不能在1年以后。");
            } else if (nowTime - mRouteDate > 3L * 365 * 24 * 60 * 60 * 1000) {
                ToastUtil.getInstance().show("行程日期不能老于3年前。");
            } else if (mRouteLineModel.getActionline().size() == 0) {
                ToastUtil.getInstance().show("请至少添加一个活动！");
            } else {
                String editNote = mNoteEt.getText().toString().trim();
                if (!TextUtils.isEmpty(editNote) && editNote.length() > 600) {
                    ToastUtil.getInstance().show(String.format("笔记（备注）不能超过%s个字！", 600));
                } else {
                    // An empty note is saved as "" rather than left unchanged, so clearing the
                    // text clears the stored note.
                    if (TextUtils.isEmpty(editNote)) {
                        mRouteLineModel.setNote("");
                    } else {
                        mRouteLineModel.setNote(StringUtils.escapeHtml(editNote));
                    }
                    Intent returnData = new Intent();
                    // Success returns the whole bean as JSON under the same key it was received
                    // with, and the result is RESULT_OK.
                    returnData.putExtra(ROUTE_DAY_DATA, JSONObject.toJSONString(mRouteLineModel));
                    setResult(RESULT_OK, returnData);
                    finish();
                }
            }
        }
    }

    /**
     * Ignores cancelled results and results without data. Request 131 brings back an activity;
     * request 132 brings back picked image paths and starts the upload chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 131:
                    //返回的活动
                    try {
                        RouteDayLineBean.ActionsBean replaceAction =
                                JSONObject.parseObject(data.getStringExtra("actionData")
                                        , RouteDayLineBean.ActionsBean.class);
                        // In modify mode the entry at mCurrentEditP is replaced in the list, and
                        // the same row view is refilled instead of a new one being inflated, so
                        // the list and the rows stay aligned.
                        if (mIsModify) {
                            mRouteLineModel.getActionline().remove(mCurrentEditP);
                            mRouteLineModel.getActionline().add(mCurrentEditP, replaceAction);
                            setActionView(mContainerView.getChildAt(mCurrentEditP), replaceAction);
                        } else {
                            // New activities go to the end of both the list and the container,
                            // matching the order the rows are built in initView.
                            mRouteLineModel.getActionline().add(replaceAction);
                            View acView = LayoutInflater.from(this).inflate(R.layout.edit_route_action_layout, null);
                            setActionView(acView, replaceAction);
                            mContainerView.addView(acView, mContainerView.getChildCount());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 132:
                    //获取选取后的图片
                    mSelectedImagePath = data.getStringArrayListExtra("select_result");
                    if (mSelectedImagePath == null || mSelectedImagePath.size() == 0) {
                        break;
                    }
                    // mImgNum is taken before .webp files are removed, so the skipped ones still
                    // count toward the total.
                    mImgNum = mSelectedImagePath.size();
                    initNum();
                    // Leading .webp paths are dropped and counted as processed. For example,
                    // picking [a.webp, b.jpg] gives mLoadImgNUm 1, mWebpNum 1 and the label "2/2".
                    while (mSelectedImagePath.size() != 0 && ImageUtils.isWebpFile(mSelectedImagePath.get(0), ".webp")) { //剔除webp图片
                        mLoadImgNUm++;
                        mSelectedImagePath.remove(0);
                        mWebpNum++;
                    }
                    if (mSelectedImagePath.size() != 0) {
                        try {
                            // The flag is set before the task starts, so a second tap on the add
                            // tile is refused while this chain runs.
                            mUpLoadImgFlag = true;
                            mUploadNoteTv.setText((mLoadImgNUm + 1) + "/" + mImgNum);
                            mUploadImagePv.setProgress(1);
                            mUploadImagePv.setVisibility(View.VISIBLE);
                            mImageTask = new SingleImageUploadTask(new SingleImageUploadTask.OnUploadComplete() {
                                @Override
                                public void onComplete(boolean isSuccess, String url) {
                                    uploadImageResult(isSuccess, url);
                                }
                            }, new SingleImageUploadTask.OnProgress() {
                                @Override
                                public void onProgress(int percent) {
                                    mUploadImagePv.setProgress(percent);
                                }
                            }, 8);
                            // Only the queue head is uploaded; its completion leads through
                            // uploadImageResult to startNextUpload for the rest.
                            mImageTask.execute(mSelectedImagePath.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().show(getString(R.string.cover_upload_fail));
                        }
                    } else {
                        // Reached when every picked image was .webp, so nothing is uploaded and no
                        // upload state is set.
                        ToastUtil.getInstance().show(getString(R.string.cover_upload_fail2));
                    }
                    break;
            }
        }
    }

    /**
     * Shared by the up, down, delete and card controls of every row. Each control's tag is its row
     * view, set in setActionView, and the row's current index in the container locates the
     * matching list entry.
     */
    private View.OnClickListener mActionViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final View preView = (View) v.getTag();
            mCurrentEditP = mContainerView.indexOfChild(preView);
            switch (v.getId()) {
                case R.id.edit_route_action_up://上移
                    // Moving up removes the row and reinserts it one slot earlier, and moves the
                    // list entry the same way; the first row (index 0) is left alone.
                    if (mCurrentEditP > 0) {
                        mContainerView.removeView(preView);
                        mContainerView.addView(preView, mCurrentEditP - 1);
                        mRouteLineModel.getActionline().add(mCurrentEditP - 1, mRouteLineModel.getActionline().remove(mCurrentEditP));
                    }
                    break;
                case R.id.edit_route_action_down://下移
                    // The -1 check covers a row that is no longer in the container; the last row
                    // cannot move down.
                    if (mCurrentEditP != -1 && mCurrentEditP < mContainerView.getChildCount() - 1) {
                        mContainerView.removeView(preView);
                        mContainerView.addView(preView, mCurrentEditP + 1);
                        mRouteLineModel.getActionline().add(mCurrentEditP + 1, mRouteLineModel.getActionline().remove(mCurrentEditP));
                    }
                    break;
                case R.id.edit_route_action_delete://删除
                    AttentionDialog attentionDialog = new AttentionDialog(mContext);
                    attentionDialog.setButtonTexts("保留", "删除");
                    attentionDialog.showWithCallbacks("确定删除这个活动吗？", new AttentionDialog.RightClickListener() {
                        @Override
                        public void rightClicked(AlertDialog dialog) {
                            dialog.cancel();
                        }
                    }, new AttentionDialog.LeftClickListener() {
                        @Override
                        public void leftClicked(AlertDialog dialog) {
                            dialog.cancel();
                            // The left-click callback of the confirm dialog removes the entry at
                            // mCurrentEditP and its row together.
                            mRouteLineModel.getActionline().remove(mCurrentEditP);
                            mContainerView.removeView(preView);
                        }
                    });
                    break;
                case R.id.edit_route_action_card://修改活动
                    // Setting the flag makes the returned action replace the entry at
                    // mCurrentEditP rather than being appended.
                    mIsModify = true;
                    Intent modifyIntent =
                            new Intent(mContext, EditRouteActionActivity.class);
                    modifyIntent.putExtra("actionData"
                            , JSONObject.toJSONString(mRouteLineModel.getActionline().get(mCurrentEditP)));
                    startActivityForResult(modifyIntent, 131);
                    break;
            }
        }
    };

    /**
     * Fills one row and wires its four controls. It is used for new rows and for refilling an
     * edited row, so it sets every field and listener each time.
     */
    private void setActionView(View acView, RouteDayLineBean.ActionsBean mainActionBean) {
        // Traffic activities (type 3) show origin > destination; every other type shows only the
        // name.
        if (mainActionBean.getType() == 3) {
            ((TextView) acView.findViewById(R.id.edit_route_action_scenic))
                    .setText(AppUtil.stripHtml(mainActionBean.getScenic_name())
                            + " > " + AppUtil.stripHtml(mainActionBean.getScenic_name_dest()));
        } else {
            ((TextView) acView.findViewById(R.id.edit_route_action_scenic))
                    .setText(AppUtil.stripHtml(mainActionBean.getScenic_name()));
        }
        View upPv = acView.findViewById(R.id.edit_route_action_up);
        upPv.setOnClickListener(mActionViewListener);
        // Each control stores its row as its tag, which is how mActionViewListener finds the row's
        // current index.
        upPv.setTag(acView);
        View downPv = acView.findViewById(R.id.edit_route_action_down);
        downPv.setOnClickListener(mActionViewListener);
        downPv.setTag(acView);
        View deletePv = acView.findViewById(R.id.edit_route_action_delete);
        deletePv.setOnClickListener(mActionViewListener);
        deletePv.setTag(acView);
        View card = acView.findViewById(R.id.edit_route_action_card);
        card.setOnClickListener(mActionViewListener);
        card.setTag(acView);
        ImageView coverIv = (ImageView) acView.findViewById(R.id.edit_route_action_cover);
        switch (mainActionBean.getType()) {
            case 1:
                coverIv.setImageResource(R.mipmap.leftbar_ic_scenis);
                break;
            case 2:
                coverIv.setImageResource(R.mipmap.route_action_hotel);
                break;
            case 3:
                // Traffic icons follow traffic_type codes 1 to 7. A type or traffic code that is
                // not matched leaves the image view as the layout inflated it.
                switch (mainActionBean.getTraffic_type()) {
                    case 1:
                        coverIv.setImageResource(R.mipmap.route_action_airplane);
                        break;
                    case 2:
                        coverIv.setImageResource(R.mipmap.route_traffic_train);
                        break;
                    case 3:
                        coverIv.setImageResource(R.mipmap.route_traffic_bus);
                        break;
                    case 4:
                        coverIv.setImageResource(R.mipmap.route_traffic_ship);
                        break;
                    case 5:
                        coverIv.setImageResource(R.mipmap.route_traffic_drive);
                        break;
                    case 6:
                        coverIv.setImageResource(R.mipmap.route_traffic_rent);
                        break;
                    case 7:
                        coverIv.setImageResource(R.mipmap.route_traffic_subway);
                        break;
                }
                break;
            case 4:
                coverIv.setImageResource(R.mipmap.route_action_restaurant);
                break;
        }
    }

    /**
     * Resets the per-batch counters before a new picker result is processed; mImgNum is set
     * separately by the caller.
     */
    private void initNum() {
        mLoadImgNUm = 0;//加载图片的数量
        mSuccessNUm = 0;//成功上传的数量
        mWebpNum = 0;//发现webp格式往图片数量

    }

    /**
     * A success with an empty URL counts as neither success nor image; every completion, success
     * or not, advances the queue.
     */
    private void uploadImageResult(boolean isSuccess, String url) {
        if (isSuccess) {
            if (!TextUtils.isEmpty(url)) {
                mSuccessNUm++;
                // The URL is added before showImage runs, so uploading the 10th image hides the
                // add tile.
                mRouteLineModel.getImages().add(url);
                showImage(url);
            }
        }
        startNextUpload();
    }

    /**
     * Toggles the add tile against IMAGE_LIMIT, then adds the thumbnail.
     */
    private void showImage(String url) {
        if (mRouteLineModel.getImages().size() >= IMAGE_LIMIT) {
            mAddImageLayout.setVisibility(View.GONE);
        } else {
            mAddImageLayout.setVisibility(View.VISIBLE);
        }
        addCoverImage(url);
    }

    /**
     * Inserts a thumbnail before the add tile. Its delete button removes only the first list entry
     * equal to this URL, removes this view, and shows the add tile again because a slot is now
     * free.
     */
    private void addCoverImage(final String url) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, DensityUtils.dp2px(mContext, 10.0F), 0);
        final View imageView = getLayoutInflater().inflate(R.layout.company_add_cover_layout, null);
        imageView.setLayoutParams(params);
        ImageView mLogo = (ImageView) imageView.findViewById(R.id.company_cover);
        ImageLoader.getInstance().displayImage(url, mLogo, BaseApp.mGrayOptions);

        imageView.findViewById(R.id.company_cover_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < mRouteLineModel.getImages().size(); i++) {
                    if (TextUtils.equals(url, mRouteLineModel.getImages().get(i))) {
                        mRouteLineModel.getImages().remove(i);
                        break;
                    }
                }
                mImagesLayout.removeView(imageView);
                mAddImageLayout.setVisibility(View.VISIBLE);
            }
        });

        mImagesLayout.addView(imageView, mImagesLayout.getChildCount() - 1);
    }

    /**
     * 开启下一个上传
     */
    private void startNextUpload() {
        // Counter, label, progress and queue updates are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadImgNUm++;
                mUploadNoteTv.setText((mLoadImgNUm + 1) + "/" + mImgNum);
                mUploadImagePv.setProgress(0);
                // Removes the head that just finished, then skips any .webp files that follow
                // before starting the next upload.
                if (mSelectedImagePath != null && mSelectedImagePath.size() != 0) {
                    mSelectedImagePath.remove(0);
                }
                if (mSelectedImagePath != null && mSelectedImagePath.size() != 0) {
                    while (mSelectedImagePath.size() != 0 && ImageUtils.isWebpFile(mSelectedImagePath.get(0), ".webp")) { //剔除webp图片
                        mLoadImgNUm++;
                        mSelectedImagePath.remove(0);
                        mWebpNum++;
                    }
                    if (mSelectedImagePath.size() != 0) {
                        mImageTask = new SingleImageUploadTask(new SingleImageUploadTask.OnUploadComplete() {
                            @Override
                            public void onComplete(boolean isSuccess, String url) {
                                uploadImageResult(isSuccess, url);
                            }
                        }, new SingleImageUploadTask.OnProgress() {
                            @Override
                            public void onProgress(int percent) {
                                mUploadImagePv.setProgress(percent);
                            }
                        }, 8);
                        mImageTask.execute(mSelectedImagePath.get(0));
                    }
                }
                // Example: 3 images with no .webp, 2 of which succeed. After the third completion
                // mLoadImgNUm reaches 3, which equals mImgNum, so the summary "2张上传成功，1张上传失败。" is
                // shown.
                if (mLoadImgNUm == mImgNum) {
                    upLoadSuccess();
                }
                // An empty queue also ends the chain here. upLoadSuccess has already called
                // finishUpLoad when the counts matched, and calling it again only resets the same
                // state.
                if (mSelectedImagePath == null || mSelectedImagePath.size() == 0) {
                    finishUpLoad();
                }
            }
        });
    }

    /**
     * 当全部图片上传完时调用该函数
     */
    private void upLoadSuccess() {
        // With .webp files skipped, the message names their count; without them, a toast appears
        // only if some upload failed, so an all-success batch shows no message.
        if (mWebpNum != 0) {
            if (mLoadImgNUm == mSuccessNUm)
                ToastUtil.getInstance().show(mWebpNum + "张.webp格式的图片不支持上传\n其余全部上传成功", true);
            else
                ToastUtil.getInstance().show(mWebpNum + "张.webp格式的图片不支持上传\n其余上传成功" + mSuccessNUm + "张", true);
        } else if (mLoadImgNUm != mSuccessNUm) {
            ToastUtil.getInstance().show(mSuccessNUm + "张上传成功，" + (mLoadImgNUm - mSuccessNUm) + "张上传失败。", true);
        }
        finishUpLoad();
    }

    /**
     * Hides the progress view, clears the uploading flag so the add tile works again, and empties
     * the queue.
     */
    private void finishUpLoad() {
        mUploadImagePv.setVisibility(View.GONE);
        mUpLoadImgFlag = false;
        mUploadNoteTv.setText("");
        if (mSelectedImagePath != null) {
            mSelectedImagePath.clear();
        }
    }

    @Override
    public void onBackPressed() {
        checkBack();
    }

    /**
     * Used by both the system back button and the action-bar back. Leaving through the confirm
     * callback finishes without setResult, so the caller receives RESULT_CANCELED and edits are
     * dropped.
     */
    private void checkBack() {
        AttentionDialog attentionDialog = new AttentionDialog(mContext);
        attentionDialog.setButtonTexts("继续编辑", "放弃编辑");
        attentionDialog.showWithCallbacks("放弃编辑吗？新编辑的内容将不保存。\n\n如要完成编辑，请点击右上角按钮。", new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(AlertDialog dialog) {
                dialog.cancel();
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(AlertDialog dialog) {
                dialog.cancel();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the most recently started upload task, if there is one, when the screen is
        // destroyed.
        if (mImageTask != null) {
            mImageTask.cancel(true);
        }
    }
}
