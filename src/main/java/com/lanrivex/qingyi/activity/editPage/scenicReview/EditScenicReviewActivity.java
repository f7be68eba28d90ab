/*
 * Screen for writing or editing a short review of a travel place: the user picks one indexed
 * place, types text, sets four star ratings, toggles anonymity in a popup and attaches up to eight
 * photos. Launched with a JSON review in the SCENIC_REVIEW_STR extra, it fills the form from that
 * review and later posts to the update endpoint instead of the add endpoint. Photos come back from
 * the picker and upload one at a time: each finished upload calls uploadImageResult, which calls
 * startNextUpload to drop the head of mSelectedImagePath and start the next one, until the
 * counters match and finishUpLoad resets the state. Publishing is refused while mUpLoadImgFlag or
 * mPublishing is set, so the posted image list only holds finished uploads.
 */
package com.lanrivex.qingyi.activity.editPage.scenicReview;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicReviewActivity;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.bean.scenicReview.ScenicReviewData;
import com.lanrivex.qingyi.link.editor.ImageTextWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.upyun.SingleImageUploadTask;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lanrivex.qingyi.widget.ChooseUserOrScenicLayout;
import com.lanrivex.qingyi.widget.FlowLayout;
import com.lanrivex.qingyi.widget.MyProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the toolbar buttons, the anonymity row, the publish button and
 * the add-photo view, and onClick tells them apart by view id.
 */
public class EditScenicReviewActivity extends BaseActivity implements View.OnClickListener{
    /**短评内容*/
    private EditText mContentEt;
    /**是否匿名发布*/
    private CheckBox mNickNameCb;
    /**本次短评对应的收录成功的景点*/
    private ChooseUserOrScenicLayout mChooseScenicView;
    /**本次制作的相册*/
    private List<String> mUploadedImagePaths = new ArrayList<>();
    /**
     * On every touch event, dispatchTouchEvent passes setIfIntercept true only for a press that
     * lands inside the visible place search results, and false for every other event.
     */
    private BaseScrollView mScrollView;
    private ImageView mShowAnonIv;

    /**
     * Overall rating plus three item ratings; setView fills them from an edited review, and
     * checkInput truncates each to an int before posting.
     */
    private RatingBar mAvgRatingRb;
    private RatingBar mOneRatingRb;
    private RatingBar mTwoRatingRb;
    private RatingBar mThreeRatingRb;
    /**添加图片的目标视图*/
    private FlowLayout mImagesLayout;
    /**
     * Add-photo cell, added to mImagesLayout before any thumbnail, so it stays the last child and
     * thumbnails are inserted in front of it; showImage hides it once eight photos are held.
     */
    private View mAddImageLayout;
    /**已经完成的图片数目*/
    private int mLoadImgNUm = 0;
    /**本次相册图片总数量*/
    private int mImgNum;
    /**图片上传任务*/
    private SingleImageUploadTask mImageTask;
    /**是否正在上传相册或者添加照片*/
    private boolean mUpLoadImgFlag;
    /**上传图片的进度条*/
    private MyProgressView mUploadImagePv;
    /**发布按钮*/
    private TextView mPublishBtn;
    /**上传图片提示信息*/
    private TextView mUploadNoteTv;
    /**
     * Upper bound on the trimmed review length, used in the input hint, the length check in
     * checkInput and its error toast.
     */
    public static final int SCENIC_REVIEW_TEXT_MAX = 600;

    /**用户修改短评时 短评id*/
    private String mScenicReviewId;

    /**
     * Intent extra key whose value is a review as JSON; a nonempty value switches the screen into
     * edit mode in setView.
     */
    public static final String SCENIC_REVIEW_STR = "scenicReviewStr";
    /**
     * Maximum photos per review; the picker is given this minus the photos already held.
     */
    private static final int IMAGE_LIMIT = 8;

    /**
     * When true, publish posts to the update endpoint, and a success shows the edit toast and
     * returns RESULT_OK instead of opening the new review.
     */
    private boolean mIsUpdate = false;
    /**成功图片数量*/
    private int mSuccessNUm = 0;
    /**跳过的webp图片数量*/
    private int mWebpNum;
    /**选中上传的图片*/
    private List<String> mSelectedImagePath;
    /**匿名弹窗*/
    private PopupWindow mActionWindow;
    /**匿名弹窗是否在显示*/
    private boolean mActionMenuShowing = false;
    /**是否正在发布上传*/
    private boolean mPublishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scenic_review);
        // setView must run after initView, because it reads the publish button, the image layout
        // and the checkbox that initView and its helpers look up or create.
        initView();

        setView();

    }

    private void initView(){
        mScrollView = (BaseScrollView) findViewById(R.id.edit_scenic_review_scrollView);
        mContentEt = (EditText) findViewById(R.id.edit_scenic_review_edittext);
        mImagesLayout = (FlowLayout) findViewById(R.id.edit_scenic_review_images);
        mChooseScenicView = (ChooseUserOrScenicLayout) findViewById(R.id.edit_scenic_review_scenic);
        mAvgRatingRb = (RatingBar) findViewById(R.id.edit_scenic_review_avg_rating);
        mOneRatingRb = (RatingBar) findViewById(R.id.edit_scenic_review_one_rating);
        mTwoRatingRb = (RatingBar) findViewById(R.id.edit_scenic_review_two_rating);
        mThreeRatingRb = (RatingBar) findViewById(R.id.edit_scenic_review_three_rating);

        // initToolBar sets hints on mContentEt and mChooseScenicView, so those lookups above must
        // come first.
        initToolBar();

        // Creates mNickNameCb, which setView and publish read later.
        initAnonymousWindow();
    }

    private void initToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Custom action bar view holding the back, title, publish and anonymity controls;
        // setCustomView below shows it in place of the default title.
        View view = getLayoutInflater().inflate(R.layout.edit_sr_ab_layout, null);
        mPublishBtn = (TextView) view.findViewById(R.id.edit_sr_ab_publish);
        view.findViewById(R.id.edit_sr_ab_back).setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.edit_sr_ab_title);
        title.setText("点评旅行地");

        mContentEt.setHint(String.format("请输入点评内容，不超过%s字。", SCENIC_REVIEW_TEXT_MAX));

        mChooseScenicView.getInputEt().setHint("输入收录的旅行地");

        mShowAnonIv = (ImageView) view.findViewById(R.id.edit_sr_ab_action);
        mShowAnonIv.setOnClickListener(this);

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // When getSupportActionBar returns null, the custom view is never attached and its buttons
        // are not shown.
        if(ab != null){
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setCustomView(view);
        }
    }

    /**
     * 初始化匿名弹窗
     */
    private void initAnonymousWindow(){
        // Popup holding the anonymity checkbox; it stays built for the activity's life and is only
        // shown and dismissed.
        mActionWindow = new PopupWindow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.edit_sr_anonymous_layout, null);
        mNickNameCb = (CheckBox) view.findViewById(R.id.edit_sr_anonymous_cb);
        view.findViewById(R.id.edit_sr_anonymous_layout).setOnClickListener(this);

        mActionWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mActionWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mActionWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        mActionWindow.setContentView(view);
        // Touches outside the popup dismiss it, and that runs the dismiss listener below.
        mActionWindow.setOutsideTouchable(true);
        mActionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // mActionMenuShowing stays true for 200 ms after a dismissal, so a tap on the
                // anonymity icon that arrives in that window takes the branch in onClick that only
                // clears the flag and does not reopen the popup.
                mContentEt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActionMenuShowing = false;
                    }
                }, 200);
            }
        });
    }

    private void setView(){
        // The watcher's limit of 600 matches SCENIC_REVIEW_TEXT_MAX.
        mContentEt.addTextChangedListener(new ImageTextWatcher(mContentEt,"旅行地短评",600));

        mPublishBtn.setText("发布");
        mPublishBtn.setOnClickListener(this);

        // This cell is added to an empty mImagesLayout, so it is child 0 and the last child until
        // addCoverImage inserts thumbnails before it.
        mAddImageLayout = getLayoutInflater().inflate(R.layout.route_day_detail_add_image_layout, null);
        mUploadImagePv = (MyProgressView) mAddImageLayout.findViewById(R.id.route_day_detail_add_progress);
        mUploadNoteTv = (TextView) mAddImageLayout.findViewById(R.id.route_day_detail_add_note);
        mImagesLayout.addView(mAddImageLayout);
        mAddImageLayout.setOnClickListener(this);

        //修改
        String stringExtra = getIntent().getStringExtra(SCENIC_REVIEW_STR);
        // Edit mode: the extra is parsed into ScenicReviewData and its fields fill the form.
        if(!TextUtils.isEmpty(stringExtra)){
            try {
                ScenicReviewData scenicReview = JSONObject.parseObject(stringExtra,
                        ScenicReviewData.class);
                // Set before the nested getters run, so a failure further down still leaves the
                // screen in update mode with whatever fields were already filled.
                mIsUpdate = true;
                mScenicReviewId = scenicReview.getData().getScenic_review().getScenic_review_id();
                mPublishBtn.setText("提交");

                EditSuggestionData.DataEntity entity = new EditSuggestionData.DataEntity();
                entity.setCh_name(scenicReview.getData().getScenic_review().getScenic_info().getName());
                entity.setEn_name(scenicReview.getData().getScenic_review().getScenic_info().getEnglish_name());
                entity.setId(scenicReview.getData().getScenic_review().getScenic_info().getSid());
                // Preselects the reviewed place, so checkInput finds a selection without the user
                // searching again.
                mChooseScenicView.getSelected().add(entity);
                mChooseScenicView.addRelateView(0);
                mChooseScenicView.getInputEt().setText("");

                StringUtils.setTrimmedHtml(scenicReview.getData().getScenic_review().getContent(), mContentEt);

                // Puts the caret after the loaded text.
                mContentEt.setSelection(mContentEt.getText().toString().length());

                // Existing image URLs count toward the eight-photo limit and are posted again
                // unchanged unless their thumbnails are deleted.
                for(int i = 0 ; i < scenicReview.getData().getScenic_review().getImages().size() ; i ++){
                    mUploadedImagePaths.add(scenicReview.getData().getScenic_review().getImages().get(i));
                    addCoverImage(scenicReview.getData().getScenic_review().getImages().get(i));
                }

                // AppUtil.parseInt turns the stored rating strings into numbers for the star bars.
                mAvgRatingRb.setRating(AppUtil.parseInt(scenicReview.getData().getScenic_review()
                        .getAvg_rating()));
                mOneRatingRb.setRating(AppUtil.parseInt(scenicReview.getData().getScenic_review()
                        .getItem_one_rating()));
                mTwoRatingRb.setRating(AppUtil.parseInt(scenicReview.getData().getScenic_review()
                        .getItem_two_rating()));
                mThreeRatingRb.setRating(AppUtil.parseInt(scenicReview.getData().getScenic_review()
                        .getItem_three_rating()));

                // An anonymous value of 1 checks the box; any other value leaves it unchecked.
                mNickNameCb.setChecked(scenicReview.getData().getScenic_review().getAnonymous()
                        == 1);

            } catch (Exception e) {
                // Parsing or field errors are only logged, and the form keeps the values that were
                // set before the failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run in order: a place is selected, the text is nonempty and short enough, no photo
     * upload is running, and no publish is already in flight; the first failed check shows a toast
     * (or, for the in-flight case, silently returns), and only a full pass calls publish.
     */
    private void checkInput(){
        // 景点
        List<EditSuggestionData.DataEntity> selected = mChooseScenicView.getSelected();
        if(selected != null && selected.size() != 0){
            // 景点短评
            String trim = mContentEt.getText().toString().trim();
            if(TextUtils.isEmpty(trim)){
                ToastUtil.getInstance().show("短评的内容不能为空！");
                return;
            }else if(trim.length() > SCENIC_REVIEW_TEXT_MAX){
                ToastUtil.getInstance().show(String.format("短评超过%s个字了！", SCENIC_REVIEW_TEXT_MAX));
                return;
            }
            // The text is HTML-escaped before sending, matching setView, which loads stored
            // content through StringUtils.setTrimmedHtml.
            String note = StringUtils.escapeHtml(trim);

            // Casting truncates, so a bar showing 3.5 stars is sent as 3.
            int avgRating = (int) mAvgRatingRb.getRating();
            int oneRating = (int) mOneRatingRb.getRating();
            int twoRating = (int) mTwoRatingRb.getRating();
            int threeRating = (int) mThreeRatingRb.getRating();

            // 图片
            if (mUpLoadImgFlag) {
                // Publishing waits for uploads to end, so no picked photo is missing from
                // mUploadedImagePaths when it is serialized.
                ToastUtil.getInstance().show(getString(R.string.uploading));
                return;
            }
            // Serializes the held paths as a JSON array string; for example, two paths become an
            // array of two strings.
            String images = JSONArray.toJSONString(mUploadedImagePaths);

            // A second tap while a request is in flight is ignored without a message.
            if(mPublishing){
                return;
            }
            // Only the first selected place is sent.
            publish(selected.get(0).getId(), note, images, avgRating, oneRating, twoRating, threeRating);

        }else{
            // Text typed in the place box without choosing a suggestion means nothing was matched,
            // so a longer message says the place is not indexed.
            if(!TextUtils.isEmpty(mChooseScenicView.getInputEt().getText().toString().trim())){
                ToastUtil.getInstance().showLong("对不起，游记网没有收录该旅行地名称。请尝试输入一个站内收录的旅行地。", true);
            }else{
                ToastUtil.getInstance().show("请选择要点评的旅行地！");
            }

        }
    }

    /**
     * Sends the review and, on status 1, finishes the activity; every callback path clears
     * mPublishing again.
     */
    private void publish(String scenicId, final String note, String images, int avgRating, int oneRating,
                         int twoRating, int threeRating){
        // Set before the request so checkInput rejects repeated taps until a callback or the
        // null-canceller check below clears it.
        mPublishing = true;
        String url = null;
        if(mIsUpdate){
            url= "http://www.travel-review.example/scenic_review/update";
        }else{
            url= "http://www.travel-review.example/scenic_review/add";
        }
        // mScenicReviewId is still null when adding a new review, since only edit mode sets it.
        httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams
                .buildScenicReviewParams(BaseApp.mUserInfo.getData().getId(), scenicId,
                        "1", "0", note, images, avgRating, oneRating, twoRating, threeRating,
                        mNickNameCb.isChecked()? 1 : 0,
                        mScenicReviewId), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // An expired login is handled by LoginExpiredChecker; the flag is cleared so the
                // user can publish again afterwards.
                if(LoginExpiredChecker.handleLoginExpired(response)){
                    mPublishing = false;
                    return;
                }
                try {
                    org.json.JSONObject obj = new org.json.JSONObject(response);
                    // Status 1 is success; any other status is shown through showResponseError.
                    if(obj.getInt("status") == 1){
                        if(mIsUpdate){
                            ToastUtil.getInstance().show("修改成功");
                            // -1 is RESULT_OK, telling the launching screen the review changed.
                            setResult(-1);
                        }else{
                            ToastUtil.getInstance().show("发布成功");
                            // The data field is read as a string and parsed again to get the new
                            // review id.
                            org.json.JSONObject data = new org.json.JSONObject(obj.getString("data"));
                            // 跳转到短评页
                            String id = data.getString("scenic_review_id");
                            Intent intent = new Intent(mContext, ScenicReviewActivity.class);
                            intent.putExtra("scenicReviewId",id);
                            startActivity(intent);
                            // Posts the string event publishScenicReview on the default EventBus
                            // for subscribers elsewhere in the app.
                            EventBus.getDefault().post("publishScenicReview");
                        }
                        finish();
                    }else{
                        ToastUtil.getInstance().showResponseError(obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
                // Cleared after any handled response, including after finish, so a failed status
                // lets the user retry.
                mPublishing = false;
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
                mPublishing = false;
            }
        }));

        // A null canceller means no request is pending, so no callback would ever clear the flag;
        // it is cleared here instead.
        if(httpCanceler == null){
            mPublishing = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_sr_ab_action:
                // A tap while the flag is true only clears it; the popup itself is closed by its
                // outside-touch handling.
                if(mActionMenuShowing){
                    mActionMenuShowing = false;
                }else{
                    // Shows the popup below the icon, 5 dp lower.
                    mActionWindow.showAsDropDown(mShowAnonIv,0, DensityUtils.dp2px
                            (mContext, 5));
                    mActionMenuShowing = true;
                }
                break;
            case R.id.edit_sr_anonymous_layout:
                // Tapping the row flips the checkbox, so the whole row acts as the toggle.
                if(mNickNameCb.isChecked()){
                    mNickNameCb.setChecked(false);
                }else{
                    mNickNameCb.setChecked(true);
                }
                break;
            case R.id.edit_sr_ab_publish:
                checkInput();
                break;
            case R.id.edit_sr_ab_back:
                noteBack();
                break;

            case R.id.route_day_detail_add_cover_rootView:
                // Without a connection, or while a batch is still uploading, the picker is not
                // opened.
                if (!NetworkUtils.isConnected(mContext)) {
                    ToastUtil.getInstance().show(getString(R.string.link_error));
                    return;
                }
                if (mUpLoadImgFlag) {
                    ToastUtil.getInstance().show(getString(R.string.uploading));
                    return;
                }

                // Request code 137 is matched in onActivityResult; with 5 photos held, 8 - 5 = 3
                // is passed as the remaining room.
                AppUtil.openImagePicker(137, this, true,
                        IMAGE_LIMIT - mUploadedImagePaths.size());

                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only a press tests the position; every other action sets the flag back to false.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            if(mChooseScenicView.getSearchResultLayout().getVisibility() == View.VISIBLE){
                int[] location = new int[2];
                mChooseScenicView.getSearchResultLv().getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                int right = left + mChooseScenicView.getSearchResultLv().getMeasuredWidth();
                int bottom = top + mChooseScenicView.getSearchResultLv().getMeasuredHeight();
                int upX = (int) ev.getRawX();
                int upY = (int) ev.getRawY();
                // The result list's screen rectangle is compared with strict bounds: a list at top
                // 300 and 400 px high gives bottom 700, so a press at y 500 is inside and one at y
                // 700 is outside.
                if (upX > left && upX < right && upY > top && upY < bottom) {
                    mScrollView.setIfIntercept(true);
                }else{
                    mScrollView.setIfIntercept(false);
                }
            }else{
                mScrollView.setIfIntercept(false);
            }
        }else{
            mScrollView.setIfIntercept(false);
        }
        // The event is always passed on, whatever flag was set.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 返回键
     */
    private void noteBack() {
        // Confirms before leaving, so a back tap does not throw away an unsaved review.
        final AttentionDialog dialog = new AttentionDialog(mContext);
        dialog.setButtonText("继续编辑", "退出");
        dialog.showDialog(
                "确定退出吗？",
                new AttentionDialog.RightClickListener() {
                    @Override
                    public void rightClicked(androidx.appcompat.app.AlertDialog dialog) {
                        // The right-side callback only closes the dialog and keeps the user
                        // editing.
                        dialog.cancel();
                    }
                },
                new AttentionDialog.LeftClickListener() {

                    @Override
                    public void leftClicked(androidx.appcompat.app.AlertDialog dialog) {
                        // The left-side callback closes the dialog and finishes the activity
                        // without publishing.
                        dialog.cancel();
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a null result intent changes nothing.
        if (resultCode == RESULT_OK) {
            // 选择图片
            if (data == null) {
                return;
            }
            //   用户选择图片
            if (requestCode == 137) {
                // The picker returns local file paths under the select_result key; an empty list
                // ends here.
                mSelectedImagePath = data.getStringArrayListExtra("select_result");  //本地图片的地址

                if (mSelectedImagePath == null || mSelectedImagePath.size() == 0) {
                    return;
                }
                // mImgNum counts every picked file, webp files included, and is the total that
                // mLoadImgNUm must reach to end the batch.
                mImgNum = mSelectedImagePath.size();
                initNum();  //上传图片为新上传，状态需要初始化；不能移动到批量成功返回处。
                //移除前面的webp图片
                while (mSelectedImagePath.size() != 0 && ImageUtils.isWebpFile(mSelectedImagePath.get(0), ".webp")) {
                    mLoadImgNUm++;  //webp按理说不算上传失败，甚至不算上传！
                    mSelectedImagePath.remove(0);
                    mWebpNum++;
                }
                // All picked files were webp: a toast is shown and mUpLoadImgFlag is never set.
                if (mSelectedImagePath.size() == 0) {
                    ToastUtil.getInstance().show(getString(R.string.cover_upload_fail2));
                    return;
                }
                try {
                    mUpLoadImgFlag = true;
                    // Shows the number of the file about to upload; for example, one skipped webp
                    // out of three gives 2/3.
                    mUploadNoteTv.setText(mLoadImgNUm + 1 + "/" + mImgNum);
                    mUploadImagePv.setProgress(1);  //=1让进度条显示出来
                    mUploadImagePv.setVisibility(View.VISIBLE);
                    // The completion callback drives the rest of the batch through
                    // uploadImageResult, and the progress callback moves the bar.
                    mImageTask = new SingleImageUploadTask(
                            new SingleImageUploadTask.OnUploadComplete() {
                                @Override
                                public void onComplete(boolean result, String path) {
                                    uploadImageResult(result, path);
                                }
                            }, new SingleImageUploadTask.OnProgress() {
                        @Override
                        public void onProgress(int i) {
                            mUploadImagePv.setProgress(i);
                        }
                    }, 9);
                    // Only the head path is uploaded; it stays at the head of the list until
                    // startNextUpload removes it.
                    mImageTask.execute(mSelectedImagePath.get(0));

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show(getString(R.string.cover_upload_fail));
                }
            }
        }
    }

    /**
     * Resets the batch counters; must run before the leading webp files are counted.
     */
    private void initNum() {
        mLoadImgNUm = 0;
        mSuccessNUm = 0;
        mWebpNum = 0;
    }

    /**
     * 单张图片上传结束
     *
     * @param result
     */
    private void uploadImageResult(boolean result, String path) {
        // Only a successful result with a nonempty server path is kept; a failure just moves to
        // the next file.
        if (result && !TextUtils.isEmpty(path)) {   //上传图片成功
            mSuccessNUm++;
            mUploadedImagePaths.add(path);
            showImage(path);
        }
        // Runs for failures too, so one failed file never stalls the batch.
        startNextUpload();
    }

    private void showImage(String path) {
        // At eight or more held photos the add cell is hidden, so no further picker can be opened
        // from it.
        if (mUploadedImagePaths.size() >= 8) {
            mAddImageLayout.setVisibility(View.GONE);
        } else {
            mAddImageLayout.setVisibility(View.VISIBLE);
        }
        addCoverImage(path);

    }

    /**
     * 添加缩略图
     */
    private void addCoverImage(final String url) {
        // Each thumbnail gets a 10 dp right margin to space it from the next.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(0, 0, DensityUtils.dp2px(mContext, 10), 0);    //外边距
        final View view = getLayoutInflater().inflate(R.layout.company_add_cover_layout,
                null);
        view.setLayoutParams(itemParams);
        ImageView cover = (ImageView) view.findViewById(R.id.company_cover);
        ImageLoader.getInstance().displayImage(url, cover,
                BaseApp.mGrayOptions);
        // Deleting a thumbnail removes its URL from the posted list and its view from the layout.
        view.findViewById(R.id.company_cover_del).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //修改path,removeView
                        for(int i=0;i<mUploadedImagePaths.size();i++) {
                            // Only the first equal entry is removed, so a URL held twice keeps one
                            // copy.
                            if(TextUtils.equals(url,mUploadedImagePaths.get(i))){
                                mUploadedImagePaths.remove(i);
                                break;
                            }
                        }
                        mImagesLayout.removeView(view);
                        // After a deletion there is room again, so the add cell is shown.
                        mAddImageLayout.setVisibility(View.VISIBLE);
                    }

                });
        // Inserting at childCount - 1 keeps the add cell last: with two thumbnails and the cell,
        // the new thumbnail goes to index 2.
        mImagesLayout.addView(view, mImagesLayout.getChildCount() - 1);
    }

    private void startNextUpload() {
        // Runs on the UI thread because it updates views and the shared path list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Counts the file that just finished; skipped webp files are counted in the loop
                // below.
                mLoadImgNUm++;
                mUploadNoteTv.setText(mLoadImgNUm + 1 + "/" + mImgNum);
                mUploadImagePv.setProgress(0);
                // Drops the path that just finished from the head of the list.
                if (mSelectedImagePath != null && mSelectedImagePath.size() != 0) {
                    mSelectedImagePath.remove(0);  //每次都移除刚上传结束的图片地址
                }
                if (mSelectedImagePath != null && mSelectedImagePath.size() != 0) {
                    //移除后面的webp图片
                    while (mSelectedImagePath.size() != 0 && ImageUtils.isWebpFile(mSelectedImagePath.get(0), ".webp")) {
                        // Trailing webp files are counted as done without uploading: for [b.jpg,
                        // c.webp], finishing b gives 1, skipping c gives 2, which equals mImgNum.
                        mLoadImgNUm++;
                        mSelectedImagePath.remove(0);
                        mWebpNum++;
                    }
                    // Starts the next real file; its completion calls back into this method.
                    if (mSelectedImagePath.size() != 0) {

                        mImageTask = new SingleImageUploadTask(
                                new SingleImageUploadTask.OnUploadComplete() {
                                    @Override
                                    public void onComplete(boolean result, String path) {
                                        uploadImageResult(result, path);
                                    }
                                }, new SingleImageUploadTask.OnProgress() {
                            @Override
                            public void onProgress(int i) {
                                mUploadImagePv.setProgress(i);
                            }
                        }, 9);
                        mImageTask.execute(mSelectedImagePath.get(0));
                    }
                }
                // Equality means every picked file has been uploaded or skipped, so the summary
                // toast is shown.
                if (mLoadImgNUm == mImgNum) {
                    upLoadSuccess();
                }
                // An empty list also ends the batch; after upLoadSuccess this repeats the same
                // reset.
                if (mSelectedImagePath == null || mSelectedImagePath.size() == 0) {   //移除webp后检查一次！
                    finishUpLoad();
                }
            }
        });
    }

    private void upLoadSuccess() {
        // Webp files were skipped, so the toast names how many were refused along with the success
        // count.
        if (mWebpNum != 0) {  //有.webp图片！
            if (mLoadImgNUm == mSuccessNUm) {  //除webp以外的图片（第一次显示和完全成功）全部成功返回！
                ToastUtil.getInstance().showLong(mWebpNum + "张.webp格式的图片不支持上传\n其余全部上传成功", true);
            } else {
                ToastUtil.getInstance().showLong(mWebpNum + "张.webp格式的图片不支持上传\n其余上传成功" + mSuccessNUm
                        + "张", true);
            }
        } else if (mLoadImgNUm != mSuccessNUm) {  //批量上传且至少一个失败(无webp)！
            // With no webp files, a mismatch means some uploads failed: two picked and one success
            // gives 1 succeeded and 1 failed; a full success shows no toast.
            ToastUtil.getInstance().showLong(mSuccessNUm + "张上传成功，" + (mLoadImgNUm - mSuccessNUm) +
                    "张上传失败。", true);
        }
        // Reset happens whatever toast was shown.
        finishUpLoad();
    }

    private void finishUpLoad() {
        // Hides the progress bar, clears the busy flag and note, and empties the selection so a
        // stale path is never uploaded again.
        mUploadImagePv.setVisibility(View.GONE);
        mUpLoadImgFlag = false;
        mUploadNoteTv.setText("");
        if (mSelectedImagePath != null) {
            mSelectedImagePath.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the running upload with interruption when the screen is destroyed.
        if (mImageTask != null) {
            mImageTask.cancel(true);
        }
    }
}
