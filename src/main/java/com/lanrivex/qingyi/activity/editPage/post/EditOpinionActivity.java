/*
 * A screen for writing one of three kinds of text, chosen by the "type" extra: a reply to a
 * comment (2), new feedback (3), or an edit of existing feedback (4). onCreate binds the views,
 * reads the intent extras into fields and wires the listeners. The action-bar send icon validates
 * the text, may append device info, then posts it through reply, comment or modify. On status 1,
 * each of those puts the server's content (and the new cid for 2 and 3) into the result and
 * closes. An emoji panel swaps places with the soft keyboard. dispatchTouchEvent measures the
 * space below the board head while the input method is active and stores it as "input_height", so
 * the panel reuses that height; the soft-input mode flips between pan and resize around each swap.
 */
package com.lanrivex.qingyi.activity.editPage.post;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.activity.common.ChooseInsertActivity;
import com.lanrivex.qingyi.adapter.base.FaceGridAdapter;
import com.lanrivex.qingyi.link.editor.MaxLengthWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.FaceTextHelper;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.KeyboardLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复、反馈与修改反馈
 * 支持三种类型
 *
 */
public class EditOpinionActivity extends BaseWithAbActivity implements View.OnClickListener {
	/**
	 * Read from the "hostType" extra with default 0, and passed unchanged to every request
	 * builder.
	 */
	private int host_type;
	/**
	 * Which of these are set depends on mType. mOldContent is set only for type 4 and stays null
	 * otherwise; checkIfClose compares against it.
	 */
	private String mPostId,mParentCommentId,mActionName,mOldContent,mCid,mRootPid;
	/**
	 * Defaults to 1 when the extra is missing. Type 1 matches no branch, so no title or hint is
	 * set, the empty check at send is skipped, and send posts nothing.
	 */
	private int mType;
	private InputMethodManager mImm;
	private EditText mEditText;
	private KeyboardLayout mRootLayout;
	private LinearLayout mFaceLayout;
	private CheckBox mUploadDeviceInfo;
	/**
	 * Private preferences named after this class; the only key used is "input_height", stored as a
	 * decimal string.
	 */
	private SharedPreferences sp =null;
	/**
	 * Filled once in onCreate. Its heightPixels feeds both the panel's fallback height and the
	 * touch-time measurement.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	private ImageView mInsertFace;
	/**
	 * Enforced twice: while typing by MaxLengthWatcher, and again at send on the text after face
	 * images are stripped.
	 */
	private int mInputLimit = 600;
	private RelativeLayout mBoardHead;
	private GridView mFaceGridView;
	/**
	 * Pixels between the root layout's bottom and the screen bottom, kept by the size listener and
	 * subtracted when measuring the panel height.
	 */
	private int mBottomMenuHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transpond);
		sp = this.getSharedPreferences(EditOpinionActivity.class.getName(),
				Context.MODE_PRIVATE);// 打开首选项，如果不存在就新建一个
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// ADJUST_RESIZE shrinks the layout so the bottom bar sits above the keyboard; the
		// face-panel code switches to ADJUST_PAN and back.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// initView must run first because initEditText and setListener dereference the view fields
		// it assigns.
		initView();
		initEditText();
		setListener();
	}

	private void initView(){
		mRootLayout = (KeyboardLayout) findViewById(R.id.transcend_rootView);
		mInsertFace = (ImageView) findViewById(R.id.transcend_insertFace);
		mEditText = (EditText) findViewById(R.id.transcend_edit);
		mUploadDeviceInfo = (CheckBox) findViewById(R.id.transPond_rePostToFirst);
		mBoardHead = (RelativeLayout) findViewById(R.id.transcend_boardHead);
		mFaceGridView = (GridView) findViewById(R.id.transcend_face_gridView);
		mFaceLayout = (LinearLayout) findViewById(R.id.transcend_face_layout);
	}

	private void initEditText(){
		Intent intent = getIntent();
		mPostId = intent.getStringExtra("productId");
		host_type = intent.getIntExtra("hostType",0);
		mType = intent.getIntExtra("type", 1);
		mEditText.addTextChangedListener(new MaxLengthWatcher(mEditText,"内容",mInputLimit));
		((TextView)findViewById(R.id.transPond_rePost_tip)).setText("上传系统信息，帮小游考拉戴上放大镜");

		if (mType == 2){
			// 回复
			initView(this, "回复 " + intent.getStringExtra("userName"));
			mParentCommentId = intent.getStringExtra("parentCommentId");
			mRootPid = intent.getStringExtra("rootPid");
			mActionName = "回复";
			mEditText.setHint("写下你的回复");
			mUploadDeviceInfo.setChecked(false);
		}else if (mType == 3){
			// 反馈
			initView(this, "反馈");
			mActionName = "反馈";
			mEditText.setHint("写下你的反馈");
			mUploadDeviceInfo.setChecked(true);
		}else if (mType == 4){
			// 修改
			initView(this, "修改反馈");
			mActionName = "修改反馈";
			mOldContent = intent.getStringExtra("comment");
			// For an edit, the old HTML is rendered with its faces and the cursor moved to the
			// end, so typing appends.
			FaceTextHelper.setHtmlWithFaces(mOldContent, mEditText);
			mEditText.setSelection(mEditText.getText().length());
			mParentCommentId = intent.getStringExtra("parentCommentId");
			mCid = intent.getStringExtra("cid");
			mUploadDeviceInfo.setChecked(false);
		}

		// 右侧图标
		abRightIcon.setBackgroundResource(R.drawable.bg_transpond_send);

		// Both insert buttons are hidden, so their click cases in onClick can't be reached through
		// these views.
		findViewById(R.id.transcend_insertScenic).setVisibility(View.GONE);
		findViewById(R.id.transcend_insert_user).setVisibility(View.GONE);

		// 根据键盘高度设置Layout高度
		if(!TextUtils.isEmpty(sp.getString("input_height", ""))){
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
			layout.height = Integer.valueOf(sp.getString("input_height", ""));
			mFaceLayout.setLayoutParams(layout);
		}

		// 表情资源ID连续排列，从第一个表情开始取34个
		List<Integer> list = new ArrayList<>();
		// 34 entries: positions 0 to 32 are faces, and position 33 is treated by the grid click
		// listener as the delete key.
		for(int i=0;i<34;i++) {
			list.add(R.mipmap.emotion_data00 + i);
		}
		FaceGridAdapter adapter = new FaceGridAdapter(list, this);
		mFaceGridView.setAdapter(adapter);

	}

	private void setListener(){
		findViewById(R.id.transcend_insertScenic).setOnClickListener(this);
		findViewById(R.id.transcend_insert_user).setOnClickListener(this);
		findViewById(R.id.transcend_container).setOnClickListener(this);
		findViewById(R.id.transPond_rePost_layout).setOnClickListener(this);
		mInsertFace.setOnClickListener(this);

		mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一项为删除键
				if(position == 33){
					// The synthesized DEL key-down makes the EditText delete as a hardware
					// backspace would; other positions go to FaceTextHelper.insertFace by index.
					KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DEL);
					mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, downEvent);
				}else{
					FaceTextHelper.insertFace(position, mEditText);
				}
			}
		});

		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the panel is up, a touch hides it as INVISIBLE (keeping its space) and
				// brings up the keyboard under ADJUST_PAN, so the layout doesn't jump. Returning
				// false lets the EditText still handle the touch.
				mInsertFace.setBackgroundResource(R.mipmap.btn_face);
				if(mFaceLayout.getVisibility() == View.VISIBLE){
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					mFaceLayout.setVisibility(View.INVISIBLE);
					if(mImm!=null){
						mImm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN);
					}
				}
				return false;
			}
		});

		mRootLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				// -1 表示键盘收起
				if(state==-1){
					boolean isActive = mImm !=null? mImm.isActive() : false;
					// INVISIBLE marks a panel just swapped for the keyboard. Once the keyboard
					// closes, the mode returns to resize and the panel becomes GONE, collapsing
					// its reserved space.
					if(mFaceLayout.getVisibility() == View.INVISIBLE){
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|
								WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mFaceLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		mRootLayout.setSizeListener(new KeyboardLayout.OnSizeChangeListener() {
			@Override
			public void onSizeChange() {
				int previousHeight = mBottomMenuHeight;
				Rect r = new Rect();
				mRootLayout.getWindowVisibleDisplayFrame(r);
				// Example: screen 1920, root measured 1700, frame top 60 gives 160. A jump of more
				// than 200 from the previous value is discarded, so 160 to 900 keeps 160, while
				// 160 to 120 is accepted.
				mBottomMenuHeight = BaseApp.screenHeight - mRootLayout.getMeasuredHeight() - r.top;
				int offsetYesNavigation = Math.abs(mBottomMenuHeight - previousHeight);
				if (offsetYesNavigation > 200){
					mBottomMenuHeight = previousHeight;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.common_ab_back:
				checkIfClose();
				break;
			case R.id.common_ab_rightIcon:

				// Whitespace-only text counts as empty; the check is skipped for type 1.
				if (mEditText.getText().toString().trim().isEmpty() && mType != 1){
					ToastUtil.getInstance().showMessage("内容不能为空");
					return;
				}

				// The limit is measured on the text with face images converted by
				// stripImagesToText, not on the raw editor string.
				if (FaceTextHelper.stripImagesToText(mEditText.getText().toString()).length() > mInputLimit){
					ToastUtil.getInstance().showMessage("字数超过限制了");
					return;
				}

				// 发送
				String content = LinkCheckUtil.formatLinks(mEditText.getText().toString().trim());
				if (mUploadDeviceInfo.isChecked()){
					content = content + "<br />系统信息：[" + AppUtil.getDeviceInfo() +"]";
				}
				if(mType == 4){
					// 修改操作
					modify(content);
				}else if (mType == 3){
					// 反馈操作
					comment(content);

				}else if(mType == 2){
					// 回复操作
					reply(content);
				}
				break;
			case R.id.transcend_insertScenic:
				// 插入景点
				openInsert("scenic", 109);
				break;
			case R.id.transcend_insert_user:
				// 插入用户
				openInsert("user", 110);
				break;
			case R.id.transPond_rePost_layout:
				// Tapping anywhere on the row toggles the checkbox, not just the box itself.
				if (mUploadDeviceInfo.isChecked()){
					mUploadDeviceInfo.setChecked(false);
				}else {
					mUploadDeviceInfo.setChecked(true);
				}
				break;
			case R.id.transcend_container:
				mImm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN);
				break;
			case R.id.transcend_insertFace:
				openFaceLayout();
				break;
		}
	}


	private void openInsert(String openFor, int requestCOde){
		mInsertFace.setBackgroundResource(R.mipmap.btn_face);
		// Hiding as INVISIBLE rather than GONE leaves collapsing to the keyboard-state listener,
		// as in the edit-text touch path.
		if(mFaceLayout.getVisibility() == View.VISIBLE){
			mFaceLayout.setVisibility(View.INVISIBLE);
		}
		Intent intent = new Intent(mContext, ChooseInsertActivity.class);
		intent.putExtra("openFor", openFor); // 以什么形式打开
		startActivityForResult(intent, requestCOde);
	}

	/**
	 * 打开face layout表情布局
	 */
	private void openFaceLayout(){
		// Toggles between panel and keyboard; both branches reapply the height. Without a stored
		// value it uses 30% of heightPixels, e.g. 1920 gives 576.
		if(mFaceLayout.getVisibility() == View.VISIBLE){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			mFaceLayout.setVisibility(View.INVISIBLE);
			if(mImm!=null){
				mImm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN);
			}
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
			if(!TextUtils.isEmpty(sp.getString("input_height", ""))){
				layout.height = Integer.valueOf(sp.getString("input_height", ""));
			}else{
				layout.height = (int) (dm.heightPixels*0.3);
			}
			mFaceLayout.setLayoutParams(layout);
			mInsertFace.setBackgroundResource(R.mipmap.btn_face);
		}else{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			mFaceLayout.setVisibility(View.VISIBLE);
			if(mImm!=null){
				mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			}
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
			if(!TextUtils.isEmpty(sp.getString("input_height", ""))){
				layout.height = Integer.valueOf(sp.getString("input_height", ""));
			}else{
				layout.height = (int) (dm.heightPixels*0.3);
			}
			mFaceLayout.setLayoutParams(layout);
			mInsertFace.setBackgroundResource(R.drawable.bg_transpond_board);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each down event while the input method is active, height = heightPixels - board head
		// top - board head height - mBottomMenuHeight. For example 1920 - 1000 - 120 - 160 = 640
		// is stored and applied. A result of 0 is applied to the layout but not stored.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			int[] location = new int[2];
			mBoardHead.getLocationOnScreen(location);
			int rawY = location[1]; // 纵坐标
			if(mImm.isActive()){
				int height = dm.heightPixels - rawY - mBoardHead.getHeight() - mBottomMenuHeight;
				if(height!=0){
					sp.edit().putString("input_height", String.valueOf(height))
							.apply();
				}
				LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) mFaceLayout.getLayoutParams();
				layout.height = height;
				mFaceLayout.setLayoutParams(layout);
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes insert the returned "result" string at the cursor, then place the cursor
		// after it. Example: cursor 5 with a 4-character result ends at 9.
		if(resultCode == RESULT_OK && data!=null){
			switch (requestCode){
				case 109 :
				case 110 :
					String context = data.getStringExtra("result");
					Editable edittable = mEditText.getText();
					int index = mEditText.getSelectionStart();
					edittable.insert(index, context);
					mEditText.setText(edittable);
					mEditText.setSelection(index + context.length());
					break;
			}
		}
	}

	/* type = 3的情况进行反馈的方法 */
	public void comment(String content){
		// Type 3: posts to the add endpoint with the content and mPostId. A login-expired response
		// stops here. On status 1 the "data" field is parsed as its own JSON string for content
		// and cid. Other statuses show the server message; any JSON error shows a generic failure.
		httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.app-server.example/comment/add", HttpParams.buildPostCommentParams(content,mPostId,"false","-1",content,host_type), new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				if (LoginExpiredChecker.handleLoginExpired(response)){
					return ;
				}
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("status") == 1){
						ToastUtil.getInstance().showMessage(mActionName + "成功");

						String data = json.getString("data");
						JSONObject jsonObject = new JSONObject(data);
						String resultContent = jsonObject.getString("content");
						String resultCid = jsonObject.getString("cid");

						Intent intent = new Intent();
						intent.putExtra("resultContent", resultContent);
						intent.putExtra("resultCommentId", resultCid);
						setResult(RESULT_OK, intent);
						myFinish();
					}else {
						ToastUtil.getInstance().showResponseMessage(json);
					}
				} catch (JSONException e) {
					ToastUtil.getInstance().showFailure(mContext);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().showFailure(mContext);
			}
		}));
	}

	/* type = 2的情况进行回复的方法 */
	public void reply(String content){
		// Type 2: the same flow as comment, but the request is built from the parent comment id,
		// the post id and mRootPid.
		httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.app-server.example/comment/add", HttpParams.buildReplyParams(content,mParentCommentId,"false",mPostId,mRootPid,host_type), new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				if (LoginExpiredChecker.handleLoginExpired(response)){
					return ;
				}
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("status") == 1){
						ToastUtil.getInstance().showMessage(mActionName + "成功");

						String data = json.getString("data");
						JSONObject jsonObject = new JSONObject(data);
						String resultContent = jsonObject.getString("content");
						String resultCid = jsonObject.getString("cid");

						Intent intent = new Intent();
						intent.putExtra("resultContent", resultContent);
						intent.putExtra("resultCommentId", resultCid);
						setResult(RESULT_OK, intent);
						myFinish();
					}else {
						ToastUtil.getInstance().showResponseMessage(json);
					}
				} catch (JSONException e) {
					ToastUtil.getInstance().showFailure(mContext);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().showFailure(mContext);
			}
		}));
	}

	/* type = 4的情况进行修改的方法 */
	public void modify(String content){
		// Type 4: posts to the update endpoint, passing mCid and an empty string in mRootPid's
		// position. On success only the new content is returned, since the comment id doesn't
		// change.
		httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams("http://www.app-server.example/comment/update", HttpParams.buildReplyWithCidParams(content,mParentCommentId,"false",mPostId,"",mCid,host_type), new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				if (LoginExpiredChecker.handleLoginExpired(response)){
					return ;
				}
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("status") == 1){
						ToastUtil.getInstance().showMessage(mActionName + "成功");

						String data = json.getString("data");
						JSONObject jsonObject = new JSONObject(data);
						String resultContent = jsonObject.getString("content");
						Intent intent = new Intent();
						intent.putExtra("resultContent", resultContent);
						setResult(RESULT_OK, intent);
						myFinish();
					}else {
						ToastUtil.getInstance().showResponseMessage(json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.getInstance().showFailure(mContext);
				}
			}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().showFailure(mContext);
			}
		}));
	}

	/**
	 * 点击返回， 检查编辑框是否为空
	 */
	private void checkIfClose(){
		// Closes without asking when the trimmed text is empty or equals mOldContent (only set for
		// edits). Otherwise a dialog asks: the right button cancels it and closes, and the left
		// button only dismisses it.
		if (TextUtils.isEmpty(mEditText.getText().toString().trim()) || TextUtils.equals(mEditText.getText().toString().trim(), mOldContent)){
			myFinish();
		}else {
			AttentionDialog dialog = new AttentionDialog(mContext);
			dialog.showWithCallbacks(getString(R.string.cancel_edit), new AttentionDialog.RightClickListener() {
				@Override
				public void rightClicked(AlertDialog dialog) {
					dialog.cancel();
					myFinish();
				}
			}, new AttentionDialog.LeftClickListener() {
				@Override
				public void leftClicked(AlertDialog dialog) {
					dialog.cancel();
				}
			});
		}
	}

	/**
	 * 收起键盘并关闭
	 */
	private void myFinish(){
		// Hides the keyboard through the edit text's window token before finish, while that window
		// is still attached.
		if (mImm != null){
			mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// The system back key goes through the same unsaved-text check as the action-bar back
		// button.
		checkIfClose();
	}
}
