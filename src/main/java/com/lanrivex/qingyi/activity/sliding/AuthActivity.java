/*
 * Collects real-name verification data: a name, an ID number of exactly 18 characters and an
 * uploaded photo of the user holding the card. Tapping the placeholder or the shown photo opens
 * the image picker with request code 102. onActivityResult uploads the first selected non-webp
 * image with SingleImageUploadTask, and showImage stores the returned path in mCardImagePath.
 * submit validates the fields in order and posts them; status 1 opens AuthPhoneActivity. Both the
 * toolbar back button and the system back key go through a confirm dialog.
 */
package com.lanrivex.qingyi.activity.sliding;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.LoadingDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.upyun.SingleImageUploadTask;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class AuthActivity extends BaseWithAbActivity implements View.OnClickListener {

    public static final String AUTH_SUBMIT = "auth_submit";

    private EditText mNameEt;
    private EditText mCardNumberEt;
    private ImageView mAddIv;
    private ImageView mCardImageIv;
    /**
     * Holds the path returned by the upload task, not the local file. It stays empty until an
     * upload succeeds, and submit refuses while it is empty.
     */
    private String mCardImagePath = "";

    private List<String> mSelectPath;//用于存储用户选择的图片的list

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // The base-class two-argument initView runs first; the local initView after it needs the
        // content view set above.
        initView(this, "实名认证");
        initView();
        setView();
    }

    private void initView() {
        mNameEt = (EditText) findViewById(R.id.auth_name);
        mCardNumberEt = (EditText) findViewById(R.id.auth_number);
        mAddIv = (ImageView) findViewById(R.id.auth_add_cover);
        mCardImageIv = (ImageView) findViewById(R.id.auth_image);
    }

    private void setView() {
        mAddIv.setOnClickListener(this);
        mCardImageIv.setOnClickListener(this);
        findViewById(R.id.auth_submit).setOnClickListener(this);
        // The placeholder shown in mAddIv until a photo has been uploaded.
        ImageLoader.getInstance().displayImage("http://img.travel-community.example/certificate/default.png", mAddIv, BaseApp.mGrayOptions);
        mNameEt.addTextChangedListener(new ImageTextWatcher(mNameEt, "", 0));
        mCardNumberEt.addTextChangedListener(new ImageTextWatcher(mCardNumberEt, "", 0));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The toolbar back button asks for confirmation instead of closing directly.
            case R.id.common_ab_back:
                showCloseDialog();
                break;
            case R.id.auth_add_cover:
            case R.id.auth_image:
                // Both image views reopen the picker; request code 102 is the one onActivityResult
                // matches.
                AppUtil.openImagePicker(102, this, true, 1);
                break;
            case R.id.auth_submit:
                submit();
                break;
        }
    }

    /**
     * Checks run in order and the first failure returns with its message. The name is checked
     * first, then the ID number for presence and an exact length of 18 (a 17-character entry
     * fails), then the uploaded photo path. Only the length of the number is checked, not its
     * characters.
     */
    private void submit() {
        String name = mNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.a().a("请输入您的真实姓名！");
            return;
        }
        String idCard = mCardNumberEt.getText().toString().trim();
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.a().a("请输入您的身份证号码！");
            return;
        }
        if (idCard.length() != 18) {
            ToastUtil.a().a("身份证号码位数不对！");
            return;
        }
        if (TextUtils.isEmpty(mCardImagePath)) {
            ToastUtil.a().a("请上传本人手持身份证照片！");
            return;
        }
        this.httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("https://www.travel-community.example/user/setNameCert", HttpParams.buildIdentityParams(idCard, name, mCardImagePath), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // When the login-expired check returns true, no further handling of the response
                // takes place.
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success it opens the phone step but does not finish this activity; any
                    // other status shows the server's msg text.
                    if (jsonObject.getInt("status") == 1) {
                        ToastUtil.a().a("上传资料成功！", true);
                        Intent toAuthPhone = new Intent(mContext, AuthPhoneActivity.class);
                        startActivity(toAuthPhone);
                    } else {
                        ToastUtil.a().a(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.a().a(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.a().a(mContext);
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picks that return data are handled; other results leave mCardImagePath
        // unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 102:
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    if (mSelectPath.size() != 0) {
                        // Drops webp entries from the front until a non-webp path is first; for
                        // example, [a.webp, b.jpg] becomes [b.jpg]. Only the first remaining path
                        // is uploaded.
                        while (mSelectPath.size() != 0 && ImageUtils.isWebpFile(mSelectPath.get(0), ".webp")) {
                            mSelectPath.remove(0);
                        }
                        if (mSelectPath.size() != 0) {
                            try {
                                // The LoadingDialog call with a message is made before starting
                                // the upload. The one-argument call in onComplete runs on both
                                // success and failure, and also in the catch block.
                                LoadingDialog.a().a(mContext, getString(R.string.uploading));
                                new SingleImageUploadTask(new SingleImageUploadTask.OnUploadComplete() {
                                    @Override
                                    public void onComplete(boolean isSuccess, String path) {
                                        if (isSuccess) {
                                            showImage(path);
                                        }
                                        LoadingDialog.a().a(mContext);
                                    }
                                }, 4).execute(mSelectPath.get(0));
                            } catch (Exception e) {
                                e.printStackTrace();
                                LoadingDialog.a().a(mContext);
                                ToastUtil.a().a(getString(R.string.upload_fail));
                            }
                        } else {
                            // Reached when every selected image was webp.
                            ToastUtil.a().a(getString(R.string.cover_upload_fail2));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 当选择的图片是空，提醒用户更换，选择的图片不为空，去显示图片
     */
    private void showImage(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            mAddIv.setVisibility(View.GONE);
            mCardImageIv.setVisibility(View.VISIBLE);
            mCardImagePath = imagePath;
            ImageLoader.getInstance().displayImage(imagePath, mCardImageIv, BaseApp.mGrayOptions);
        } else {
            ToastUtil.a().a(mContext);
            LoadingDialog.a().a(mContext);
        }
    }

    /**
     * The left callback cancels the dialog and finishes the activity; the right one only cancels
     * it, so the user stays on the form.
     */
    private void showCloseDialog() {
        AttentionDialog dialog = new AttentionDialog(mContext);
        dialog.setButtonTexts("继续", "放弃");
        dialog.showWithCallbacks("您尚未完成资料提交，无法实名认证。确定放弃吗？", new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                alertDialog.cancel();
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(androidx.appcompat.app.AlertDialog alertDialog) {
                alertDialog.cancel();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        showCloseDialog();
    }
}
