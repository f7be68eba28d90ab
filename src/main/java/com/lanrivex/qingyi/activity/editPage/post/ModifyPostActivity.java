/*
 * Edits an existing post's title, summary and cover, then sends them to the server. Intent extras
 * seed the old values, and the cover starts as the old cover. The cover can be replaced by one of
 * the post's own images chosen in ChooseCoverActivity (request 127), or by a local image that is
 * uploaded first (request 124), whose reported path becomes the new cover. Submitting runs
 * checkInput, then modifyPost, which finishes with RESULT_OK on status 1. mUpLoadImgFlag blocks a
 * second upload while one is running, and endUpload clears it and hides the progress view.
 */
package com.lanrivex.qingyi.activity.editPage.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.link.editor.MaxLengthWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.upyun.UnstructedImageUploadTask;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.MyProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.upyun.library.listener.UpProgressListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ModifyPostActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Intent extra keys for the existing post values; the post id is read separately under the
     * literal "post_id".
     */
    public static final String POST_TITLE = "postTitle";
    public static final String POST_SUMMARY = "postSummary";
    public static final String POST_IMAGES = "postImages";
    public static final String POST_COVER = "postCover";
    private String mOldPostTitle;
    private String mOldPostSummary;
    private List<String> mPostImages;
    private String mOldPostCover;
    /**
     * Cover URL sent on submit. It starts equal to the old cover, so submitting without touching
     * the cover sends the old one back.
     */
    private String mNewPostCover;
    private String mNewPostTitle;
    private String mNewPostSummary;
    private EditText mTitleEt;
    private EditText mSummaryEt;
    private ImageView mCoverIv;
    private MyProgressView mProgressView;
    /**
     * Set when an upload starts and cleared in endUpload; while it is true, uploadNewImage shows a
     * toast instead of opening the picker.
     */
    private boolean mUpLoadImgFlag;
    /**
     * Paths returned by the image picker; only the first non-webp entry is uploaded.
     */
    private List<String> mSelectPath;
    private String mPostId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_post);
        // initData must run before setView, because setView fills the fields from the old values
        // that initData reads.
        initView(this, "修改文章");
        initData();
        initView();
        setView();
    }

    private void initData() {
        mPostId = getIntent().getStringExtra("post_id");
        mOldPostTitle = getIntent().getStringExtra(POST_TITLE);
        mOldPostSummary = getIntent().getStringExtra(POST_SUMMARY);
        mPostImages = getIntent().getStringArrayListExtra(POST_IMAGES);
        mOldPostCover = getIntent().getStringExtra(POST_COVER);
        mNewPostCover = mOldPostCover;
    }

    private void initView() {
        mTitleEt = (EditText) findViewById(R.id.modify_post_title);
        mSummaryEt = (EditText) findViewById(R.id.modify_post_summary);
        mCoverIv = (ImageView) findViewById(R.id.modify_post_cover);
        mProgressView = (MyProgressView) findViewById(R.id.modify_post_progress);
    }

    private void setView() {
        mTitleEt.addTextChangedListener(new ImageTextWatcher(mTitleEt, "标题", 80));
        // The old title is parsed as HTML, so entities and tags show as text; the cursor is then
        // moved to the end.
        mTitleEt.setText(Html.fromHtml(mOldPostTitle));
        mTitleEt.setSelection(mTitleEt.getText().toString().length());
        mSummaryEt.addTextChangedListener(new MaxLengthWatcher(mSummaryEt, "摘要", 150));
        // FaceTextHelper renders face images inside the summary.
        FaceTextHelper.setHtmlWithFaces(mOldPostSummary, mSummaryEt);
        mSummaryEt.setSelection(mSummaryEt.getText().toString().length());
        // Center-crop and loading apply only when there is an existing cover; otherwise the
        // ImageView keeps its layout defaults.
        if (!TextUtils.isEmpty(mOldPostCover)) {
            changeImageViewType();
            ImageLoader.getInstance().displayImage(mOldPostCover, mCoverIv, BaseApp.mGrayOptions);
        }
        mCoverIv.setOnClickListener(this);
        findViewById(R.id.modify_post_cover_submit).setOnClickListener(this);
        // Long press does the same as a click and consumes the event.
        mCoverIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                chooseCoverFromWhere();
                return true;
            }
        });
        // Registration lets showContextMenu in chooseCoverFromWhere open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(mCoverIv);
    }

    /**
     * An empty field is rejected only if the post had a non-empty value before, so an old empty
     * title with a new empty title passes. The title may have up to 80 characters and the summary
     * up to 150. Newlines become spaces and summary links are formatted before modifyPost.
     */
    private void checkInput() {
        mNewPostTitle = mTitleEt.getText().toString().trim();
        if (TextUtils.isEmpty(mNewPostTitle) && !TextUtils.isEmpty(mOldPostTitle)) {
            ToastUtil.getInstance().showToast("请输入文章标题！");
            return;
        } else if (mNewPostTitle.length() > 80) {
            ToastUtil.getInstance().showToast(String.format("标题长度不能超过%s个字", 80));
            return;
        }
        // Newlines are replaced after the length check; one character becomes one space, so the
        // checked length still holds.
        mNewPostTitle = mNewPostTitle.replaceAll("\n", " ");
        mNewPostSummary = mSummaryEt.getText().toString().trim();
        if (TextUtils.isEmpty(mNewPostSummary) && !TextUtils.isEmpty(mOldPostSummary)) {
            ToastUtil.getInstance().showToast("请输入文章摘要！");
            return;
        } else if (FaceTextHelper.replaceImagesWithMarker(mNewPostSummary).length() > 150) {
            ToastUtil.getInstance().showToast(String.format("摘要长度不能超过%s个字", 150));
            return;
        }
        mNewPostSummary = mNewPostSummary.replaceAll("\n", " ");
        mNewPostSummary = LinkCheckUtil.formatLinks(mNewPostSummary);
        modifyPost();
    }

    private void modifyPost() {
        // If handleLoginExpired returns true, handling stops. Status 1 sets RESULT_OK and closes
        // so the caller can react; any other status shows the server's error from the JSON.
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.travelapp.example/post/update_post_basic_info",
                HttpParams.buildPostShareParams(mNewPostTitle, mNewPostSummary, mNewPostCover, mPostId), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) return;
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        ToastUtil.getInstance().showToast("修改成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.getInstance().showError(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showRequestError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showRequestError(mContext);
            }
        }));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_modify_post_cover_type, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_modify_post_select:
                // Opens the chooser with the post's images, the current cover preselected and
                // openFrom 1; the list is copied into an ArrayList because putStringArrayListExtra
                // requires that type.
                Intent intent = new Intent(mContext, ChooseCoverActivity.class);
                ArrayList<String> imagePaths = new ArrayList<String>();
                imagePaths.addAll(mPostImages);
                intent.putStringArrayListExtra("allImages", imagePaths);
                intent.putExtra("defaultSelect", mNewPostCover);
                intent.putExtra("openFrom", 1);
                startActivityForResult(intent, 127);
                break;
            case R.id.menu_modify_post_upload:
                uploadNewImage();
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.modify_post_cover:
                chooseCoverFromWhere();
                break;
            case R.id.modify_post_cover_submit:
                checkInput();
                break;
        }
    }

    /**
     * With no post images the menu is skipped and the picker opens directly; otherwise the context
     * menu offers choosing an existing image or uploading a new one.
     */
    private void chooseCoverFromWhere() {
        if (mPostImages == null || mPostImages.size() == 0) {
            uploadNewImage();
        } else {
            mCoverIv.showContextMenu();
        }
    }

    private void uploadNewImage() {
        if (mUpLoadImgFlag) {
            ToastUtil.getInstance().showToast(getString(R.string.uploading));
        } else {
            // Request code 124 is handled in onActivityResult.
            AppUtil.openImagePicker(124, this, true,1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the cover unchanged.
        if (resultCode != RESULT_OK || data == null)
            return;
        switch (requestCode) {
            case 127:
                String localNewUrl = data.getStringExtra("coverImage");
                if (!TextUtils.isEmpty(localNewUrl)) {
                    mNewPostCover = localNewUrl;
                    changeImageViewType();
                    ImageLoader.getInstance().displayImage(mNewPostCover, mCoverIv, BaseApp.mGrayOptions);
                }
                break;
            case 124:
                mProgressView.setVisibility(View.VISIBLE);
                // Progress starts at 1 so the bar shows before the first upload callback.
                mProgressView.setProgress(1);
                mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() != 0) {
                    // Leading webp files are dropped one by one. For example, [a.webp, b.jpg]
                    // uploads b.jpg; if every file is webp, a toast shows and endUpload resets
                    // state.
                    while (mSelectPath.size() != 0 && ImageUtils.isWebpFile(mSelectPath.get(0), ".webp")) {
                        mSelectPath.remove(0);
                    }
                    if (mSelectPath.size() != 0) {
                        mUpLoadImgFlag = true;
                        UnstructedImageUploadTask uploadTask = new UnstructedImageUploadTask(mUploadCompleteListener, "随便写点", mUploadListener);
                        uploadTask.execute(mSelectPath.get(0));
                    } else {
                        ToastUtil.getInstance().showToast(getString(R.string.cover_upload_fail2));
                        endUpload();
                    }
                }

                break;
        }
    }

    /**
     * Runs when the upload task ends. On success with a non-empty path, that path becomes
     * mNewPostCover and is shown. In every case endUpload resets the upload state.
     */
    private UnstructedImageUploadTask.OnUploadComplete mUploadCompleteListener = new UnstructedImageUploadTask.OnUploadComplete() {
        @Override
        public void onComplete(boolean isUploadSuc, String realPath, boolean isFirstUpload) {
            if (isUploadSuc && !TextUtils.isEmpty(realPath)) {
                mNewPostCover = realPath;
                changeImageViewType();
                ImageLoader.getInstance().displayImage(mNewPostCover, mCoverIv, BaseApp.mGrayOptions);
            } else {
                ToastUtil.getInstance().showToast(R.string.image_upload_fail);
            }
            endUpload();
        }
    };
    private UpProgressListener mUploadListener = new UpProgressListener() {
        @Override
        public void onRequestProgress(long bytesWrite, long contentLength) {
            // Multiplying before dividing keeps integer division from rounding to 0, and long
            // arithmetic avoids overflow; 512 of 2048 bytes gives 25.
            int progress = (int) ((bytesWrite * 100) / contentLength);
            mProgressView.setProgress(progress);
        }
    };

    private void changeImageViewType() {
        mCoverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }


    /**
     * The progress reset is posted to the view, so it runs on the UI thread even when endUpload is
     * called from an upload callback.
     */
    private void endUpload() {
        mUpLoadImgFlag = false;
        if (mSelectPath != null) {
            mSelectPath.clear();
        }
        mProgressView.post(new Runnable() {

            @Override
            public void run() {
                mProgressView.setProgress(0);
                mProgressView.setVisibility(View.GONE);
            }
        });
    }
}
