/*
 * Shows the image paths passed in under ALL_IMAGES as a grid and lets the user pick one as the
 * cover. The pick goes back to the caller under COVER_IMAGE with RESULT_OK when the action-bar
 * button is pressed. initData must run before initView, because initView reads mImageList,
 * mSelectImage and mOpenFrom to label the button, build the adapter and mark the preset cell. The
 * chosen path lives in mSelectImage and the highlighted cell in the adapter, and a grid click
 * updates both together.
 */
package com.lanrivex.qingyi.activity.editPage.post;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseWithAbActivity;
import com.lanrivex.qingyi.adapter.post.CoverImageAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ChooseCoverActivity extends BaseWithAbActivity implements View.OnClickListener{
	public static final String ALL_IMAGES = "allImages";
	public static final String COVER_IMAGE = "coverImage";  // 用于标记返回
	/**
	 * Read only when OPEN_FROM is OPEN_FROM_MODIFY_POST; a null or empty value keeps the first
	 * image as the preset.
	 */
	public static final String DEFAULT_SELECT = "defaultSelect"; // 默认选择的封面

	public static final String OPEN_FROM = "openFrom"; // 从哪里打开的，用来判断按钮文字
	public static final int OPEN_FROM_WRITE_POST = 0;  // 从发帖页面打开，按钮显示为发布
	public static final int OPEN_FROM_MODIFY_POST = 1; // 从修改帖子页面打开，按钮显示确定


	private  CoverImageAdapter mAdapter; // 图片适配器
	private GridView mGridView; // 显示图片的GridView
	private List<String> mImageList; // 显示的图片
	private String mSelectImage; //　选择的图片

	private int mOpenFrom;  // 从什么地方打开的， 默认0，从写帖子页面打开，1从修改页面打开

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_cover);
		initView(this, "选择一张作为封面图");
		initData();
		initView();
	}

	/* 初始化数据 */
	private void initData(){
		mImageList = getIntent().getStringArrayListExtra(ALL_IMAGES);  // 图片列表
		if (mImageList != null && mImageList.size() != 0){
			mSelectImage = mImageList.get(0); // 默认选择第一张
		}

		// An absent extra becomes an empty list, so the adapter and the matching loop in initView
		// never get null; mSelectImage then stays null, and null is what the button returns.
		if (mImageList == null){
			mImageList = new ArrayList<>();
		}

		mOpenFrom = getIntent().getIntExtra(OPEN_FROM, OPEN_FROM_WRITE_POST);  // 默认从写帖子处打开

		if (mOpenFrom == OPEN_FROM_MODIFY_POST){
			String defaultCover = getIntent().getStringExtra(DEFAULT_SELECT);
			if (!TextUtils.isEmpty(defaultCover)){
				mSelectImage = defaultCover;
			}
		}
	}

	/***
	 * 初始化界面
	 */
	private void initView(){
		TextView save = (TextView) ab_layout.findViewById(R.id.common_ab_next);
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
		save.setTextSize(15);
		if (mOpenFrom == OPEN_FROM_WRITE_POST){
			save.setText("发 布");
		}else {
			save.setText("确 定");
		}

		mGridView = (GridView) findViewById(R.id.choose_cover_grid);
		mAdapter = new CoverImageAdapter(this, mOpenFrom);
		mGridView.setAdapter(mAdapter);
		mAdapter.setImageList(mImageList);  // 传入图片
		// Cell 0 stays selected when mSelectImage matches no path in the list, for example a
		// DEFAULT_SELECT value that is not among ALL_IMAGES.
		mAdapter.setSelectPosition(0);  // 默认选择第一张
		for (int i=0; i<mImageList.size(); i++){
			if (TextUtils.equals(mSelectImage, mImageList.get(i))){
				mAdapter.setSelectPosition(i);
				break;
			}
		}

		// 监听LayoutChange
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				int width = mGridView.getWidth();
				// 根据gridView的宽度计算要显示的列
				int columnWidth = getResources().getDimensionPixelOffset(R.dimen.image_size); // 图片大小
				// Columns are the number of whole image_size cells that fit, and the width left
				// after the gaps is shared among them: width 1080, image_size 300 and space_size
				// 10 give num 3 and col (1080 - 2*10) / 3 = 353.
				int num = width / columnWidth;  // 列数
				int spaceSize = getResources().getDimensionPixelOffset(R.dimen.space_size); // 空格大小
				int col = (width - spaceSize * (num - 1)) / num;

				// 重新设置adapter的size
				mAdapter.setItemWidth(col);
				// The listener removes itself after its first call, so the item width is computed
				// once; removeOnGlobalLayoutListener exists only from API 16, so older devices use
				// the deprecated name.
				if (Build.VERSION.SDK_INT >= 16){
					mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else {
					mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectImage = (String) parent.getAdapter().getItem(position);
				mAdapter.setSelectPosition(position);
			}
		});

		// Pauses the universal-image-loader's loading while the grid scrolls and while it flings.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Closes without setting a result, so the caller gets the default cancelled result.
			case R.id.common_ab_back:
				finish();
				break;
			case R.id.common_ab_next:
				myFinish();
				break;
		}
	}

	/**
	 * 返回选择的封面并关闭
	 */
	private void myFinish(){
		Intent intent = new Intent();
		intent.putExtra(COVER_IMAGE, mSelectImage);
		setResult(RESULT_OK, intent);
		finish();
	}

}
