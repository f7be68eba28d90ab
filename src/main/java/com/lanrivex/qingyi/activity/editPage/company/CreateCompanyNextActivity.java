/*
 * Second step of publishing a travel companion post. It takes the trip fields passed in by the
 * Intent, lets the user write details of up to 600 characters and upload up to three cover images,
 * and posts everything to the server. The text and cover URLs are saved as a draft in private
 * SharedPreferences when the back control is clicked, restored on the next start, and cleared
 * after a successful publish. On success a dialog offers to share the post. Either branch can open
 * the post's detail page, and myFinish closes this screen and the first-step activity.
 */
package com.lanrivex.qingyi.activity.editPage.company;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.upyun.SingleImageUploadTask;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.ShareUtils;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.MyProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发起结伴页面2.
 */
public class CreateCompanyNextActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Shown at progress 1 when an upload starts, updated by the upload task's progress callback,
     * and hidden again by endUpload.
     */
    private MyProgressView mProgressView;

    /**
     * Uploaded cover URLs in display order. On publish the first one becomes the main cover and
     * the rest are sent as extra images. The add control is hidden once three are present.
     */
    private List<String> coverImgPath;      // 图片list

    /**
     * Serialized to a JSON array for the request. goalName is read only when building the share
     * summary.
     */
    private List<String> goal;
    private List<String> goalName;
    private String title;
    private String startDate;
    private String endDate;
    private String peopleCount;
    private String contact;
    private String origin;

    /**
     * True while an upload is running, so the picker cannot be reopened. endUpload clears it
     * whether the upload succeeded or not.
     */
    private boolean mUpLoadImgFlag;

    private FrameLayout mAddLayout;
    private EditText mContentEt;
    private LinearLayout mCoverLayout;
    private ImageView mAddCover;

    /**
     * Read from the publish response. Used to build the share URL and to open the detail page.
     */
    private String companyId;
    /**
     * Set when the user picks "share". onPause then finishes this screen shortly after the app
     * leaves the foreground.
     */
    private boolean mPublished = false;
    private String mShareUrl = "";
    private String mShareSummary = "";
    /**
     * Holds the first chosen cover while the request is built. It is then replaced by the server's
     * "postcover" value, which is used as the share thumbnail.
     */
    private String mCoverImage = "";

    /**
     * Keys in a preferences file named after this class. The draft cover list is stored as a JSON
     * array string.
     */
    private final static String CONTENT_DRAFT = "contentDraft";
    private final static String IMG_DRAFT = "imgDraft";
    private SharedPreferences sp = null;

    /**
     * Enforced both by the text watcher while typing and by the trimmed-length check in
     * publishCompany.
     */
    public final static int COMPANY_DETAIL_LIMIT = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_company_next);
        // Must be opened before setView, because getDraft reads from it.
        sp = this.getSharedPreferences(CreateCompanyNextActivity.class.getName(), Context.MODE_PRIVATE);

        // initData must run before setView: getDraft may replace the empty list that initData
        // creates. initView must run first so that the views exist.
        initView(this, "发布结伴");
        initData();
        initView();
        setView();
    }

    private void initData() {
        title = getIntent().getStringExtra("title");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        peopleCount = getIntent().getStringExtra("peopleCount");
        contact = getIntent().getStringExtra("contact");
        origin = getIntent().getStringExtra("origin");
        goal = (List<String>) getIntent().getSerializableExtra("goal");
        goalName = (List<String>) getIntent().getSerializableExtra("goalName");
        coverImgPath = new ArrayList<>();
    }

    private void initView() {
        mContentEt = (EditText) findViewById(R.id.company_content);
        mAddLayout = (FrameLayout) findViewById(R.id.company_add_cover_layout);
        mAddCover = (ImageView) findViewById(R.id.company_add_cover);
        mProgressView = (MyProgressView) findViewById(R.id.company_add_progress);
        mCoverLayout = (LinearLayout) findViewById(R.id.company_cover_layout);
    }

    private void setView() {
        mAddCover.setOnClickListener(this);
        mContentEt.addTextChangedListener(new ImageTextWatcher(mContentEt, "结伴详情", COMPANY_DETAIL_LIMIT));
        // Clears the hint while the field has focus and puts it back when focus leaves.
        mContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    CreateCompanyNextActivity.this.mContentEt.setHint("");
                } else {
                    CreateCompanyNextActivity.this.mContentEt.setHint(getString(R.string.company_content_hint));
                }
            }
        });
        findViewById(R.id.company_send).setOnClickListener(this);
        getDraft();
    }

    private void getDraft() {
        // An empty string means there is no draft, which is also what is written after a
        // successful publish.
        String con = sp.getString(CONTENT_DRAFT, "");
        if (!TextUtils.isEmpty(con)) {
            mContentEt.setText(con);
            mContentEt.setSelection(con.length());
        }

        String imgs = sp.getString(IMG_DRAFT, "");
        if (!TextUtils.isEmpty(imgs)) {
            // Replaces the list with the saved URLs and rebuilds a thumbnail for each. The add
            // control is hidden only when exactly three were restored.
            coverImgPath = JSONArray.parseArray(imgs, String.class);
            if (coverImgPath.size() != 0) {
                for (int i = 0; i < coverImgPath.size(); i++) {
                    addCoverImage(coverImgPath.get(i));
                }
            }
            if (coverImgPath.size() == 3) {
                mAddLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.company_send:
                publishCompany();
                break;
            case R.id.company_add_cover:
                // A new upload needs a connection and no other upload in progress.
                if (!NetworkUtils.isConnected(mContext)) {
                    ToastUtil.getInstance().show(getString(R.string.link_error));
                    return;
                }
                if (mUpLoadImgFlag) {
                    ToastUtil.getInstance().show(getString(R.string.uploading));
                    return;
                }
                // 107 is the request code handled in onActivityResult.
                AppUtil.openImagePicker(107, this, true, 1);
                break;
            case R.id.common_ab_back:
                // Saves both drafts before closing. For example, two covers are stored as
                // ["u1","u2"]. The draft is written only here, not when the app is paused.
                sp.edit().putString(CONTENT_DRAFT, mContentEt.getText().toString()).apply();
                sp.edit().putString(IMG_DRAFT, JSONArray.toJSONString(coverImgPath)).apply();
                finish();
                break;
        }
    }

    private void publishCompany() {
        // Checks run in this order: at least one cover, then the length limit, then confirmation
        // if the content is empty.
        if (coverImgPath.size() == 0) {
            ToastUtil.getInstance().show("请至少选择一张封面图哦！");
            return;
        }
        String content = mContentEt.getText().toString().trim();

        // Uses the trimmed text, so trailing spaces do not count. A trimmed length of 601 is
        // rejected.
        if (content.length() > COMPANY_DETAIL_LIMIT) {
            ToastUtil.getInstance().show("结伴详情不能多于" + COMPANY_DETAIL_LIMIT + "个字哦！");
            return;
        }

        if (TextUtils.isEmpty(content)) {
            // Empty content is allowed, but only after the user confirms in the dialog. Cancelling
            // leaves the screen as it is.
            new AttentionDialog(mContext).show("您没有填写结伴详情。确定发布吗？", new AttentionDialog.RightClickListener() {
                @Override
                public void rightClicked(androidx.appcompat.app.AlertDialog dialog) {
                    dialog.cancel();
                    publish(content);
                }
            }, new AttentionDialog.LeftClickListener() {
                @Override
                public void leftClicked(androidx.appcompat.app.AlertDialog dialog) {
                    dialog.cancel();
                }
            });
            return;
        }
        publish(content);
    }

    private void publish(final String content) {
        // Splits the covers. For [a,b,c], mCoverImage is a and img is [b,c]. With one cover, img
        // is empty and is sent as "[]".
        final List<String> img = new ArrayList<>();
        for (int i = 0; i < coverImgPath.size(); i++) {
            if (i == 0) {
                mCoverImage = coverImgPath.get(i);
            } else {
                img.add(coverImgPath.get(i));
            }
        }
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // Returns early when the response reports an expired login. The handler deals with
                // that case.
                if (LoginExpiredChecker.handleLoginExpired(result)) return;
                try {
                    JSONObject json = new JSONObject(result);
                    // Status 1 means success. The dialog is built before the drafts are cleared,
                    // so if parsing the data fails, the drafts stay and the catch shows a failure
                    // toast.
                    if (json.getInt("status") == 1) {
                        showSuccessDialog(json);
                        sp.edit().putString(CONTENT_DRAFT, "").apply();
                        sp.edit().putString(IMG_DRAFT, "").apply();
                    } else
                        ToastUtil.getInstance().showResponseError(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestFailed(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestFailed(mContext);
            }
        };
        // The cancel handle is kept in the inherited httpCanceler field. The goal list and the
        // extra images are sent as JSON strings.
        httpCanceler = RequestCanceller.wrap(RequestHelper
                .buildPostParams("http://www.companion.example/company/add",
                        HttpParams.buildTravelPlanParams(title, JSONArray.toJSONString(goal), startDate,
                                endDate, origin, content, contact, mCoverImage, JSONArray.toJSONString(img), peopleCount),
                        callback));
    }

    private void showSuccessDialog(JSONObject json) throws Exception {
        // "data" is itself a JSON-encoded string, so it is read as a string and parsed again.
        JSONObject data = new JSONObject(json.getString("data"));
        companyId = data.getString("company_id");
        mCoverImage = data.getString("postcover");
        // Must run after companyId is set, because the share URL is built from it.
        setShare();
        AttentionDialog successDialog = new AttentionDialog(mContext, false);
        successDialog.prepare();
        successDialog.setButtonText("分享", "不分享");
        successDialog.show(getString(R.string.publish_success), getString(R.string.company_publish_success), new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(androidx.appcompat.app.AlertDialog dialog) {
                dialog.cancel();
                // Set before leaving for the share app, so the onPause that follows finishes this
                // screen.
                mPublished = true;

                // If the app is not installed, a toast is shown and the screen finishes without
                // sharing or opening the detail page.
                if (!BaseApp.mWeChatPay.isWXAppInstalled()) {
                    ToastUtil.getInstance().show(getString(R.string.wechat_not_install), true);
                    myFinish();
                } else {
                    // The detail page opens only when the share callback reports the action.
                    // Finishing is then left to onPause.
                    ShareUtils.shareToWeChatCircle(CreateCompanyNextActivity.this, mShareSummary, mShareUrl, mCoverImage, new ShareUtils.ShareCallback() {
                        @Override
                        public void openAndActioned() {
                            openCompany();
                        }
                    });
                }
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(androidx.appcompat.app.AlertDialog dialog) {
                dialog.cancel();
                // Declining to share opens the detail page first and then closes both create
                // screens.
                openCompany();
                myFinish();
            }
        });
    }

    private void setShare() {
        // Example: goalName [A,B] gives "旅行地：A，B。日期：" followed by the formatted start and end
        // dates joined by "至". The separator is placed only between names.
        mShareUrl = "http://www.companion.example/company/" + companyId;
        StringBuffer s = new StringBuffer();
        s.append("旅行地：");
        for (int i = 0; i < goalName.size(); i++) {
            s.append(goalName.get(i));
            if (i != (goalName.size() - 1)) s.append("，");
        }
        s.append("。日期：").append(TimeFormatter.formatDate(startDate)).append("至")
                .append(TimeFormatter.formatDate(endDate)).append("。");
        mShareSummary = s.toString();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPublished) {
            // The one-second delay lets the share screen come up before this activity and the
            // first step are closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    myFinish();
                }
            }, 1000);

        }
    }

    private void openCompany() {
        // MainActivity.sContext is used as the Intent context. When it is null, the detail page is
        // silently skipped.
        if (MainActivity.sContext == null) return;
        Intent intent2 = new Intent(MainActivity.sContext, CompanyDetailActivity.class);
        intent2.putExtra("companyId", companyId);
        startActivity(intent2);
    }

    private void myFinish() {
        // Closes the first-step activity and then this one, and posts the "publishCompany" string
        // on the default EventBus for any subscribers.
        ActivityStack.getInstance().finishActivity(CreateCompanyActivity.class);
        finish();
        EventBus.getDefault().post("publishCompany");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, or picks that return no data, are ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 107:   //选择单张图片
                    List<String> select = data.getStringArrayListExtra("select_result");
                    if (select.size() == 0)
                        break;
                    // 跳过 webp 图片
                    while ((select.size() != 0)
                            && (ImageUtils.isWebpFile(select.get(0), ".webp"))) {
                        select.remove(0);
                    }
                    // Only the leading .webp entries are dropped, and only the first remaining
                    // path is uploaded. For example, [x.webp, y.jpg] uploads y.jpg. If every entry
                    // was webp, a separate failure toast is shown.
                    if (select.size() != 0) {
                        try {
                            // The flag and the progress view are set before the task starts, so a
                            // second tap sees the upload in progress.
                            mUpLoadImgFlag = true;
                            mProgressView.setProgress(1);
                            mProgressView.setVisibility(View.VISIBLE);
                            SingleImageUploadTask nut = new SingleImageUploadTask(new SingleImageUploadTask.OnUploadComplete() {
                                @Override
                                public void onComplete(boolean success, String url) {
                                    if (success) {
                                        showImage(url);
                                    }
                                    // Runs after both success and failure, so the flag is always
                                    // reset.
                                    endUpload();
                                }
                            }, new SingleImageUploadTask.OnProgress() {
                                @Override
                                public void onProgress(int progress) {
                                    mProgressView.setProgress(progress);
                                }
                            }, 3);
                            nut.execute(select.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().show(getString(R.string.cover_upload_fail));
                        }
                    } else {
                        ToastUtil.getInstance().show(getString(R.string.cover_upload_fail2));
                    }
                    break;
            }
        }
    }

    private void endUpload() {
        mUpLoadImgFlag = false;
        // The hide is posted through the view so that it runs on the UI thread, whichever thread
        // called back.
        mProgressView.post(new Runnable() {
            @Override
            public void run() {
                mProgressView.setVisibility(View.GONE);
            }
        });
    }

    private void showImage(String url) {
        // A successful upload with an empty URL is reported as a failed request and adds nothing.
        if (!TextUtils.isEmpty(url)) {
            coverImgPath.add(url);
            // Reaching three covers hides the add control. Fewer than three keeps it visible.
            if (coverImgPath.size() >= 3)
                mAddLayout.setVisibility(View.GONE);
            else
                mAddLayout.setVisibility(View.VISIBLE);
            addCoverImage(url);
        } else ToastUtil.getInstance().showRequestFailed(mContext);
    }

    private void addCoverImage(final String url) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, DensityUtils.dp2px(mContext, 10.0F), 0);
        final View v = getLayoutInflater().inflate(R.layout.company_add_cover_layout, null);
        v.setLayoutParams(params);
        ImageView view = (ImageView) v.findViewById(R.id.company_cover);
        ImageLoader.getInstance().displayImage(url, view, BaseApp.mGrayOptions);
        v.findViewById(R.id.company_cover_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View cv) {
                // Removes only the first entry equal to this URL. Removing any cover brings the
                // add control back.
                for (int i = 0; i < coverImgPath.size(); i++) {
                    if (TextUtils.equals(url, coverImgPath.get(i))) {
                        coverImgPath.remove(i);
                        break;
                    }
                }
                mCoverLayout.removeView(v);
                mAddLayout.setVisibility(View.VISIBLE);
            }
        });
        // Inserts before the layout's last child, so that child always stays at the end.
        mCoverLayout.addView(v, mCoverLayout.getChildCount() - 1);
    }

}
