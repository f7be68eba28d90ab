/*
 * Lets the user type a scenic-spot or user name after a "~" or "@" marker, fetches matching
 * suggestions over HTTP as the text changes, and returns the chosen one to the caller. onCreate
 * reads the open type from the intent. initView then fills the edit box with a marker and a
 * placeholder, and selects the placeholder so that the first keystroke replaces it. SugEditWatcher
 * tracks which mode is active, through two flags, and where the current word starts (mEditStart),
 * then sends a GET and rebuilds the list from the reply. Tapping an item wraps the name in its
 * marker, adds the matching id and finishes with RESULT_OK.
 */
package com.lanrivex.qingyi.ui;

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
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.constant.c;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class LetterSugActivity extends BaseWithAbActivity implements View.OnClickListener {
    /**
     * INSERT_USER and INSERT_SCENIC are the values expected in the OPEN_FOR extra, and RESULT and
     * RESULT_USER_ID are the keys of the result intent.
     */
    public static final String INSERT_USER = "user";
    public static final String INSERT_SCENIC = "scenic";
    public static final String RESULT = "result";
    public static final String RESULT_USER_ID = "resultUserId";
    public static final String OPEN_FOR = "openFor";

    /**
     * Any value other than INSERT_SCENIC, including null, makes initView start in user mode.
     */
    private String mOpenType;

    private EditText mSugEditText;
    ListView mSugList;

    /**
     * At most one of the two mode flags is true at a time; while both are false, typing sends no
     * request.
     */
    boolean mAddScenicFlag = false;
    private boolean mAddFriendsFlag = false;
    /**
     * Index in the text where the word after the most recent marker begins; it is the start of the
     * query substring.
     */
    private int mEditStart;
    /**
     * Display strings whose positions match mSugData.getData(), so a clicked position also picks
     * the right id.
     */
    List<String> mSugNameList;
    ArrayAdapter<String> mListAdapter;

    /**
     * Last response with status 1; it stays null until the first one arrives.
     */
    EditSuggestionData mSugData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_sugg);

        mOpenType = INSERT_SCENIC;
        // The extra replaces the default above, so when the extra is absent mOpenType becomes
        // null.
        mOpenType = getIntent().getStringExtra(OPEN_FOR);

        // The list must exist before initView, because its setText already runs the watcher, and a
        // reply can fill the list.
        initData();
        initView();


    }

    private void initData() {
        mSugNameList = new ArrayList<String>();


    }

    private void initView() {
        mSugEditText = (EditText) findViewById(R.id.letter_detail_sugg_edit);
        mSugList = (ListView) findViewById(R.id.letter_detail_sugg_listView);
        // The listener is attached before setText, so the prefill passes through onTextChanged:
        // inserting "~请输入景点~" gives start 0 and count 7, which is cut to 1, so current is "~",
        // mEditStart becomes 1 and no request is sent.
        mSugEditText.addTextChangedListener(new SugEditWatcher());

        if (INSERT_SCENIC.equals(mOpenType)) {
            initView(this, "插入景点");
            mAddScenicFlag = true;

            mSugEditText.setText("~请输入景点~");
            // Indexes 1 to 6 select the five placeholder characters after the marker, so typing
            // "a" replaces them: start is 1, before_string is "~", and the word is "a".
            mSugEditText.setSelection(1, 6);
        } else {
            initView(this, "@用户");
            mAddFriendsFlag = true;

            mSugEditText.setText("@请输入用户");
            mSugEditText.setSelection(1, 6);
        }

        mSugList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String result;
                if (mAddScenicFlag) {
                    // A scenic spot gets a "~" on both sides, while a user gets a leading "@" and
                    // a trailing space.
                    result = "~" + mSugNameList.get(position) + "~";
                } else {
                    result = "@" + mSugNameList.get(position) + " ";
                }
                Intent intent = new Intent();
                intent.putExtra(RESULT, result);
                // Uses the same position as the name, which holds because both lists come from one
                // response.
                intent.putExtra(RESULT_USER_ID, mSugData.getData().get(position).getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
        }
    }

    class SugEditWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // 如果文本内容清空说明需要退出了
            if (s.length() == 0) {
                finish();
                return;
            }

            // before代表删除字符串的长度，count代表添加字符串的长度，被选中的字符串在变化的时候
            // 会认为是被删除了，之后新添加了字符串
            // 只检查新添加的第一个字符
            if (count > 1) {
                count = 1;
            }

            // On a pure deletion count is 0, so current and before_string are both empty strings
            // and neither marker matches.
            String current = s.toString().substring(start, start + count);
            String before_string = null;

            // The guard keeps the index from going to -1 at the start of the text.
            if (start > 0) {
                before_string = s.toString().substring(start - 1, start + count - 1);
            }

            if (before_string != null) {
                // Typing right after a marker re-enters that marker's mode, with the word starting
                // at the insertion point.
                if (before_string.equals("~")) {
                    mEditStart = start;
                    mAddScenicFlag = true;
                    mAddFriendsFlag = false;
                } else if (before_string.equals("@")) {
                    mEditStart = start;
                    mAddScenicFlag = false;
                    mAddFriendsFlag = true;
                }
            }

            // A typed marker only opens a new word after itself; the else-if chain means no
            // request is sent for the marker.
            if (current.equals("~")) {
                mEditStart = start + 1;
                mAddScenicFlag = true;
                mAddFriendsFlag = false;
            } else if (current.equals("@")) {
                mEditStart = start + 1;
                mAddScenicFlag = false;
                mAddFriendsFlag = true;
            } else if (mAddScenicFlag || mAddFriendsFlag) {
                // An edit before the word start turns both modes off, and later typing is ignored
                // until a marker is typed or the user types right after one.
                if (mEditStart > start) {
                    mAddScenicFlag = false;
                    mAddFriendsFlag = false;
                    return;
                }
                // The word runs only to the end of the new character, so text after the cursor is
                // ignored; with mEditStart 1, typing "b" at index 2 in "~ab" gives "ab".
                String word = s.toString().substring(mEditStart, start + count);
                // The query asks for 10 results, with type 1 for scenic spots and 2 for users,
                // chosen from the flag at send time.
                httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, c.F + word + "&size=10" + "&type=" + (mAddScenicFlag ? "1" : "2"), new RequestCallBack() {

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {

                        String sugData = response.result.toString();

                        EditSuggestionData data = JSONObject.parseObject(sugData, EditSuggestionData.class);

                        // A status other than 1 leaves the previous suggestions on screen.
                        if (data.getStatus() == 1) {
                            mSugData = data;
                            if (mSugNameList.size() != 0) {
                                mSugNameList.clear();
                            }
                            for (int i = 0; i < mSugData.getData().size(); i++) {
                                // Each entry reads as the Chinese name, followed by the English
                                // name in parentheses when that name is not null.
                                mSugNameList.add(i, mSugData.getData().get(i).getCh_name()
                                        + (mSugData.getData().get(i).getEn_name() == null
                                        ? "" : "(" + mSugData.getData().get(i).getEn_name() + ")"));
                            }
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

        @Override
        public void afterTextChanged(Editable s) {

        }

    }
}
