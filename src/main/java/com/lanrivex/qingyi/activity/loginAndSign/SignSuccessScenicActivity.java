/*
 * Shows a few scenic spots from the first cached theme group, lets the user follow them, and lets
 * the user search for more spots to add. Each text change sends a suggestion request, which fills
 * a popup list of up to 20 entries. Picking a suggestion moves the matching spot to the head of
 * the list, or fetches its details and inserts it there, then follows it if it is not followed
 * yet. mScenicInfo's scenics list is the same list the adapter shows, so every change is made in
 * place and followed by notifyDataSetChanged. The next button and back both send the
 * default-follow request, and on success SignSuccessActivity opens.
 */
package com.lanrivex.qingyi.activity.loginAndSign;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.adapter.ScenicThemeListAdapter;
import com.lanrivex.qingyi.adapter.listener.OnAttentionListener;
import com.lanrivex.qingyi.adapter.post.SearchSuggestionAdapter;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.bean.scenic.ScenicInfo;
import com.lanrivex.qingyi.bean.scenic.ScenicThemeModel;
import com.lanrivex.qingyi.link.editor.AfterTextWatcher;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.ScenicThemeCache;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SignSuccessScenicActivity extends BaseActivity implements View.OnClickListener{
    private View mAbView;
    private InputMethodManager mImm;
    private ListView mListView,mSearchResultLv;
    private FrameLayout mSearchLayout;
    private EditText mSearchEt;
    private ImageView mClearIv;
    /**
     * Null until the theme loads. Its scenics list is the adapter's backing list, so index 0 is
     * the top row.
     */
    private ScenicThemeModel.DataBean.ScenicsBeanX mScenicInfo;
    private ScenicThemeListAdapter mAdapter;
    private View mGapView;
    private TextView mTitleTv;
    private PopupWindow mSearchResultPw;
    /**
     * Positions in the popup list index into this list. It is cleared and refilled on each
     * successful suggestion response.
     */
    private List<EditSuggestionData.DataEntity> mFitScenicData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_success_scenic);
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // initView must come before setView, which wires listeners on those views and builds the
        // popup before any text change can reach afterTextChanged.
        initView();
        setView();
        getData();
    }

    private void initView(){
        mSearchLayout = (FrameLayout) findViewById(R.id.sign_success_scenic_edit_layout);
        mListView = (ListView) findViewById(R.id.sign_success_scenic_listView);
        mSearchEt = (EditText) findViewById(R.id.sign_success_scenic_search);
        mClearIv = (ImageView) findViewById(R.id.sign_success_scenic_clear);

        // The toolbar view is inflated here, and its button text and title are set in setView.
        mAbView = getLayoutInflater().inflate(R.layout.sign_success_ab_layout,null);
        mGapView = findViewById(R.id.sign_success_scenic_gap);
        mTitleTv = (TextView) findViewById(R.id.sign_success_scenic_title);
    }
    private void setView(){
        ((TextView)(mAbView.findViewById(R.id.sign_success_ab_finish))).setText("下一步");
        ((TextView)(mAbView.findViewById(R.id.sign_success_ab_title))).setText("最想去的旅行地");
        mAbView.findViewById(R.id.sign_success_ab_finish).setOnClickListener(this);

        mSearchEt.addTextChangedListener(new AfterTextWatcher(mSearchEt, new AfterTextWatcher.AfterChangeListener() {
            @Override
            public void afterChanged(String content) {
                afterTextChanged(content);
            }
        }));

        mSearchLayout.setOnClickListener(this);
        mClearIv.setOnClickListener(this);

        initActionBar();
        setPopupWindow();
    }
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setCustomView(mAbView);
        }
    }
    private void setPopupWindow(){
        // Created once and reused, so each search only shows it or dismisses it.
        mSearchResultPw = new PopupWindow(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.sign_success_search_result, null);
        mSearchResultLv = (ListView) contentView.findViewById(R.id.sign_success_search_list);
        mSearchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick made before the theme has loaded is ignored, and the popup stays open.
                if (mScenicInfo == null || mAdapter == null){
                    return;
                }
                mGapView.setVisibility(View.GONE);
                mTitleTv.setVisibility(View.GONE);
                ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean obj = null;
                // Finds the spot whose sid equals the suggestion id and removes it so it can be
                // put back at index 0 without a duplicate. For example, [A,B,C,D] with C picked
                // becomes [C,A,B,D].
                for (int i=0,len = mScenicInfo.getScenics().size(); i<len; i++){
                    if (TextUtils.equals(mScenicInfo.getScenics().get(i).getSid(),mFitScenicData.get(position).getId())){
                        obj = mScenicInfo.getScenics().get(i);
                        mScenicInfo.getScenics().remove(i);
                        break;
                    }
                }
                // A spot not in the list is fetched by id and inserted at the head when the
                // response arrives.
                if (obj == null){
                    getScenic(mFitScenicData.get(position).getId());
                }else {
                    mScenicInfo.getScenics().add(0,obj);
                    mAdapter.notifyDataSetChanged();
                    // autoAttention marks index 0, which is where obj was just placed.
                    if (!obj.getIf_fans()){
                        autoAttention(obj.getSid());
                    }
                }
                mListView.setSelection(0);
                mSearchResultPw.dismiss();
                // Clearing the text triggers afterTextChanged with an empty string, which
                // dismisses the popup, hides the clear icon and sends a suggestion request with an
                // empty keyword.
                mSearchEt.setText("");
            }
        });
        mSearchResultPw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is fixed at 500 pixels, while the width wraps the content.
        mSearchResultPw.setHeight(500);
        mSearchResultPw.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        mSearchResultPw.setContentView(contentView);
    }
    private void autoAttention(String pid){
        // The false second argument matches the not-yet-followed state that callers check or
        // assume.
        UserActions.requestFollow(pid,false, false, new UserActions.ResultCallback() {
            @Override
            public void onRequest(boolean isSuccess) {
                if (isSuccess){
                    // Marks the row at index 0, where both callers have just put the followed
                    // spot.
                    mScenicInfo.getScenics().get(0).setIf_fans(true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    private void getScenic(String scenicId){
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelapp.example/scenic/getDetailScenic/"+scenicId,new ResponseCallback() {
            @Override
            public void onSuccess(String arg0) {
                try{
                    ScenicInfo info = JSONObject.parseObject(arg0,ScenicInfo.class);
                    if (info.getStatus() == 1){
                        ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean bean = new ScenicThemeModel.DataBean.ScenicsBeanX.ScenicsBean();
                        bean.setScenecover(info.getData().getScenecover());
                        bean.setSname(info.getData().getName());
                        bean.setIf_fans(info.getData().getIf_fans());
                        bean.setFans_num(info.getData().getFans_num());
                        // The list bean's sid comes from the detail's uid, which is the same id
                        // passed to autoAttention.
                        bean.setSid(info.getData().getUid());
                        mScenicInfo.getScenics().add(0,bean);
                        mAdapter.notifyDataSetChanged();
                        autoAttention(info.getData().getUid());
                    }else {
                        ToastUtil.getInstance().showError(mContext);
                    }
                }catch (Exception e){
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
    /*获取景点数据*/
    public void getData(){
        // Shares httpCanceler with the other requests. The callback handles only success.
        ScenicThemeCache.fetchTheme(httpCanceler, new ScenicThemeCache.ThemeCallback() {
            @Override
            public void getThemeSuccess(ScenicThemeModel themeInfo) {
                /*最多显示4个*/
                while (themeInfo.getData().getScenics().get(0).getScenics().size() > 4){
                    themeInfo.getData().getScenics().get(0).getScenics().remove(themeInfo.getData().getScenics().get(0).getScenics().size() - 1);
                }
                // Only the first theme group is shown, and its theme becomes the section title.
                mScenicInfo = themeInfo.getData().getScenics().get(0);
                mAdapter = new ScenicThemeListAdapter(mScenicInfo.getScenics(),mContext);
                mAdapter.setListener(new OnAttentionListener() {
                    @Override
                    public void setAttention(int position) {
                        changeAttention(position);
                    }
                });
                mListView.setAdapter(mAdapter);
                mTitleTv.setText(themeInfo.getData().getScenics().get(0).getTheme());
            }
        });
    }

    private void changeAttention(final int position){
        // Sends the spot's current if_fans state. On success the flag is flipped locally and the
        // list is redrawn.
        UserActions.followWithPrompt(mScenicInfo.getScenics().get(position).getSid(),mScenicInfo.getScenics().get(position).getIf_fans(),
                false, mContext, new UserActions.ResultCallback() {
                    @Override
                    public void onRequest(boolean isSuccess) {
                        if (isSuccess){
                            if (mScenicInfo.getScenics().get(position).getIf_fans()){
                                mScenicInfo.getScenics().get(position).setIf_fans(false);
                            }else {
                                mScenicInfo.getScenics().get(position).setIf_fans(true);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_success_scenic_edit_layout:
                // Tapping anywhere in the search area forces the soft keyboard onto the search
                // field.
                mImm.showSoftInput(mSearchEt, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.sign_success_scenic_clear:
                mSearchEt.setText("");
                break;
            case R.id.sign_success_ab_finish:
                setUserDefaultFollow();
                break;
        }
    }

    private void setUserDefaultFollow(){
        // Posts with no parameters. On status 1 it opens SignSuccessActivity without finishing
        // this screen, which that activity's close later finishes through the ActivityStack.
        RequestHelper.postWithParams("http://www.travelapp.example/user/set_user_default_follow", null,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String arg0) {
                        try{
                            org.json.JSONObject jsonObject = new org.json.JSONObject(arg0);
                            if (jsonObject.getInt("status") == 1){
                                startActivity(new Intent(mContext,SignSuccessActivity.class));
                            }else {
                                // A non-1 status shows the server's response object through
                                // showError, while parse failures fall back to the generic error.
                                ToastUtil.getInstance().showError(jsonObject);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            ToastUtil.getInstance().showError(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showError(mContext);
                    }
                });
    }
    /*搜索建议*/
    private void afterTextChanged(String content) {
        // Non-empty text opens the popup under the search layout, unless it is already showing,
        // and shows the clear icon. Empty text closes the popup and hides the icon.
        if (content.length() != 0){
            if (!mSearchResultPw.isShowing()){
                mSearchResultPw.showAsDropDown(mSearchLayout);
            }
            mClearIv.setVisibility(View.VISIBLE);
        }else {
            mSearchResultPw.dismiss();
            mClearIv.setVisibility(View.GONE);
        }
        // A request is sent on every change, including an empty one. The keyword is URL-encoded
        // and type is fixed at 1.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelapp.example/search/suggestion?keyword="
                + StringUtils.urlEncode(content) + "&type=1", new ResponseCallback() {
            @Override
            public void onSuccess(String arg0) {
                try{
                    EditSuggestionData editSuggestionData = JSONObject.parseObject(arg0,EditSuggestionData.class);
                    if (editSuggestionData.getStatus() == 1){
                        mFitScenicData.clear();
                        mFitScenicData.addAll(editSuggestionData.getData());
                        // Keeps only the first 20 suggestions, so 25 results lose the last 5.
                        while (mFitScenicData.size() > 20){
                            mFitScenicData.remove(mFitScenicData.size() - 1);
                        }
                        // A new adapter is set on each response, so item clicks always index the
                        // freshly filled mFitScenicData.
                        SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(mFitScenicData,mContext,1);
                        mSearchResultLv.setAdapter(adapter);
                    }else {
                        ToastUtil.getInstance().showError(mContext);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.getInstance().showError(mContext);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showError(mContext);
            }
        }));

        // A null handle from RequestCanceller.wrap shows the error toast right away.
        if (httpCanceler == null){
            ToastUtil.getInstance().showError(mContext);
        }
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It sends the same default-follow request as the
        // next button.
        setUserDefaultFollow();
    }
}
