/*
 * A compound widget that lets the user pick users or scenic spots, up to numLimit of them, by
 * typing. Each text change sends a suggestion request and the search button sends a fuller search;
 * both refill the shared mSearchResult list behind the adapter. Tapping a result either hands its
 * id and name to an OnSearchListClick listener or appends the entry to mSelected and adds a
 * removable chip to the FlowLayout. refresh() has to run after mSelected changes, because it
 * recomputes the hint, hides the input once the limit is reached and shows or hides the chip area.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.company.EditSuggestionAdapter;
import com.lanrivex.qingyi.bean.other.EditSuggestionData;
import com.lanrivex.qingyi.bean.other.SearchClickInfo;
import com.lanrivex.qingyi.link.editor.AfterTextWatcher;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseUserOrScenicLayout extends LinearLayout {

    /**
     * Values for from, read from the styleable: FROM_OTHER hides the footer row, and FROM_ROUTE
     * keeps the result panel open even when a suggestion search returns nothing.
     */
    public static final int FROM_OTHER = 0;
    public static final int FROM_ROUTE = 1;

    private FlowLayout mChosenLayout;
    private LinearLayout mInputLayout;
    private EditText mInputEt;
    private ImageView mInputClearIv;
    private LinearLayout mSearchResultLayout;
    private ListView mSearchResultLv;

    /**
     * Chosen entries in order of addition; the chip views in mChosenLayout are built from this
     * list, and setSelected replaces it with the caller's list.
     */
    private List<EditSuggestionData.DataEntity> mSelected = new ArrayList<>();
    /**
     * Backing list of the adapter created in init; it is only cleared and refilled in place, so
     * the adapter keeps seeing it, and both searches cap it at 20 entries.
     */
    private List<EditSuggestionData.DataEntity> mSearchResult = new ArrayList<>();
    private EditSuggestionAdapter searchResultAdapter;

    /**
     * Text of the list footer row, rewritten on every input change.
     */
    private TextView mResultFooterTv;

    /**
     * Handle of the latest request; each search overwrites it, and a null result from wrap is
     * reported with an error toast.
     */
    private RequestCanceller httpCanceler;
    private Context mContext;

    /**
     * Keyword of the last suggestion request, used to skip a request when the text has not
     * changed.
     */
    private String mGoalString;
    /**
     * Maximum number of selections, 2 unless the layout attribute sets it.
     */
    private int numLimit;
    private int from;

    /**
     * Chooses the hint and toast strings, the type parameter of the suggestion request and whether
     * the full search reads users or scenics.
     */
    private boolean isUser;
    private String hintString;

    private OnSearchListClick onSearchListClick;
    private ListenListClick listenListClick;

    private TextView mSearchBtnTv;

    public void setOnSearchListClick(OnSearchListClick onSearchListClick) {
        this.onSearchListClick = onSearchListClick;
    }

    public void setListenListClick(ListenListClick listenListClick) {
        this.listenListClick = listenListClick;
    }

    public void setHttpCanceler(RequestCanceller httpCanceler) {
        this.httpCanceler = httpCanceler;
    }

    public ChooseUserOrScenicLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ChooseUserOrScenicLayout(Context context) {
        this(context, null);
    }

    public ChooseUserOrScenicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = getContext();
        // Indexes 0, 1 and 2 are positions in the ChooseUserOrScenicLayout styleable, so
        // reordering its attributes changes which values land in from, isUser and numLimit;
        // recycle must follow the last read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChooseUserOrScenicLayout);
        numLimit = array.getInteger(2, 2);
        from = array.getInteger(0, 0);
        isUser = array.getBoolean(1, false);
        array.recycle();

        //inflate layout
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.choose_user_or_scenic_layout, null);
        addView(layout);

        //find view
        mChosenLayout = (FlowLayout) layout.findViewById(R.id.chosen_user_or_scenic);
        mInputLayout = (LinearLayout) layout.findViewById(R.id.chosen_user_or_scenic_input_layout);
        mInputEt = (EditText) layout.findViewById(R.id.chosen_user_or_scenic_input);
        mInputClearIv = (ImageView) layout.findViewById(R.id.chosen_user_or_scenic_clear);
        mSearchResultLayout = (LinearLayout) layout.findViewById(R.id.chosen_user_or_scenic_list_layout);
        mSearchResultLv = (ListView) layout.findViewById(R.id.chosen_user_or_scenic_search_list);
        mSearchBtnTv = (TextView) layout.findViewById(R.id.chosen_user_or_scenic_do_search);

        //add listener to input
        mInputEt.addTextChangedListener(new AfterTextWatcher(mInputEt, new AfterTextWatcher.AfterChangeListener() {
            @Override
            public void afterChanged(String s) {
                inputChange(s);
            }
        }));

        // The base hint is fixed here; refresh puts it back whenever nothing is selected.
        if (isUser) {
            hintString = getResources().getString(R.string.input_inviter);
        } else {
            hintString = getResources().getString(R.string.input_scenic);
        }
        mInputEt.setHint(hintString);

        // The footer is added before setAdapter below. Its row position equals
        // mSearchResult.size(), which the bounds check in the item listener excludes.
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_defined_scenic_layout, null);
        mResultFooterTv = (TextView) view.findViewById(R.id.user_defined_scenic_text);
        mSearchResultLv.addFooterView(view);

        if (from == FROM_OTHER) {
            view.setVisibility(GONE);
        }

        mSearchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 3 results, positions 0 to 2 are entries and position 3 is the footer, which
                // is ignored here.
                if (position >= 0 && position < mSearchResult.size()) {
                    // A registered OnSearchListClick takes over completely, so no chip is added
                    // and mSelected is left unchanged.
                    if (onSearchListClick != null) {
                        onSearchListClick.onClicked(mSearchResult.get(position).getId(), mSearchResult.get(position).getCh_name());
                    } else {
                        searchResultClicked(position);
                    }
                }
            }
        });

        mInputClearIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputEt.setText("");
            }
        });

        mSearchBtnTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty text is rejected; text made only of spaces is still sent.
                String goal = mInputEt.getText().toString();
                if (!TextUtils.isEmpty(goal)) {
                    search(goal);
                }
            }
        });

        searchResultAdapter = new EditSuggestionAdapter(mSearchResult, mContext);
        mSearchResultLv.setAdapter(searchResultAdapter);

        // Sets the initial hint and hides the chip area while nothing is selected.
        refresh();
    }

    /**
     * when input content change search result or hide result
     */
    private void inputChange(String inputStr) {

        // Empty input resets the hint and visibility through refresh and hides both the clear icon
        // and the result panel.
        if (inputStr.length() == 0) {
            refresh();
            mInputClearIv.setVisibility(GONE);
            mSearchResultLayout.setVisibility(GONE);
        } else {
            mInputClearIv.setVisibility(VISIBLE);
        }

        // The footer text is updated for every input, including the empty one.
        mResultFooterTv.setText("添加：" + inputStr);

        // Example: if the last request used "ab" and the text is again "ab", no new request is
        // sent.
        if (!TextUtils.equals(mGoalString, inputStr)) {
            mGoalString = inputStr;
            sslSearch(inputStr);
        }
    }

    /**
     * will be call when an item in search result list are clicked
     */
    private void searchResultClicked(int position) {
        //if same goal has been added, can't be added
        for (int j = 0; j < mSelected.size(); j++) {
            // Duplicates are detected by id; on a match the input text is left as it is and
            // nothing is added.
            if (TextUtils.equals(mSelected.get(j).getId(), mSearchResult.get(position).getId())) {
                if (isUser) {
                    ToastUtil.getInstance().show(mContext.getString(R.string.user_added));
                } else {
                    ToastUtil.getInstance().show(mContext.getString(R.string.scenic_added));
                }
                return;
            }
        }

        // The new entry is last in mSelected, so its chip is built from index size - 1.
        mSelected.add(mSearchResult.get(position));
        addRelateView(mSelected.size() - 1);
        // Clearing the input goes through inputChange, which runs refresh and hides the result
        // panel.
        mInputEt.setText("");
        if (listenListClick != null) {
            listenListClick.listeredClick();
        }
    }

    /**
     * Builds one chip from mSelected at index and appends it to the chip area; callers must keep
     * index within mSelected.
     */
    public void addRelateView(int index) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.company_goal_list_item, null);
        StringUtils.setTrimmedHtml(mSelected.get(index).getCh_name(), (TextView) view.findViewById(R.id.company_item_goal));
        // The delete handler matches by this captured name rather than by index, because indexes
        // shift after earlier removals; the first entry with an equal name is removed.
        final String scenicName = mSelected.get(index).getCh_name();

        // 手动取消关联的id
        View cancle = view.findViewById(R.id.company_item_goal_del);
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int j = 0; j < mSelected.size(); j++) {
                    if (TextUtils.equals(mSelected.get(j).getCh_name(), scenicName)) {
                        mSelected.remove(j);
                        break;
                    }
                }
                // refresh runs after the removal so the input row reappears once the count drops
                // below numLimit.
                refresh();
                mChosenLayout.removeView(view);
                // Focus is restored so typing can continue right after a chip is deleted.
                mInputEt.setFocusable(true);
                mInputEt.setFocusableInTouchMode(true);
                mInputEt.requestFocus();
            }
        });

        mChosenLayout.setVisibility(VISIBLE);
        mChosenLayout.addView(view);
    }

    /**
     * refresh data
     */
    public void refresh() {
        //hint of input
        if (mSelected.size() == 0) {
            mInputEt.setHint(hintString);
        } else {
            if (isUser) {
                mInputEt.setHint("还可以添加" + (numLimit - mSelected.size()) + "位");
            } else {
                mInputEt.setHint("还可以添加" + (numLimit - mSelected.size()) + "个");
            }
        }

        //whether input layout be displayed
        if (mSelected.size() < numLimit) {
            mInputLayout.setVisibility(VISIBLE);
        } else {
            mInputLayout.setVisibility(GONE);
        }

        //whether selected layout be displayed
        if (mSelected.size() == 0) {
            mChosenLayout.setVisibility(GONE);
        } else {
            mChosenLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * search goals related with input keyword
     */
    private void sslSearch(String inputStr) {
        String str = inputStr;
        // An empty keyword is replaced by a fixed non-empty string before URL encoding.
        if (inputStr.length() == 0)
            str = "      ";
        // The type parameter is 2 for users and 1 for scenic spots. The callback may arrive after
        // later edits, so visibility below checks the current input rather than inputStr.
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(
                "http://www.travel-site.example/search/suggestion?keyword=" + StringUtils.urlEncode(str) + "&type=" + (isUser ? "2" : "1")
                , new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            EditSuggestionData up = JSONObject.parseObject(data, EditSuggestionData.class);
                            // Only status 1 counts as success; a null parse result or any other
                            // status shows an error toast.
                            if (up == null || up.getStatus() != 1) {
                                ToastUtil.getInstance().showRequestError(mContext);
                            } else {
                                mSearchResult.clear();
                                mSearchResult.addAll(up.getData());
                                // Drops entries from the end until at most 20 remain.
                                while (mSearchResult.size() > 20) {
                                    mSearchResult.remove(mSearchResult.size() - 1);
                                }
                                // With zero results outside FROM_ROUTE the panel hides; otherwise
                                // it hides when the input is not visible or blank. Example: in
                                // FROM_ROUTE with zero results and text "x", the panel shows only
                                // the footer row.
                                if (mSearchResult.size() == 0 && from != FROM_ROUTE) {
                                    mSearchResultLayout.setVisibility(GONE);
                                } else if (mInputEt.getVisibility() != VISIBLE ||
                                        mInputEt.getText().toString().trim().length() == 0) {
                                    mSearchResultLayout.setVisibility(GONE);
                                } else {
                                    mSearchResultLayout.setVisibility(VISIBLE);
                                }
                                // The adapter is notified after the in-place change and the list
                                // scrolls back to the top.
                                searchResultAdapter.notifyDataSetChanged();
                                mSearchResultLv.setSelection(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showRequestError(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showRequestError(mContext);
                    }
                }));

        if (httpCanceler == null) {
            ToastUtil.getInstance().showRequestError(mContext);
        }
    }

    /**
     * search goals related with input keyword
     */
    private void search(String inputStr) {
        // Asks for 10 results; unlike the suggestion response, the status here is compared as the
        // string "1".
        httpCanceler = RequestCanceller.wrap(RequestHelper.get2(
                "http://www.travel-site.example/search/search_info?keyword=" + StringUtils.urlEncode(inputStr) + "&num=10"
                , new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            SearchClickInfo up = JSONObject.parseObject(data, SearchClickInfo.class);
                            if (!"1".equals(up.getStatus())) {
                                ToastUtil.getInstance().showRequestError(mContext);
                            } else {
                                mSearchResult.clear();
                                // Converts either the users or the scenics of the response into
                                // DataEntity items, adding the English name for scenics and
                                // stopping at 20.
                                if (isUser) {
                                    for (int i = 0; i < up.getData().getUsers().size(); i++) {
                                        EditSuggestionData.DataEntity entity = new EditSuggestionData.DataEntity(up.getData().getUsers().get(i).getUid(), up.getData().getUsers().get(i).getName());
                                        mSearchResult.add(entity);
                                        if (mSearchResult.size() >= 20) {
                                            break;
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < up.getData().getScenics().size(); i++) {
                                        EditSuggestionData.DataEntity entity = new EditSuggestionData.DataEntity(
                                                up.getData().getScenics().get(i).getUid(),
                                                up.getData().getScenics().get(i).getName(),
                                                up.getData().getScenics().get(i).getEnglish_name());
                                        mSearchResult.add(entity);
                                        if (mSearchResult.size() >= 20) {
                                            break;
                                        }
                                    }
                                }

                                // Unlike the suggestion search, this ignores from and does not
                                // check for blank text.
                                if (mSearchResult.size() == 0 || mInputEt.getVisibility() != VISIBLE) {
                                    mSearchResultLayout.setVisibility(GONE);
                                } else {
                                    mSearchResultLayout.setVisibility(VISIBLE);
                                }
                                searchResultAdapter.notifyDataSetChanged();
                                mSearchResultLv.setSelection(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showRequestError(mContext);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showRequestError(mContext);
                    }
                }));

        if (httpCanceler == null) {
            ToastUtil.getInstance().showRequestError(mContext);
        }
    }

    /**
     * refresh applies the new limit to the hint and to the input row's visibility at once.
     */
    public void setNumLimit(int numLimit) {
        this.numLimit = numLimit;
        refresh();
    }

    /**
     * Affects later requests, toasts and the unit word chosen in refresh; hintString keeps the
     * value chosen in init.
     */
    public void setIfUser(boolean ifUser) {
        isUser = ifUser;
        refresh();
    }

    public ListView getSearchResultLv() {
        return mSearchResultLv;
    }

    public LinearLayout getSearchResultLayout() {
        return mSearchResultLayout;
    }

    /**
     * Returns the live list, so changes made by callers bypass refresh and the chips.
     */
    public List<EditSuggestionData.DataEntity> getSelected() {
        return mSelected;
    }

    public EditText getInputEt() {
        return mInputEt;
    }

    /**
     * The caller's list becomes mSelected and one chip is added per entry; chips already present
     * stay, so this expects a layout with no chips yet.
     */
    public void setSelected(List<EditSuggestionData.DataEntity> selected) {
        mSelected = selected;
        for (int i = 0; i < selected.size(); i++) {
            addRelateView(i);
        }
        refresh();
    }

    /**
     * Only stored; it appears at the next refresh while nothing is selected.
     */
    public void setHintString(String hintString) {
        this.hintString = hintString;
    }

    public TextView getSearchBtnTv() {
        return mSearchBtnTv;
    }

    /**
     * Returns the footer row's text view.
     */
    public TextView getResultHeaderTv() {
        return mResultFooterTv;
    }

    /**
     * When set, receives the id and name of a tapped result in place of the built-in selection.
     */
    public interface OnSearchListClick {
        void onClicked(String id, String name);
    }

    /**
     * Called after the built-in selection has added an entry.
     */
    public interface ListenListClick {
        void listeredClick();
    }

}
