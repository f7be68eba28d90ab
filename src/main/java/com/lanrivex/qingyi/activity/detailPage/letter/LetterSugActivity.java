/*
 * Lets the user pick a scenic spot or a user to insert into a private letter. The caller chooses
 * the mode with the OPEN_FOR extra, and the screen pre-fills a "~" or "@" marker with its
 * placeholder text selected. A text watcher tracks where the tag being typed starts, and each
 * qualifying edit sends a suggestion GET request. A successful reply replaces the shown list and
 * mSugData together. Tapping a row returns the formatted tag plus that row's id as the activity
 * result.
 */
package com.lanrivex.qingyi.activity.detailPage.letter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.constant.ApiUrls;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信推荐
 */
public class LetterSugActivity extends BaseWithAbActivity implements View.OnClickListener {
    /**
     * Intent extra read in onCreate; any value other than INSERT_SCENIC, including a missing
     * extra, opens user mode.
     */
    public static final String OPEN_FOR = "openFor";
    public static final String INSERT_SCENIC = "scenic";
    public static final String INSERT_USER = "user";
    /**
     * Result extras: RESULT holds the tag text to insert, and RESULT_USER_ID holds the id of the
     * chosen suggestion in either mode.
     */
    public static final String RESULT = "result";
    public static final String RESULT_USER_ID = "resultUserId";

    /**
     * Display strings, kept index-aligned with mSugData.getData() so that a clicked position also
     * picks the matching id.
     */
    List<String> mSugNameList;
    ListView mSugList;
    ArrayAdapter<String> mListAdapter;
    /**
     * Which kind of tag is being typed. At most one of the two flags is true, and while both are
     * false keystrokes send no request.
     */
    boolean mAddScenicFlag = false;
    private boolean mAddFriendsFlag = false;
    private EditText mSugEditText;

    /**
     * Index of the first character after the active ~ or @ marker; the lookup key starts here.
     */
    private int mEditStart;
    /**
     * The last reply with status 1. Rows only appear after such a reply, so it is set whenever a
     * row can be clicked.
     */
    EditSuggestionData mSugData;

    private String mOpenType = "scenic";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_sugg);
        mOpenType = getIntent().getStringExtra(OPEN_FOR);
        initData();
        initView();
    }

    private void initData() {
        mSugNameList = new ArrayList<String>();
    }

    private void initView() {
        mSugEditText = (EditText) findViewById(R.id.letter_detail_sugg_edit);
        mSugList = (ListView) findViewById(R.id.letter_detail_sugg_listView);

        // The watcher is attached before setText, so the prefill runs through it. For "~请输入景点~" it
        // sees start 0 and "~", which sets mEditStart to 1 and the scenic flag without sending a
        // request.
        mSugEditText.addTextChangedListener(new SugEditWatcher());
        if (INSERT_SCENIC.equals(mOpenType)) {
            initView(LetterSugActivity.this, "插入景点");
            mAddScenicFlag = true;
            mSugEditText.setText("~请输入景点~");
            // Selects the five placeholder characters between the markers, so the first keystroke
            // replaces them and the watcher sees start 1, right after the marker.
            mSugEditText.setSelection(1, 6);
        } else {
            initView(LetterSugActivity.this, "@用户");
            mAddFriendsFlag = true;
            mSugEditText.setText("@请输入用户");
            mSugEditText.setSelection(1, 6);
        }


        mSugList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String result;
                // The scenic form wraps the shown name in tildes; otherwise the name becomes an @
                // mention followed by a space. The name includes any "(en_name)" suffix added in
                // onSuccess.
                if (mAddScenicFlag) {
                    result = "~" + mSugNameList.get(position) + "~";
                } else {
                    result = "@" + mSugNameList.get(position) + " ";
                }
                Intent intent = new Intent();
                intent.putExtra(RESULT, result);
                intent.putExtra(RESULT_USER_ID, mSugData.getData().get(position).getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The action-bar back button closes the screen without setting a result.
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
        }
    }

    /**
     * Classifies each edit by the character just inserted and the one before it, keeps mEditStart
     * and the flags current, and requests suggestions for the text between the marker and the
     * edit.
     */
    class SugEditWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing all the text closes the picker without a result.
            if (s.length() == 0) {
                finish();
            } else {
                // Only the first inserted character is examined: for a pasted "~ab", count becomes
                // 1 and token is "~". A pure deletion has count 0, so token is empty.
                if (count > 1) {
                    count = 1;
                }
                String token = s.toString().substring(start, start + count);
                String localToken = null;
                // localToken is the character just before the edit; it stays null when editing at
                // index 0.
                if (start > 0) {
                    localToken = s.toString().substring(start - 1, start + count - 1);
                }
                //  首先判断前一个字符是否为~、@
                if (localToken != null && localToken.equals("~")) {
                    mEditStart = start;
                    mAddScenicFlag = true;
                    mAddFriendsFlag = false;
                } else if (localToken != null && localToken.equals("@")) {
                    mEditStart = start;
                    mAddScenicFlag = false;
                    mAddFriendsFlag = true;
                }
                //  然后判断当前输入字符是否为~、@
                if (token.equals("~")) {
                    mEditStart = start+1;
                    mAddScenicFlag = true;
                    mAddFriendsFlag = false;
                } else if (token.equals("@")) {
                    mEditStart = start+1;
                    mAddScenicFlag = false;
                    mAddFriendsFlag = true;
                } else if (mAddScenicFlag || mAddFriendsFlag) {//  若当前输入字符不为~、@，且正在输入标签
                    //  若需要拼接@或景点
                    if (mEditStart > start) {
                        mAddFriendsFlag = false;
                        mAddScenicFlag = false;
                    } else {
                        //   若key改变，则应该发送请求
                        String key = s.toString().substring(mEditStart, start + count);
                        //  景点为1，用户为2
                        String reg = null;
                        if (mAddScenicFlag) {
                            reg = "1";
                        } else {
                            reg = "2";
                        }
                        // httpUtils and httpHandler come from the base activity. A request goes
                        // out for every qualifying keystroke.
                        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.SUGGESTION_URL + key + "&size=10&type=" + reg,
                                new RequestCallBack() {
                                    @Override
                                    public void onSuccess(ResponseInfo responseInfo) {
                                        EditSuggestionData data = JSONObject.parseObject(responseInfo.result.toString(),
                                                EditSuggestionData.class);
                                        if (data.getStatus() == 1) {
                                            mSugData = data;
                                            // The list and mSugData are replaced together so
                                            // positions stay aligned. A reply whose status is not
                                            // 1 leaves the previous list shown.
                                            if (mSugNameList.size() != 0) {
                                                mSugNameList.clear();
                                            }
                                            for (int i = 0; i < mSugData.getData().size(); i++) {
                                                mSugNameList.add(i, mSugData.getData().get(i).getCh_name() +
                                                        (mSugData.getData().get(i).getEn_name() == null ? "" :
                                                                ("(" + mSugData.getData().get(i).getEn_name() + ")")));
                                            }
                                            // A new adapter is set for each reply over the same
                                            // list object.
                                            mListAdapter = new ArrayAdapter<String>(mContext, R.layout.item_input_suggestion_list,
                                                    R.id.item_input_suggestion_text, mSugNameList);
                                            mSugList.setAdapter(mListAdapter);
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {

                                    }
                                });

                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
