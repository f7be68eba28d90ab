/*
 * Second step of creating a companion post: it reads the fields gathered by the previous screen
 * from the launching intent, lets the user write details and upload up to three cover images, then
 * posts everything to the server. Cover URLs live in coverImgPath, which the draft loader, the
 * upload callback, each cover's delete button and publish all read or change. An upload runs
 * through onActivityResult, SignUploadTask, getImgUrl and addCoverImage, with mUpLoadImgFlag
 * blocking a second pick meanwhile. Text and covers are kept as a draft in private preferences on
 * back and emptied after a successful publish.
 */
package com.lanrivex.qingyi.activity.company;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.BaseApp;
import com.lanrivex.qingyi.activity.BaseWithAbActivity;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lanrivex.qingyi.constant.AppConstant;
import com.lanrivex.qingyi.watcher.LengthLimitWatcher;
import com.lanrivex.qingyi.upyun.SignUploadTask;
import com.lanrivex.qingyi.utils.ActivityCollector;
import com.lanrivex.qingyi.utils.DensityUtil;
import com.lanrivex.qingyi.utils.DialogUtils;
import com.lanrivex.qingyi.utils.LinkCheckUtils;
import com.lanrivex.qingyi.utils.LoadingUtils;
import com.lanrivex.qingyi.utils.NetworkUtils;
import com.lanrivex.qingyi.utils.ParamsUtils;
import com.lanrivex.qingyi.utils.AppUtils;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class CreateCompanyNextActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Preference key for the unsent detail text.
     */
    public final static java.lang.String CONTENT_DRAFT = "contentDraft";

    /**
     * Preference key for the cover URL list, stored as a JSON array string.
     */
    public final static java.lang.String IMG_DRAFT = "imgDraft";

    /**
     * Opened in onCreate on a private preferences file named after this class; it holds both
     * drafts and must be set before setView calls getDraft.
     */
    SharedPreferences sp = null;
    /**
     * 信息详情最多字数限制
     */
    public static final int COMPANY_DETAIL_LIMIT = 600;

    EditText mContentEt;

    ImageView mAddCover;

    /**
     * Copied from the launching intent in initData and passed unchanged into the publish request;
     * an absent extra stays null.
     */
    private String title, startDate, endDate, peopleCount, origin, contact;

    private List<String> goal;

    LinearLayout mCoverLayout;   // 封面容器

    /**
     * Order matters: when publishing, the first entry becomes the cover and the rest the
     * slideshow; getDraft may replace this list with the parsed draft.
     */
    List<String> coverImgPath;  // 封面图片网络地址

    /**
     * Paths returned by the image picker; only the first one that is not webp is uploaded.
     */
    private List<String> mSelectPath; // 选择的图片路径

    /**
     * True from the start of an upload until its URL fetch ends; onClick refuses to open the
     * picker while it is set.
     */
    boolean mUpLoadImgFlag;   // 判断时候有图片在上传

    /**
     * 请求码：选择图片
     */
    private static final int IMAGE_REQUEST_CODE = 232;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_company_next);
        // Must precede setView, whose getDraft reads from these preferences.
        sp = getSharedPreferences(CreateCompanyNextActivity.class.getName(), Context.MODE_PRIVATE);
        initView(this, "发布结伴");
        // initData runs before setView so coverImgPath already exists when getDraft fills or
        // replaces it.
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

        coverImgPath = new ArrayList<>();
    }

    private void initView() {
        mContentEt = (EditText) findViewById(R.id.company_content);
        mAddCover = (ImageView) findViewById(R.id.company_add_cover);
        mCoverLayout = (LinearLayout) findViewById(R.id.company_cover_layout);
    }

    private void setView() {
        mAddCover.setOnClickListener(this);
        mContentEt.addTextChangedListener(new LengthLimitWatcher(mContentEt, "结伴详情", COMPANY_DETAIL_LIMIT));
        mContentEt.setOnFocusChangeListener(new ContentFocusListener(this));
        findViewById(R.id.company_send).setOnClickListener(this);
        getDraft();
    }


    /**
     * 获取草稿
     */
    private void getDraft() {
        // Restores saved text and moves the cursor to its end so typing continues after it.
        String draftContent = sp.getString(CONTENT_DRAFT, "");
        if (!TextUtils.isEmpty(draftContent)) {
            mContentEt.setText(draftContent);
            mContentEt.setSelection(draftContent.length());
        }
        // After a publish this key holds an empty string and is skipped; a back press with no
        // covers stores an empty array, which parses to an empty list and adds nothing.
        String draftImg = sp.getString(IMG_DRAFT, "");
        if (!TextUtils.isEmpty(draftImg)) {
            coverImgPath = JSONArray.parseArray(draftImg, String.class);
            if (coverImgPath.size() != 0) {
                for (int i = 0; i < coverImgPath.size(); i++) {
                    addCoverImage(coverImgPath.get(i));
                }
            }
            // Three covers is the limit, so a full draft hides the add button.
            if (coverImgPath.size() == 3) {
                mAddCover.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                // Both drafts are written synchronously with commit before finishing, so the next
                // visit's getDraft finds them.
                sp.edit().putString(CONTENT_DRAFT, mContentEt.getText().toString()).commit();
                sp.edit().putString(IMG_DRAFT, JSONArray.toJSONString(coverImgPath)).commit();
                finish();
                break;
            case R.id.company_add_cover:
                // A connection is needed because the chosen image is uploaded right away.
                if (!NetworkUtils.getInstance().isConnected(mContext)) {
                    ToastUtils.getInstance().showToast(getString(R.string.link_error));
                    return;
                }
                // Only one upload at a time: the picker stays closed until the current upload's
                // URL fetch has ended.
                if (mUpLoadImgFlag) {
                    ToastUtils.getInstance().showToast("上传中，请稍候...");
                    return;
                }
                openChooseCover();
                break;
            case R.id.company_send:
                publishCompany();
                break;
        }
    }

    /**
     * 发布
     */
    private void publishCompany() {
        // Checks run in order: at least one cover, at most 600 characters after trimming, and an
        // empty text must be confirmed in a dialog first.
        if (coverImgPath.size() == 0) {
            ToastUtils.getInstance().showToast("请至少选择一张封面图哦！");
            return;
        }
        final String content = mContentEt.getText().toString().trim();
        if (content.length() > COMPANY_DETAIL_LIMIT) {
            ToastUtils.getInstance().showToast("结伴详情不能多于600个字哦！");
            return;
        }
        // The text is already trimmed, so whitespace-only input also takes the confirm path;
        // cancelling leaves the screen unchanged.
        if (TextUtils.isEmpty(content.trim())) {
            final DialogUtils dialogUtils = new DialogUtils(mContext);
            dialogUtils.showDialog("您没有填写结伴详情。确定发布吗？",
                    new DialogUtils.DialogSureListener() {
                        @Override
                        public void sureClicked() {
                            dialogUtils.getDialog().cancel();
                            publish(content);
                        }
                    },
                    new DialogUtils.CancelClickListener() {
                        @Override
                        public void cancelClicked() {
                            dialogUtils.getDialog().cancel();
                        }
                    });
        } else {
            publish(content);
        }
    }

    /**
     * Splits the covers and sends the POST; e.g. covers [a, b, c] give cover a and slideshow [b,
     * c], while one cover gives an empty slideshow array. The goal list and slideshow are sent as
     * JSON array strings.
     */
    final void publish(String content) {
        String cover = "";
        List<String> slideShow = new ArrayList<>();

        for (int i = 0; i < coverImgPath.size(); i++) {
            if (i == 0) {
                cover = coverImgPath.get(i);
            } else {
                slideShow.add(coverImgPath.get(i));
            }
        }
        content = LinkCheckUtils.checkLinks(content);
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.PUBLISH_COMPANY_URL,
                ParamsUtils.getPublishCompanyParams(title, JSONArray.toJSONString(goal), startDate,
                        endDate, origin, content, contact, cover,
                        JSONArray.toJSONString(slideShow), peopleCount), new RequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        String json = responseInfo.result.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Status 1 means success: the confirmation dialog appears and both
                            // drafts are emptied so the next visit starts fresh; any other status
                            // shows the server's error.
                            if (jsonObject.getInt("status") == 1) {
                                showSuccessDialog();
                                sp.edit().putString(CONTENT_DRAFT, "").commit();
                                sp.edit().putString(IMG_DRAFT, "").commit();
                            } else {
                                ToastUtils.getInstance().showResponseError(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.getInstance().showErrorToast(mContext);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On a network failure nothing is cleared, so the user can send again.
                        ToastUtils.getInstance().showErrorToast(mContext);
                    }
                });
    }

    /**
     * 发布成功提示框
     */
    final void showSuccessDialog() {
        // Builds a non-cancellable dialog at 70% of screen width, e.g. 756 px on a 1080 px screen;
        // only its button closes it.
        View view = getLayoutInflater().inflate(R.layout.company_publish_success, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.transparent_dialog)
                .setView(view).setCancelable(false).create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (AppConstant.screenWidth * 0.7); // 宽度
        window.setAttributes(lp);
        dialog.show();
        view.findViewById(R.id.company_publish_success_dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Closes the earlier create screen as well as this one, then posts the string
                // event publishCompany on the default EventBus for subscribers to react to.
                ActivityCollector.getInstance().finishActivity(CreateCompanyActivity.class);
                finish();
                EventBus.getDefault().post("publishCompany");
            }
        });
    }

    /**
     * 打开图片选择器
     */
    private void openChooseCover() {
        // Asks the picker for a single image with the camera option; the result comes back to
        // onActivityResult under IMAGE_REQUEST_CODE.
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns without changing any state.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath.size() == 0) {
                    return;
                } else {
                    // Leading webp paths are removed one by one; if none are left, the user is
                    // told the type may be unsupported.
                    while (mSelectPath.size() != 0 && AppUtils.isFileType(mSelectPath.get(0), ".webp")) {
                        mSelectPath.remove(0);
                    }
                    if (mSelectPath.size() == 0) {
                        ToastUtils.getInstance().showToast("上传失败，可能不支持此种类型图片:(");
                        return;
                    }
                }
                try {
                    // The flag and loading indicator are set before the task starts; the success
                    // path clears them in getImgUrl, the failure branch below clears them here.
                    mUpLoadImgFlag = true;
                    LoadingUtils.getInstance().showLoading(mContext, "上传中...");
                    SignUploadTask signUploadTask = new SignUploadTask(mContext, new SignUploadTask.OnUploadComplete() {
                        @Override
                        public void onComplete(String imgPath, boolean success) {
                            if (success) {
                                // A successful upload yields a path that still has to be fetched
                                // to learn the final image URL.
                                getImgUrl(imgPath);
                            } else {
                                mUpLoadImgFlag = false;
                                LoadingUtils.getInstance().dismissLoading(mContext);
                                ToastUtils.getInstance().showToast("封面上传失败:(");
                            }
                        }
                    }, 3);
                    // Only the first remaining path is uploaded, in line with the picker's
                    // one-image limit.
                    signUploadTask.execute(mSelectPath.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast("封面上传失败:(");
                }
                break;
        }
    }

    /**
     * GETs the upload result and reads its url field; a non-empty url is appended to coverImgPath,
     * the add button is hidden once three are held, and a thumbnail is added. Each callback
     * outcome dismisses the loading indicator and clears mUpLoadImgFlag.
     */
    final void getImgUrl(String url) {
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String json = responseInfo.result.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String url = jsonObject.getString("url");
                    if (!TextUtils.isEmpty(url)) {
                        coverImgPath.add(url);
                        // E.g. a third URL makes the size 3, so the add button hides; with two it
                        // stays visible.
                        if (coverImgPath.size() >= 3) {
                            mAddCover.setVisibility(View.GONE);
                        } else {
                            mAddCover.setVisibility(View.VISIBLE);
                        }
                        addCoverImage(url);
                        LoadingUtils.getInstance().dismissLoading(mContext);
                    } else {
                        ToastUtils.getInstance().showErrorToast(mContext);
                        LoadingUtils.getInstance().dismissLoading(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showErrorToast(mContext);
                    LoadingUtils.getInstance().dismissLoading(mContext);
                } finally {
                    // Runs on every path through onSuccess, including a missing url or a parse
                    // error.
                    mUpLoadImgFlag = false;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.getInstance().showErrorToast(mContext);
                LoadingUtils.getInstance().dismissLoading(mContext);
                mUpLoadImgFlag = false;
            }
        });
        // If send returned no handler, no callback will arrive, so the flag is cleared here to
        // keep the picker usable.
        if (httpHandler == null) {
            mUpLoadImgFlag = false;
        }
    }


    /**
     * 添加封面图片
     */
    final void addCoverImage(final String url) {
        // Inflates a thumbnail with a delete button and inserts it at index childCount - 1, just
        // before the last child of mCoverLayout; e.g. with 2 children it goes in at index 1. A 10
        // dp right margin spaces the thumbnails.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 0, DensityUtil.dp2px(mContext, 10.0f), 0);

        final View view = getLayoutInflater().inflate(R.layout.company_add_cover_layout, null);
        view.setLayoutParams(params);

        ImageView coverView = (ImageView) view.findViewById(R.id.company_cover);
        ImageLoader.getInstance().displayImage(url, coverView, BaseApp.mOptions);

        // 删除
        view.findViewById(R.id.company_cover_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the first equal URL, so a duplicate cover keeps its other copy in
                // the list.
                for (int i = 0; i < coverImgPath.size(); i++) {
                    if (url.equals(coverImgPath.get(i))) {
                        coverImgPath.remove(i);
                        break;
                    }
                }
                mCoverLayout.removeView(view);
                // The add button comes back because removing a thumbnail frees a slot below the
                // limit of three.
                mAddCover.setVisibility(View.VISIBLE);
            }
        });
        mCoverLayout.addView(view, mCoverLayout.getChildCount() - 1);
    }


}
