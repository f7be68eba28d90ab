/*
 * Lets the user pick one image, from a list of paths passed in the intent, as the cover and
 * returns that path to the caller. The first image starts out chosen. Tapping a grid cell records
 * its path and passes its position to the adapter, and the action-bar publish button returns the
 * chosen path under COVER_IMAGE with RESULT_OK. Cell width is worked out once, after the first
 * layout, from the grid's width.
 */
package com.lanrivex.qingyi.activity.editPage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.f.g;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class ChooseCoverActivity extends BaseWithAbActivity implements View.OnClickListener {
    /**
     * intent入参- 全部图片
     * 数据类型：ArrayList< String >
     * */
    public static final String ALL_IMAGES = "allImages";

    /**
     * intent出参  封面图
     * 数据类型：String
     * */
    public static final String COVER_IMAGE = "coverImage";

    private GridView mGridView;
    private g mAdapter;
    private List<String> mImageList;
    private String mSelectImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_cover);
        initView(this, "选择一张作为封面图");
        initData();
        initView();
    }

    private void initData() {
        // With a null or empty list, mSelectImage stays null, and publish returns that null.
        mImageList = getIntent().getStringArrayListExtra(ALL_IMAGES);
        if (mImageList != null && mImageList.size() != 0)
            mSelectImage = mImageList.get(0);
    }

    private void initView() {
        // The publish button reuses the action bar's next slot, which is hidden until it is made
        // visible here.
        TextView nextText = (TextView) ab_layout.findViewById(R.id.common_ab_next);
        nextText.setVisibility(View.VISIBLE);
        nextText.setOnClickListener(this);
        nextText.setTextSize(15);
        nextText.setText("发 布");
        mGridView = (GridView) findViewById(R.id.choose_cover_grid);
        mAdapter = new g(this);
        mGridView.setAdapter(mAdapter);
        mAdapter.a(mImageList);
        // Position 0 is passed to match the first image chosen in initData.
        mAdapter.a(0);
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // getWidth is only non-zero after layout, which is why this runs in a global
                // layout listener.
                final int columnWidth = mGridView.getWidth();
                int imageSize = ChooseCoverActivity.this.getResources().getDimensionPixelOffset(R.dimen.image_size);
                // For example, a 1080 px grid with image_size 300 and space_size 10 gives num = 3
                // and width = (1080 - 2 * 10) / 3 = 353.
                int num = columnWidth / imageSize;
                int spaceSize = ChooseCoverActivity.this.getResources().getDimensionPixelOffset(R.dimen.space_size);
                int width = (columnWidth-(spaceSize * (num - 1))) / num;
                mAdapter.b(width);
                // The listener removes itself after its first run so the width is only computed
                // once. The removal method has a different name from API 16 (Jelly Bean) on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else{
                    mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is cast to String, the same path type the intent list holds.
                mSelectImage = (String) parent.getAdapter().getItem(position);
                mAdapter.a(position);
            }
        });
        // Image loading pauses while the grid scrolls or flings.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes without setting a result, so the caller receives RESULT_CANCELED.
            case R.id.common_ab_back:
                finish();
                break;
            case R.id.common_ab_next:
                myFinish();
                break;
        }
    }

    private void myFinish() {
        Intent intent = new Intent();
        intent.putExtra(COVER_IMAGE, mSelectImage);
        setResult(RESULT_OK, intent);
        finish();
    }
}
