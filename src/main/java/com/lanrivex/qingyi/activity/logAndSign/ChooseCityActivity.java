/*
 * Lists the cities of the province named in the pro extra and returns the tapped one to the
 * caller. onCreate scans Location.getPro() for the first province whose name equals that extra and
 * uses its child list as the adapter data. A tap sends back result code 117 with both pro and
 * city, then finishes.
 */
package com.lanrivex.qingyi.activity.logAndSign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.bean.Province;
import com.lanrivex.qingyi.constant.Location;

import java.util.List;

/**
 * 选择市
 */
public class ChooseCityActivity extends BaseWithAbActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private List<Province> mProvinces;
    private List<String> mCitys;

    private String mProvince;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_city);
        initView(this, "选择地区");
        mProvince = getIntent().getStringExtra("pro");
        mProvinces = Location.getPro();
        for (int i = 0; i < mProvinces.size(); i++) {
            if (TextUtils.equals(mProvince, mProvinces.get(i).getName())) {
                mCitys = mProvinces.get(i).getChilds();
                break;
            }
        }

        mListView = (ListView) findViewById(R.id.choose_city_listView);
        // Each row uses the suggestion list layout, and the city name goes into its text view.
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.item_input_suggestion_list, R.id.item_input_suggestion_text, mCitys);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the action bar back view is handled; it closes without setting a result.
        switch (v.getId()) {
            case R.id.common_ab_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("pro", mProvince);
        intent.putExtra("city", mCitys.get(position));
        // Result code 117 rather than RESULT_OK, so callers must match on this value.
        setResult(117, intent);
        finish();
    }
}
