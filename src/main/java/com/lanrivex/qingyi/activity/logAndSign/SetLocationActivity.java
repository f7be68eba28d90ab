/*
 * City picker that returns the chosen province and city to its caller as the "provinces" and
 * "city" extras with RESULT_OK. Its data comes from Location and is offered three ways: a hot-city
 * grid, a province list that opens ChooseCityActivity for the second level, and a search box. The
 * search watcher rebuilds mFindList on every change and shows it in a suggestion list that
 * replaces the scrolling default layout. Every path ends in setSelfResult, which sets the result
 * and finishes. mFindList is shared by the watcher and the suggestion click handler, so suggestion
 * positions index straight into it.
 */
package com.lanrivex.qingyi.activity.logAndSign;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.location.HotCityAdapter;
import com.lanrivex.qingyi.adapter.location.ProvinceAdapter;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.Province;
import com.lanrivex.qingyi.constant.Location;
import com.lanrivex.qingyi.utils.UrlEncoder;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.lanrivex.qingyi.widget.BaseListView;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.e;

/**
 * 选择所在城市
 */
public class SetLocationActivity extends BaseWithAbActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private BaseGridView mHotCity;
    private EditText mSearch;
    private ScrollView mNoInputLayout;
    private BaseListView mProvinceList;
    private ListView mHintList;

    /**
     * Search matches, cleared and refilled by MyWatcher on every change and read by position in
     * MyOnItemClick.
     */
    private List<String> mFindList;
    private List<String> mHotCityList;
    /**
     * Provinces with their cities in getChilds(); every lookup of a city's province scans this
     * list.
     */
    private List<Province> mProvinces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        initView(this,"选择城市");

        initView();
        initData();
    }

    private void initView() {
        mSearch= (EditText) findViewById(R.id.set_location_input);
        mHotCity= (BaseGridView) findViewById(R.id.set_location_hot);
        mProvinceList= (BaseListView) findViewById(R.id.set_location_province);
        mHintList= (ListView) findViewById(R.id.set_location_hint);
        mNoInputLayout= (ScrollView) findViewById(R.id.set_location_noInput_layout);

        // Clicking a suggestion looks up the province of the picked city.
        mHintList.setOnItemClickListener(new MyOnItemClick());
    }

    private void initData(){
        mHotCityList=Location.getHotCity();
        mProvinces= Location.getPro();

        // Must exist before the watcher is attached below, because onTextChanged clears it first.
        mFindList=new ArrayList<>();

        HotCityAdapter hotCitys=new HotCityAdapter(mHotCityList,this);
        mHotCity.setAdapter(hotCitys);
        // The activity itself handles hot-city clicks, while province rows use MyItemListener.
        mHotCity.setOnItemClickListener(this);

        ProvinceAdapter provinceAdapter=new ProvinceAdapter(mProvinces,this);
        mProvinceList.setAdapter(provinceAdapter);
        mProvinceList.setOnItemClickListener(new MyItemListener());

        mSearch.addTextChangedListener(new MyWatcher());
    }

    /*****************************************************************************************************
     * 监听器
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_ab_back:   // 返回
                finish();
                break;
        }
    }

    /**
     * Finds the province for the clicked hot city. An entry equal to a province name uses that
     * name as both province and city; otherwise the first province that lists it as a child wins.
     * With no match the province is the empty string.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // hotCity的点击事件
        String provinces="";
        for (int j =0,n=mProvinces.size();j<n;j++){
            if (TextUtils.equals(mProvinces.get(j).getName(),mHotCityList.get(i))){
                // 刚好是点击了一个省份
                provinces=mProvinces.get(j).getName();
                break;
            }else{
                // The break inside this loop leaves only the city loop; the check below then stops
                // the province loop.
                for (int l2=0,n2=mProvinces.get(j).getChilds().size();l2<n2;l2++){
                    if (TextUtils.equals(mProvinces.get(j).getChilds().get(l2),mHotCityList.get(i))){
                        // 找出对应的省份
                        provinces=mProvinces.get(j).getName();
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(provinces))
                break;
        }

        // The hot-city text itself is returned as the city.
        setSelfResult(provinces, mHotCityList.get(i));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts a reply only when resultCode is 117 and data is present; the province comes back
        // under "pro".
        if (resultCode == 117 && data != null) {
            String city = data.getStringExtra("city");
            String pro = data.getStringExtra("pro");

            // Without a city nothing is returned and the picker stays open.
            if (city != null ) {
                setSelfResult(pro, city);
            }
        }
    }

    //选择完城市后，返回结果
    private void setSelfResult(String pro, String city) {
        // All selection paths end here, and finish closes the picker right after the result is
        // set.
        Intent intent = new Intent();
        intent.putExtra("provinces", pro);
        intent.putExtra("city", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    /*******************************************************************************************************************
     * 内部类
     */
    private class MyWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence input, int start, int before, int count) {
            // Rebuilt from scratch on every change, so results never pile up across keystrokes.
            mFindList.clear();
            String s=input.toString();

            // Empty text brings back the hot-city and province layout and hides the suggestions.
            if (s.length()==0){
                // 无输入，显示常驻布局
                mNoInputLayout.setVisibility(View.VISIBLE);
                mHintList.setVisibility(View.GONE);
            }else{
                // 否则显示输入布局
                mNoInputLayout.setVisibility(View.GONE);
                mHintList.setVisibility(View.VISIBLE);

                if (s.length()==1){
                    // 输入了一个字符
                    if (UrlEncoder.isChineseText(s)){
                        for (int j =0,n=mProvinces.size();j<n;j++) {
                            // 一级
                            for (int i = 0, n2 = mProvinces.get(j).getChilds().size(); i < n2; i++) {
                                // 二级
                                String city = mProvinces.get(j).getChilds().get(i);
                                if (city.contains(s))
                                    mFindList.add(city);
                            }
                        }
                    }else{
                        //输入的是字母
                        String[] strings;
                        for (int a=0,n=mProvinces.size();a<n;a++){
                            for (int b=0,n2=mProvinces.get(a).getChilds().size();b<n2;b++){
                                String city=mProvinces.get(a).getChilds().get(b);

                                // A single letter matches a city when any entry that e.a returns
                                // for the city's first character starts with it. The comparison is
                                // case-sensitive, and a city is added once per matching entry, so
                                // it can repeat.
                                strings = e.a(city.charAt(0));

                                if (strings!=null){
                                    if (strings.length!=0){
                                        for (int c = 0; c < strings.length; c++) {
                                            if (strings[c].substring(0, 1).equals(s)) {
                                                mFindList.add(city);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else if (s.length()>1){
                    // 输入了两个以上字符
                    String s2=s.substring(0,1);     //第一个字符
                    // Only the first two characters are used in the letter branch, so "bjx" gives
                    // the same matches as "bj".
                    String s3=s.substring(1,2);     //第二个字符
                    // isChineseText is applied to the whole string; Chinese input matches cities
                    // that contain it as a substring.
                    if (UrlEncoder.isChineseText(s)){
                        // 输入汉字
                        for (int j =0,n=mProvinces.size();j<n;j++){
                            // 一级
                            for (int i=0,n2=mProvinces.get(j).getChilds().size();i<n2;i++){
                                // 二级
                                String city=mProvinces.get(j).getChilds().get(i);
                                if (city.contains(s))
                                    mFindList.add(city);
                            }
                        }
                    }else{
                        // 输入字母
                        String[] strings;
                        String[] strings2;
                        // Letter input needs an entry for the first character that starts with s2,
                        // then an entry for the second character that starts with s3. Each
                        // matching pair adds the city again, so duplicates are possible.
                        for (int c=0,n=mProvinces.size();c<n;c++){
                            for (int b=0,n2=mProvinces.get(c).getChilds().size();b<n2;b++){
                                // 对比首字母
                                String city=mProvinces.get(c).getChilds().get(b);
                                strings = e.a(city.charAt(0));

                                for (int a = 0; a < strings.length; a++) {
                                    if (strings[a].substring(0, 1).equals(s2)) {
                                        // 对比第二个字母
                                        strings2 = e.a(city.charAt(1));
                                        for (int a2 = 0; a2 < strings2.length; a2++) {
                                            if (strings2[a2].substring(0, 1).equals(s3)) {
                                                // 此时与输入的首字母和次字母都相符；
                                                mFindList.add(city);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A new adapter is set on every change instead of notifying the previous one.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(SetLocationActivity.this,
                    R.layout.item_input_suggestion_list, R.id.item_input_suggestion_text, mFindList);
            mHintList.setAdapter(adapter);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class MyItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the city list of the tapped province, and the reply returns to
            // onActivityResult under request code 117.
            Intent intent = new Intent(SetLocationActivity.this, ChooseCityActivity.class);
            intent.putExtra("pro", mProvinces.get(position).getName());
            startActivityForResult(intent, 117);
        }
    }

    private class MyOnItemClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 获取点击条目的文字
            String finalAddress=mFindList.get(position);
            String province="";
            // 获取文字对应的省
            for (int i=0,n=mProvinces.size();i<n;i++){
                // 循环一级
                for (int j=0,n2=mProvinces.get(i).getChilds().size();j<n2;j++){
                    // The break leaves only the city loop and scanning continues, so a city name
                    // found under several provinces takes the last one, unlike the hot-city
                    // lookup, where the first match wins.
                    if (finalAddress.equals(mProvinces.get(i).getChilds().get(j))){
                        province=mProvinces.get(i).getName();
                        break;
                    }
                }
            }
            finalAddress= mFindList.get(position);

            // The province stays empty if the city is not found in any province.
            setSelfResult(province, finalAddress);
        }
    }
}
