/*
 * Lets the user pick a province and city and hands them back to the caller with RESULT_OK. There
 * are three ways to pick. Tapping a hot city returns it at once. Tapping a province opens
 * ChooseCityActivity for a result. Typing in the search box filters the cities of every province
 * into a suggestion list. Every route ends in setSelfResult, which finishes the activity.
 * mFindList is shared: the text watcher fills it and the suggestion click listener reads it by
 * position, so the suggestion adapter must be rebuilt whenever the list changes.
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
import android.widget.ScrollView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.al;
import com.lanrivex.qingyi.a.s;
import com.lanrivex.qingyi.bean.Province;
import com.lanrivex.qingyi.constant.d;
import com.lanrivex.qingyi.utils.cb;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.lanrivex.qingyi.widget.BaseListView;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.e;

public class SetLocationActivity extends BaseWithAbActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText mSearch;
    private BaseGridView mHotCity;
    private BaseListView mProvinceList;

    private ListView mHintList;
    private ScrollView mNoInputLayout;

    private List<String> mHotCityList;
    private List<Province> mProvinces;
    /**
     * Suggestions from the latest text change; hint-list positions index straight into this list.
     */
    private List<String> mFindList;
    /**
     * Used as the request code when ChooseCityActivity is started, and onActivityResult accepts a
     * reply only when the result code equals this value.
     */
    public static final int REQUEST_CODE = 111;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        initView(this, "选择城市");
        // Views must be looked up before initData attaches adapters and listeners to them.
        initView();
        initData();
    }

    private void initView() {
        mSearch = (EditText) findViewById(R.id.set_location_input);
        mHotCity = (BaseGridView) findViewById(R.id.set_location_hot);
        mProvinceList = (BaseListView) findViewById(R.id.set_location_province);

        mHintList = (ListView) findViewById(R.id.set_location_hint);
        mNoInputLayout = (ScrollView) findViewById(R.id.set_location_noInput_layout);
        // Suggestion taps go to MyOnItemClick, which resolves the province from mFindList.
        mHintList.setOnItemClickListener(new MyOnItemClick());
    }

    private void initData() {
        mHotCityList = d.a();
        // Each Province's child list holds city names, and every search and lookup below walks
        // this list.
        mProvinces = d.b();
        mFindList = new ArrayList<>();

        s adapter1 = new s(mHotCityList, this);//给gridview适配
        mHotCity.setAdapter(adapter1);
        // Hot-city taps are handled by this activity's own onItemClick.
        mHotCity.setOnItemClickListener(this);

        al adapter2 = new al(mProvinces, this);//给省份列表适配
        mProvinceList.setAdapter(adapter2);
        mProvinceList.setOnItemClickListener(new MyItemListener());

        mSearch.addTextChangedListener(new MyWatcher());
    }

    //返回按钮点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Finds the province for the tapped hot city. If the hot name equals a province name, that
        // province is used; otherwise it is the first province whose child list contains the name.
        // If nothing matches, an empty province string is still returned along with the city.
        String proString = "";
        for (int i = 0; i < mProvinces.size(); i++) {
            if (mProvinces.get(i).getName().equals(mHotCityList.get(position))) {
                proString = mProvinces.get(i).getName();
                break;
            } else {
                for (int j = 0; j < mProvinces.get(i).getChilds().size(); j++) {
                    if (mProvinces.get(i).getChilds().get(j).equals(mHotCityList.get(position))) {
                        proString = mProvinces.get(i).getName();
                        break;
                    }
                }
            }
            // The inner break only leaves the child loop, so the outer scan needs its own exit
            // once a province is found.
            if (proString != "") break;
        }
        String cityString = mHotCityList.get(position);
        setSelfResult(proString, cityString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reply carries "city" and "pro" and is forwarded unchanged; with a null city this
        // screen stays open.
        if (resultCode == SetLocationActivity.REQUEST_CODE
                && data != null) {
            String city = data.getStringExtra("city");
            String pro = data.getStringExtra("pro");
            if (city != null) {
                setSelfResult(pro, city);
            }
        }
    }

    /**
     * The province goes out under "provinces", not the "pro" key used for ChooseCityActivity.
     */
    private void setSelfResult(String pro, String city) {
        Intent data = new Intent();
        data.putExtra("provinces", pro);
        data.putExtra("city", city);
        setResult(RESULT_OK, data);
        finish();
    }

    /*以下是城市模糊搜索的内部类*/
    private class MyWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Results are rebuilt from scratch on every change, so clearing first stops earlier
            // matches piling up.
            mFindList.clear();
            String text = s.toString();
            // Empty text brings back the hot-city and province layout; mFindList stays empty.
            if (text.length() == 0) {//搜索框当中的内容为空，则显示热门城市列表
                mNoInputLayout.setVisibility(View.VISIBLE);
                mHintList.setVisibility(View.GONE);
            } else {
                mNoInputLayout.setVisibility(View.GONE);
                mHintList.setVisibility(View.VISIBLE);
                if (text.length() == 1) {//搜索框当中输入的字符串长度为1的情况
                    // When cb.a(text) holds, cities containing the text are kept. Otherwise the
                    // text is compared with the first letter of each reading that e.a returns for
                    // the city's first character.
                    if (cb.a(text)) {//判断输入的是汉字还是字母
                        for (int i = 0; i < mProvinces.size(); i++) {
                            for (int j = 0; j < mProvinces.get(i).getChilds().size(); j++) {
                                String temp = mProvinces.get(i).getChilds().get(j);
                                if (temp.contains(text)) {
                                    mFindList.add(temp);
                                }
                            }
                        }
                    } else {//输入的是字母
                        for (int i = 0; i < mProvinces.size(); i++) {
                            for (int j = 0; j < mProvinces.get(i).getChilds().size(); j++) {
                                String temp = mProvinces.get(i).getChilds().get(j);
                                String[] s1 = e.a(temp.charAt(0));//获取它的拼音数组，考虑多音字情况
                                if (s1 != null && s1.length != 0) {
                                    for (int k = 0; k < s1.length; k++) {
                                        // A city is added once per matching reading, so two
                                        // readings with the same initial add it twice.
                                        if (s1[k].substring(0, 1).equals(text)) {//获取它的拼音数组中每一个字符串的首个字母跟搜索框内容比较
                                            mFindList.add(temp);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (text.length() > 1) {//搜索框内容长度大于1的情况
                    // In the letter branch only the first two typed characters count: the first is
                    // matched against the city's first character and the second against its
                    // second. For example, "bj" keeps a city whose first character has a reading
                    // starting with "b" and whose second has one starting with "j". Any typed
                    // characters after the second are ignored.
                    String first = text.substring(0, 1);
                    String second = text.substring(1, 2);
                    if (cb.a(text)) {
                        for (int i = 0; i < mProvinces.size(); i++) {
                            for (int j = 0; j < mProvinces.get(i).getChilds().size(); j++) {
                                String temp = mProvinces.get(i).getChilds().get(j);
                                if (temp.contains(text)) {
                                    mFindList.add(temp);
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < mProvinces.size(); i++) {
                            for (int j = 0; j < mProvinces.get(i).getChilds().size(); j++) {
                                String temp = mProvinces.get(i).getChilds().get(j);
                                String[] s1 = e.a(temp.charAt(0));//获取它的拼音数组，考虑多音字情况
                                for (int k = 0; k < s1.length; k++) {
                                    if (s1[k].substring(0, 1).equals(first)) {
                                        String[] s2 = e.a(temp.charAt(1));//获取第二个字的拼音数组
                                        for (int l = 0; l < s2.length; l++) {
                                            if (s2[l].substring(0, 1).equals(second)) {
                                                mFindList.add(temp);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }

            }
            // A fresh adapter over mFindList is set each time, so the suggestion list always shows
            // the current matches.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SetLocationActivity.this, R.layout.item_input_suggestion_list, R.id.item_input_suggestion_text, mFindList);
            mHintList.setAdapter(adapter);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class MyOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The province is found by scanning every province's cities. Since break leaves only
            // the child loop, a later province listing the same name overwrites an earlier one.
            // The province stays empty if none lists it.
            String mProString = "";
            String mCityString = "";
            String name = mFindList.get(position);

            for (int i = 0; i < mProvinces.size(); i++) {
                for (int j = 0; j < mProvinces.get(i).getChilds().size(); j++) {
                    if (name.equals(mProvinces.get(i).getChilds().get(j))) {
                        mProString = mProvinces.get(i).getName();
                        break;
                    }
                }
            }
            mCityString = mFindList.get(position);
            setSelfResult(mProString, mCityString);
        }
    }

    private class MyItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped province's name goes to ChooseCityActivity under "pro"; its reply comes
            // back through onActivityResult.
            Intent intent = new Intent(SetLocationActivity.this, ChooseCityActivity.class);
            intent.putExtra("pro", mProvinces.get(position).getName());
            startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
