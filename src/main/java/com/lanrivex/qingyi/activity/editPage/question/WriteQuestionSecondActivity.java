/*
 * Second step of posting a question: the user picks up to five related scenic spots and may upload
 * a cover image. Both choices can be kept as a draft in this class's own SharedPreferences file.
 * The title and body from the first step arrive as Intent extras and are held in fields. They are
 * forwarded to the third step together with the chosen spot ids and, if the cover panel is open,
 * the cover URL. Tapping the cover opens an image picker, then starts an upload task whose
 * callbacks move a progress view and store the returned URL. Touch dispatch tells the scroll view
 * whether a press lands inside the spot search-results list.
 */
package com.lanrivex.qingyi.activity.editPage.question;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.upyun.SingleImageUploadTask;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.NetworkUtils;
import com.lanrivex.qingyi.widget.BaseScrollView;
import com.lanrivex.qingyi.widget.ChooseUserOrScenicLayout;
import com.lanrivex.qingyi.widget.MyProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 写问题（第二步）
 * 封面 & 关联景点
 */
public class WriteQuestionSecondActivity extends BaseWithAbActivity implements View.OnClickListener {
    // 草稿存储的key
    public static final String SCENIC_DRAFT = "scenicDraft";
    /**
     * The value saved under this key is whatever mCoverPath holds: an uploaded URL, or an empty
     * string after a delete or a clear.
     */
    public static final String COVER_DRAFT = "coverDraft";
    // 清空草稿的事件
    public static final String CLEAR_DRAFT = "clearDraft";
    // 关联景点上限5个
    public static final int RELATE_SCENIC_LIMIT = 5;

    private TextView mNextBtn;
    // 选择景点布局
    private ChooseUserOrScenicLayout mChooseScenicLayout;
    // 封面
    private ImageView mCoverIv, mCoverDelBt;
    // 封面上传进度条
    private MyProgressView mCoverUploadPv;
    // 存储sp
    private SharedPreferences storeSp = null;
    // 上传图片状态参数
    private boolean mUpLoadImgFlag;
    // 滑动布局：防止搜索结果视图中上下滑动时本界面上下抖动
    private BaseScrollView mScrollView;
    // 获取第一个页面的问题标题 & 问题内容
    private String questionTitle, questionContent;
    // 封面地址
    private String mCoverPath;
    // 展开编辑封面按钮
    private ImageView mOpenEditCoverIv;
    // 收起编辑封面文字
    private TextView mOpenCoverTv;
    // 封面提示文字
    private TextView mCoverNoteTv;
    // 编辑封面布局
    private View mEditCoverLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_question_second);
        // 存储
        storeSp = getSharedPreferences(WriteQuestionSecondActivity.class.getName(), MODE_PRIVATE);
        // storeSp must be set before getDraft and before any click is handled, since both read or
        // write through it. Its file name is this class's name, which the first step also uses to
        // reset it.
        initView(this, "发布问题（2/3）");

        initData();
        initView();
        setView();
        setListener();

        // Draft restore runs last, after the views exist and the scenic layout has its limit.
        getDraft();
    }


    private void initData() {
        // Both values are only stored and forwarded; this step never checks them.
        questionTitle = getIntent().getStringExtra("questionTitle");
        questionContent = getIntent().getStringExtra("questionContent");
    }

    private void initView() {
        mScrollView = (BaseScrollView) findViewById(R.id.write_question_second_scrollView);
        mChooseScenicLayout = (ChooseUserOrScenicLayout) findViewById(R.id.write_question_choose_scenic);
        mCoverIv = (ImageView) findViewById(R.id.write_question_add_cover);
        mCoverDelBt = (ImageView) findViewById(R.id.write_question_cover_del);
        mCoverUploadPv = (MyProgressView) findViewById(R.id.write_question_add_progress);
        mNextBtn = (TextView) ab_layout.findViewById(R.id.common_ab_next);
        // 封面编辑按钮|文字
        mOpenEditCoverIv = (ImageView) findViewById(R.id.write_question_open_coverEdit);
        mOpenCoverTv = (TextView) findViewById(R.id.write_question_open_coverEdit_textView);
        // 封面提示文字
        mCoverNoteTv = (TextView) findViewById(R.id.write_question_add_cover_note);
        // 编辑封面布局
        mEditCoverLayout = findViewById(R.id.write_question_add_cover_layout);
    }

    private void setView() {
        // 可关联景点数量
        mChooseScenicLayout.setNumLimit(RELATE_SCENIC_LIMIT);
        mChooseScenicLayout.setHttpCanceler(httpCanceler);

        mNextBtn.setVisibility(View.VISIBLE);
        mNextBtn.setText(R.string.next);

        // The icon and the label both toggle the cover panel through the same onClick case.
        mOpenEditCoverIv.setOnClickListener(this);
        mOpenCoverTv.setOnClickListener(this);
    }

    private void setListener() {
        mCoverIv.setOnClickListener(this);
        mCoverDelBt.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
    }

    // 获取草稿
    private void getDraft() {
        // 关联景点
        String scenicStr = storeSp.getString(SCENIC_DRAFT, "");
        // An empty string means no draft. Otherwise the value is a fastjson array of DataEntity
        // objects, as written by the back case in onClick.
        if (!TextUtils.isEmpty(scenicStr)) {
            List<EditSuggestionData.DataEntity> scenicList = JSONArray.parseArray(scenicStr,
                    EditSuggestionData.DataEntity.class);
            if (scenicList.size() != 0) {

                mChooseScenicLayout.setSelected(scenicList);
            }
        }

        // 封面
        mCoverPath = storeSp.getString(COVER_DRAFT, "");
        // A non-empty saved URL shows the image and the delete button. An empty one leaves the
        // default add-cover image.
        if (!TextUtils.isEmpty(mCoverPath)) {
            // 显示删除按钮
            mCoverDelBt.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mCoverPath, mCoverIv, BaseApp.mGrayOptions);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back saves the current picks as JSON, plus the cover URL, so reopening this step
            // restores them. The first step's back resets them instead.
            case R.id.common_ab_back:
                // 保存草稿
                storeSp.edit().putString(SCENIC_DRAFT, JSONArray.toJSONString(mChooseScenicLayout.getSelected())).apply();
                storeSp.edit().putString(COVER_DRAFT, mCoverPath).apply();
                finish();
                break;
            case R.id.common_ab_next:
                // 获取关联景点,先将id加入一个list，再将他转换成Json字符串
                List<String> relateScenicList = new ArrayList<>();
                // Only ids are sent on. Two picked spots give a JSON array of their two id
                // strings; none gives an empty string rather than [].
                for (int i = 0; i < mChooseScenicLayout.getSelected().size(); i++) {
                    // 获取布局内景点的id
                    relateScenicList.add(mChooseScenicLayout.getSelected().get(i).getId());
                }
                String relateScenic = relateScenicList.size() == 0 ? "" : JSONArray.toJSONString(relateScenicList);

                Intent intent2 = new Intent(mContext, WriteQuestionThirdActivity.class);
                intent2.putExtra("questionTitle", questionTitle);
                intent2.putExtra("questionContent", questionContent);
                intent2.putExtra("relateScenic", relateScenic);

                // The cover is sent only while the cover panel is expanded. With the panel
                // collapsed the third step gets no cover extra, even if a cover was uploaded.
                if (mCoverNoteTv.getVisibility() == View.VISIBLE) {
                    // 传递封面地址
                    intent2.putExtra("cover", mCoverPath);
                }

                startActivity(intent2);
                break;
            // Picking is refused when offline or while mUpLoadImgFlag is set. The picker's request
            // code 126 must match the case in onActivityResult.
            case R.id.write_question_add_cover:
                // 网络不可用
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtil.getInstance().show(getString(R.string.link_error));
                    return;
                }
                // 上传中
                if (mUpLoadImgFlag) {
                    ToastUtil.getInstance().show(getString(R.string.uploading));
                    return;
                }

                // 选择图片
                AppUtil.openImagePicker(126, this, true, 1);
                break;
            case R.id.write_question_cover_del:
                // Deleting clears only the local path and restores the placeholder. The stored
                // draft changes only when back is pressed.
                mCoverPath = "";
                mCoverIv.setImageResource(R.mipmap.company_add_cover);
                mCoverDelBt.setVisibility(View.GONE);
                break;
            // 展开|收起编辑封面
            case R.id.write_question_open_coverEdit:
            // The cover note's visibility serves as the open/closed state, which the next case
            // also reads to decide whether to send the cover.
            case R.id.write_question_open_coverEdit_textView:
                // 如果原为展开状态，则收起
                if (mCoverNoteTv.getVisibility() == View.VISIBLE) {
                    mCoverNoteTv.setVisibility(View.GONE);
                    mEditCoverLayout.setVisibility(View.GONE);
                    mOpenEditCoverIv.setImageResource(R.mipmap.q_edit_cover_open);
                    mOpenCoverTv.setText("展开");
                } else {
                    mCoverNoteTv.setVisibility(View.VISIBLE);
                    mEditCoverLayout.setVisibility(View.VISIBLE);
                    mOpenEditCoverIv.setImageResource(R.mipmap.q_edit_cover_close);
                    mOpenCoverTv.setText("收起");
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // 封面选择结果
                case 126:
                    // 显示进度条
                    mCoverUploadPv.setVisibility(View.VISIBLE);
                    // The bar is shown before any checks, so every path below ends in endUpload to
                    // hide it again, directly or through onComplete.
                    mCoverUploadPv.setProgress(1);

                    // 选择的图片地址（因为只能选择一张，所以直接取第一个位置）
                    List<String> coverPath = data.getStringArrayListExtra("select_result");
                    // Leading entries for which ImageUtils.isWebpFile is true are dropped one by
                    // one. Example: [a.webp, b.jpg] leaves [b.jpg], and b.jpg is uploaded.
                    if (coverPath.size() != 0) {
                        // 去掉webp格式的图片
                        while (coverPath.size() != 0 && ImageUtils.isWebpFile(coverPath.get(0), ".webp")) {
                            coverPath.remove(0);
                        }
                        if (coverPath.size() != 0) {
                            try {
                                // The flag is raised before the task starts, so taps on the cover
                                // are refused during the upload. Both onComplete and the catch
                                // block lower it through endUpload.
                                mUpLoadImgFlag = true;
                                SingleImageUploadTask task = new SingleImageUploadTask(new SingleImageUploadTask.OnUploadComplete() {
                                    @Override
                                    public void onComplete(boolean result, String url) {
                                        // 上传结束
                                        if (result) {
                                            // Only a successful upload replaces the cover. A
                                            // failed one keeps any earlier cover URL.
                                            uploadImageSuccess(url);
                                        }
                                        endUpload();
                                    }
                                }, new SingleImageUploadTask.OnProgress() {
                                    @Override
                                    public void onProgress(int progress) {
                                        // 显示进度条
                                        mCoverUploadPv.setProgress(progress);
                                    }
                                }, 6);
                                // Only the first remaining path is uploaded.
                                task.execute(coverPath.get(0));
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.getInstance().show(getString(R.string.cover_upload_fail));
                                // 上传失败
                                endUpload();
                            }
                        } else {
                            // Every picked file was filtered out as webp, so nothing is uploaded.
                            ToastUtil.getInstance().show(getString(R.string.cover_upload_fail2));
                            // 上传失败
                            endUpload();
                        }
                    } else {
                        // 上传失败
                        endUpload();
                    }
                    break;
            }
        }
    }

    // 上传结束
    private void endUpload() {
        // The flag is cleared on the calling thread; only the view changes are posted.
        mUpLoadImgFlag = false;
        // 在视图线程中隐藏
        mCoverUploadPv.post(new Runnable() {
            @Override
            public void run() {
                // Progress goes back to 0 so the next upload starts from an empty bar.
                mCoverUploadPv.setProgress(0);
                mCoverUploadPv.setVisibility(View.GONE);
            }
        });
    }

    // 图片上传成功
    private void uploadImageSuccess(String coverPaht) {
        // An empty URL that arrives with a successful result is shown as an error and keeps the
        // old cover.
        if (!TextUtils.isEmpty(coverPaht)) {
            mCoverPath = coverPaht;
            // 显示删除按钮
            mCoverDelBt.setVisibility(View.VISIBLE);
            // 展示图片
            ImageLoader.getInstance().displayImage(mCoverPath, mCoverIv, BaseApp.mGrayOptions);
        } else {
            ToastUtil.getInstance().showDefaultError(mContext);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 在选择景区的时候点击ScrollView，会和ListView滑动事件冲突
        // 当手指落点在LisView时，会禁止ScrollView的滑动事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && mChooseScenicLayout.getSearchResultLayout().getVisibility() == View.VISIBLE) {
            // On a press while search results are showing, the list's on-screen rectangle is
            // compared with the raw touch point, with edges excluded. Example: a list at (0, 400)
            // measuring 1080 by 600 accepts x from 1 to 1079 and y from 401 to 999, so a press at
            // (500, 700) sets the flag to true.
            int[] loc = new int[2];
            mChooseScenicLayout.getSearchResultLv().getLocationOnScreen(loc);
            int left = loc[0];
            int top = loc[1];
            int right = left + mChooseScenicLayout.getSearchResultLv().getMeasuredWidth();
            int bottom = top + mChooseScenicLayout.getSearchResultLv().getMeasuredHeight();

            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            if (x > left && x < right && y > top && y < bottom) {
                mScrollView.setIfIntercept(true);
            } else {
                mScrollView.setIfIntercept(false);
            }
        } else {
            // Every event other than a down while results are visible sets the flag to false.
            mScrollView.setIfIntercept(false);
        }
        // The event is always passed on after the flag is set; this method does not consume it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * String messages arrive here. Only CLEAR_DRAFT is handled, and it wipes the stored draft
     * without touching the views now shown.
     */
    @Override
    public void onEventMainThread(String msg) {
        switch (msg) {
            case CLEAR_DRAFT:
                clearDraft();
                break;
        }
    }

    private void clearDraft() {
        storeSp.edit().putString(SCENIC_DRAFT, "").apply();
        storeSp.edit().putString(COVER_DRAFT, "").apply();
    }
}
