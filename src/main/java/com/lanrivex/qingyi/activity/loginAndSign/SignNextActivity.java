/*
 * Collects a user's profile (nickname, sex, region, introduction and avatar) either right after
 * sign-up or when editing an existing profile, chosen by the open-type extra. The confirm button
 * runs checkToSend, which validates the input, optionally checks the nickname with the server in
 * checkName, and then posts everything in setUserInfo. The avatar goes camera or gallery, then
 * crop (resizeImage), then upload in onActivityResult, and stores the uploaded URL in
 * mNewHeadImageUrl, which setUserInfo later sends. Request codes 118 to 121 link each started
 * activity to its branch in onActivityResult, and temporary image files share the
 * AppConfig.CAMERA_IMAGE directory, which deleteTempFile wipes.
 */
package com.lanrivex.qingyi.activity.loginAndSign;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.constant.AppConfig;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.upyun.SingleImageUploadTask;
import com.lanrivex.qingyi.utils.app.ContactFlags;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.ImageUtils;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.LoadingDialog;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignNextActivity extends BaseWithAbActivity implements View.OnClickListener{
	// 打开的类型 3: 注册 4: 编辑
	public static final String OPEN_TYPE = "openType";		
	/**
	 * Intent key for a boolean read only in sign-up mode; it decides whether a successful save
	 * leads to BindPhoneActivity (false) or SignSuccessScenicActivity (true).
	 */
	public static final String HAS_PHONE = "hasPhone";
	public static final int OPEN_FROM_SIGN = 3;
	public static final int OPEN_FROM_EDIT = 4;
	/**
	 * Result-intent keys read when the region picker returns under request code 121.
	 */
	public static final String PROVINCES = "provinces";
	public static final String CITY = "city";
    // 旧的用户名缓存
	public static final String USER_NAME = "userName";
	/**
	 * Intent key for the current avatar URL, shown as the initial image in edit mode.
	 */
	public static final String USER_LOGO = "userLogo";
	/**
	 * Sex codes sent to the server; 1 and 2 match the values initView compares against the stored
	 * profile, and SEX_NOR is the default when neither radio button is checked.
	 */
	private static final int SEX_MAN = 1;
	private static final int SEX_WOMAN = 2;
	private static final int SEX_NOR = 3;
	private Button mNext;
	private TextView mLocation;
	private RadioGroup mSexSel;
	private EditText mSummary;
	private EditText mNameEdit;
	private LinearLayout mUserImgLayout;
	private CircleImageView mUserImg;
	private int mSex = SEX_NOR;
	private int mOpenType;
	private String mOldName;
	private String mNewName;
	private String mHeadImageUrl;
	/**
	 * Stays null until an avatar upload succeeds, so a profile save without a new photo sends a
	 * null avatar URL.
	 */
	private String mNewHeadImageUrl;
	/**
	 * File URI of the crop output (header.jpg); set in resizeImage and read back when request 120
	 * returns.
	 */
	private Uri mHeadImageUri;
	private String mSummaryStr;
	/**
	 * Display-width limit for nicknames; per the toast text one Chinese character counts as two,
	 * so 9 Chinese characters (width 18) are rejected.
	 */
	public static final int NAME_LENGTH = 16;

	private String mProvince;
	private String mCity;
	private boolean mHasPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_next);
		Intent intent=getIntent();
		// A missing extra defaults to 3, so the screen opens in sign-up mode unless the caller
		// passes OPEN_FROM_EDIT.
		mOpenType=intent.getIntExtra(OPEN_TYPE,3);
		if(mOpenType==OPEN_FROM_SIGN){
			initView(this,"完善资料");
			mHasPhone=intent.getBooleanExtra(HAS_PHONE,false);
			// In sign-up mode both action-bar icons are hidden and the title is stretched and
			// centred, so the user cannot leave before saving.
			abBackIcon.setVisibility(View.GONE);
			abRightIcon.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			abTitle.setLayoutParams(lp);
		}else{
			// Old name and avatar are only supplied in edit mode; the old name lets checkToSend
			// skip the duplicate check when the nickname is unchanged.
			mOldName=intent.getStringExtra(USER_NAME);
			mHeadImageUrl=intent.getStringExtra(USER_LOGO);
			initView(this,"编辑资料");
		}
		initView();

	}

	private void initView(){
		mNext= (Button) findViewById(R.id.activity_sign_next_sure);
		mSexSel= (RadioGroup) findViewById(R.id.activity_sign_next_sex);
		mLocation= (TextView) findViewById(R.id.activity_sign_next_location);
		mSummary= (EditText) findViewById(R.id.activity_sign_next_abstract);
		mUserImgLayout= (LinearLayout) findViewById(R.id.activity_sign_next_head);
		mUserImg= (CircleImageView) findViewById(R.id.activity_sign_next_userImg);
		mNameEdit= (EditText) findViewById(R.id.activity_sign_next_name);
		if(mOpenType==OPEN_FROM_SIGN)
			mNext.setText("下一步");
		else{
			// Edit mode pre-fills the nickname and avatar from the intent extras before the rest
			// of the stored profile is applied below.
			mNameEdit.setText(mOldName);
			ImageLoader.getInstance().displayImage(mHeadImageUrl,mUserImg, BaseApp.mUserHeadOptions);

			mNext.setText("完 成");
		}
		mNext.setOnClickListener(this);
		mUserImgLayout.setOnClickListener(this);
		mLocation.setOnClickListener(this);
		// Registering the avatar row for a context menu is what lets onClick open the
		// camera/gallery menu with showContextMenu.
		registerForContextMenu(mUserImgLayout);
		// 填入原来的信息
		if(null!=BaseApp.mUserInfo && mOpenType==OPEN_FROM_EDIT){
			// Stored sex 1 checks the man button and 2 the woman button; any other value leaves
			// both unchecked, and setUserInfo then keeps mSex at SEX_NOR.
			if (BaseApp.mUserInfo.getData().getSex() == 1) {
				((RadioButton) findViewById(R.id.activity_sign_sex_man)).setChecked(true);
			} else if (BaseApp.mUserInfo.getData().getSex() == 2) {
				((RadioButton) findViewById(R.id.activity_sign_sex_woman)).setChecked(true);
			}
			if (!TextUtils.isEmpty(BaseApp.mUserInfo.getData().getCityName())) {
				mProvince = BaseApp.mUserInfo.getData().getProvice();
				mCity = BaseApp.mUserInfo.getData().getCityName();
				// A region whose province and city are equal (for example a municipality) is shown
				// once; otherwise it is shown as "province city".
				if (TextUtils.equals(mProvince, mCity)) {
					mLocation.setText(mProvince);
				} else {
					mLocation.setText(mProvince + " " + mCity);
				}
				mLocation.setBackgroundColor(getResources().getColor(R.color.myGreen));
			}
			if (!TextUtils.isEmpty(BaseApp.mUserInfo.getData().getIntroduction())) {
				mSummary.setText(BaseApp.mUserInfo.getData().getIntroduction());
				// Puts the cursor after the existing introduction so typing appends to it.
				mSummary.setSelection(BaseApp.mUserInfo.getData().getIntroduction().length());
			}
			mSummary.setFocusable(true);
			mSummary.setFocusableInTouchMode(true);
			mSummary.requestFocus();

		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_add_head_img, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.menu_add_head_img_camera:
				if (AppUtil.isSdCardMounted()) {
					// 启动拍照
					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full photo to headerOrigin.jpg instead of
						// returning a thumbnail; case 119 later crops that file.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtil.getFileUri(mContext, getHeadImageOriginFile()));
						if (Build.VERSION.SDK_INT >= 24) {
							// On API 24 and above the receiving camera app is granted read access
							// to the URI; setFlags replaces any flags already on the intent.
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						startActivityForResult(intent, 119);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						ToastUtil.getInstance().show(getString(R.string.open_camera_fail));
					}
				} else {
					ToastUtil.getInstance().show("请插入sd卡");
				}
				break;
			case R.id.menu_add_head_img_picture:
				// 选取单张图片
				AppUtil.openImagePicker(118, this, false, 1);
				break;
		}
		// The menu choice has already been handled above; the superclass result is returned
		// unchanged.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.activity_sign_next_sure:
				checkToSend();
				break;
			case R.id.activity_sign_next_head:
				mUserImgLayout.showContextMenu();
				break;
			case R.id.activity_sign_next_location:
				Intent in=new Intent(SignNextActivity.this,SetLocationActivity.class);
				startActivityForResult(in,121);
				break;
			// Handles the action-bar back button; in sign-up mode it only shows a toast, so the
			// profile must be finished with the next button.
			case R.id.common_ab_back:
				if(mOpenType==OPEN_FROM_SIGN)
					ToastUtil.getInstance().show("请完善资料，然后点击下一步！");
				else{
					close();
				}
				break;
		}
	}

	/**
	 * 发送
	 */
	private void checkToSend() {
		// Validation order: nickname width, nickname characters, introduction length (200 chars),
		// then introduction characters; the first failure shows a toast and stops.
		mNewName = mNameEdit.getText().toString().trim();
		if (StringUtils.getDisplayWidth(mNewName) > NAME_LENGTH){
			ToastUtil.getInstance().show("昵称不能超过" + NAME_LENGTH + "个字符(一个汉字两个字符)");
			return;
		}
		if (!StringUtils.isValidUsername(mNewName)) {
			ToastUtil.getInstance().show("用户名只能包含中英文、数字和下划线");
			return;
		}
		String summary = mSummary.getText().toString().trim();
		mSummaryStr = summary;
		if (summary.length() > 200) {
			ToastUtil.getInstance().show("简介不能超过200个字");
			return;
		}
		if (StringUtils.containsInvalidChar(mSummaryStr)) {
			ToastUtil.getInstance().show("简介中不能包含Emoji表情");
			return;
		}

		if(mOpenType==OPEN_FROM_SIGN){
			// Only sign-up requires a non-empty nickname, and sign-up always runs the duplicate
			// check because there is no old name to compare against.
			if (TextUtils.isEmpty(mNewName)) {
				ToastUtil.getInstance().show("请输入昵称");
				return;
			}
			checkName();
			return;
		}
		// In edit mode an unchanged nickname skips the server check and saves directly; a changed
		// one must pass checkName first.
		if (TextUtils.equals(mNewName, mOldName)) {
			setUserInfo();
		} else {
			checkName();
		}

	}

	/**
	 * 检查昵称重复
	 */
	private void checkName() {
		// Appends the trimmed nickname to the query string as typed; the returned canceller
		// replaces httpCanceler, so only the latest request is tracked.
		String url="https://www.travel.example/user/checkUserName?nick="+mNewName;
		httpCanceler= RequestCanceller.wrap(RequestHelper.get2(url, new ResponseCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Status 1 means the nickname is available and the save proceeds; any other
					// status is treated as the name being taken.
					if (json.getInt("status") == 1) {
						setUserInfo();
						return;
					}
					ToastUtil.getInstance().show("该用户名已经被使用");
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.getInstance().showNetworkError(mContext);
					return;
				}
			}

			@Override
			public void onFailure() {
				ToastUtil.getInstance().showNetworkError(mContext);
			}
		}));
	}

	/**
	 * 修改资料
	 */
	private void setUserInfo() {
		// Reads the checked radio button at save time; with neither checked, mSex keeps its
		// previous value, SEX_NOR at first.
		switch (mSexSel.getCheckedRadioButtonId()) {
			case R.id.activity_sign_sex_man:
				mSex = SEX_MAN;
				break;

			case R.id.activity_sign_sex_woman:
				mSex = SEX_WOMAN;
				break;
		}
		String url="https://www.travel.example/setting/modifyUserInfo";
		httpCanceler = RequestCanceller.wrap(RequestHelper.postWithParams(url, HttpParams
				.buildProfileParams(mNewName, mProvince, mCity, mSummaryStr, "" + mSex, mNewHeadImageUrl),
				new ResponseCallback() {

					@Override
					public void onSuccess(String response) {
						// A login-expired response is handled by LoginExpiredChecker and the rest
						// of the callback is skipped.
						if(LoginExpiredChecker.handleLoginExpired(response)){
							return;
						}
						try {
							JSONObject json = new JSONObject(response);
							if (json.getInt("status") == 1) {
								ToastUtil.getInstance().show("修改资料成功");
								// Clears the avatar cached in MainActivity and refreshes user info
								// so other screens pick up the new profile.
								if (MainActivity.headImage != null) {
									MainActivity.headImage=null;
								}
								// 更新用户数据
								UserActions.refreshUserInfo(true);
								if(mOpenType==OPEN_FROM_SIGN){
									if(!mHasPhone)
										startActivity(new Intent(mContext, BindPhoneActivity.class));
									else{
										startActivity(new Intent(mContext, SignSuccessScenicActivity.class));
										ContactFlags.onSignComplete(MainActivity.sContext);
									}
								}else{
									// -1 equals RESULT_OK, telling the calling editor screen the
									// profile changed.
									setResult(-1);
									finish();
								}

							} else {
								ToastUtil.getInstance().showError(json);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.getInstance().showNetworkError(mContext);
						}
					}

					@Override
					public void onFailure() {
						ToastUtil.getInstance().showNetworkError(mContext);
						// In sign-up mode a failed save still moves on to the success screen after
						// the network-error toast, so registration is not blocked.
						if(mOpenType==OPEN_FROM_SIGN){
							startActivity(new Intent(mContext, SignSuccessScenicActivity.class));
						}
					}
				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path="";
		switch (requestCode) {
			// 从相册中选择
			case 118: {
				if (data == null) {
					return;
				}
				List<String> paths = data.getStringArrayListExtra("select_result");
				if (paths.size() == 0) {
					ToastUtil.getInstance().show(getString(R.string.upload_fail));
					return;
				}
				// Leading .webp files are dropped until a usable one is first; for [a.webp, b.jpg]
				// the crop opens b.jpg, and for [a.webp] alone a failure toast is shown.
				while (paths.size() != 0 && ImageUtils.isWebpFile(paths.get(0), ".webp")) {
					paths.remove(0);
				}
				if (paths.size() == 0) {
					ToastUtil.getInstance().show(getString(R.string.cover_upload_fail2));
					return;
				}
				resizeImage(new File(paths.get(0)));
			}
			break;
			// 拍照返回
			case 119: {
				if (AppUtil.isSdCardMounted()) {
					// Crops the photo the camera saved to headerOrigin.jpg; without mounted
					// storage that file cannot exist.
					resizeImage(getHeadImageOriginFile());
				} else {
					ToastUtil.getInstance().show("未找到存储卡，无法存储照片！");
				}
			}
			break;
			// 裁剪图片完成
			case 120:
				if (data != null) {
					try {
						// On API 24 and above the crop output is read through the content resolver
						// and re-saved as tempHeader.jpg before upload; older versions upload
						// straight from the file path in mHeadImageUri.
						if (Build.VERSION.SDK_INT >= 24) {
							Bitmap bmp= BitmapFactory.decodeStream(getContentResolver().openInputStream(mHeadImageUri));
							boolean success=ImageUtils.saveBitmap(mContext,bmp,AppConfig.CAMERA_IMAGE,"tempHeader.jpg",false,false);
							if(success){
								path=new File(AppConfig.CAMERA_IMAGE,"tempHeader.jpg").getPath();
							}
						}else{
							path=mHeadImageUri.getPath();
						}
						if (TextUtils.isEmpty(path)) {
							uploadFail();
							return;
						}
						// 弹出进度框
						LoadingDialog.getInstance().show(mContext, "上传中...");
						// 上传图像至又拍云
						new SingleImageUploadTask(new SingleImageUploadTask.OnUploadComplete() {
							@Override
							public void onComplete(boolean success, String url) {
								if (success) {
									uploadImageSuccess(url);
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.getInstance().dismiss(mContext);
											ToastUtil.getInstance().show("头像修改失败");
										}
									});
								}
								deleteTempFile();
							}
						},1).execute(path);
					} catch (Exception e) {
						e.printStackTrace();
						uploadFail();
					}
				}
				break;
			// 选择地区返回
			case 121:
				// Stores the picked region for the later save and shows it with the same
				// one-or-two-part rule and green background as initView.
				if (data == null) {
					return;
				}
				mProvince = data.getStringExtra(PROVINCES);
				mCity = data.getStringExtra(CITY);
				if (TextUtils.equals(mProvince, mCity)) {
					mLocation.setText(mProvince);
				} else {
					mLocation.setText(mProvince + " " + mCity);
				}
				mLocation.setBackgroundColor(getResources().getColor(R.color.myGreen));
				break;
			default:
				break;
		}
	}

	private void uploadFail() {
		ToastUtil.getInstance().show("头像修改失败");
		deleteTempFile();
	}

	/**
	 * 获得头像原图
	 */
	private File getHeadImageOriginFile() {
		// Recreates the image directory if needed, because deleteTempFile removes it after every
		// upload and when the activity is destroyed.
		File dir = new File(AppConfig.CAMERA_IMAGE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(AppConfig.CAMERA_IMAGE, "headerOrigin.jpg");
	}

	/**
	 * 获得头像文件
	 */
	private File getHeadImageFile() {
		File dir = new File(AppConfig.CAMERA_IMAGE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(AppConfig.CAMERA_IMAGE, "header.jpg");
		// Deletes any earlier crop result so the crop activity writes a fresh header.jpg.
		if (f.exists()) {
			f.delete();
		}
		return f;
	}

	/**
	 * 删除临时文件
	 */
	private void deleteTempFile() {
		try {
			// Removes the whole CAMERA_IMAGE directory, including headerOrigin.jpg, header.jpg and
			// tempHeader.jpg; exceptions are only logged.
			AppUtil.deleteRecursively(new File(AppConfig.CAMERA_IMAGE));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调整压缩图片
	 */
	public void resizeImage(File f) {
		// A null URI means the file cannot be shared with the crop activity, so the user is asked
		// to pick another image.
		Uri imageUri = AppUtil.getFileUri(mContext, f);
		if (imageUri == null) {
			ToastUtil.getInstance().show("载入图片出错，请选择其它图片。");
			return;
		}
		// Asks a crop activity for a 1:1, 500x500 JPEG written to header.jpg; with return-data
		// false the result comes back through that file, not the intent, which case 120 relies on.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		mHeadImageUri = Uri.fromFile(getHeadImageFile());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mHeadImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		if (Build.VERSION.SDK_INT >= 24) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		startActivityForResult(intent, 120);
	}

	/**
	 * 上传图像成功
	 *
	 * @param newHeadImageUrl
	 */
	private void uploadImageSuccess(String newHeadImageUrl) {
		// The URL is stored before the UI check, so an empty URL still replaces the pending avatar
		// value sent by setUserInfo.
		mNewHeadImageUrl = newHeadImageUrl;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(mNewHeadImageUrl)) {
					ToastUtil.getInstance().show(getString(R.string.upload_success));
					ImageLoader.getInstance().displayImage(mNewHeadImageUrl,mUserImg, BaseApp.mUserHeadOptions);
				}else{
					ToastUtil.getInstance().showNetworkError(mContext);
				}
				LoadingDialog.getInstance().dismiss(mContext);
			}
		});
	}

	/**
	 * Finishes the login and sign-up screens as well as this one, so leaving returns past the
	 * whole sign-in flow.
	 */
	public void close() {
		ActivityStack.getInstance().finishActivityByClass(LoginActivity.class);
		ActivityStack.getInstance().finishActivityByClass(SignActivity.class);
		ActivityStack.getInstance().finishActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Temp image files are removed when the screen goes away, whether or not an upload
		// finished.
		deleteTempFile();
	}
	@Override
	public void onBackPressed() {
		// The system back key follows the same rule as the action-bar back button: blocked in
		// sign-up mode, close() in edit mode.
		if(mOpenType==OPEN_FROM_SIGN){
			ToastUtil.getInstance().show("请完善资料，然后点击下一步！");
		}else{
			close();
		}
	}
}
