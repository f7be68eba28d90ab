/*
 * Collects a nickname, sex, location, introduction and head image and posts them to the server,
 * either right after registration (OPEN_FROM_SIGN) or when editing a profile (any other open
 * type). The open type read in onCreate decides the title, the button text, whether current values
 * are prefilled and whether the user may leave the screen. A head image goes from the context menu
 * to the camera (119) or the picker (118), then to the system crop (120), then to SignUploadTask,
 * whose URL is kept in mNewHeadImageUrl; location comes back from SetLocationActivity (121). The
 * confirm button runs checkToSend, which validates locally, asks the server about the nickname
 * when needed, and only then calls setUserInfo.
 */
package com.lanrivex.qingyi.activity.logAndSign;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.quarantine.http.HttpCallback;
import com.lanrivex.qingyi.quarantine.http.HttpClient;
import com.lanrivex.qingyi.quarantine.http.RequestParams;
import com.lanrivex.qingyi.quarantine.http.request.RequestFactory;
import com.lanrivex.qingyi.upyun.SignUploadTask;
import com.lanrivex.qingyi.utils.ActivityStack;
import com.lanrivex.qingyi.utils.LoadingHelper;
import com.lanrivex.qingyi.utils.MainPageUtils;
import com.lanrivex.qingyi.utils.StringUtils;
import com.lanrivex.qingyi.utils.ToastHelper;
import com.lanrivex.qingyi.utils.UrlEncoder;
import com.lanrivex.qingyi.logic.UserInfoLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善头像 昵称 地区简介
 */
public class SignNextActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Compared with UrlEncoder.getCharLength in checkToSend; the toast there tells users a Chinese
     * character counts as two, so by that rule eight Chinese characters reach the limit.
     */
    public static final int NAME_LENGTH = 16;//用户昵称的限制字符数

    /**
     * Intent extra keys: OPEN_TYPE, USER_NAME, USER_LOGO and HAS_PHONE are read from the starting
     * intent in onCreate, while PROVINCES and CITY are read from the SetLocationActivity result in
     * onActivityResult.
     */
    public static final String OPEN_TYPE = "openType";
    public static final String USER_NAME = "userName";
    public static final String USER_LOGO = "userLogo";
    public static final String PROVINCES = "provinces";
    public static final String CITY = "city";
    public static final String HAS_PHONE = "hasPhone";

    /**
     * Values of OPEN_TYPE; an intent without the extra is treated as OPEN_FROM_SIGN, and any value
     * other than OPEN_FROM_SIGN takes the edit branches.
     */
    public static final int OPEN_FROM_SIGN = 3;
    public static final int OPEN_FROM_EDIT = 4;

    private Button mNext;
    private RadioGroup mSexSel;
    private TextView mLocation;
    private EditText mSummary;

    private LinearLayout mUserImgLayout;
    private CircleImageView mUserImg;
    private EditText mNameEdit;

    /**
     * Sex code sent by setUserInfo, which sets 1 for the man button and 2 for the woman button and
     * otherwise leaves the current value, so with no button checked 3 is sent.
     */
    private int mSex = 3;
    private String mSummaryStr;
    private String mNewName;
    /**
     * Name passed in for editing; checkToSend compares the new name with it to decide whether the
     * server name check is needed.
     */
    private String mOldName;
    private String mProvince;
    private String mCity;
    private String mHeadImageUrl;
    /**
     * URL returned by a finished upload; sent in setUserInfo and stays null when no new image was
     * uploaded on this screen.
     */
    private String mNewHeadImageUrl;
    /**
     * Crop output destination, created just before resizeImage and read again when the crop result
     * (120) arrives so that the same file is uploaded.
     */
    private Uri mHeadImageUri;

    /**
     * Read only on the sign-up path, where it decides whether BindPhoneActivity or
     * SignSuccessScenicActivity comes next.
     */
    private boolean mHasPhone;

    private int mOpenType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_next);

        Intent intent = getIntent();
        mOpenType = intent.getIntExtra(OPEN_TYPE, OPEN_FROM_SIGN);

        // In sign-up mode the back and right icons are hidden and the title is stretched to full
        // width and centred, so the bar shows only the title and offers no way back.
        if (mOpenType == OPEN_FROM_SIGN) {
            initView(this, "完善资料");
            mHasPhone = intent.getBooleanExtra(HAS_PHONE, false);
            abBackIcon.setVisibility(View.GONE);
            abRightIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            abTitle.setLayoutParams(p);
        } else {
            // In edit mode the current name and logo URL come from the intent; mOldName is later
            // compared against the edited name.
            mOldName = intent.getStringExtra(USER_NAME);
            mHeadImageUrl = intent.getStringExtra(USER_LOGO);
            initView(this, "编辑资料");
        }

        // Must run after the fields above are set, because the overload below reads mOpenType,
        // mOldName and mHeadImageUrl.
        initView();
    }

    private void initView() {
        mNext = (Button) findViewById(R.id.activity_sign_next_sure);
        mSexSel = (RadioGroup) findViewById(R.id.activity_sign_next_sex);
        mLocation = (TextView) findViewById(R.id.activity_sign_next_location);
        mSummary = (EditText) findViewById(R.id.activity_sign_next_abstract);

        mUserImgLayout = (LinearLayout) findViewById(R.id.activity_sign_next_head);
        mUserImg = (CircleImageView) findViewById(R.id.activity_sign_next_userImg);
        mNameEdit = (EditText) findViewById(R.id.activity_sign_next_name);
        if (mOpenType == OPEN_FROM_SIGN) {
            mNext.setText("下一步");
        } else {
            mNameEdit.setText(mOldName);
            ImageLoader.getInstance().displayImage(mHeadImageUrl, mUserImg, BaseApp
                    .mUserHeadOptions);
            mNext.setText("完 成");
        }

        mNext.setOnClickListener(this);
        mUserImgLayout.setOnClickListener(this);
        mLocation.setOnClickListener(this);
        // Registering the head layout lets both a long press and the showContextMenu call in
        // onClick open menu_add_head_img.
        registerForContextMenu(mUserImgLayout);

        // Prefill happens only in edit mode and only when cached user info exists; sex 1 and 2
        // match the codes setUserInfo sends, and any other value leaves both buttons unchecked.
        if (BaseApp.mUserInfo != null && mOpenType == OPEN_FROM_EDIT) {
            if (BaseApp.mUserInfo.getData().getSex() == 1) {
                RadioButton radio = (RadioButton) findViewById(R.id.activity_sign_sex_man);
                radio.setChecked(true);
            } else if (BaseApp.mUserInfo.getData().getSex() == 2) {
                RadioButton radio = (RadioButton) findViewById(R.id.activity_sign_sex_woman);
                radio.setChecked(true);
            }

            // Province and city are copied into the fields so an unchanged location is resent by
            // setUserInfo; equal names are shown once, e.g. "A"/"A" shows "A" while "A"/"B" shows
            // "A B".
            if (!TextUtils.isEmpty(BaseApp.mUserInfo.getData().getCityName())) {
                mProvince = BaseApp.mUserInfo.getData().getProvice();
                mCity = BaseApp.mUserInfo.getData().getCityName();
                if (TextUtils.equals(mProvince, mCity)) {
                    mLocation.setText(mProvince);
                } else {
                    mLocation.setText(mProvince + " " + mCity);
                }
                mLocation.setBackgroundColor(getResources().getColor(R.color.myGreen));
            }
            if (!TextUtils.isEmpty(BaseApp.mUserInfo.getData().getIntroduction())) {
                mSummary.setText(BaseApp.mUserInfo.getData().getIntroduction());
                // Places the cursor after the existing introduction text.
                mSummary.setSelection(BaseApp.mUserInfo.getData().getIntroduction()
                        .length());
            }
            mSummary.setFocusable(true);
            mSummary.setFocusableInTouchMode(true);
            mSummary.requestFocus();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add_head_img, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_head_img_camera:
                // The camera writes to UrlEncoder.createCameraUri(), and the 119 branch of
                // onActivityResult passes createCameraUri() again to the crop, relying on it to
                // name the same file.
                if (UrlEncoder.isSdCardAvailable()) {
                    try {
                        Intent intentcam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intentcam.putExtra(MediaStore.EXTRA_OUTPUT, UrlEncoder.createCameraUri());
                        intentcam.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        startActivityForResult(intentcam, 119);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        ToastHelper.getInstance().show(getString(R.string.open_camera_fail));
                    }
                } else {
                    ToastHelper.getInstance().show("请插入sd卡");
                }
                break;
            case R.id.menu_add_head_img_picture:
                // Request 118; the picker returns its paths as a "select_result" string list
                // handled in onActivityResult.
                UrlEncoder.openImagePicker(118, this, false, 1);
                break;
            default:
                break;
        }
        // Returns the superclass result whether or not an item was handled here.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_sign_next_sure:
                checkToSend();
                break;
            case R.id.activity_sign_next_head:
                mUserImgLayout.showContextMenu();
                break;
            case R.id.activity_sign_next_location:
                Intent intent = new Intent(this, SetLocationActivity.class);
                startActivityForResult(intent, 121);
                break;
            case R.id.common_ab_back:
                // The action bar back button follows the same rule as onBackPressed: blocked
                // during sign-up, close() when editing.
                if (mOpenType == OPEN_FROM_SIGN) {
                    ToastHelper.getInstance().show("请完善资料，然后点击下一步！");
                } else {
                    close();
                }
                break;
        }
    }

    /**
     * Checks run in order: name length, name characters, introduction length, emoji, then the mode
     * rule; an empty name passes checkInput, so sign-up rejects it separately, while in edit mode
     * an empty name that differs from mOldName goes to checkName.
     */
    private void checkToSend() {
        mNewName = mNameEdit.getText().toString().trim();
        // Example: a trimmed name of nine Chinese characters measures 18 by the rule in the toast,
        // exceeds 16 and stops here.
        if (UrlEncoder.getCharLength(mNewName) > NAME_LENGTH) {
            ToastHelper.getInstance().show("昵称不能超过" + NAME_LENGTH + "个字符" +
                    "(一个汉字两个字符)");
        } else {
            if (checkInput(mNewName)) {
                mSummaryStr = mSummary.getText().toString().trim();
                // The 200 limit counts Java chars of the trimmed text, unlike the nickname's
                // weighted count.
                if (mSummaryStr.length() > 200) {
                    ToastHelper.getInstance().show("简介不能超过200个字");
                } else if (UrlEncoder.containsEmoji(mSummaryStr)) {
                    ToastHelper.getInstance().show("简介中不能包含Emoji表情");
                } else {
                    if (mOpenType == OPEN_FROM_SIGN) {
                        if (TextUtils.isEmpty(mNewName)) {
                            ToastHelper.getInstance().show("请输入昵称");
                        } else {
                            checkName();
                        }
                    } else {
                        // An unchanged name in edit mode skips the server check and posts
                        // directly.
                        if (!TextUtils.equals(mNewName, mOldName)) {
                            checkName();
                        } else {
                            setUserInfo();
                        }
                    }
                }
            } else {
                ToastHelper.getInstance().show("用户名只能包含中英文、数字和下划线");
            }
        }
    }

    /**
     * Returns true when str holds no character outside ASCII letters, digits, underscore and the
     * range U+4E00 to U+9FA5; e.g. "abc_中" gives true, "a b" gives false because of the space, and
     * "" gives true.
     */
    private boolean checkInput(String str) {
        String regEx = "[^a-zA-Z0-9_\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return !m.find();
    }

    /**
     * Server status 1 leads to setUserInfo; any other status shows the name-taken toast and
     * nothing is saved.
     */
    private void checkName() {
        httpCanceler = HttpClient.execute(RequestFactory.get(HttpUrl.CHECK_USER_NAME + "?nick=" + mNewName, new
                HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        setUserInfo();//更新用户信息
                    } else {
                        ToastHelper.getInstance().show("该用户名已经被使用");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().showError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastHelper.getInstance().showError(mContext);
            }
        }));
    }

    /**
     * The sex code is read from the radio group at send time; mProvince and mCity are still null
     * if no location was chosen or prefilled.
     */
    private void setUserInfo() {
        switch (mSexSel.getCheckedRadioButtonId()) {
            case R.id.activity_sign_sex_man:
                mSex = 1;
                break;
            case R.id.activity_sign_sex_woman:
                mSex = 2;
                break;
            default:
                break;
        }
        httpCanceler = HttpClient.execute(RequestFactory.post(HttpUrl.MODIFY_USER_INFO,
                RequestParams.build(mNewName, mProvince, mCity, mSummaryStr, mSex + "",
                        mNewHeadImageUrl),
                new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty response ends the callback with no toast and no navigation.
                        if (!StringUtils.isEmpty(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("status") == 1) {
                                    ToastHelper.getInstance().show("修改资料成功");
                                    // On success the static head image held by MainActivity is
                                    // dropped and UserInfoLoader is asked to reload before moving
                                    // on.
                                    if (null != MainActivity.headImage) {
                                        MainActivity.headImage = null;
                                    }
                                    UserInfoLoader.refresh(true);
                                    // Sign-up continues to BindPhoneActivity or
                                    // SignSuccessScenicActivity without finishing this activity;
                                    // SignSuccessActivity.close later finishes it through
                                    // ActivityStack.
                                    if (mOpenType == OPEN_FROM_SIGN) {
                                        if (!mHasPhone) {
                                            startActivity(new Intent(mContext, BindPhoneActivity.class));
                                        } else {
                                            startActivity(new Intent(mContext,
                                                    SignSuccessScenicActivity.class));
                                            MainPageUtils.refresh(MainActivity.sContext);
                                        }
                                    } else {
                                        // Edit mode reports RESULT_OK to its caller and closes.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                } else {
                                    ToastHelper.getInstance().showError(mContext);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastHelper.getInstance().showError(mContext);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastHelper.getInstance().showError(mContext);
                        // After a failed request, sign-up still advances to
                        // SignSuccessScenicActivity, whereas edit mode stays on this screen.
                        if (mOpenType == OPEN_FROM_SIGN) {
                            startActivity(new Intent(mContext, SignSuccessScenicActivity.class));
                        }
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera, picker, crop or location screen leaves
        // every field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 118:
                    if (data != null) {
                        List<String> paths = data.getStringArrayListExtra("select_result");
                        if (paths.size() != 0) {
                            // Only leading .webp paths are dropped: ["a.webp","b.jpg"] crops
                            // b.jpg, ["a.webp"] shows cover_upload_fail2, and ["a.jpg","b.webp"]
                            // crops a.jpg.
                            while (paths.size() != 0 && UrlEncoder.endsWith(paths.get(0), "" +
                                    ".webp")) {
                                paths.remove(0);
                            }
                            if (paths.size() != 0) {
                                // A fresh crop Uri must be set before resizeImage, which passes
                                // mHeadImageUri as the crop output.
                                mHeadImageUri = UrlEncoder.createCropUri();
                                resizeImage(Uri.fromFile(new File(paths.get(0))));
                            } else {
                                ToastHelper.getInstance().show(getString(R.string.cover_upload_fail2));
                            }
                        } else {
                            ToastHelper.getInstance().show(getString(R.string.upload_fail));
                        }
                    }
                    break;
                case 119:
                    // The camera result ignores data, since the photo was written to the camera
                    // Uri named when the capture started.
                    if (UrlEncoder.isSdCardAvailable()) {
                        mHeadImageUri = UrlEncoder.createCropUri();
                        resizeImage(UrlEncoder.createCameraUri());
                    } else {
                        ToastHelper.getInstance().show("未找到存储卡，无法存储照片！");
                    }
                    break;
                case 120:
                    if (data != null) {
                        try {
                            // The loading dialog shown here is dismissed either by
                            // uploadImageSuccess or by the failure branch below.
                            LoadingHelper.getInstance().show(mContext, "上传中...");
                            SignUploadTask task = new SignUploadTask(new SignUploadTask.OnUploadComplete() {
                                @Override
                                public void onComplete(boolean success, String filePath) {
                                    if (success) {
                                        uploadImageSuccess(filePath);
                                    } else {
                                        LoadingHelper.getInstance().dismiss(mContext);
                                        ToastHelper.getInstance().show("头像修改失败");
                                    }
                                }
                            }, 1);
                            // Uploads the cropped file at the path the crop wrote to.
                            task.execute(mHeadImageUri.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.getInstance().show("头像修改失败");
                        }
                    }
                    break;
                case 121:
                    // Stores the chosen location and shows it the same way as the prefill in
                    // initView.
                    mProvince = data.getStringExtra(PROVINCES);
                    mCity = data.getStringExtra(CITY);
                    if (TextUtils.equals(mProvince, mCity)) {
                        mLocation.setText(mProvince);
                    } else {
                        mLocation.setText(mProvince + " " + mCity);
                    }
                    mLocation.setBackgroundColor(getResources().getColor(R.color.myGreen));
                    break;
            }
        }
    }

    /**
     * Asks the crop activity for a square 500x500 JPEG written to mHeadImageUri rather than
     * returned in the intent ("return-data" false), so callers set mHeadImageUri first; the result
     * arrives as request 120.
     */
    public void resizeImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mHeadImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 120);
    }

    /**
     * The URL is only kept and displayed here; it reaches the profile when the user confirms and
     * setUserInfo sends it, and an empty URL gives an error toast while the loading dialog is
     * dismissed in both cases.
     */
    private void uploadImageSuccess(String url) {
        mNewHeadImageUrl = url;
        if (!TextUtils.isEmpty(mNewHeadImageUrl)) {
            ToastHelper.getInstance().show(getString(R.string.upload_success));
            ImageLoader.getInstance().displayImage(mNewHeadImageUrl, mUserImg,
                    BaseApp.mUserHeadOptions);
        } else {
            ToastHelper.getInstance().showError(mContext);
        }
        LoadingHelper.getInstance().dismiss(mContext);
    }

    /**
     * Finishes LoginActivity and SignActivity through ActivityStack, then this activity; reached
     * from the back button and back icon in edit mode.
     */
    public void close() {
        ActivityStack.getInstance().finishActivity(LoginActivity.class);
        ActivityStack.getInstance().finishActivity(SignActivity.class);
        ActivityStack.getInstance().finishAndRemove(this);
    }

    @Override
    public void onBackPressed() {
        // During sign-up, back only shows a prompt, so the user must complete the form.
        if (mOpenType == OPEN_FROM_SIGN) {
            ToastHelper.getInstance().show("请完善资料，然后点击下一步！");
        } else {
            close();
        }
    }
}
