/*
 * Lets the user pick a scenic spot or a user to insert into a letter, returning the chosen text to
 * the caller. The OPEN_FOR extra picks the starting mode, and the edit box is seeded with a marker
 * and placeholder words. As the user types, SuggEditWatcher tracks the last "~" or "@" marker
 * through editStart and the two mode flags. It sends the typed keyword to the suggestion endpoint
 * and fills listData with the results. Tapping a row wraps that entry in the mode's markers,
 * passes it back under RESULT with RESULT_OK, and closes the screen.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class LetterSuggActivity extends BaseWithAbActivity implements View.OnClickListener {

    /**
     * Intent extra key for the mode; only the value INSERT_SCENIC selects scenic mode, and every
     * other value falls into user mode.
     */
    public static final String OPEN_FOR = "openFor";
    public static final String INSERT_SCENIC = "scenic";
    public static final String INSERT_USER = "user";
    /**
     * Key under which the chosen, marker-wrapped text is returned to the caller.
     */
    public static final String RESULT = "result";

    private String openType;
    private LinearLayout suggLayout;
    private EditText suggEditText;
    private EditSuggestionData suggData;
    private ListView suggList;
    /**
     * Only one of the two flags is meant to be true at a time, and each marker branch in the
     * watcher sets them as a pair; with both false, typing sends no request.
     */
    private boolean addScenicFlag = false;
    private boolean addFriendsFlag = false;
    /**
     * Index in the edit text where the current keyword begins, which is just after the most recent
     * marker.
     */
    private int editStart;
    /**
     * One list instance is refilled on each successful response and is also what the row click
     * reads by position.
     */
    private List<String> listData;
    private ArrayAdapter<String> listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_sugg);
        // Read before initView, which branches on it.
        openType = getIntent().getStringExtra(OPEN_FOR);
        initData();
        initView();
    }

    private void initData() {
        listData = new ArrayList<>();
    }

    private void initView() {
        suggEditText = (EditText) findViewById(R.id.letter_detail_sugg_edit);
        suggLayout = (LinearLayout) findViewById(R.id.letter_detail_sugg);
        suggList = (ListView) findViewById(R.id.letter_detail_sugg_listView);
        // The watcher is attached before setText, so seeding the placeholder already runs
        // onTextChanged. With "~请输入景点~", start is 0 and count is clamped to 1, so newInputOne is
        // "~" and editStart becomes 1; no request is sent.
        suggEditText.addTextChangedListener(new SuggEditWatcher());
        if (openType.equals(INSERT_SCENIC)) {
            initView(this, "插入景点");
            addScenicFlag = true;
            suggEditText.setText("~请输入景点~");
            // Selects the five placeholder characters between index 1 and 6, so the first
            // keystroke replaces them and leaves the leading marker in place.
            suggEditText.setSelection(1, 6);
        } else {
            initView(this, "@用户");
            addFriendsFlag = true;
            suggEditText.setText("@请输入用户");
            suggEditText.setSelection(1, 6);
        }

        // The scenic result is wrapped as "~name~" and the user result as "@name " with a trailing
        // space; the name is the full row text, including any "(en_name)" suffix.
        suggList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String resultText;
                if (addScenicFlag) {
                    resultText = "~" + listData.get(i) + "~";
                } else {
                    resultText ="@" + listData.get(i) + " ";
                }
                Intent intent = new Intent();
                intent.putExtra(RESULT, resultText);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the action bar back button is handled here.
        switch (view.getId()) {
            case R.id.common_ab_back:
                finish();
        }
    }

    private class SuggEditWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Deleting everything, including the marker, closes the screen without a result.
            if (charSequence.length() == 0) {
                finish();
            } else {
                // Only the first inserted character is examined, so a paste of "abc" is checked as
                // "a". On a deletion count is 0, both newInputOne and lastInputOne become empty
                // strings, and control reaches the keyword branch.
                if (count > 1) {
                    count = 1;
                }
                String newInputOne = charSequence.toString().substring(start, start + count);
                String lastInputOne;
                // lastInputOne is the character just before the inserted one; at position 0 there
                // is none.
                if (start > 0) {
                    lastInputOne = charSequence.toString().substring(start - 1, start + count - 1);
                } else {
                    lastInputOne = null;
                }
                // A character typed right after a marker restarts the keyword at the typed
                // position.
                if (lastInputOne != null && lastInputOne.equals("~")) {
                    editStart = start;
                    addScenicFlag = true;
                    addFriendsFlag = false;
                } else if (lastInputOne != null && lastInputOne.equals("@")) {
                    editStart = start;
                    addScenicFlag = false;
                    addFriendsFlag = true;
                }

                // Typing a marker itself starts a new keyword just after it, in that marker's
                // mode, without sending a request.
                if (newInputOne.equals("~")) {
                    editStart = start + 1;
                    addScenicFlag = true;
                    addFriendsFlag = false;
                } else if (newInputOne.equals("@")) {
                    editStart = start + 1;
                    addScenicFlag = false;
                    addFriendsFlag = true;
                } else {
                    if (addScenicFlag || addFriendsFlag) {
                        // An edit before the keyword's start cancels suggestion mode until another
                        // marker is seen.
                        if (editStart > start) {
                            addScenicFlag = false;
                            addFriendsFlag = false;
                        } else {
                            // The keyword runs from editStart through the new character. Typing
                            // "西" over the placeholder gives the text "~西~" with start 1;
                            // lastInputOne "~" sets editStart to 1, and the keyword is
                            // substring(1, 2), which is "西".
                            String keyword = charSequence.toString().substring(editStart, start + count);
                            // One GET is sent per qualifying keystroke, asking for up to 10
                            // results; type 1 requests scenic spots and type 2 requests users.
                            httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET,
                                    HttpUrl.EDIT_SUGGESTION + keyword + "&size=10&type=" + (addScenicFlag ? "1" : "2"),
                                    new RequestCallBack() {
                                        @Override
                                        public void onSuccess(ResponseInfo responseInfo) {
                                            String result = responseInfo.result.toString();
                                            EditSuggestionData temp = JSONObject.parseObject(result, EditSuggestionData.class);
                                            // Responses with any other status leave the previous
                                            // list untouched.
                                            if (temp.getStatus() == 1) {
                                                suggData = temp;
                                                if (listData.size() != 0) {
                                                    listData.clear();
                                                }
                                                for (int i = 0; i < suggData.getData().size(); i++) {
                                                    // Each row shows the Chinese name, followed by the
                                                    // English name in parentheses only when it is
                                                    // non-null, for example "西湖(West Lake)".
                                                    listData.add(i, suggData.getData().get(i).getCh_name() + (suggData.getData().get(i).getEn_name() == null ? "" : ("(" + suggData.getData().get(i).getEn_name() + ")")));
                                                }
                                                // A fresh adapter is built over the same listData on
                                                // every successful response.
                                                listAdapter = new ArrayAdapter<String>(
                                                        mContext,
                                                        R.layout.item_input_suggestion_list,
                                                        R.id.item_input_suggestion_text,
                                                        listData
                                                );
                                                suggList.setAdapter(listAdapter);
                                            }
                                        }

                                        // Failures are ignored, so the list keeps its last
                                        // results.
                                        @Override
                                        public void onFailure(HttpException e, String s) {

                                        }
                                    });
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
