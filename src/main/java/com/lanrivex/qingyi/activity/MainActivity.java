/*
 * Runs the main screen: four tab fragments switched by the bottom RadioGroup through
 * FragmentTabUtils, plus a left SlidingMenu that swaps between a logged-in and a logged-out view
 * according to BaseApp.status. Other screens steer it in two ways: static flags and adClickedUrl,
 * which onCreate and onResume read and reset, and string events on EventBus, which
 * onEventMainThread turns into tab changes, badge updates and menu refreshes. onCreate runs its
 * steps in order: pending ad URL, layout, views, network receiver, message and update checks, then
 * the storage permission request. Permission results go through the generated
 * MainActivityPermissionsDispatcher, which calls back the annotated methods at the end.
 */
package com.lanrivex.qingyi.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserInfoSync;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.loginAndSign.LoginActivity;
import com.lanrivex.qingyi.activity.sliding.AboutActivity;
import com.lanrivex.qingyi.activity.sliding.MyAttentionActivity;
import com.lanrivex.qingyi.activity.sliding.MyFansActivity;
import com.lanrivex.qingyi.activity.sliding.MyScenicActivity;
import com.lanrivex.qingyi.activity.sliding.MyStoreActivity;
import com.lanrivex.qingyi.activity.sliding.SettingActivity;
import com.lanrivex.qingyi.activity.sliding.WalletActivity;
import com.lanrivex.qingyi.bean.other.NewUserInfo;
import com.lanrivex.qingyi.broadcast.WebStatusChangeReceiver;
import com.lanrivex.qingyi.fragment.main.company.CompanyFragment;
import com.lanrivex.qingyi.fragment.main.find.FindFragment;
import com.lanrivex.qingyi.fragment.main.first.FirstFragment;
import com.lanrivex.qingyi.fragment.main.scenic.ScenicSquareFragment;
import com.lanrivex.qingyi.listener.ImageLoadingAdapter;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.listener.ListViewScrollCallback;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.ContactFlags;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.app.ThirdPartyLogin2;
import com.lanrivex.qingyi.utils.app.UpdateManager;
import com.lanrivex.qingyi.utils.date.UserInfoStore;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LoginStateManager;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.PushNotificationRouter;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.widget.FragmentTabUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 程序主页面
 */

@RuntimePermissions
public class MainActivity extends BaseActivity implements View.OnClickListener, ListViewScrollCallback {

	/*重要变量*/
	public static boolean
			fullScreenMode = true, // 是否处于全屏模式（侧滑状态下）
			openCompanySquare = false,
			openFirstPage = false,
			openQaSquare = false;
	/**
	 * Read by openAdPage and reset to empty after handling, so a given ad URL is opened at most
	 * once.
	 */
	public static String adClickedUrl = ""; //广告点击后访问的URL

	/**
	 * EventBus event names. The tab names are posted when the selected tab changes, the REFRESH_*
	 * page names are posted when the current tab is tapped again, and several others are handled
	 * in onEventMainThread.
	 */
	public final static String
			REFRESH_FIRST_PAGE = "refreshFirstPage",
			REFRESH_COMPANY = "refreshCompany",
			REFRESH_FIND = "refreshFind",
			REFRESH_SCENIC_SQUARE = "refreshScenicSquare",
			FRESH_MESSAGE = "freshMessage",
			REFRESH_AF_NUM = "refreshAFNum",
			WEB_RECOVER = "webRecover",
			REFRESH_PERSON = "refreshPerson",
			FIRST_TAB = "firstTab",
			COMPANY_TAB = "companyTab",
			FIND_TAB = "findTab",
			SCENIC_TAB = "scenicTab",
			PAGER_LEFT = "pagerLeft",
			PAGER_OTHER = "pagerOther",
			CLEAR_FANS_NUM = "clearFansNum";
	/**
	 * Used both as positions in the fragment list built in initView and as child positions for
	 * mRadioGroup.getChildAt, so the order of the radio buttons in the layout must match the order
	 * of the fragment list.
	 */
	private final int
			FIRST_PAGE_INDEX = 0,
			COMPANY_PAGE_INDEX = 1,
			FIND_PAGE_INDEX = 2,
			SCENIC_PAGE_INDEX = 3;
	/**
	 * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
	 * leaves the screen.
	 */
	private long mExitTime = 0; // 上次按返回键的时间

	/*侧滑栏相关*/
	public SlidingMenu mSlidingMenu;

	/*底部导航栏相关*/
	private RadioGroup mRadioGroup;
	/**
	 * Null until the Runnable posted in initView runs, because the tabs are built after onCreate
	 * returns.
	 */
	private FragmentTabUtils mTabUtils;

	/**
	 * Static guard so that overlapping getUserImage calls start only one image load.
	 */
	private static boolean mHeadGetting = false; // 是否正在加载头像
	/**
	 * Cached avatar bitmap. It is dropped in refresh when the user is logged out and again in
	 * onDestroy.
	 */
	public static Bitmap headImage; // 侧滑栏头像
	/*登录后的侧滑栏*/
	private View mLoggedSmView;
	private CircleImageView mLoggedSmLogoIv;
	private TextView mLoggedSmNameTv, mAddFansNumTv, mAttentionNumTv, mSmFansNumTv;
	// 消息气泡
	private int mNotReadPostNum = 0;
	private LinearLayout mMessNumLayout;
	private TextView mNewPostMessNumTv;
	/*未登录的侧滑栏*/
	private View mNotLogSmView;
	/*广播接收者*/
	private WebStatusChangeReceiver mReceiver;
	/**
	 * Receives the scroll callbacks this activity relays. While it is null, those callbacks are
	 * ignored.
	 */
	private ListViewScrollCallback mScrollTabListener;
	/*其他变量*/
	public static Context sContext;
	/**
	 * Last tab the user selected, used by onClick to tell a repeat tap from a tab switch. The
	 * default 2 equals FIND_PAGE_INDEX.
	 */
	private int mCurrentPage = 2; // 当前显示的Fragment页面
	/**
	 * Tab to select once the tabs are built. Set in initView, and it can be changed by open events
	 * that arrive before mFirstInit is true.
	 */
	private int mFirstOpenPage = 2; // 启动后应转换到的Fragment位置
	/**
	 * Becomes true only at the end of the posted tab setup. Until then the open events only change
	 * mFirstOpenPage, because no radio button has been wired to a fragment yet.
	 */
	private boolean mFirstInit = false; // 是否初始化完成？
	/**
	 * Set by "haveMessage" and cleared by "noMessage". While it is set, checkMsg skips the
	 * unread-message query.
	 */
	private boolean mMsgFlag = false;
	public static PopupWindow mAbActionMenuPw; //ActionBar菜单的PopupWindow


	/**
	 * If the activity stack reports more than one MainActivity, this instance builds no UI. It
	 * only opens any pending ad URL and finishes, which leaves the existing instance in use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ActivityStack.getInstance().getActivityCount(MainActivity.class) > 1) {
			openAdPage();
			finish();
			return;
		}

		// Static handle to the running instance, set only after the duplicate check so a finishing
		// duplicate never overwrites it.
		sContext = this;

		openAdPage();

		// 初始化视图
		setContentView(R.layout.activity_main);
		initView();
		initReceiver();
		checkStatue();
		// Requests storage permissions at startup. haveStorage does nothing, so the visible effect
		// is only the rationale or denial dialogs defined below.
		MainActivityPermissionsDispatcher.haveStorageWithCheck(this);
	}

	private void openAdPage() {
		// Any exception from link handling is printed and swallowed. The URL is cleared either
		// way, so a failing link is not retried.
		if (!TextUtils.isEmpty(adClickedUrl)) {
			try {
				LinkTouchListener.handleSiteUrl(adClickedUrl, mContext, "", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			adClickedUrl = ""; // 清空
		}
	}

	/**
	 * Each flag is reset before it is acted on, so it fires once per setting. showContent(false)
	 * closes the menu without animation, and each posted name matches a case in onEventMainThread
	 * that selects the tab. openFirstPage sets mCurrentPage to 0 first, so a later tap on the
	 * first tab counts as a repeat tap.
	 */
	@Override
	protected void onResume() {

		// 处理推送
		if (!TextUtils.isEmpty(BaseApp.msgType))
			PushNotificationRouter.route(mContext);
		// 处理侧滑页面回到内容页并设置状态
		if (openCompanySquare) {
			openCompanySquare = false;
			mSlidingMenu.showContent(false);
			EventBus.getDefault().post("openCompanySquare");
		}
		if (openQaSquare) {
			openQaSquare = false;
			mSlidingMenu.showContent(false);
			EventBus.getDefault().post("openQaSquare");
		}
		if (openFirstPage) {
			openFirstPage = false;
			mCurrentPage = 0;
			((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
			EventBus.getDefault().post("gotoFirstItem");
		}
		// super.onResume is called only after the flags and any push routing have been handled.
		super.onResume();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		// 底部导航栏
		mRadioGroup = (RadioGroup) findViewById(R.id.main_rg);
		// These listeners only track repeat taps in onClick. The fragment switch itself is driven
		// by FragmentTabUtils, which is bound to the same RadioGroup.
		findViewById(R.id.main_rb_first).setOnClickListener(this);
		findViewById(R.id.main_rb_company).setOnClickListener(this);
		findViewById(R.id.main_rb_find).setOnClickListener(this);
		findViewById(R.id.main_rb_scenic).setOnClickListener(this);

		// 侧滑菜单
		mLoggedSmView = getLayoutInflater().inflate(R.layout.main_sm_islog_layout, null);
		// Both menu views are inflated once here and kept, so refresh can swap them in and out
		// without inflating again.
		mLoggedSmLogoIv = (CircleImageView) mLoggedSmView.findViewById(R.id.logged_sm_userImg);
		mLoggedSmNameTv = (TextView) mLoggedSmView.findViewById(R.id.logged_sm_userName);
		mAddFansNumTv = (TextView) mLoggedSmView.findViewById(R.id.logged_sm_add_fansNum);
		mAttentionNumTv = (TextView) mLoggedSmView.findViewById(R.id.logged_sm_myAttention_num);
		mSmFansNumTv = (TextView) mLoggedSmView.findViewById(R.id.logged_sm_myFans_num);

		// Container for the unread-post bubble. refresh shows it only while the user is logged in.
		mMessNumLayout = (LinearLayout) findViewById(R.id.mess_layout);
		mNewPostMessNumTv = (TextView) findViewById(R.id.first_page_message_num);

		mNotLogSmView = getLayoutInflater().inflate(R.layout.main_sm_notlog_layout, null);

		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(1);
		mSlidingMenu.setBehindWidthRes(R.dimen.slidingMenu_width);
		// Login state at creation decides which menu is attached. The logged-in branch also fills
		// the counts from the cached BaseApp.mUserInfo.
		if (BaseApp.status) {
			mSlidingMenu.setMenu(mLoggedSmView);
			setAttentionAndFansNum();
		} else
			mSlidingMenu.setMenu(mNotLogSmView);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// Every time the menu opens, the follow and fan counts are fetched from the server again.
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				refreshAttentionAndFansNum(true);
			}
		});

		// Unlike setAttentionAndFansNum, this step also checks mUserInfo for null before reading
		// the avatar URL and name.
		if (BaseApp.status && BaseApp.mUserInfo != null) {
			ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), mLoggedSmLogoIv, BaseApp.mUserHeadOptions);
			mLoggedSmNameTv.setText(BaseApp.mUserInfo.getData().getName());
		}

		// 超过一周未打开且已登录时，启动后显示第一页
		final long nowTime = System.currentTimeMillis(); //获取当前时间
		// A missing timestamp defaults to now, so on the first launch the gap is 0 and the Find
		// tab opens. The week is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. Example:
		// last opened 8 days ago while logged in opens FIRST_PAGE_INDEX; 3 days ago opens
		// FIND_PAGE_INDEX.
		SharedPreferences sp = BaseApp.mStateSp;
		long lastOpenTime = sp.getLong("lastOpenAppTime", nowTime);
		if ((nowTime - lastOpenTime) > 7 * 24 * 60 * 60 * 1000 && BaseApp.status)
			mFirstOpenPage = FIRST_PAGE_INDEX;
		else mFirstOpenPage = FIND_PAGE_INDEX;
		// The timestamp is written after the comparison on every launch, so the gap always runs
		// from the previous launch.
		sp.edit().putLong("lastOpenAppTime", nowTime).apply();

		// Deferred with post, so the fragments are created only after onCreate has returned.
		// Events that arrive earlier still see mFirstInit as false.
		mRadioGroup.post(new Runnable() {
			@Override
			public void run() {
				List<Fragment> list = new ArrayList<>();
				list.add(new FirstFragment());
				list.add(new CompanyFragment());
				list.add(new FindFragment());
				list.add(new ScenicSquareFragment());

				// The list order here defines the tab indexes that the *_PAGE_INDEX constants rely
				// on.
				mTabUtils = new FragmentTabUtils(getSupportFragmentManager(), list, R.id.main_fm_container, mRadioGroup);
				// Each tab change posts that tab's name to EventBus. An index outside 0 to 3 posts
				// nothing.
				mTabUtils.setOnTabChangedListener(new FragmentTabUtils.OnTabChangedListener() {

					@Override
					public void OnTabCheckedChanged(RadioGroup group, int oldIndex, int newIndex) {
						switch (newIndex) {
							case FIRST_PAGE_INDEX:
								EventBus.getDefault().post(FIRST_TAB);
								break;
							case COMPANY_PAGE_INDEX:
								EventBus.getDefault().post(COMPANY_TAB);
								break;
							case FIND_PAGE_INDEX:
								EventBus.getDefault().post(FIND_TAB);
								break;
							case SCENIC_PAGE_INDEX:
								EventBus.getDefault().post(SCENIC_TAB);
								break;
						}
					}
				});

				// mCurrentPage is synced before the button is checked, so the first tap on the tab
				// already showing is treated as a repeat tap.
				mCurrentPage = mFirstOpenPage;
				((RadioButton) mRadioGroup.getChildAt(mFirstOpenPage)).setChecked(true);
				mFirstInit = true;
			}
		});
	}

	/**
	 * Listens for the connectivity-change broadcast. The receiver is unregistered in onDestroy
	 * only when it was created, so an instance that finished early in onCreate skips
	 * unregistering.
	 */
	private void initReceiver() {
		mReceiver = new WebStatusChangeReceiver();
		// 实例化IntentFilter对象
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Queries unread messages, runs the update check without forcing it, and resets the launcher
	 * icon badge count to 0.
	 */
	private void checkStatue() {
		checkMsg();

		//更新app
		UpdateManager.checkUpdate(mContext, false, new UpdateManager.ImportantCallback() {
			@Override
			public void onImportant() {
				// When the update check reports an important update through onImportant, this
				// screen finishes.
				finish();
			}
		});

		// 清除桌面图标未读数
		ShortcutBadger.applyCount(BaseApp.mContext, 0);
	}

	/**
	 * Reads both counts from BaseApp.mUserInfo, so it assumes user info is present whenever status
	 * is true. Each count is written with "(" and ")" affixes.
	 */
	private void setAttentionAndFansNum() {
		if (!BaseApp.status) return;
		AppUtil.setCountTextWithAffixes(mAttentionNumTv, BaseApp.mUserInfo.getData().getFollowQty(), "(", ")");
		AppUtil.setCountTextWithAffixes(mSmFansNumTv, BaseApp.mUserInfo.getData().getFans_num(), "(", ")");
	}

	/**
	 * 刷新关注列表和粉丝列表的数目
	 * @param fromServer 是否从服务器获取新数目
	 */
	private void refreshAttentionAndFansNum(boolean fromServer) {
		// When fromServer is true, the request is kept in httpCanceler so it can be cancelled. An
		// expired login ends handling early. Only a response with status 1 replaces
		// BaseApp.mUserInfo, saves it and redraws the counts. Parse errors and failures are
		// ignored, so the old counts stay on screen.
		if (!BaseApp.status) return;
		if (fromServer) {
			// 访问网络获取新数目
			httpCanceler = RequestCanceller.wrap(RequestHelper.get2("http://www.travelapp.example/user/getUserInfo",
					new ResponseCallback() {
						@Override
						public void onSuccess(String result) {
							if (LoginExpiredChecker.handleLoginExpired(result))
								return;

							try {
								NewUserInfo mNewUserInfo = JSONObject.parseObject(result, NewUserInfo.class);

								if (mNewUserInfo.getStatus() == 1) {
									BaseApp.mUserInfo = mNewUserInfo;
									UserInfoStore.saveUserInfo(mContext, BaseApp.mUserInfo);
									setAttentionAndFansNum();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure() {
						}
					}));
		} else
			// 不访问网络，直接设置计数
			setAttentionAndFansNum();
	}

	/**
	 * Runs only when logged in and no message is already flagged. The posted "haveMessage" sets
	 * mMsgFlag, so repeated checks do not post again until "noMessage" clears it.
	 */
	private void checkMsg() {
		if (BaseApp.status && !mMsgFlag) {
			if (UserInfoSync.hasUnreadMessages()) {
				EventBus.getDefault().post("haveMessage");
			}
		}
	}

	/**
	 * 侧滑菜单点击事件
	 * @param v 侧滑菜单子View
	 */
	public void slidingMenu_onClick(View v) {
		// Dispatches by view id. Third-party and password logins close the menu with a delay and
		// then start the login flow. logged_sm_mySelf opens the profile without closing the menu,
		// while logged_sm_header closes it first.
		switch (v.getId()) {
			case R.id.unLog_sm_wechat:
				closeSlidingMenu();
				ThirdPartyLogin2.loginWithWeChat(this);
				break;
			case R.id.unLog_sm_sina:
				closeSlidingMenu();
				ThirdPartyLogin2.loginWithSina(this);
				break;
			case R.id.unLog_sm_qq:
				closeSlidingMenu();
				ThirdPartyLogin2.loginWithQq(this);
				break;
			case R.id.unLog_sm_login:
				closeSlidingMenu();
				startActivity(new Intent(this, LoginActivity.class));
				break;
			case R.id.main_ab_openmenu:
				//打开侧滑菜单
				mSlidingMenu.showMenu(true);
				break;
			case R.id.logged_sm_mySelf:
				openSelfPage();
				break;
			case R.id.logged_sm_myStore:
				Intent intent2 = new Intent(this, MyStoreActivity.class);
				startActivity(intent2);
				break;
			case R.id.logged_sm_myAttention:
				Intent intent3 = new Intent(this, MyAttentionActivity.class);
				startActivity(intent3);
				break;
			case R.id.logged_sm_myFans:
				Intent intent4 = new Intent(this, MyFansActivity.class);
				startActivity(intent4);
				break;
			case R.id.logged_sm_myScenic:
				Intent intent5 = new Intent(this, MyScenicActivity.class);
				startActivity(intent5);
				break;
			case R.id.logged_sm_myWallet:
				startActivity(new Intent(mContext, WalletActivity.class));
				break;
			case R.id.slidingmenu_set:
				Intent intent8 = new Intent(this, SettingActivity.class);
				startActivity(intent8);
				break;
			case R.id.slidingmenu_about:
				Intent intent9 = new Intent(this, AboutActivity.class);
				startActivity(intent9);
				break;
			case R.id.slidingmenu_free:
				// Only the right-hand button of the confirmation dialog logs out. The left one
				// just dismisses the dialog.
				new AttentionDialog(mContext).showWithCallbacks("确定退出当前账号吗？",
						new AttentionDialog.RightClickListener() {
							@Override
							public void rightClicked(AlertDialog dialog) {
								dialog.cancel();
								logOut();
							}
						},
						new AttentionDialog.LeftClickListener() {
							@Override
							public void leftClicked(AlertDialog dialog) {
								dialog.cancel();

							}
						});
				break;
			case R.id.logged_sm_header:
				closeSlidingMenu();
				openSelfPage();
				break;
			default:
				break;
		}
	}

	/**
	 * 打开自己的详情页
	 */
	private void openSelfPage() {
		// Reads the id from BaseApp.mUserInfo, so it is only valid while logged in. open_for is
		// passed as 1.
		Intent intent10 = new Intent(this, PersonalActivity.class);
		intent10.putExtra("user_id", BaseApp.mUserInfo.getData().getId());
		intent10.putExtra("open_for", 1);
		startActivity(intent10);
	}

	/**
	 * 退出登录
	 */
	private void logOut() {
		// Clears the login state, shows a toast and opens the login screen. The menu is closed
		// after the delay.
		LoginStateManager.setLoginStatus(false);
		ToastUtil.getInstance().showToast("退出成功");
		startActivity(new Intent(this, LoginActivity.class));
		closeSlidingMenu();
	}

	/**
	 * 关闭侧滑菜单
	 */
	private void closeSlidingMenu() {
		// The null check covers calls made before initView. toggle runs 500 ms later on the menu's
		// message queue and flips the current open state.
		if (mSlidingMenu != null)
			mSlidingMenu.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSlidingMenu.toggle();
				}
			}, 500);
	}

	/**
	 * The whole switch is wrapped in try/catch, so an exception in any case, such as missing user
	 * info, is printed instead of crashing the event dispatch.
	 */
	@Override
	public void onEventMainThread(String eventName) {

		try {
			switch (eventName) {
				case "refresh":
				case "refreshUserInfo":
				case WEB_RECOVER:
					refresh();
					break;
				case "haveMessage":
					// 有新消息
					mMsgFlag = true;
					// A new message redraws the follow and fan counts from cached data and updates
					// the new-fans badge.
					setAttentionAndFansNum();
					setNewFansNum();
					break;
				case "noMessage":
					mMsgFlag = false;// 没有新消息
					break;
				case "haveNewPost":
					setNotReadPostNum();
					break;
				case "refreshedPostList":
					// The post list has been reloaded, so the accumulated unread count returns to
					// 0 and its bubble is hidden.
					mNotReadPostNum = 0;
					mNewPostMessNumTv.setVisibility(View.GONE);
					break;
				case CLEAR_FANS_NUM:
					setNewFansNum();
					break;
				case REFRESH_AF_NUM://刷新粉丝和关注人数
					refreshAttentionAndFansNum(false);
					break;
				case PAGER_LEFT:
					// PAGER_LEFT lets the menu be swiped open from anywhere on the content, and
					// PAGER_OTHER limits it to the margin. The static fullScreenMode mirrors the
					// choice.
					fullScreenMode = true;
					mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				case PAGER_OTHER:
					fullScreenMode = false;
					mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					break;
				case "openPushPage":
					PushNotificationRouter.route(mContext);
					break;
				case "openCompanySquare":
					// Before the tabs exist, this only changes which tab opens first. After that,
					// it checks the Company radio button directly and records it as current.
					if (!mFirstInit)
						mFirstOpenPage = COMPANY_PAGE_INDEX;
					else {
						mCurrentPage = COMPANY_PAGE_INDEX;
						((RadioButton) mRadioGroup.getChildAt(COMPANY_PAGE_INDEX)).setChecked(true);
					}
					break;
				case "openQaSquare":
					if (!mFirstInit)
						mFirstOpenPage = FIND_PAGE_INDEX;
					else {
						mCurrentPage = FIND_PAGE_INDEX;
						((RadioButton) mRadioGroup.getChildAt(FIND_PAGE_INDEX)).setChecked(true);
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A count of 0 hides the badge with INVISIBLE, which keeps its layout space. Above 100 the
	 * badge shows "...". Examples: 7 shows "7", 100 shows "100", 101 shows "...".
	 */
	private void setNewFansNum() {
		if (!BaseApp.status) return;
		if (BaseApp.mSocketMsg.getFans_num() == 0)
			mAddFansNumTv.setVisibility(View.INVISIBLE);
		else {
			mAddFansNumTv.setVisibility(View.VISIBLE);
			if (BaseApp.mSocketMsg.getFans_num() > 100)
				mAddFansNumTv.setText("...");
			else mAddFansNumTv.setText(BaseApp.mSocketMsg.getFans_num() + "");
		}
	}

	private void setNotReadPostNum() {
		if (!BaseApp.status) return;
		// Adds each socket message's post count to a running total. Example: 60 and then 50 gives
		// 110, which is shown as "99+". A total of 0 leaves the bubble's visibility unchanged.
		mNotReadPostNum += BaseApp.mSocketMsg.getPost_num();

		if (mNotReadPostNum != 0) {
			if (mNotReadPostNum > 99) {
				mNewPostMessNumTv.setText("99+");
			} else {
				mNewPostMessNumTv.setText(mNotReadPostNum + "");
			}
			mNewPostMessNumTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Logged in: shows the bubble area, attaches the logged-in menu, fills avatar, name and
	 * counts, then rechecks messages. Logged out: hides the bubble and fan badge, attaches the
	 * logged-out menu and drops the cached avatar.
	 */
	private void refresh() {
		if (BaseApp.status) {
			mMessNumLayout.setVisibility(View.VISIBLE);
			mSlidingMenu.setMenu(mLoggedSmView);
			setAttentionAndFansNum();
			ImageLoader.getInstance().displayImage(BaseApp.mUserInfo.getData().getImgSrc(), mLoggedSmLogoIv, BaseApp.mUserHeadOptions);
			mLoggedSmNameTv.setText(BaseApp.mUserInfo.getData().getName());
			checkMsg();
		} else {
			mMessNumLayout.setVisibility(View.GONE);
			mAddFansNumTv.setVisibility(View.INVISIBLE);
			mSlidingMenu.setMenu(mNotLogSmView);
			if (headImage != null)
				headImage = null;
		}
	}

	/**
	 * 底部导航栏点击事件
	 * @param v View
	 */
	@Override
	public void onClick(View v) {
		// A tap on the tab that is already current posts that page's refresh event. On the first
		// tab, unread posts also make it post "gotoFirstItem" first. mCurrentPage is updated
		// afterwards in every case.
		switch (v.getId()) {

			case R.id.main_rb_first:
				//如果就在第一页，则刷新其状态
				if (mCurrentPage == FIRST_PAGE_INDEX) {
					if (mNotReadPostNum != 0)
						EventBus.getDefault().post("gotoFirstItem");
					EventBus.getDefault().post(REFRESH_FIRST_PAGE);
				}
				mCurrentPage = FIRST_PAGE_INDEX;
				break;

			case R.id.main_rb_company:
				if (mCurrentPage == COMPANY_PAGE_INDEX)
					EventBus.getDefault().post(REFRESH_COMPANY);
				mCurrentPage = COMPANY_PAGE_INDEX;
				break;

			case R.id.main_rb_find:
				if (mCurrentPage == FIND_PAGE_INDEX)
					EventBus.getDefault().post(REFRESH_FIND);
				mCurrentPage = FIND_PAGE_INDEX;
				break;

			case R.id.main_rb_scenic:
				if (mCurrentPage == SCENIC_PAGE_INDEX)
					EventBus.getDefault().post(REFRESH_SCENIC_SQUARE);
				mCurrentPage = SCENIC_PAGE_INDEX;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// 判断是否是最上层的activity
		if (ActivityStack.getInstance().getTopActivity() instanceof MainActivity) {
			// Acts only when MainActivity is the top activity. The first press shows a toast and
			// records the time, and a second press within 2000 ms runs the default back. Example:
			// presses at 0 and 1500 ms leave the screen; at 0 and 2500 ms the toast is shown
			// again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtil.getInstance().showToast("再次点击将退出云途");
				mExitTime = System.currentTimeMillis();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Skips unregistering when the receiver was never created, as happens when a duplicate
		// instance finishes early in onCreate.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		if (headImage != null)
			headImage = null;
		super.onDestroy();
	}

	/**
	 * Static so it can be called without an instance. It loads only when no bitmap is cached and
	 * no load is running. Cancel and failure clear the guard so a later call can retry. A non-null
	 * result is cached and announced with "headImageHasLoad".
	 */
	public static void getUserImage() {
		if (headImage == null && !mHeadGetting) {
			mHeadGetting = true;

			ImageLoader.getInstance().loadImage(BaseApp.mUserInfo.getData().getImgSrc(), BaseApp.mUserHeadOptions, new ImageLoadingAdapter() {
				@Override
				public void onLoadingCancelled(String uri, View v) {
					mHeadGetting = false;
					super.onLoadingCancelled(uri, v);
				}

				@Override
				public void onLoadingFailed(String uri, View v, FailReason r) {
					mHeadGetting = false;
					super.onLoadingFailed(uri, v, r);
				}

				@Override
				public void onLoadingComplete(String uri, View v, Bitmap image) {
					if (image != null) {
						mHeadGetting = false;
						headImage = image;
						EventBus.getDefault().post("headImageHasLoad");
					}
				}
			});
		}
	}

	/**
	 * Both scroll callbacks are relayed unchanged to the listener set through
	 * setScrollTabListener.
	 */
	@Override
	public void adjustScroll(int scrollHeight, int headerHeight) {
		if (mScrollTabListener != null)
			mScrollTabListener.adjustScroll(scrollHeight, headerHeight);
	}

	@Override
	public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int state) {
		if (mScrollTabListener != null)
			mScrollTabListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, state);
	}

	/**
	 * Holds a single listener, and each call replaces the previous one.
	 */
	public void setScrollTabListener(ListViewScrollCallback mOnScrollTabListener) {
		mScrollTabListener = mOnScrollTabListener;
	}
	// ---------------------------------------
	// 运行时权限动态添加
	// ---------------------------------------

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The permission result must be passed to the generated dispatcher, which then calls the
		// matching annotated method below.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	/**
	 * Runs once READ_CONTACTS is granted and starts the contact friend search.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@NeedsPermission(Manifest.permission.READ_CONTACTS)
	void haveContact() {
		ContactFlags.findContactFriends(mContext);
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@OnShowRationale(Manifest.permission.READ_CONTACTS)
	void showRationaleForContact(PermissionRequest request) {
		// The rationale dialog continues the pending request only through its right-hand button.
		showNoteBeforeRequestContactPermission(request);
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@OnPermissionDenied(Manifest.permission.READ_CONTACTS)
	void onContactDenied() {
		// Denial and "never ask again" both lead to the same dialog, which offers to open the app
		// settings.
		showNoContactPermissionNote();
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
	void onContactNeverAskAgain() {
		showNoContactPermissionNote();
	}

	/**
	 * Single-button note shown before the contacts request. request.proceed re-issues the system
	 * permission prompt.
	 */
	private void showNoteBeforeRequestContactPermission(final PermissionRequest request) {
		AttentionDialog dialog = new AttentionDialog(mContext);
		dialog.configureSingleButton();
		dialog.setButtonTexts("知道了", "");
		dialog.showWithCallbacks(mContext.getString(R.string.find_friend_note), new AttentionDialog.RightClickListener() {
			@Override
			public void rightClicked(AlertDialog dialog) {
				dialog.cancel();
				request.proceed();
			}
		}, new AttentionDialog.LeftClickListener() {
			@Override
			public void leftClicked(AlertDialog dialog) {
				dialog.cancel();
			}
		});
	}

	private void showNoContactPermissionNote() {
		AttentionDialog dialog = new AttentionDialog(mContext);
		dialog.configureSingleButton();
		dialog.setButtonTexts("去设置", "");
		dialog.showWithTitle(getString(R.string.request_permission),
				getString(R.string.contact_permission_note), new AttentionDialog.RightClickListener() {
					@Override
					public void rightClicked(AlertDialog dialog) {
						dialog.cancel();
						startActivity(AppUtil.getAppSettingsIntent(mContext));
					}
				}, new AttentionDialog.LeftClickListener() {
					@Override
					public void leftClicked(AlertDialog dialog) {
						dialog.cancel();
					}
				});
	}

	/**
	 * From API 23 the runtime check goes through the dispatcher. Below that there is no runtime
	 * prompt, so after the note the search starts whichever button is pressed.
	 */
	public void checkContactsPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			MainActivityPermissionsDispatcher.haveContactWithCheck(MainActivity.this);
		} else {
			AttentionDialog dialog = new AttentionDialog(mContext, false);
			dialog.showWithCallbacks(mContext.getString(R.string.find_friend_note), new AttentionDialog.RightClickListener() {
				@Override
				public void rightClicked(AlertDialog dialog) {
					dialog.cancel();
					ContactFlags.findContactFriends(mContext);
				}
			}, new AttentionDialog.LeftClickListener() {
				@Override
				public void leftClicked(AlertDialog dialog) {
					dialog.cancel();
					ContactFlags.findContactFriends(mContext);
				}
			});
		}
	}

	/**
	 * Has an empty body, so granting storage access triggers no extra work here.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@NeedsPermission(value = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE})
	void haveStorage() {

	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@OnShowRationale(value = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE})
	void showRationaleForStorage(PermissionRequest request) {
		showNoteBeforeRequestStoragePermission(request);
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@OnPermissionDenied(value = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE})
	void onStorageDenied() {
		showNoStoragePermissionNote();
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@OnNeverAskAgain(value = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE})
	void onStorageNeverAskAgain() {
		showNoStoragePermissionNote();
	}

	/**
	 * Storage rationale. Only the "去授权" button proceeds with the request, and dismissing leaves it
	 * unanswered.
	 */
	private void showNoteBeforeRequestStoragePermission(final PermissionRequest request) {
		AttentionDialog dialog = new AttentionDialog(mContext, false);
		dialog.configureSingleButton();
		dialog.setButtonTexts("去授权", "");
		dialog.showWithCallbacks(getString(R.string.storage_permission_note1), new AttentionDialog.RightClickListener() {
			@Override
			public void rightClicked(AlertDialog dialog) {
				dialog.cancel();
				request.proceed();
			}
		}, new AttentionDialog.LeftClickListener() {
			@Override
			public void leftClicked(AlertDialog dialog) {
				dialog.cancel();

			}
		});
	}

	/**
	 * When storage access is refused, both buttons close every activity through ActivityStack. The
	 * settings button opens the app settings first.
	 */
	private void showNoStoragePermissionNote() {
		AttentionDialog dialog = new AttentionDialog(mContext, false);
		dialog.configureSingleButton();
		dialog.setButtonTexts("去设置", "");
		dialog.showWithTitle(getString(R.string.request_permission), getString(R.string.storage_permission_note2),
				new AttentionDialog.RightClickListener() {
					@Override
					public void rightClicked(AlertDialog dialog) {
						dialog.cancel();
						startActivity(AppUtil.getAppSettingsIntent(mContext));
						ActivityStack.getInstance().finishAllActivities();
					}
				},
				new AttentionDialog.LeftClickListener() {
					@Override
					public void leftClicked(AlertDialog dialog) {
						dialog.cancel();
						ActivityStack.getInstance().finishAllActivities();
					}
				});
	}
}
