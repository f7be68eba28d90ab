/*
 * A compose screen that writes text for one of four actions chosen by the OPEN_TYPE intent extra
 * (repost, reply, comment, or modify a comment) and posts it to the server. A background timer
 * measures the visible window frame every 100 ms and hands the soft keyboard height to a
 * main-thread handler. The handler resizes the edit area and the bottom bar, and the first large
 * height it sees is kept as the face grid's height. Inserting a place or user switches to a
 * suggestion panel whose watcher tracks the text after a "~" or "@" marker, queries the suggestion
 * endpoint and lists the results; picking one inserts a marked token into the main editor. Send
 * checks the text, formats links and calls the request for the current mode. Back either leaves
 * the suggestion panel or asks before discarding edits.
 */
package com.lanrivex.qingyi.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.adapter.base.FaceGridAdapter;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.utils.ChangeToFaceAndImg;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.DialogUtils;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.ParamsUtils;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lanrivex.qingyi.utils.WebStatueCheckUtils;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class TranspondActivity extends BaseWithAbActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in initEditText; DRAFT is instead the shared-preferences key under
     * which showIfClose saves unsent reply or comment text.
     */
    public static final String OPEN_TYPE = "type";
    public static final String PARENT_COMMENT_ID = "parent_comment_id";
    public static final String ROOT_PID = "root_pid";
    public static final String CID = "cid";
    public static final String POST_ID = "postId";
    public static final String USER_COMMENT = "comment";
    public static final String USER_NAME = "userName";
    public static final String DRAFT = "draft";
    /**
     * Prefilled text for repost and modify; showIfClose compares the trimmed editor text to it to
     * decide whether there are edits to confirm. It stays null in reply and comment modes, so
     * there only an empty editor skips the dialog.
     */
    private String oldContent;
    /**
     * Values of the OPEN_TYPE extra. Any other value leaves the title, action name and ids unset,
     * and the send branch in onClick then matches no request after validation.
     */
    public static final int OPEN_FOR_TRANS = 1;
    public static final int OPEN_FOR_REPLY = 2;
    public static final int OPEN_FOR_COMMENT = 3;
    public static final int OPEN_FOR_MODIFY = 4;

    /**
     * Values for the type query parameter of autoSearch, chosen by addFriendsFlag.
     */
    public static final String INPUT_TYPE_SCENIC = "1";
    public static final String INPUT_TYPE_FRIENDS = "2";
    private int type;
    /**
     * Ids taken from the intent; which ones are set depends on type, and the rest stay null when
     * handed to the ParamsUtils builders.
     */
    private String postId, parent_comment_id, rootPid, cid;
    /**
     * Prefix of the success toast shown by the three request callbacks.
     */
    private String actionName;

    private EditText editText;
    private ListView inputSuggList;
    /**
     * Backing list for the suggestion ListView, refilled on each successful search; listAdapter is
     * only created in autoSearch, so it is null until a search has succeeded.
     */
    private List<String> listData = new ArrayList<String>();
    private ArrayAdapter<String> listAdapter;
    private LinearLayout suggLayout;
    private ScrollView editLayout;
    private EditText suggEditText;
    /**
     * Which kind of suggestion is active; every assignment in this class sets both flags together,
     * so at most one is true. editStart is the index in suggEditText where the search keyword
     * begins.
     */
    private boolean addScenicFlag = false;
    private boolean addFriendsFlag = false;
    private int editStart;
    private RelativeLayout keyBoardLayout;
    /**
     * Inputs to the edit-area height in the handler. boardHeight is the first keyboard height of
     * 200 px or more seen by the timer task, stays 0 until then, and is reused as the face grid
     * height.
     */
    private int windowHeight;
    private int otherHeight;
    private int boardHeight;
    private BaseGridView faceGridView;
    private List<Integer> faceList;
    private ImageView insertFace;
    /**
     * Polls the keyboard height; cancelled in myFinish and onDestroy so no more messages are
     * posted after leaving.
     */
    private Timer timer;
    private EditSuggestionData suggData;
    private CheckBox transpondToFirst;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initEditText, which uses the views and the InputMethodManager
        // found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transpond);
        initView();
        initEditText();
    }

    private void initView() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        findViewById(R.id.transpond_insertScenic).setOnClickListener(this);
        findViewById(R.id.transpond_friend).setOnClickListener(this);
        insertFace = (ImageView) findViewById(R.id.transpond_insertFace);
        insertFace.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.transpond_edit);
        inputSuggList = (ListView) findViewById(R.id.transpond_sugg_listView);
        suggLayout = (LinearLayout) findViewById(R.id.transpond_sugg);
        editLayout = (ScrollView) findViewById(R.id.transpond_container);
        suggEditText = (EditText) findViewById(R.id.transpond_sugg_edit);
        keyBoardLayout = (RelativeLayout) findViewById(R.id.transpond_keyBoard);
        findViewById(R.id.transpond_container).setOnClickListener(this);
        findViewById(R.id.transPond_rePost_layout).setOnClickListener(this);
        transpondToFirst = (CheckBox) findViewById(R.id.transPond_rePostToFirst);
        faceGridView = (BaseGridView) findViewById(R.id.transpond_faceLayout);
        findViewById(R.id.transpond_background).setOnClickListener(this);

        // Runs on the timer thread: root view height minus the visible frame bottom is taken as
        // the keyboard height and sent to handler with what 1, so the layout changes happen on the
        // main thread. Example: root 1920 px, frame bottom 1100 gives 820 in arg1; frame bottom
        // 1850 gives 70, under 200, so arg1 is 0 and means hidden.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Rect r = new Rect();
                RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.transpond_rootView);
                if (myLayout != null) {
                    myLayout.getWindowVisibleDisplayFrame(r);
                }
                int keyBoardHeight = myLayout.getRootView().getHeight() - (r.bottom);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                if (keyBoardHeight < 200) {
                    msg.arg1 = 0;
                } else {
                    msg.arg1 = keyBoardHeight;
                    if (boardHeight == 0) {
                        boardHeight = keyBoardHeight;
                    }
                }
                // The frame top goes in arg2 and is subtracted from the edit area height by the
                // handler.
                msg.arg2 = r.top;
                handler.sendMessage(msg);
            }
        };
        timer = new Timer();
        // First run after 400 ms, then every 100 ms until cancelled.
        timer.schedule(task, 400, 100);
    }

    /*
    init edit text by messages from other activities
     */
    private void initEditText() {
        Intent intent = getIntent();
        postId = intent.getStringExtra(POST_ID);
        // Missing OPEN_TYPE falls back to repost mode.
        type = intent.getIntExtra(OPEN_TYPE, OPEN_FOR_TRANS);
        editText.addTextChangedListener(new EditTextWatcher());
        // Starting height of minLine lines; EditTextWatcher keeps it from going lower.
        editText.setHeight(editText.getLineHeight() * minLine);

        if (type == OPEN_FOR_TRANS) {
            // Only repost raises the limit from the default 2000 set on the field.
            inputLimit = 6000;
            initView(this, "转发");
            actionName = "转发";
            oldContent = intent.getStringExtra(USER_COMMENT);
            // Prefilled text is rendered through ChangeToFaceAndImg; the cursor is put at the
            // start in repost mode and at the end in modify mode.
            ChangeToFaceAndImg.getInstances().changeFaceAndImage(oldContent, editText, mContext);
            editText.setSelection(0);
            // The repost-to-first row is hidden for repost because transPond always sends "true"
            // in that mode.
            findViewById(R.id.transPond_rePost_layout).setVisibility(View.GONE);
        } else if (type == OPEN_FOR_REPLY) {
            initView(this, "回复 " + intent.getStringExtra(USER_NAME));
            parent_comment_id = intent.getStringExtra(PARENT_COMMENT_ID);
            rootPid = intent.getStringExtra(ROOT_PID);
            actionName = "回复";
        } else if (type == OPEN_FOR_COMMENT) {
            initView(this, "评论");
            actionName = "评论";
            editText.setHint("写下你的评论");
        } else if (type == OPEN_FOR_MODIFY) {
            initView(this, "修改评论");
            actionName = "修改评论";
            oldContent = intent.getStringExtra(USER_COMMENT);
            ChangeToFaceAndImg.getInstances().changeFaceAndImage(oldContent, editText, mContext);
            editText.setSelection(editText.getText().length());
            parent_comment_id = intent.getStringExtra(PARENT_COMMENT_ID);
            cid = intent.getStringExtra(CID);
        }
        abRightIcon.setBackgroundResource(R.drawable.bg_transpond_send);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowHeight = wm.getDefaultDisplay().getHeight();
        // Toolbar height plus the same 50 dp the handler gives the bottom bar; the handler
        // subtracts it when sizing the edit area.
        otherHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + DensityUtils.dp2px(mContext, 50);
        faceList = new ArrayList<>();
        // Builds 33 ids by adding 0 to 32 to the first emotion id, so the grid shows whichever
        // resources hold those consecutive ids.
        for (int i = 0; i < 33; i++) {
            faceList.add(R.mipmap.emotion_data00 + i);
        }
        FaceGridAdapter adapter = new FaceGridAdapter(faceList, this);
        faceGridView.setAdapter(adapter);
        faceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FaceTextHelper.insertFace(position, editText);
            }
        });

        suggEditText.addTextChangedListener(new SuggEditWatcher());
        // Tapping the editor hides the face grid and restores the face icon so the keyboard can
        // take that space.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faceGridView.getVisibility() == View.VISIBLE) {
                    faceGridView.setVisibility(View.GONE);
                    insertFace.setBackgroundResource(R.mipmap.btn_face);
                }
            }
        });
        // Picking a suggestion wraps it as ~name~ for places or "@name " for users and inserts it
        // at the cursor. Example: cursor at 4, "@Alice " is 7 characters, so the cursor moves to
        // 11. Then the panel closes and the flags and list are reset.
        inputSuggList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str;
                if (addScenicFlag) {
                    str = "~" + listData.get(position) + "~";
                } else
                    str = "@" + listData.get(position) + " ";
                Editable et = editText.getText();
                int start = editText.getSelectionStart();
                et.insert(start, str);
                // setText resets the selection, which is why the cursor is placed explicitly after
                // the inserted token.
                editText.setText(et);
                editText.setSelection(str.length() + start);

                addScenicFlag = false;
                addFriendsFlag = false;
                editLayout.setVisibility(View.VISIBLE);
                suggLayout.setVisibility(View.GONE);
                abBackIcon.setBackgroundResource(R.drawable.bg_common_ab_back);
                abRightIcon.setVisibility(View.VISIBLE);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                // Clearing here keeps old results from showing when the panel opens again.
                listData.clear();
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @TargetApi(15)
    @Override
    public void onClick(View v) {
        // Handles the views registered in initView and, by id, the action bar back and send icons.
        switch (v.getId()) {
            case R.id.transpond_container:
                // Flag 2 is InputMethodManager.SHOW_FORCED.
                imm.showSoftInput(editText, 2); break;
            case R.id.transPond_rePost_layout: {
                // Tapping anywhere on the row toggles the checkbox.
                if (transpondToFirst.isChecked()) transpondToFirst.setChecked(false);
                else
                    transpondToFirst.setChecked(true);
                break;
            }
            case R.id.transpond_insertScenic:
                openInsertScenic();
                insertFace.setBackgroundResource(R.mipmap.btn_face);
                break;
            case R.id.transpond_friend:
                openArtFriends();
                insertFace.setBackgroundResource(R.mipmap.btn_face);
                break;
            // Works only while the editor has focus. It swaps the keyboard and the face grid,
            // giving the grid boardHeight so it takes the keyboard's place below the divider line.
            case R.id.transpond_insertFace:
                if (editText.isFocused()) {
                    if (faceGridView.getVisibility() == View.VISIBLE) {
                        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                        faceGridView.setVisibility(View.GONE);
                        insertFace.setBackgroundResource(R.mipmap.btn_face);
                    } else {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, boardHeight);
                        params.addRule(RelativeLayout.BELOW, R.id.transpond_line2);
                        faceGridView.setLayoutParams(params);
                        faceGridView.requestLayout();
                        faceGridView.setVisibility(View.VISIBLE);
                        insertFace.setBackgroundResource(R.drawable.bg_transpond_board);
                    }
                }
                break;
            // The back icon closes the suggestion panel first; only from the editor does it go
            // through the leave check.
            case R.id.common_ab_back:
                if (suggLayout.getVisibility() == View.VISIBLE)
                    closeSugg();
                else
                    showIfClose();
                break;
            case R.id.common_ab_rightIcon:
                // Empty text is accepted only in repost mode, where transPond substitutes default
                // content. The limit is checked on the untrimmed text, and the links are formatted
                // on the trimmed text. Comment mode uses the same request as repost.
                if (!editText.getText().toString().trim().isEmpty() || type == OPEN_FOR_TRANS) {
                    if (editText.getText().toString().length() > inputLimit) {
                        ToastUtils.getInstances().show("字数超过限制了");
                        return;
                    }
                    String msg = LinkCheckUtil.formatLinks(editText.getText().toString().trim());
                    if (type == OPEN_FOR_MODIFY)
                        modify(msg);
                    else if (type == OPEN_FOR_TRANS || type == OPEN_FOR_COMMENT)
                        transPond(msg);
                    else if (type == OPEN_FOR_REPLY)
                        reply(msg);
                } else
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Any other registered view, such as the background, hides the face grid if it is
                // showing and otherwise brings up the keyboard.
                if (faceGridView.getVisibility() == View.VISIBLE) {
                    faceGridView.setVisibility(View.GONE);
                    insertFace.setBackgroundResource(R.mipmap.btn_face);
                } else {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                }
                break;
        }
    }

    /**
     * 当要退出时，标题栏点击事件或者手机返回，检测编辑框是否为空或者修改不为空且有变，如果是显示保存或者离开对话框
     */
    private void showIfClose() {
        // Leaves at once when the editor is empty or unchanged from oldContent; otherwise shows a
        // confirm dialog whose sure button finishes and whose cancel button only closes it.
        if (editText.getText().toString().trim().isEmpty() || editText.getText().toString().trim().equals(oldContent)) {
            myFinish();
        } else {
            final DialogUtils dialogUtils = new DialogUtils(mContext);
            dialogUtils.showDialog(getString(R.string.cancel_edit), new DialogUtils.ClickSure() {
                @Override
                public void sureClicked() {
                    dialogUtils.getDialog().cancel();
                    myFinish();
                }
            }, new DialogUtils.ClickCancel() {
                @Override
                public void cancelClicked() {
                    dialogUtils.getDialog().cancel();
                }
            });
            // The draft is saved as soon as the dialog is shown, whichever button is then pressed;
            // commit writes synchronously.
            if (type == OPEN_FOR_REPLY || type == OPEN_FOR_COMMENT)
                BaseApp.mStateSp.edit().putString(DRAFT, editText.getText().toString()).commit();
        }
    }

    /**
     * 打开关键词添加空间
     */
    private void openInsertScenic() {
        editLayout.setVisibility(View.GONE);
        suggLayout.setVisibility(View.VISIBLE);
        // The prompt is selected, from length-6 up to but not including the closing tilde, so
        // typing replaces it; editStart marks where the keyword starts for SuggEditWatcher.
        suggEditText.setText("~请输入景点~");
        suggEditText.setFocusable(true);
        suggEditText.setFocusableInTouchMode(true);
        suggEditText.requestFocus();
        addScenicFlag = true;
        addFriendsFlag = false;
        editStart = suggEditText.getText().length() - 6;
        suggEditText.setSelection(suggEditText.getText().length() - 6, suggEditText.getText().length() - 1);
        imm.showSoftInput(suggEditText, InputMethodManager.SHOW_FORCED);
        faceGridView.setVisibility(View.GONE);
        abBackIcon.setBackgroundResource(R.drawable.bg_common_ab_close);
        abRightIcon.setVisibility(View.GONE);
    }

    /**
     * 打开用户关键词添加空间
     */
    private void openArtFriends() {
        editLayout.setVisibility(View.GONE);
        suggLayout.setVisibility(View.VISIBLE);
        suggEditText.setText("@请输入用户");
        suggEditText.setFocusable(true);
        suggEditText.setFocusableInTouchMode(true);
        suggEditText.requestFocus();
        // Selects everything after the "@" so typing replaces the prompt; editStart is the index
        // just after the marker.
        suggEditText.setSelection(suggEditText.getText().length() - 5, suggEditText.getText().length());
        addScenicFlag = false;
        addFriendsFlag = true;
        editStart = suggEditText.getText().length() - 5;
        imm.showSoftInput(suggEditText, InputMethodManager.SHOW_FORCED);
        faceGridView.setVisibility(View.GONE);
        abBackIcon.setBackgroundResource(R.drawable.bg_common_ab_close);
        abRightIcon.setVisibility(View.GONE);
    }

    /**
     * Returns to the editor without clearing the flags or the suggestion list.
     */
    private void closeSugg() {
        suggLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        abBackIcon.setBackgroundResource(R.drawable.bg_common_ab_back);
        abRightIcon.setVisibility(View.VISIBLE);
    }

    private void autoSearch(String keyword) {
        // GETs up to 10 suggestions for the keyword, typed as users or places by addFriendsFlag.
        // On status 1 each item becomes "ch_name(en_name)", or just ch_name when en_name is null:
        // ch "A", en "B" gives "A(B)". A new adapter is then set. Any other status, a parse
        // exception or a network failure goes to loadFail.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, HttpUrl.EDIT_SUGGESTION + keyword + "&size=10&type=" + (addFriendsFlag ? INPUT_TYPE_FRIENDS : INPUT_TYPE_SCENIC), new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();
                try {
                    EditSuggestionData temp = JSONObject.parseObject(result, EditSuggestionData.class);
                    if (temp.getStatus() == 1) {
                        suggData = temp;
                        if (listData.size() != 0)
                            listData.clear();
                        int i = 0;
                        for (; i < suggData.getData().size(); i++) {
                            listData.add(i, suggData.getData().get(i).getCh_name() + (suggData.getData().get(i).getEn_name() == null ? "" : "(" + suggData.getData().get(i).getEn_name() + ")"));
                        }
                        listAdapter = new ArrayAdapter<String>(TranspondActivity.this, R.layout.item_input_suggestion_list, R.id.item_input_suggestion_text, listData);
                        inputSuggList.setAdapter(listAdapter);
                    } else loadFail();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadFail();
            }
        });
    }

    private void loadFail() {
        // Uses the network check to choose between a busy-service message and a connection-error
        // message.
        if (WebStatueCheckUtils.getInstance().checkWebStatue(mContext))
            ToastUtils.getInstances().show(getString(R.string.service_busy));
        else
            ToastUtils.getInstances().show(getString(R.string.link_error));
    }

    public void transPond(String msg) {
        // Always "true" in repost mode; in comment mode it follows the checkbox.
        String isFirst = (type == OPEN_FOR_TRANS) ? "true" : (transpondToFirst.isChecked() ? "true" : "false");
        String content = editText.getText().toString().trim();
        // msg is the link-formatted text, while content is the raw trimmed text; an empty repost
        // gets a fixed default content.
        if (type == OPEN_FOR_TRANS && TextUtils.isEmpty(content))
            content = "转发//";
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.RE_POST, ParamsUtils.getTranspondParams(msg, postId, isFirst, "-1", content), new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();
                try {
                    if (new org.json.JSONObject(result).getInt("status") == 1) {
                        ToastUtils.getInstances().show(actionName + "成功");
                        Intent intent = new Intent();
                        // If the caller passed a forComment extra it is echoed back in the result
                        // intent; otherwise only RESULT_OK is set.
                        if (getIntent().getIntExtra("forComment", -1) != -1) {
                            intent.putExtra("forComment", getIntent().getIntExtra("forComment", -1));
                            setResult(RESULT_OK, intent);
                        } else
                            setResult(RESULT_OK);
                        myFinish();
                    } else loadFail();
                } catch (JSONException e) {
                    loadFail();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadFail();
            }
        });
    }

    public void reply(String msg) {
        // Uses the same RE_POST endpoint as transPond but with reply parameters, including the
        // parent comment and root ids from the intent.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.RE_POST, ParamsUtils.getReplyParams(msg, parent_comment_id, transpondToFirst.isChecked() ? "true" : "false", postId, rootPid), new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();
                try {
                    if (new org.json.JSONObject(result).getInt("status") == 1) {
                        ToastUtils.getInstances().show(actionName + "成功");
                        setResult(RESULT_OK);
                        myFinish();
                    } else loadFail();
                } catch (JSONException e) {
                    loadFail();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadFail();
            }
        });
    }

    public void modify(String msg) {
        // Posts the edit to COMMENT_MODIFY with the comment's cid and parent id; on status 1 it
        // reports success and finishes.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.COMMENT_MODIFY, ParamsUtils.getModifyParams(msg, parent_comment_id, transpondToFirst.isChecked() ? "true" : "false", postId, "", cid), new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();
                try {
                    if (new org.json.JSONObject(result).getInt("status") == 1) {
                        ToastUtils.getInstances().show(actionName + "成功");
                        setResult(RESULT_OK);
                        myFinish();
                    } else loadFail();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadFail();
            }
        });
    }

    private void myFinish() {
        // Stops the polling timer and hides the keyboard before finishing, so no keyboard stays up
        // over the previous screen.
        if (timer != null)
            timer.cancel();
        if (imm != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same steps as closeSugg; otherwise the leave check runs exactly as for the action bar
        // back icon.
        if (suggLayout.getVisibility() == View.VISIBLE) {
            suggLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            abBackIcon.setBackgroundResource(R.drawable.bg_common_ab_back);
            abRightIcon.setVisibility(View.VISIBLE);
        } else
            showIfClose();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and dropping queued messages keeps handler from touching views
        // after the activity is destroyed.
        if (timer != null)
            timer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * minLine is the smallest editor height in lines. inputLimit is the default limit, raised for
     * repost. resetText marks that the watcher is changing the text itself.
     */
    private int minLine = 10;
    private int inputLimit = 2000;
    private boolean resetText;
    private int cursorPos;

    /**
     * 用于对框体进行调整以适应键盘大小，并控制表情框体的显示
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 is the keyboard height or 0. When the suggestion panel shows, the bottom bar is
            // hidden. With the keyboard up it is a 50 dp bar at the bottom, and with the face grid
            // up it is 50 dp plus boardHeight.
            if (msg.what == 1) {
                if (suggLayout.getVisibility() == View.VISIBLE)
                    keyBoardLayout.setVisibility(View.GONE);
                else if (msg.arg1 != 0) {
                    keyBoardLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext, 50));
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    keyBoardLayout.setLayoutParams(params);
                } else if (faceGridView.getVisibility() == View.VISIBLE) {
                    keyBoardLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext, 50) + boardHeight);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    keyBoardLayout.setLayoutParams(params);
                }
                // With neither keyboard nor grid, the edit area wraps its content. Otherwise its
                // height is windowHeight - boardHeight - otherHeight - top, placed above the
                // bottom bar. Example: 1920 - 800 - 300 - 60 = 760 px.
                RelativeLayout.LayoutParams params;
                if (msg.arg1 == 0 && faceGridView.getVisibility() != View.VISIBLE)
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                else {
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight - boardHeight - otherHeight - msg.arg2);
                    params.addRule(RelativeLayout.ABOVE, R.id.transpond_keyBoard);
                }
                params.addRule(RelativeLayout.BELOW, R.id.toolbar);
                editLayout.setLayoutParams(params);
                editLayout.requestLayout();
            }
        }
    };

    /**
     * 删除时整体移除表情标签，按行数调整编辑框高度，提示字数超限，并过滤输入的emoji
     */
    private class EditTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // On deletion, takes the text before the cursor. If exactly eight characters follow
            // the last tag prefix there, it deletes from that prefix up to the cursor, so the rest
            // of the tag goes in one step.
            if (before > count) {
                String str = s.toString().substring(0, editText.getSelectionStart());
                if (str.contains("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                    if (str.substring(str.lastIndexOf("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi"), str.length() - 8).equals("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                        editText.getText().delete(str.lastIndexOf("<img src=\"/static/lib/ueditor/dialogs/emotion/images/qingyi"), str.length());
                    }
                }
            }
            // The height never drops below minLine lines. From 10 lines on it is one line more
            // than the count, so 10 lines give an 11-line height and 9 lines stay at 10.
            if (editText.getLineCount() > minLine - 1)
                editText.setHeight(editText.getLineHeight() * (editText.getLineCount() + 1));
            else
                editText.setHeight(editText.getLineHeight() * minLine);
            // Only warns, on every change while over the limit; the send button is what blocks the
            // text.
            if (s.length() > inputLimit)
                ToastUtils.getInstances().show("内容不能多于" + inputLimit + "个字");
            // An insertion of two or more characters holding a character StringUtils rejects is
            // removed whole, and the cursor moves to the end. Single-character inputs are never
            // checked. resetText is set around setText so the nested callback only clears the flag
            // instead of checking again.
            if (count > before) {
                CharSequence input = s.subSequence(start, start + count);
                if (!resetText) {
                    if (count >= 2 && StringUtils.containsInvalidChar(input.toString())) {
                        resetText = true;
                        Editable et = editText.getText();
                        et.delete(start, start + count);
                        editText.setText(et);
                        CharSequence text = editText.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                        resetText = false;
                    }
                } else {
                    resetText = false;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!resetText) {
                // Records the cursor end before each change that the watcher did not cause itself.
                cursorPos = editText.getSelectionEnd();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 搜索栏监听
     */
    private class SuggEditWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the search field closes the panel.
            if (s.length() == 0) {
                closeSugg();
            } else {
                // newInputOne is the inserted text, and lastInputOne is text of the same length
                // shifted one left; for a one-character insert that is the character just before
                // it.
                String newInputOne = s.toString().substring(start, start + count);
                String lastInputOne = null;
                if (start > 0)
                    lastInputOne = s.toString().substring(start - 1, start + count - 1);
                // A marker just before the insertion makes the keyword start at the insertion. A
                // marker typed as the insertion makes it start after the marker, and also selects
                // place or user search.
                if (lastInputOne != null && lastInputOne.equals("~")) {
                    editStart = start;
                    addScenicFlag = true;
                    addFriendsFlag = false;
                } else if (lastInputOne != null && lastInputOne.equals("@")) {
                    editStart = start;
                    addScenicFlag = false;
                    addFriendsFlag = true;
                }
                if (newInputOne.equals("~")) {
                    editStart = start + 1;
                    addScenicFlag = true;
                    addFriendsFlag = false;
                } else if (newInputOne.equals("@")) {
                    editStart = start + 1;
                    addScenicFlag = false;
                    addFriendsFlag = true;
                } else if (addScenicFlag || addFriendsFlag) {
                    if (editStart > start) {
                        addScenicFlag = false;
                        addFriendsFlag = false;
                    } else {
                        String keyword = s.toString().substring(editStart, start + count);
                        autoSearch(keyword);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
