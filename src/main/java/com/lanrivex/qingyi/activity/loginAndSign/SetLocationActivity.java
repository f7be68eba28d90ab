/*
 * Lets the user pick a city and returns it with its province to the caller through setSelfResult,
 * which sets RESULT_OK with "provinces" and "city" extras and finishes. A city can come from the
 * hot-city grid, from the search hint list that MyWatcher fills from mFindList, or from a province
 * row that opens ChooseCityActivity and reports back in onActivityResult. Every lookup walks
 * mProvinces, the provinces with their child city names, loaded once in initData.
 */
package com.lanrivex.qingyi.activity.loginAndSign;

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
import com.lanrivex.qingyi.bean.other.Province;
import com.lanrivex.qingyi.constant.RegionData;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.widget.BaseGridView;
import com.lanrivex.qingyi.widget.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class SetLocationActivity extends BaseWithAbActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private EditText mSearch;
	//热门城市列表
	private BaseGridView mHotCity;
	//省份列表
	private BaseListView mProvinceList;
	private List<String> mHotCityList;
	/**
	 * Holds the current search matches. MyWatcher refills it and MyOnItemClick reads it by
	 * position, so both must see the same list.
	 */
	private List<String> mFindList;
	private List<Province> mProvinces;
	//查找城市的结果列表
	private ListView mHintList;
	//没有输入时显示的布局
	private ScrollView mNoInputLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_location);
		initView(this,"选择城市");
		initView();
		initData();
	}

	private void initView() {
		mSearch = (EditText)findViewById(R.id.set_location_input);
		mHotCity = (BaseGridView)findViewById(R.id.set_location_hot);
		mProvinceList = (BaseListView)findViewById(R.id.set_location_province);
		mHintList = (ListView)findViewById(R.id.set_location_hint);
		//没有输入时显示的布局
		mNoInputLayout = (ScrollView)findViewById(R.id.set_location_noInput_layout);

		mHintList.setOnItemClickListener(new MyOnItemClick());
	}
	private void initData(){
		mHotCityList = RegionData.hotCities();
		mProvinces = RegionData.loadProvinces();
		mFindList = new ArrayList<>();

		HotCityAdapter hotCityAdapter = new HotCityAdapter(mHotCityList,this);
		mHotCity.setAdapter(hotCityAdapter);
		mHotCity.setOnItemClickListener(this);

		ProvinceAdapter provinceAdapter = new ProvinceAdapter(mProvinces,this);
		mProvinceList.setAdapter(provinceAdapter);
		mProvinceList.setOnItemClickListener(new MyItemListener());

		mSearch.addTextChangedListener(new MyWatcher());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.common_ab_back:
				finish();
				break;
		}
	}
	/**
	 * Finds the province for a hot city. A hot city that is itself a province name returns that
	 * name; otherwise the first province listing it as a child is used. If nothing matches,
	 * strProvince stays empty and is still returned.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//给热门城市的 onItemClick
		String strProvince = "";
		for (int i = 0; i < mProvinces.size();i++){
			if(TextUtils.equals(mProvinces.get(i).getName(), mHotCityList.get(position))){
				strProvince =mProvinces.get(i).getName();
				break;
			}else{
				for(int j= 0;j < mProvinces.get(i).getChilds().size();j++){
					if(TextUtils.equals(mProvinces.get(i).getChilds().get(j), mHotCityList.get(position))){
						strProvince =mProvinces.get(i).getName();
						break;
					}
				}
			}
			// The inner break only leaves the child loop, so this check is what stops the province
			// loop after a match.
			if(!TextUtils.isEmpty(strProvince)){
				break;
			}
		}
		setSelfResult(strProvince,mHotCityList.get(position));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result with resultCode 117 and a non-null "city" extra is forwarded, with "pro"
		// passed along as is. Anything else leaves this screen open.
		if(resultCode == 117 && data != null){
			String city = data.getStringExtra("city");
			String pro = data.getStringExtra("pro");
			if(city != null){
				setSelfResult(pro,city);
			}
		}
	}

	private void setSelfResult(String strProvince,String strCity){
		Intent intent = new Intent();
		intent.putExtra("provinces",strProvince);
		intent.putExtra("city",strCity);
		setResult(RESULT_OK,intent);
		finish();
	}

	private class MyOnItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String strProvince = "";
			//获得城市所在省份的名字
			String name = mFindList.get(position);
			// Every province is scanned and the break only leaves the inner loop, so if the name
			// sits under several provinces the last one wins. With no match, the province is
			// empty.
			for (int i = 0;i < mProvinces.size();i++){
				for (int j = 0;j < mProvinces.get(i).getChilds().size();j++){
					if(name.equals(mProvinces.get(i).getChilds().get(j))){
						strProvince = mProvinces.get(i).getName();
						break;
					}
				}
			}
			String strCity = mFindList.get(position);

			setSelfResult(strProvince,strCity);
		}
	}

	private class MyWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The list is rebuilt from scratch on each edit, and an empty box shows the default
			// hot-city and province layout instead of hints.
			mFindList.clear();
			String string = s.toString();
			if(string.length() == 0){
				mNoInputLayout.setVisibility(View.VISIBLE);
				mHintList.setVisibility(View.GONE);
			}else{
				mNoInputLayout.setVisibility(View.GONE);
				mHintList.setVisibility(View.VISIBLE);
				if(string.length() == 1){
					//一个字中文
					if(StringUtils.containsChinese(string)){
						for (int p = 0; p < mProvinces.size();p++){
							for (int c = 0; c < mProvinces.get(p).getChilds().size();c++){
								String name = mProvinces.get(p).getChilds().get(c);
								if(name.contains(string)){
									mFindList.add(name);
								}
							}
						}
					}else{
						//字母
						for (int p = 0; p < mProvinces.size();p++){
							for (int c = 0; c < mProvinces.get(p).getChilds().size();c++){
								String name = mProvinces.get(p).getChilds().get(c);
								// A single letter is compared with the first letter of each pinyin
								// reading of the city's first character, so "b" matches a city
								// whose first character reads "bei3". A character with several
								// readings starting with that letter adds the city once per such
								// reading.
								String[] nameVoice = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
								//防止出现null
								if(nameVoice !=null && nameVoice.length != 0){
									for (int k = 0;k < nameVoice.length;k++){
										if(nameVoice[k].substring(0,1).equals(string)){
											mFindList.add(name);
										}
									}
								}
							}
						}
					}
					}else if(string.length() > 1){
					// Only the first two typed characters are used, as initials of the city's
					// first two characters, so "bjx" matches exactly like "bj".
					String stringOne = string.substring(0,1);
					String stringTwo = string.substring(1,2);
					//支持词语
					if(StringUtils.containsChinese(string)){
						for (int p = 0; p < mProvinces.size();p++){
							for (int c = 0; c < mProvinces.get(p).getChilds().size();c++){
								String name = mProvinces.get(p).getChilds().get(c);
								if(name.contains(string)){
									mFindList.add(name);
								}
							}
						}
					}else{
					for (int p = 0; p < mProvinces.size();p++){
						for (int c = 0; c < mProvinces.get(p).getChilds().size();c++){
							final String name = mProvinces.get(p).getChilds().get(c);
							String[] nameVoiceOne = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
							for(int i = 0;i < nameVoiceOne.length;i++){
								if(nameVoiceOne[i].substring(0,1).equals(stringOne)){
									String[] nameVoiceTwo = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(name.charAt(1));
									for (int j = 0;j < nameVoiceTwo.length;j++){
										if(nameVoiceTwo[j].substring(0,1).equals(stringTwo)){
											mFindList.add(name);
										}
									}
								}
							}
						}
					}
				}
				}
			}
			// A new adapter is set over mFindList on every change, so the shown hints and the
			// positions MyOnItemClick reads come from the same list.
			final ArrayAdapter<String> adapter = new ArrayAdapter<>(SetLocationActivity.this, R.layout.item_input_suggestion_list, R.id.item_input_suggestion_text,mFindList);
			mHintList.setAdapter(adapter);
		}
		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	private class MyItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A province row opens ChooseCityActivity with its name in "pro" under request code
			// 117, and the chosen city returns through onActivityResult.
			Intent intent = new Intent(SetLocationActivity.this,ChooseCityActivity.class);
			intent.putExtra("pro", mProvinces.get(position).getName());
			startActivityForResult(intent, 117);
		}
	}

}
