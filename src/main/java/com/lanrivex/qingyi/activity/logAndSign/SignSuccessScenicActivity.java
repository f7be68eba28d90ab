/*
 * Screen where a newly signed-up user picks destinations before moving on. A recommended scenic
 * list, cut down to four entries, fills the main ListView. Typing in the search box requests
 * suggestions, which appear in a popup below the box. Tapping a suggestion puts that scenic first
 * in the list, either by moving an existing row or by fetching its detail, and sends an attention
 * request for it if it is not yet followed. mScenicInfo holds the rows shown by mAdapter, so each
 * list change is followed by notifyDataSetChanged. The finish button and back press both post the
 * default-follow request, and a status of 1 opens SignSuccessActivity.
 */
package com.lanrivex.qingyi.activity.logAndSign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.b.AttentionChangeListener;
import com.lanrivex.qingyi.a.f.EditSuggestionAdapter;
import com.lanrivex.qingyi.a.j.ScenicInfoAdapter;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.b.UserInfoLoader;
import com.lanrivex.qingyi.bean.EditSuggestionData;
import com.lanrivex.qingyi.bean.ScenicInfo;
import com.lanrivex.qingyi.bean.SearchScenicInfo;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.d.EditTextWatcher;
import com.lanrivex.qingyi.quarantine.http.HttpCallback;
import com.lanrivex.qingyi.quarantine.http.HttpClient;
import com.lanrivex.qingyi.quarantine.http.a.RequestFactory;
import com.lanrivex.qingyi.utils.ToastHelper;
import com.lanrivex.qingyi.utils.UrlEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于用户注册登录之后，填写目的地
 */

public class SignSuccessScenicActivity extends BaseActivity implements View.OnClickListener {
	private FrameLayout mSearchLayout;
	private EditText mSearchEt;
	private ImageView mClearIv;
	private ListView mListView;
	private ScenicInfoAdapter mAdapter;
	private PopupWindow mSearchResultPw;
	private InputMethodManager mImm;
	private ListView mSearchResultLv;
	private SearchScenicInfo mScenicInfo;
	/**
	 * Filtered suggestion entries, holding at most 20. The popup adapter is built on this list, so
	 * onItemClick reads it by the tapped row position.
	 */
	private List<EditSuggestionData.DataEntity> mFitScenicData = new ArrayList<>();
	/**
	 * Custom action bar view. It is inflated in initView because setView and initActionBar both
	 * read views from it.
	 */
	private View mAbView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign_success_scenic);

		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Order matters: initView binds the views that setView wires up, and getData comes last
		// because its callback sets an adapter on mListView.
		initView();
		setView();
		getData();
	}

	private void initView() {
		mSearchLayout = (FrameLayout) findViewById(R.id.sign_success_scenic_edit_layout);
		mListView = (ListView) findViewById(R.id.sign_success_scenic_listView);
		mSearchEt = (EditText) findViewById(R.id.sign_success_scenic_search);
		mClearIv = (ImageView) findViewById(R.id.sign_success_scenic_clear);

		mAbView = getLayoutInflater().inflate(R.layout.sign_success_ab_layout, null);
	}

	private void setView() {
		((TextView) mAbView.findViewById(R.id.sign_success_ab_finish)).setText("下一步");
		((TextView) mAbView.findViewById(R.id.sign_success_ab_title)).setText("最想去的旅行地");
		mAbView.findViewById(R.id.sign_success_ab_finish).setOnClickListener(this);

		// EditTextWatcher passes each new keyword to afterTextChanged, which drives both the popup
		// visibility and the suggestion request.
		mSearchEt.addTextChangedListener(new EditTextWatcher(mSearchEt, new EditTextWatcher.AfterChangedListener() {
			@Override
			public void afterChanged(String keyword) {
				afterTextChanged(keyword);
			}
		}));
		mSearchLayout.setOnClickListener(this);
		mClearIv.setOnClickListener(this);

		initActionBar();
		setPopupWindow();
	}

	private void initActionBar() {
		Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(mAbView);
		}
	}

	private void setPopupWindow() {
		// Popup holding the suggestion list. afterTextChanged shows it below mSearchLayout and
		// dismisses it when the text is empty.
		mSearchResultPw = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.sign_success_search_result, null);
		mSearchResultLv = (ListView) view.findViewById(R.id.sign_success_search_list);
		mSearchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Suggestions can be tapped before the recommended list has loaded. In that case
				// the tap only closes the popup.
				if (mScenicInfo == null || mAdapter == null) {
					mSearchResultPw.dismiss();
					return;
				}
				// Searches the shown rows for the tapped suggestion's id. A match is removed and
				// put back at index 0, so it never appears twice; for example, tapping C in
				// [A,B,C,D] gives [C,A,B,D].
				int i = mScenicInfo.getData().size();
				SearchScenicInfo.DataEntity scenic = null;
				for (int j = 0; j < i; j++) {
					if (TextUtils.equals(mScenicInfo.getData().get(j).getUid(), mFitScenicData.get(position).getId())) {
						scenic = mScenicInfo.getData().get(j);
						mScenicInfo.getData().remove(j);
						break;
					}
				}
				if (scenic == null) {
					// When the id is not among the rows, getScenic fetches it and inserts it at
					// the top once the response arrives.
					getScenic(mFitScenicData.get(position).getId());
				} else {
					mScenicInfo.getData().add(0, scenic);
					mAdapter.notifyDataSetChanged();
					if (!scenic.getIf_fans()) {
						autoAttention(scenic.getUid());
					}
				}
				// Scrolls to the top so the moved or inserted row is visible.
				mListView.setSelection(0);
				mSearchResultPw.dismiss();
				// Clearing the text fires the watcher with an empty keyword, which dismisses the
				// popup, hides the clear icon and also sends a suggestion request for the empty
				// string.
				mSearchEt.setText("");
			}
		});
		mSearchResultPw.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Fixed popup height in pixels, while the width follows the content.
		mSearchResultPw.setHeight(500);
		mSearchResultPw.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		mSearchResultPw.setContentView(view);
	}

	/**
	 * On success it marks the row at index 0 as followed, relying on the scenic it was called for
	 * still being first when the callback runs.
	 */
	private void autoAttention(String uid) {
		UserInfoLoader.sendAttention(uid, false, false, new UserInfoLoader.AttentionResultListener() {
			@Override
			public void onRequest(boolean isSuccess) {
				if (isSuccess) {
					mScenicInfo.getData().get(0).setIf_fans(true);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void getScenic(String uid) {
		// Copies the detail fields into a SearchScenicInfo.DataEntity so the fetched scenic can
		// sit in the same row list as the recommendations.
		httpCanceler = HttpClient.execute(RequestFactory.get(HttpUrl.SCENIC_DETAIL + uid, new HttpCallback() {
			@Override
			public void onSuccess(String data) {
				try {
					ScenicInfo scenicInfo = JSONObject.parseObject(data, ScenicInfo.class);
					if (scenicInfo.getStatus() == 1) {
						SearchScenicInfo.DataEntity searchScenic = new SearchScenicInfo.DataEntity();
						searchScenic.setScenecover(scenicInfo.getData().getScenecover());
						searchScenic.setName(scenicInfo.getData().getName());
						searchScenic.setIf_fans(scenicInfo.getData().getIf_fans());
						searchScenic.setFans_num(scenicInfo.getData().getFans_num());
						searchScenic.setUid(scenicInfo.getData().getUid());
						mScenicInfo.getData().add(0, searchScenic);
						mAdapter.notifyDataSetChanged();
						// Calls autoAttention without checking if_fans, unlike the branch for a
						// row that is already present.
						autoAttention(scenicInfo.getData().getUid());
					} else {
						ToastHelper.getInstance().showRequestError(mContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastHelper.getInstance().showRequestError(mContext);
				}
			}

			@Override
			public void onFailure() {
				ToastHelper.getInstance().showRequestError(mContext);
			}
		}));
	}

	public void getData() {
		httpCanceler = HttpClient.execute(RequestFactory.get(HttpUrl.RECOMMEND_SCENIC, new HttpCallback() {
			@Override
			public void onSuccess(String s) {
				try {
					SearchScenicInfo scenicInfo = JSONObject.parseObject(s, SearchScenicInfo.class);
					if (scenicInfo.getStatus() == 1) {
						// Drops entries from the end until at most four remain; for example, six
						// results keep only the first four.
						while (scenicInfo.getData().size() > 4) {
							scenicInfo.getData().remove(scenicInfo.getData().size() - 1);
						}
						mScenicInfo = scenicInfo;
						mAdapter = new ScenicInfoAdapter(mScenicInfo.getData(), mContext);
						// Row attention taps come back here with their position and go to
						// changeAttention.
						mAdapter.setAttentionChangeListener(new AttentionChangeListener() {
							@Override
							public void setAttention(int position) {
								changeAttention(position);
							}
						});
						mListView.setAdapter(mAdapter);
					} else {
						ToastHelper.getInstance().showRequestError(mContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastHelper.getInstance().showRequestError(mContext);
				}

			}

			@Override
			public void onFailure() {
				ToastHelper.getInstance().showRequestError(mContext);
			}
		}));
	}

	private void changeAttention(final int position) {
		// Sends the row's current if_fans state with the request. On success the flag is flipped
		// locally, so a followed row becomes unfollowed and the other way round.
		UserInfoLoader.sendAttentionWithContext(mScenicInfo.getData().get(position).getUid(), mScenicInfo.getData().get(position).getIf_fans(), false, mContext, new UserInfoLoader.AttentionResultListener() {
			@Override
			public void onRequest(boolean isSuccess) {

				if (isSuccess) {
					if (mScenicInfo.getData().get(position).getIf_fans()) {
						mScenicInfo.getData().get(position).setIf_fans(false);
					} else {
						mScenicInfo.getData().get(position).setIf_fans(true);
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
				// Tapping anywhere on the search frame opens the soft keyboard for the EditText.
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

	private void setUserDefaultFollow() {
		// Posts the default-follow request. Only a status of 1 moves on to SignSuccessActivity;
		// any other status shows the server's error from the JSON.
		RequestFactory.post(HttpUrl.SET_USER_DEFAULT_FOLLOW, null, new HttpCallback() {
			@Override
			public void onSuccess(String s) {
				try {
					org.json.JSONObject json = new org.json.JSONObject(s);
					if (json.getInt("status") == 1) {
						startActivity(new Intent(mContext, SignSuccessActivity.class));
					} else {
						ToastHelper.getInstance().showResponseError(json);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastHelper.getInstance().showRequestError(mContext);
				}
			}

			@Override
			public void onFailure() {
				ToastHelper.getInstance().showRequestError(mContext);
			}
		});
	}

	private void afterTextChanged(String s) {
		// A non-empty keyword shows the popup unless it is already open and reveals the clear
		// icon. An empty keyword reverses both.
		if (s.length() != 0) {
			if (!mSearchResultPw.isShowing()) {
				mSearchResultPw.showAsDropDown(mSearchLayout);
			}
			mClearIv.setVisibility(View.VISIBLE);
		} else {
			mSearchResultPw.dismiss();
			mClearIv.setVisibility(View.GONE);
		}
		// The keyword is URL-encoded before being added to the query. A suggestion request is sent
		// on every text change, including an empty one, and each request replaces httpCanceler.
		httpCanceler = HttpClient.execute(RequestFactory.get(HttpUrl.EDIT_SUGGESTION + UrlEncoder.encode(s) + "&type=" + 3, new HttpCallback() {
			@Override
			public void onSuccess(String data) {
				try {
					EditSuggestionData fitScenicData = JSONObject.parseObject(data, EditSuggestionData.class);
					if (fitScenicData.getStatus() == 1) {
						mFitScenicData.clear();
						int dataSize = fitScenicData.getData().size();
						for (int i = 0; i < dataSize; i++) {
							// Entries with an empty en_name are skipped. Collection stops once 20
							// entries are kept, even when the response holds more.
							if (!TextUtils.isEmpty(fitScenicData.getData().get(i).getEn_name())) {
								mFitScenicData.add(mFitScenicData.size(), fitScenicData.getData().get(i));
							} else {
								continue;
							}
							if (mFitScenicData.size() >= 20) {
								break;
							}
						}
						// A new adapter is set on each response, so the popup always shows the
						// latest filtered list.
						EditSuggestionAdapter mFitScenicAdapter = new EditSuggestionAdapter(mFitScenicData, mContext, 1);
						mSearchResultLv.setAdapter(mFitScenicAdapter);
					} else {
						ToastHelper.getInstance().showRequestError(mContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastHelper.getInstance().showRequestError(mContext);
				}
			}

			@Override
			public void onFailure() {
				ToastHelper.getInstance().showRequestError(mContext);
			}
		}));
		// A null canceler means no request was started, so the same request-error toast is shown
		// right away.
		if (null == httpCanceler) {
			ToastHelper.getInstance().showRequestError(mContext);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not call super. It behaves like the finish button and runs the default-follow
		// request instead of closing the screen.
		setUserDefaultFollow();
	}
}
