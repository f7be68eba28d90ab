/*
 * Lets the user create or edit one action of a route day: a scenic place (type 1), a hotel (2), a
 * trip between two places (3) or a restaurant (4). In onCreate, initData decides between new and
 * modify mode from the intent, initView binds the widgets, and setView sets visibility, prefills
 * values and attaches listeners for the current type. The field mActionType is shared by all of
 * these and is changed by the radio buttons through changeActionType. When the user taps the
 * finish button, checkInput builds a fresh bean from the widgets, validates it, returns it as JSON
 * through setResult and finishes. A cover image chosen with request code 135 is uploaded in
 * onActivityResult, and the resulting URL is kept in mCoverPath until checkInput decides whether
 * to save it.
 */
package com.lanrivex.qingyi.activity.editPage.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.bean.route.RouteDayLineBean;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.upyun.SingleImageUploadTask;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lanrivex.qingyi.widget.ChooseUserOrScenicLayout;
import com.lanrivex.qingyi.widget.MyProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 攻略不同的action
 */
public class EditRouteActionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key used for both directions: the incoming JSON of an action to modify and the
     * outgoing JSON result set in checkInput.
     */
    public static final String ACTION_DATA = "actionData";
    /**
     * Read only when no valid action JSON was passed; it defaults to 1 (scenic) when absent.
     */
    public static final String ACTION_TYPE = "actionType";
    /**
     * Maximum length of a typed place or restaurant/hotel name. It is checked in both picker
     * header clicks and in checkInput, and is also passed to the ImageTextWatcher on the name
     * field.
     */
    private static final int PLACE_NAME_LIMIT = 30;
    /**
     * Maximum length of the flight/train/route text for type 3. It is enforced in checkInput and
     * passed to the route field's text watcher.
     */
    private static final int ROUTELINE_LIMIT = 15;
    /**
     * In modify mode this holds the parsed input and is used only to prefill widgets; checkInput
     * replaces it with a new bean before filling in the result.
     */
    private RouteDayLineBean.ActionsBean mActionData;
    /**
     * Drives which layouts are shown and which fields checkInput writes: 1 scenic, 2 hotel, 3
     * traffic, 4 restaurant. The radio buttons can change it between 1, 2 and 4 only.
     */
    private int mActionType;
    /**
     * True only when the intent JSON was non-empty and parsed without an exception.
     */
    private boolean mIsModify;
    /**
     * Cover URL, taken either from the stored scenic_img when modifying or from a successful
     * upload; checkInput writes it out only for certain types.
     */
    private String mCoverPath;
    private Toolbar mToolbar;
    private TextView mNextBtn;
    private BaseScrollView mRootScrollView;
    private View mTrafficLayout, mRouteLineLayout, mScenicLayout, mScenicCoverLayout;
    private MyProgressView mScenicCoverPs;
    private ImageView mScenicCoverIv;
    private ChooseUserOrScenicLayout mScenicPicker;
    private TextView mOriginTitle, mTrafficTypeTitleTv, mStartTimeTv, mActionTimeTv;
    private EditText mNoteEt, mCostEt, mTrafficTypeEt;
    private String[] mTrafficTypeArray;
    private AlertDialog mSelectStartTimeAd, mSelectActionTimeAd;
    /**
     * True while an upload task is running. It blocks opening the image picker again and is
     * cleared by endUpload.
     */
    private boolean mUpLoadImgFlag;
    private View mAbLayout;
    private RadioGroup mTypeRg;
    private RadioButton mScenicRb, mRestaurantRb, mHotelRb;
    private ChooseUserOrScenicLayout mDestPicker;
    /**
     * mTrafficType is the 1-based traffic spinner position (position + 1); mCurrencyType is the
     * raw currency spinner position.
     */
    private int mTrafficType = 1, mCurrencyType = 0;
    /**
     * Pattern "0.00" used to round the entered cost to two decimals before it is converted to an
     * integer in cents.
     */
    private DecimalFormat dFormat;
    private EditText mRAndHEt;//餐厅或酒店的名字
    private TextView mRAndHTitleTv;
    private ImageView mRAndHCoverIv;//餐厅或酒店的图标
    private View mRAndHLayout;
    private View mDestLayout;
    private View mStartTimeLayout;
    private View mActionTimeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_route_action);
        // initData must run before setView, because setView reads mActionType, mIsModify and
        // mActionData. initView must also run first, or the view fields would still be null.
        initData();
        initView();
        setView();
    }

    /**
     * Decides the mode: empty or missing JSON means a new action whose type comes from the intent;
     * parseable JSON means modify mode with the type taken from the data itself.
     */
    private void initData() {
        dFormat = new DecimalFormat("0.00");
        mTrafficTypeArray = getResources().getStringArray(R.array.traffic_type);
        String data = getIntent().getStringExtra(ACTION_DATA);
        if (TextUtils.isEmpty(data)) {
            mIsModify = false;
            mActionData = new RouteDayLineBean.ActionsBean();
            mActionType = getIntent().getIntExtra(ACTION_TYPE, 1);
        } else {
            try {
                // If parsing throws, the code falls back to the same new-action state as when no
                // data was passed, instead of crashing.
                mActionData = JSONObject.parseObject(data, RouteDayLineBean.ActionsBean.class);
                mIsModify = true;
                // In modify mode any ACTION_TYPE extra is ignored; the stored type wins.
                mActionType = mActionData.getType();
            } catch (Exception e) {
                e.printStackTrace();
                mIsModify = false;
                mActionData = new RouteDayLineBean.ActionsBean();
                mActionType = getIntent().getIntExtra(ACTION_TYPE, 1);
            }
        }
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The custom action bar layout is inflated without a parent, so its children must be
        // looked up through mAbLayout rather than the activity's findViewById.
        mAbLayout = getLayoutInflater().inflate(R.layout.route_action_ab_layout, null);
        mTypeRg = (RadioGroup) mAbLayout.findViewById(R.id.route_action_rb);
        mScenicRb = (RadioButton) mAbLayout.findViewById(R.id.route_action_scenic);
        mRestaurantRb = (RadioButton) mAbLayout.findViewById(R.id.route_action_restaurant);
        mHotelRb = (RadioButton) mAbLayout.findViewById(R.id.route_action_hotel);
        mNextBtn = (TextView) mAbLayout.findViewById(R.id.route_action_ab_next);

        mRootScrollView = (BaseScrollView) findViewById(R.id.edit_route_action_scrollView);
        mTrafficLayout = findViewById(R.id.edit_route_action_traffic_type_layout);
        mRouteLineLayout = findViewById(R.id.edit_route_action_traffic_routine_layout);
        mScenicLayout = findViewById(R.id.edit_route_action_scenic_layout);
        mScenicCoverLayout = findViewById(R.id.edit_route_action_scenic_cover_layout);
        mRAndHLayout = findViewById(R.id.edit_route_action_rAndH_layout);
        mRAndHTitleTv = (TextView) findViewById(R.id.edit_route_action_rAndH_title);
        mRAndHCoverIv = (ImageView) findViewById(R.id.edit_route_action_rAndH_cover);
        mDestLayout = findViewById(R.id.edit_route_action_dest_layout);
        mStartTimeLayout = findViewById(R.id.edit_route_action_start_layout);
        mActionTimeLayout = findViewById(R.id.edit_route_action_end_layout);
        mScenicCoverIv = (ImageView) findViewById(R.id.edit_route_action_scenic_cover);
        mScenicCoverPs = (MyProgressView) findViewById(R.id.edit_route_action_scenic_progress);
        mTrafficTypeTitleTv = (TextView) findViewById(R.id.edit_route_action_traffic_routine_title);
        mTrafficTypeEt = (EditText) findViewById(R.id.edit_route_action_traffic_routine);
        mScenicPicker = (ChooseUserOrScenicLayout) findViewById(R.id.edit_route_action_scenic);
        mDestPicker = (ChooseUserOrScenicLayout) findViewById(R.id.edit_route_action_dest);
        mOriginTitle = (TextView) findViewById(R.id.edit_route_action_scenic_title);
        mStartTimeTv = (TextView) findViewById(R.id.edit_route_action_start_time);
        mActionTimeTv = (TextView) findViewById(R.id.edit_route_action_end_time);
        mRAndHEt = (EditText) findViewById(R.id.edit_route_action_rAndH);
        mCostEt = (EditText) findViewById(R.id.edit_route_action_cost);
        mNoteEt = (EditText) findViewById(R.id.edit_route_action_note);
        // Runs last because it installs mToolbar and mAbLayout, both of which are bound above.
        initActionBar();
    }

    private void initActionBar() {
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Home and up are hidden so that the custom layout, with its own back and finish
            // buttons, fills the bar.
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setCustomView(mAbLayout);
        }
    }

    private void setView() {
        // The 600 in this hint matches the note watcher limit and the length check in checkInput.
        mNoteEt.setHint(String.format("不超过%s个字。", 600));
        //设置出行方式
        if (mActionType == 3) {
            // Traffic-only rows; the route line row is hidden again below for spinner positions 4
            // and 5.
            mTrafficLayout.setVisibility(View.VISIBLE);
            mRouteLineLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.edit_route_action_start_title)).setText("出发时间：");
            ((TextView) findViewById(R.id.edit_route_action_end_title)).setText("交通时长：");
            Spinner spinner = (Spinner) findViewById(R.id.edit_route_action_traffic_type_choose);
            // Spinner entries come from the traffic_type string array, and the selected position
            // is mapped to mTrafficType by adding one.
            spinner.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_traffic_type, R.id.item_traffic_type_text, mTrafficTypeArray));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Example: position 0 gives traffic type 1 and the flight label; positions 4
                    // and 5 give types 5 and 6, which hide the route line field. checkInput skips
                    // the route text for those same two types.
                    mTrafficType = position + 1;
                    switch (position) {
                        case 0:
                            mRouteLineLayout.setVisibility(View.VISIBLE);
                            mTrafficTypeTitleTv.setText("航        班：");
                            break;
                        case 1:
                            mRouteLineLayout.setVisibility(View.VISIBLE);
                            mTrafficTypeTitleTv.setText("车        次：");
                            break;
                        case 2:
                            mRouteLineLayout.setVisibility(View.VISIBLE);
                            mTrafficTypeTitleTv.setText("车        次：");
                            break;
                        case 3:
                            mRouteLineLayout.setVisibility(View.VISIBLE);
                            mTrafficTypeTitleTv.setText("班        次：");
                            break;
                        case 4:
                            // Types 5 and 6 have no route number, so the route field is hidden and
                            // its text is ignored in checkInput.
                            mRouteLineLayout.setVisibility(View.GONE);
                            break;
                        case 5:
                            mRouteLineLayout.setVisibility(View.GONE);
                            break;
                        case 6:
                            mRouteLineLayout.setVisibility(View.VISIBLE);
                            mTrafficTypeTitleTv.setText("线        路：");
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            //设置logo
            ((ImageView) findViewById(R.id.edit_route_action_scenic_icon)).setImageResource(R.mipmap.route_desc);

            //字符限制
            mTrafficTypeEt.addTextChangedListener(new ImageTextWatcher(mTrafficTypeEt, "航班/班次/车次/线路的长度", ROUTELINE_LIMIT));

            //如果在修改，设置显示值
            if (mIsModify) {
                // The stored traffic_type is 1-based, so subtracting one gives the spinner
                // position. The selection listener then sets mTrafficType and the label to match.
                spinner.setSelection(mActionData.getTraffic_type() - 1);
                // The stored route text is written into the field through
                // StringUtils.setTrimmedHtml, rather than being set as raw text.
                StringUtils.setTrimmedHtml(mActionData.getTraffic_routine(), mTrafficTypeEt);
                //光标移到最后
                try {
                    // Moves the cursor to the end of the prefilled text; an exception here is only
                    // logged.
                    mTrafficTypeEt.setSelection(mTrafficTypeEt.getText().toString().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //选择地点
        mScenicPicker.setHttpCanceler(httpCanceler);
        // The search button is hidden; a typed name is added by tapping the result header instead.
        mScenicPicker.getSearchBtnTv().setVisibility(View.GONE);
        mScenicPicker.getResultHeaderTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header text is split at the first full-width colon and the part after it is
                // taken as the typed name. If there is no colon, indexOf returns -1 and the whole
                // text is used. Newlines become spaces.
                String result = mScenicPicker.getResultHeaderTv().getText().toString();
                String input = result.substring(result.indexOf("：") + 1, result.length()).replace("\n", " ");
                if (!TextUtils.isEmpty(input)) {
                    // Names longer than PLACE_NAME_LIMIT are rejected with a toast, and nothing is
                    // added to the selection.
                    if (input.length() > PLACE_NAME_LIMIT) {
                        placeNameLimitNote();
                        return;
                    }
                    // The typed name gets an entity with only an escaped name and no id. Such
                    // id-less entries are what the cover logic treats as user-typed places.
                    EditSuggestionData.DataEntity addDe = new EditSuggestionData.DataEntity();
                    addDe.setCh_name(StringUtils.escapeHtml(input));
                    mScenicPicker.getSelected().add(addDe);
                    mScenicPicker.addRelateView(0);
                    // Clears the input field after the entry has been added.
                    mScenicPicker.getInputEt().setText("");
                    // Only scenic actions show the cover upload for a typed place; for traffic the
                    // origin never has a cover.
                    if(mActionType == 1){
                        mScenicCoverLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The listener hides the cover layout.
        mScenicPicker.setListenListClick(new ChooseUserOrScenicLayout.ListenListClick() {
            @Override
            public void listeredClick() {
                mScenicCoverLayout.setVisibility(View.GONE);
            }
        });

        //设置标题
        if (mActionType == 3) {
            // For traffic the first picker is the origin; for the other types it is the place
            // name.
            mOriginTitle.setText("出发地：");
            mScenicPicker.setHintString("输入出发地");
        } else {
            mOriginTitle.setText("旅行地名：");
            mScenicPicker.setHintString("");
        }
        mScenicPicker.refresh();

        //如果在修改，且是景点或交通。加载活动与选择地名
        if (mIsModify && (mActionType == 1 || mActionType == 3)) {
            // For scenic and traffic edits, the stored place name and id are restored as the
            // picker's selected entry.
            EditSuggestionData.DataEntity addDe = new EditSuggestionData.DataEntity();
            addDe.setCh_name(mActionData.getScenic_name());
            addDe.setId(mActionData.getScenic_id());
            mScenicPicker.getSelected().add(addDe);
            mScenicPicker.addRelateView(0);
            mScenicPicker.refresh();
        }

        //如果是出行方式。选择目的地
        if (mActionType == 3) {
            // The destination picker is used only for type 3. Its header click repeats the origin
            // parsing and the length check, but it never shows the cover.
            mDestLayout.setVisibility(View.VISIBLE);
            mDestPicker.setHttpCanceler(httpCanceler);
            mDestPicker.getSearchBtnTv().setVisibility(View.GONE);
            mDestPicker.getResultHeaderTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String result = mDestPicker.getResultHeaderTv().getText().toString();
                    String input = result.substring(result.indexOf("：") + 1, result.length()).replace("\n", " ");
                    if (!TextUtils.isEmpty(input)) {
                        if (input.length() > PLACE_NAME_LIMIT) {
                            placeNameLimitNote();
                            return;
                        }
                        EditSuggestionData.DataEntity addDe = new EditSuggestionData.DataEntity();
                        addDe.setCh_name(StringUtils.escapeHtml(input));
                        mDestPicker.getSelected().add(addDe);
                        mDestPicker.addRelateView(0);
                        mDestPicker.getInputEt().setText("");
                    }
                }
            });
            mDestPicker.setHintString("输入目的地");
            //如果在修改，加载活动
            if (mIsModify) {
                // Prefills the destination from the stored dest name and id.
                EditSuggestionData.DataEntity addDe = new EditSuggestionData.DataEntity();
                addDe.setCh_name(mActionData.getScenic_name_dest());
                addDe.setId(mActionData.getScenic_id_dest());
                mDestPicker.getSelected().add(addDe);
                mDestPicker.addRelateView(0);
            }
            mDestPicker.refresh();
        }

        //如果是 餐厅或酒店
        if (mActionType == 4 || (mActionType == 2)) {
            // Restaurant and hotel use a free-text name field instead of the place picker, so the
            // scenic layout is hidden.
            mScenicLayout.setVisibility(View.GONE);
            mRAndHLayout.setVisibility(View.VISIBLE);
            if (mActionType == 4) {
                mRAndHTitleTv.setText("餐厅名字：");
                mRAndHCoverIv.setImageResource(R.mipmap.route_action_restaurant);
            } else {
                mRAndHTitleTv.setText("旅店名字：");
                mRAndHEt.setHint("请输入 酒店/民宿/客栈 的名字");
                mRAndHCoverIv.setImageResource(R.mipmap.route_action_hotel);
            }
            //字符限制
            mRAndHEt.addTextChangedListener(new ImageTextWatcher(mRAndHEt, "地名", PLACE_NAME_LIMIT));
            if (mIsModify) {
                // The stored name is stripped of HTML for editing; checkInput turns the edited
                // text back into plain text with htmlToPlainText.
                mRAndHEt.setText(AppUtil.stripHtml(mActionData.getScenic_name()));
                mRAndHEt.setSelection(mRAndHEt.getText().toString().length());
            }
        }

        //如果是住宿，隐藏出发时间
        if (mActionType == 2) {
            // Hotels have no start time, and checkInput leaves their start_time empty.
            mStartTimeLayout.setVisibility(View.GONE);
        }
        mStartTimeTv.setOnClickListener(this);
        // The dialog is built for every type, even when its row is hidden.
        initStartTimeSelector();

        //如果是住宿或餐饮，隐藏行动时间
        if (mActionType == 2 || mActionType == 4) {
            // Hotel and restaurant have no duration, and checkInput saves action_minutes only for
            // types 1 and 3.
            mActionTimeLayout.setVisibility(View.GONE);
        }
        mActionTimeTv.setOnClickListener(this);
        initActionTimeSelector();

        //费用
        Spinner spinner = (Spinner) findViewById(R.id.edit_route_action_currency);
        // Currency names come from BaseApp.mCurrencyType. The saved currency is the spinner index,
        // not the name.
        spinner.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_currency_type, R.id.item_currency_type_text, BaseApp.mCurrencyType));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurrencyType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (mIsModify) {
            // Cost is stored in cents, and -1 means no cost was entered. Example: 1250 becomes
            // 12.5 and is shown as "12.5"; 1200 becomes 12.0, which has no fraction, so it is
            // shown as "12".
            if (mActionData.getCost() != -1) {
                double cost = mActionData.getCost() / 100.0;
                if (cost % 1 == 0) {
                    mCostEt.setText(String.valueOf((int)cost));
                } else {
                    mCostEt.setText(String.valueOf(cost));
                }
                //设置光标位置
                try {
                    mCostEt.setSelection(mCostEt.getText().toString().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Restores the stored currency index; the listener then updates mCurrencyType.
            spinner.setSelection(mActionData.getCurrency());
        }
        //限制输入文字
        mNoteEt.addTextChangedListener(new ImageTextWatcher(mNoteEt, "备注", 600));

        //加载备注
        if (mIsModify) {
            StringUtils.setTrimmedHtml(mActionData.getNote(), mNoteEt);
        }
        // Sets the note label text for the current action type.
        setNoteTitle();

        // The action bar button becomes the finish button, which runs checkInput through onClick.
        mNextBtn.setText("完成");
        mNextBtn.setOnClickListener(this);
        mAbLayout.findViewById(R.id.route_action_ab_back).setOnClickListener(this);

        // Traffic actions hide the type switcher, and changeActionType has no layout for type 3.
        // So only 1, 2 and 4 can be switched between.
        if (mActionType == 3) {
            mTypeRg.setVisibility(View.GONE);
        } else {
            mTypeRg.setVisibility(View.VISIBLE);
            mScenicRb.setOnClickListener(this);
            mRestaurantRb.setOnClickListener(this);
            mHotelRb.setOnClickListener(this);
            // Checks the radio button matching the starting type; type 3 never reaches this
            // switch.
            switch (mActionType) {
                case 1:
                    mScenicRb.setChecked(true);
                    break;
                case 2:
                    mHotelRb.setChecked(true);
                    break;
                case 4:
                    mRestaurantRb.setChecked(true);
                    break;
            }
        }

        TextView abTitle = (TextView) mAbLayout.findViewById(R.id.route_action_ab_title);
        // Only the traffic screen shows a title in the action bar.
        if (mActionType == 3) {
            abTitle.setText("添加交通");
        } else {
            abTitle.setVisibility(View.GONE);
        }

        //设置封面的显示
        if (mActionType == 1 || mActionType == 2 || mActionType == 4) {
            //如果当前不是景点，显示封面
            if (mActionType == 2 || mActionType == 4) mScenicCoverLayout.setVisibility(View.VISIBLE);
            // A cover can be picked only for types 1, 2 and 4.
            mScenicCoverIv.setOnClickListener(this);
            if (mIsModify) {
                // A scenic place whose id is empty or shorter than 10 characters is treated as
                // user-typed, so the cover stays visible. checkInput applies the same test when
                // deciding whether to save the image.
                if (mActionType == 1 && (TextUtils.isEmpty(mActionData.getScenic_id()) || mActionData.getScenic_id().length() < 10)) {
                    mScenicCoverLayout.setVisibility(View.VISIBLE);
                }
                // Restores the existing cover URL into mCoverPath, so it is kept unless a new
                // upload replaces it.
                if (!TextUtils.isEmpty(mActionData.getScenic_img())) {
                    mCoverPath = mActionData.getScenic_img();
                    ImageLoader.getInstance().displayImage(mCoverPath, mScenicCoverIv, BaseApp.mGrayOptions);
                }
            }
        }
    }

    /**
     * Picks the note label from mActionType; changeActionType calls it again after a switch.
     */
    private void setNoteTitle() {
        TextView noteTitleTv = (TextView) findViewById(R.id.edit_route_action_note_title);
        switch (mActionType) {
            case 1: //景点
                noteTitleTv.setText("旅行笔记：");
                break;
            case 2: //酒店
                noteTitleTv.setText("住宿笔记：");
                break;
            case 3: //出行
                noteTitleTv.setText("交通笔记：");
                break;
            case 4: //餐饮
                noteTitleTv.setText("餐饮笔记：");
                break;
        }
    }


    /**
     * Builds the start-time dialog once, with hour 0–23 and minute 0–59 pickers; onClick shows it
     * later. The chosen time lives only in mStartTimeTv's text, which checkInput reads back.
     */
    private void initStartTimeSelector() {
        View selectTime = getLayoutInflater().inflate(R.layout.route_action_time_selector_layout, null);
        // Only created here; onClick shows it and then sets its width.
        mSelectStartTimeAd = new AlertDialog.Builder(mContext, R.style.transparent_dialog).setView(selectTime).create();
        //小时
        final NumberPicker hourPicker = (NumberPicker) selectTime.findViewById(R.id.route_action_time_selector_hour);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        setNumberPickerDividerColor(hourPicker);
        //分钟
        final NumberPicker minutePicker = (NumberPicker) selectTime.findViewById(R.id.route_action_time_selector_minute);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        setNumberPickerDividerColor(minutePicker);
        //如果在修改
        if (mIsModify && !TextUtils.isEmpty(mActionData.getStart_time()) && !TextUtils.equals(mActionData.getStart_time(), "00:00:00")) {
            // The stored time is "HH:MM:SS", and "00:00:00" counts as unset. Example "08:30:00":
            // the hour is the text before the first colon, 8; the minute is between the first and
            // last colon, 30; the label shows "08:30". Malformed text throws, is logged, and
            // leaves the pickers and label at their defaults.
            try {
                //小时
                hourPicker.setValue(Integer.valueOf(mActionData.getStart_time().substring(0, mActionData.getStart_time().indexOf(":"))));
                //分钟
                minutePicker.setValue(Integer.valueOf(mActionData.getStart_time().substring(mActionData.getStart_time().indexOf(":") + 1, mActionData.getStart_time().lastIndexOf(":"))));
                //添加显示
                mStartTimeTv.setText(mActionData.getStart_time().substring(0, 5));
            } catch (Exception e) {
                // Parsing errors are only logged, so the label keeps its initial text.
                e.printStackTrace();
            }
        }
        //取消
        selectTime.findViewById(R.id.route_action_time_selector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel resets the label to the placeholder, which checkInput reads as no start
                // time.
                mSelectStartTimeAd.hide();
                mStartTimeTv.setText("点击选择");
            }
        });
        //确定
        selectTime.findViewById(R.id.route_action_time_selector_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label becomes hour, colon, minute, each formatted by AppUtil.padTwoDigits;
                // checkInput adds ":00" to this text.
                mSelectStartTimeAd.hide();
                //小时
                mStartTimeTv.setText(AppUtil.padTwoDigits(hourPicker.getValue()));
                mStartTimeTv.append(":");
                //分钟
                mStartTimeTv.append(AppUtil.padTwoDigits(minutePicker.getValue()));
            }
        });
    }

    /**
     * Builds the duration dialog with day 0–9, hour 0–23 and minute 0–59 pickers. The total in
     * minutes is kept as an Integer tag on mActionTimeTv, while the text shows it through
     * showTime.
     */
    private void initActionTimeSelector() {
        View selectTime = getLayoutInflater().inflate(R.layout.route_action_endtime_selector_layout, null);
        mSelectActionTimeAd = new AlertDialog.Builder(mContext, R.style.transparent_dialog).setView(selectTime).create();
        //天
        final NumberPicker dayPicker = (NumberPicker) selectTime.findViewById(R.id.route_action_endTime_selector_day);
        dayPicker.setMaxValue(9);
        dayPicker.setMinValue(0);
        setNumberPickerDividerColor(dayPicker);
        //小时
        final NumberPicker hourPicker = (NumberPicker) selectTime.findViewById(R.id.route_action_endTime_selector_hour);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        setNumberPickerDividerColor(hourPicker);
        //分钟
        final NumberPicker minutePicker = (NumberPicker) selectTime.findViewById(R.id.route_action_endTime_selector_minute);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        setNumberPickerDividerColor(minutePicker);
        // 初始化tag 为 0
        mActionTimeTv.setTag(0);
        //如果在修改
        if (mIsModify && mActionData.getAction_minutes() != 0) {
            // Splits the stored minutes into days, hours and minutes. Example 1565: totalHours =
            // 26, days = 1, hours = 26 % 24 = 2, minutes = 1565 % 1440 % 60 = 125 % 60 = 5, so the
            // display is 1 day 2 h 5 min.
            int totalMinutes = mActionData.getAction_minutes();
            int totalHours = totalMinutes / 60;
            int totalDays = totalHours / 24;
            int hrs = totalHours % 24;
            int min = totalMinutes % 1440 % 60;
            //天
            dayPicker.setValue(totalDays);
            //小时
            hourPicker.setValue(hrs);
            //分钟
            minutePicker.setValue(min);
            // The tag starts as the stored total, so saving without reopening the dialog keeps the
            // old duration.
            mActionTimeTv.setTag(totalMinutes);
            //设置显示时间
            showTime(totalDays, hrs, min, mActionTimeTv);
        }
        //取消
        selectTime.findViewById(R.id.route_action_endTime_selector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves both the label and the tag as they were, unlike cancel on the
                // start-time dialog.
                mSelectActionTimeAd.hide();
            }
        });
        //确定
        selectTime.findViewById(R.id.route_action_endTime_selector_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectActionTimeAd.hide();
                //设置显示时间
                showTime(dayPicker.getValue(), hourPicker.getValue(), minutePicker.getValue(), mActionTimeTv);
                // Example: 1 day, 2 h, 5 min gives 1440 + 120 + 5 = 1565 minutes, which is stored
                // as the tag.
                int total = dayPicker.getValue() * 24 * 60 + hourPicker.getValue() * 60 + minutePicker.getValue();
                mActionTimeTv.setTag(total);
            }
        });
    }

    /**
     * 设置底线的颜色
     *
     * @param numberPicker
     */
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        // Searches NumberPicker's declared fields for one named mSelectionDivider and replaces it
        // with a myGreen ColorDrawable. If no field has that name, the loop ends without changes;
        // if setting it fails, the exception is only logged.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, new ColorDrawable(getResources().getColor(R.color.myGreen)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Each validation failure shows a toast and returns before setResult, so the screen stays open
     * with the user's input. The defaults below are what the result carries for any field this
     * type does not fill.
     */
    private void checkInput() {
        mActionData = new RouteDayLineBean.ActionsBean();
        mActionData.setScenic_id("");
        mActionData.setScenic_name("");
        mActionData.setLongitude("");
        mActionData.setLatitude("");
        mActionData.setStart_time("");
        mActionData.setAction_minutes(0);
        // -1 means no cost; it stays -1 only if the cost field is empty.
        mActionData.setCost(-1);
        mActionData.setNote("");
        mActionData.setTraffic_type(1);
        mActionData.setTraffic_routine("");
        mActionData.setScenic_id_dest("");
        mActionData.setScenic_name_dest("");
        mActionData.setLongitude_dest("");
        mActionData.setLatitude_dest("");
        mActionData.setCurrency(0);
        // The type saved is the current mActionType, which may differ from the type the screen
        // opened with.
        mActionData.setType(mActionType);

        //如果是交通
        if (mActionType == 3) {
            mActionData.setTraffic_type(mTrafficType);
            // Types 5 and 6 have no route line, so traffic_routine stays empty. Other traffic
            // types are length-checked after trimming.
            if (mTrafficType == 5 || mTrafficType == 6) {
            } else if (mTrafficTypeEt.getText().toString().trim().length() > ROUTELINE_LIMIT) {
                // A route longer than the limit is rejected even though the text watcher also
                // limits input.
                ToastUtil.getInstance().show(String.format("航班/班次/车次/线路的字数长度不超过%s个字。", ROUTELINE_LIMIT));
                return;
            } else {
                // The trimmed route text is HTML-escaped before it is stored.
                mActionData.setTraffic_routine(StringUtils.escapeHtml(mTrafficTypeEt.getText().toString().trim()));
            }
        }

        //设置地名
        switch (mActionType) {
            // Only the first selected picker entry is used. A typed entry has no id, so scenic_id
            // is whatever getId returns for it.
            case 1: //地点
                if (mScenicPicker.getSelected().size() != 0) {
                    mActionData.setScenic_id(mScenicPicker.getSelected().get(0).getId());
                    mActionData.setScenic_name(mScenicPicker.getSelected().get(0).getCh_name());
                } else {
                    ToastUtil.getInstance().show("请输入旅行地名！");
                    return;
                }
                break;
            case 2: //酒店
            case 4://餐饮
                // Hotel and restaurant share this branch, and the toast names the hotel or the
                // restaurant depending on the type.
                String name = mRAndHEt.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    if (name.length() > PLACE_NAME_LIMIT) {
                        placeNameLimitNote();
                        return;
                    }
                    // The name is stored through htmlToPlainText; scenic_id stays "".
                    mActionData.setScenic_name(StringUtils.htmlToPlainText(name));
                } else {
                    ToastUtil.getInstance().show(String.format("请输入%s名字！", mActionType == 2 ? "旅店" : "餐厅"));
                    return;
                }
                break;
            case 3: //出行
                // For traffic the origin picker is required.
                if (mScenicPicker.getSelected().size() != 0) {
                    mActionData.setScenic_id(mScenicPicker.getSelected().get(0).getId());
                    mActionData.setScenic_name(mScenicPicker.getSelected().get(0).getCh_name());
                } else {
                    ToastUtil.getInstance().show("请输入出发地！");
                    return;
                }
                break;
        }

        //设置目的地
        if (mActionType == 3) {
            // The destination is also required for traffic, and again only its first entry is
            // used.
            if (mDestPicker.getSelected().size() != 0) {
                mActionData.setScenic_id_dest(mDestPicker.getSelected().get(0).getId());
                mActionData.setScenic_name_dest(mDestPicker.getSelected().get(0).getCh_name());
            } else {
                ToastUtil.getInstance().show("请输入目的地！");
                return;
            }
        }

        //设置出发时间
        if (mActionType != 2) {
            // The placeholder text means no start time, which is saved as "". Type 2 skips this
            // block and keeps "".
            String selectedTime = mStartTimeTv.getText().toString();
            if (TextUtils.equals(selectedTime, "点击选择")) {
                mActionData.setStart_time("");
            } else if (TextUtils.equals(selectedTime, "00:00")) {
                // Midnight is saved as "00:00:01" because "00:00:00" is treated as unset when the
                // action is reopened.
                mActionData.setStart_time("00:00:01");
            } else {
                // Example: "08:30" becomes "08:30:00".
                mActionData.setStart_time(selectedTime + ":00");
            }
        }

        //设置行动时间
        if (mActionType == 3 || mActionType == 1) {
            try {
                // Only scenic and traffic save the duration tag; for types 2 and 4 the value stays
                // 0 even if the tag holds a value from an earlier switch.
                mActionData.setAction_minutes((int) mActionTimeTv.getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //设置费用
        int moneyInt;
        // Empty input means no cost (-1). Otherwise the text must not start with a dot, must not
        // have a leading zero unless a dot follows, and may have at most two decimals.
        String moneyStr = mCostEt.getText().toString();
        if (TextUtils.isEmpty(moneyStr)) {
            moneyInt = -1;
        } else {
            if (moneyStr.startsWith(".")) {
                ToastUtil.getInstance().show("花费的第一位不能是小数点，请重新输入。");
                return;
            }
            // Examples: "05" is rejected; "0" (length 1) and "0.5" pass.
            if (moneyStr.startsWith("0") && moneyStr.length() > 1 && !moneyStr.substring(1, 2).equals(".")) {
                ToastUtil.getInstance().show("人均花费输入错误，请重新输入。");
                return;
            }
            if (moneyStr.contains(".")) {
                // Example: "1.234" has three digits after the dot and is rejected.
                if (moneyStr.substring(moneyStr.indexOf(".") + 1, moneyStr.length()).length() > 2) {
                    ToastUtil.getInstance().show("人均花费最多两位小数，请重新输入。");
                    return;
                }
            }
            double mc = Double.valueOf(moneyStr);
            // Values above 1,000,000 are rejected.
            if (mc > 1000000) {
                ToastUtil.getInstance().show("人均花费的数值范围在1－100万之间。");
                return;
            }
            try {
                // Rounds to two decimals; if formatting throws, the raw text is parsed instead.
                moneyStr = dFormat.format(mc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Converts to cents with rounding. Example: "12.5" is formatted as "12.50", giving
            // 1250.0 and then 1250. Math.round guards against products like 1228.999… becoming
            // 1228 on a plain cast.
            moneyInt = (int) Math.round(AppUtil.parseDouble(moneyStr) * 100);
        }
        // The cost is stored as an int in cents, or -1 when the field was empty.
        mActionData.setCost(moneyInt);

        //设置币种
        mActionData.setCurrency(mCurrencyType);

        //设置备注
        String noteStr = mNoteEt.getText().toString().trim();
        // The trimmed note is checked against the same 600 limit as the hint and the watcher.
        if(noteStr.length() > 600){
            ToastUtil.getInstance().show(String.format("笔记（备注）不能超过%s个字！", 600));
            return;
        }
        // An empty note keeps the "" default; otherwise the note is HTML-escaped.
        if (!TextUtils.isEmpty(noteStr)) {
            mActionData.setNote(StringUtils.escapeHtml(noteStr));
        }


        //设置图片
        if (!TextUtils.isEmpty(mCoverPath) && (mActionType == 4
                || mActionType == 2 || (mActionType == 1 && (TextUtils.isEmpty(mActionData.getScenic_id()) || mActionData.getScenic_id().length() < 10)))) {
            // The cover is saved only for hotel or restaurant, or for a scenic place whose saved
            // id is empty or shorter than 10 characters, which is the same test setView uses.
            // Otherwise scenic_img is not set on the new bean.
            mActionData.setScenic_img(mCoverPath);
        }
        //返回数据
        Intent resultData = new Intent();
        // The whole bean is returned as JSON under ACTION_DATA with RESULT_OK.
        resultData.putExtra(ACTION_DATA, JSONObject.toJSONString(mActionData));
        this.setResult(Activity.RESULT_OK, resultData);
        // The keyboard is hidden before leaving, using the note field's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mNoteEt.getWindowToken(), 0); //强制隐藏键盘
        }
        // finish runs 200 ms later through the note view's message queue, after the keyboard hide
        // has been requested.
        mNoteEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    /**
     * Shared toast for names that are too long, used by both pickers and by checkInput.
     */
    private void placeNameLimitNote() {
        ToastUtil.getInstance().show(String.format("地名请不要超过%s个字符长度。", PLACE_NAME_LIMIT));
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the action bar buttons, the type radio buttons, the two time labels
        // and the cover image.
        switch (v.getId()) {
            case R.id.route_action_ab_back:
                checkBack();
                break;
            case R.id.route_action_ab_next:
                checkInput();
                break;
            case R.id.route_action_scenic:
                // Each radio button sets the type first, then changeActionType rebuilds the
                // visible rows for it.
                mActionType = 1;
                changeActionType();
                break;
            case R.id.route_action_hotel:
                mActionType = 2;
                changeActionType();
                break;
            case R.id.route_action_restaurant:
                mActionType = 4;
                changeActionType();
                break;
            case R.id.edit_route_action_start_time:
                // The dialog is shown first; its width is set afterwards.
                mSelectStartTimeAd.show();
                //调整窗口宽度
                Window window1 = mSelectStartTimeAd.getWindow();
                if (window1 != null) {
                    WindowManager.LayoutParams par = window1.getAttributes();
                    // The dialog is sized to 70% of BaseApp.screenWidth, for example 756 px on a
                    // 1080 px screen.
                    par.width = (int) (BaseApp.screenWidth * 0.7);
                    window1.setAttributes(par);
                }
                break;
            case R.id.edit_route_action_end_time:
                mSelectActionTimeAd.show();
                //调整窗口宽度
                Window window2 = mSelectActionTimeAd.getWindow();
                if (window2 != null) {
                    WindowManager.LayoutParams par = window2.getAttributes();
                    par.width = (int) (BaseApp.screenWidth * 0.7);
                    window2.setAttributes(par);
                }
                break;
            case R.id.edit_route_action_scenic_cover://封面
                // The picker is not opened while offline or while an upload is still running.
                if (!NetworkUtils.isNetworkAvailable(mContext)) {//如果无网络
                    ToastUtil.getInstance().show(getString(R.string.link_error));
                    return;
                }
                if (mUpLoadImgFlag) {
                    ToastUtil.getInstance().show(getString(R.string.uploading));
                    return;
                }
                //选择图片
                AppUtil.openImagePicker(135, EditRouteActionActivity.this, true, 1);
                break;
        }
    }

    /**
     * 改变当前的layout
     */
    private void changeActionType() {
        // Toggles the rows for the new type and resets the labels. Entered values in hidden fields
        // are kept, and checkInput ignores them according to the type. Type 3 has no branch
        // because the switcher is hidden for it.
        switch (mActionType) {
            case 1://旅游景点
                mRAndHLayout.setVisibility(View.GONE);
                mScenicLayout.setVisibility(View.VISIBLE);
                mStartTimeLayout.setVisibility(View.VISIBLE);
                mActionTimeLayout.setVisibility(View.VISIBLE);
                // For scenic, the cover is shown only when the first selected place has no id,
                // meaning a user-typed place.
                if(mScenicPicker.getSelected().size() != 0 && TextUtils.isEmpty(mScenicPicker.getSelected().get(0).getId())){
                    mScenicCoverLayout.setVisibility(View.VISIBLE);
                }else {
                    mScenicCoverLayout.setVisibility(View.GONE);
                }
                setNoteTitle();
                break;
            case 2://酒店
                //餐厅或酒店
                mRAndHLayout.setVisibility(View.VISIBLE);
                mScenicLayout.setVisibility(View.GONE);
                mStartTimeLayout.setVisibility(View.GONE);
                mActionTimeLayout.setVisibility(View.GONE);
                // Hotel always offers a cover; its start time and duration rows are hidden,
                // matching setView.
                mScenicCoverLayout.setVisibility(View.VISIBLE);
                mRAndHTitleTv.setText("旅店名字：");
                mRAndHEt.setHint("请输入 酒店/民宿/客栈 的名字");
                mRAndHCoverIv.setImageResource(R.mipmap.route_action_hotel);
                setNoteTitle();
                break;
            case 3://出行
                break;
            case 4://餐馆
                //餐厅或酒店
                mRAndHLayout.setVisibility(View.VISIBLE);
                mScenicLayout.setVisibility(View.GONE);
                // Restaurant keeps the start time but hides the duration, matching setView and the
                // fields checkInput saves.
                mStartTimeLayout.setVisibility(View.VISIBLE);
                mActionTimeLayout.setVisibility(View.GONE);
                mScenicCoverLayout.setVisibility(View.VISIBLE);
                mRAndHTitleTv.setText("餐厅名字：");
                mRAndHEt.setHint("");
                mRAndHCoverIv.setImageResource(R.mipmap.route_action_restaurant);
                setNoteTitle();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //scrollview分发事件，使listview的条目可以被点击
        //如果列表处于了显示状态
        if (ev.getAction() == MotionEvent.ACTION_DOWN && (mScenicPicker.getSearchResultLayout().getVisibility() == View.VISIBLE ||
                mDestPicker.getSearchResultLayout().getVisibility() == View.VISIBLE)) {
            // The same array is reused for both pickers because each check overwrites it with
            // getLocationOnScreen.
            int[] leftTop = {0, 0};
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            boolean ifHadView = false;
            //如果景点的界面显示了，才会判断
            if (mScenicPicker.getSearchResultLayout().getVisibility() == View.VISIBLE) {
                //获取点击的列表控件在屏幕中的坐标
                mScenicPicker.getSearchResultLv().getLocationOnScreen(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int right = left + mScenicPicker.getSearchResultLv().getMeasuredWidth();
                int bottom = top + mScenicPicker.getSearchResultLv().getMeasuredHeight();

                // Strict comparisons, so a touch exactly on the list edge counts as outside.
                if (x > left && x < right && y > top && y < bottom) {
                    ifHadView = true;
                }
            }
            //目的地的界面显示了，才会判断
            if (mDestPicker.getSearchResultLayout().getVisibility() == View.VISIBLE) {
                mDestPicker.getSearchResultLv().getLocationOnScreen(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int right = left + mDestPicker.getSearchResultLv().getMeasuredWidth();
                int bottom = top + mDestPicker.getSearchResultLv().getMeasuredHeight();
                if (x > left && x < right && y > top && y < bottom) {
                    ifHadView = true;
                }
            }
            if (ifHadView) {
                mRootScrollView.setIfIntercept(true);
            } else {
                mRootScrollView.setIfIntercept(false);
            }
        } else {
            mRootScrollView.setIfIntercept(false);
        }
        // The event always continues to normal dispatch; only the scroll view's flag is changed.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it goes through the same confirm dialog as the back button.
        checkBack();
    }

    private void checkBack() {
        // The left callback closes the dialog and finishes without a result; the right callback
        // only closes the dialog.
        AttentionDialog dialog = new AttentionDialog(mContext);
        dialog.setButtonTexts("继续编辑", "放弃编辑");
        dialog.showWithCallbacks("放弃编辑吗？新编辑的内容将不保存。\n\n如要完成编辑，请点击右上角按钮。", new AttentionDialog.RightClickListener() {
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

    /**
     * 设置时间
     *
     * @param day
     * @param hour
     * @param minute
     * @param tv
     * @param ifOneHourNeedOnlyHour
     */
    public static void showTime(int day, int hour, int minute, TextView tv, boolean ifOneHourNeedOnlyHour) {
        // Formats a duration for a label. When day is non-zero and the flag is set, minutes are
        // dropped. Examples: (1, 0, 5) gives "1 天 0 小时 5 分", keeping the zero hour; (0, 2, 30)
        // gives "2 小时 30 分"; (0, 0, 0) gives the placeholder unless the flag is set, in which case
        // the text is empty.
        StringBuilder sb = new StringBuilder();
        if (day != 0 && ifOneHourNeedOnlyHour) {//如果需要1天以上的时间无分钟显示
            minute = 0;
        }
        // With days and minutes but zero hours, the zero hour is written out so the minutes are
        // not read as following the days.
        if (day != 0 && hour == 0 && minute != 0) {
            sb.append(day).append(" 天 ").append(hour).append(" 小时 ").append(minute).append(" 分");
        } else {
            if (day != 0) sb.append(day).append(" 天 ");
            if (hour != 0) sb.append(hour).append(" 小时 ");
            if (minute != 0) sb.append(minute).append(" 分");
            // An all-zero duration shows the same placeholder text the start-time label uses,
            // unless the flag is set.
            if (sb.length() == 0 && !ifOneHourNeedOnlyHour) sb.append("点击选择");
        }
        tv.setText(sb.toString());
    }

    /**
     * 设置时间
     *
     * @param day
     * @param hour
     * @param minute
     * @param tv
     */
    public static void showTime(int day, int hour, int minute, TextView tv) {
        // The duration dialog uses this overload, which keeps minutes even when days are non-zero.
        showTime(day, hour, minute, tv, false);
    }

    //设置图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the image picker result with code 135. Only the first usable path from
        // "select_result" is uploaded, and the cover progress view stays visible until endUpload.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 135) {
            // Progress is shown at 1 right away, before the upload starts.
            mScenicCoverPs.setVisibility(View.VISIBLE);
            mScenicCoverPs.setProgress(1);
            List<String> result = data.getStringArrayListExtra("select_result");
            if (result.size() != 0) {
                // Entries at the front of the list for which ImageUtils.isWebpFile is true are
                // dropped until a non-webp path comes first.
                while (result.size() != 0 && ImageUtils.isWebpFile(result.get(0), ".webp"))
                    result.remove(0);
            } else {//没有选择图片
                endUpload();
                return;
            }
            if (result.size() != 0) {
                try {
                    // The flag is set before the task starts and is cleared by endUpload on
                    // completion, on an exception or when no image remains.
                    mUpLoadImgFlag = true;
                    SingleImageUploadTask uploadTask = new SingleImageUploadTask(new SingleImageUploadTask.OnUploadComplete() {
                        @Override
                        public void onComplete(boolean isSucceed, String resultUrl) {
                            // On a failed upload no toast is shown here; only the progress UI is
                            // reset.
                            if (isSucceed) {
                                uploadImageSuccess(resultUrl);
                            }
                            endUpload();
                        }
                    }, new SingleImageUploadTask.OnProgress() {
                        @Override
                        public void onProgress(int progress) {
                            mScenicCoverPs.setProgress(progress);
                        }
                    }, 8);
                    uploadTask.execute(result.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show(getString(R.string.cover_upload_fail));
                    endUpload();
                }
            } else {
                // Every selected path was dropped as webp, so there is nothing to upload.
                ToastUtil.getInstance().show(getString(R.string.cover_upload_fail2));
                endUpload();
            }
        }
    }

    /**
     * The flag is cleared at once, while hiding and resetting the progress view is posted through
     * the view so that it runs on the UI thread.
     */
    private void endUpload() {
        mUpLoadImgFlag = false;
        mScenicCoverPs.post(new Runnable() {
            @Override
            public void run() {
                mScenicCoverPs.setProgress(0);
                mScenicCoverPs.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only a non-empty URL replaces mCoverPath and the shown image; an empty one shows an error
     * and the previous cover stays.
     */
    private void uploadImageSuccess(String path) {
        if (!TextUtils.isEmpty(path)) {
            mCoverPath = path;
            ImageLoader.getInstance().displayImage(mCoverPath, mScenicCoverIv, BaseApp.mGrayOptions);
        } else {
            ToastUtil.getInstance().showError(mContext);
        }
    }

}
