/*
 * Shows a rating as a row of five star ImageViews, with the select image on the first stars and
 * the normal image on the rest. init reads the size, gap and rating from styled attributes, adds
 * the stars with their margins and then applies the rating. This order means all the stars exist
 * before setRating touches them.
 */
package com.lanrivex.qingyi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrivex.qingyi.R;

/**
 * 评分控件
 * 图片大小，间隙，评分等。
 */
public class MyRatingView extends LinearLayout {
    /**
     * Width and height of each star in pixels, 30 when the attribute is not set.
     */
    private int imageSize;
    /**
     * Space to the right of each star; the first star also gets half of it on its left.
     */
    private int imageGap;
    /**
     * Last value passed to setRating, including values that change no image.
     */
    private int rating;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    private LinearLayout.LayoutParams imageViewParams;

    public MyRatingView(Context context) {
        this(context,null);
    }

    public MyRatingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyRatingView(Context context, @Nullable AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * 初始化
     * @param context   context
     * @param attrs 属性集
     */
    private void init(Context context, AttributeSet attrs){
        TypedArray arr=context.obtainStyledAttributes(attrs,R.styleable.MyRatingView);
        // Attribute indices: 0 is the gap, 1 the size and 2 the rating.
        imageSize=arr.getDimensionPixelSize(1,30);
        rating=arr.getInteger(2,0);
        imageGap=arr.getDimensionPixelSize(0,0);
        arr.recycle();

        imageViewParams=new LinearLayout.LayoutParams(imageSize,imageSize);
        // For example, a gap of 10 gives the first star a left margin of 5, and every star a right
        // margin of 10.
        imageViewParams.leftMargin=imageGap/2;
        imageViewParams.rightMargin=imageGap;

        star1=new ImageView(context);
        this.addView(star1,imageViewParams);
        // 其余星星使用新的布局参数，避免改动第一个星星的左边距
        imageViewParams=new LinearLayout.LayoutParams(imageSize,imageSize);
        imageViewParams.rightMargin=imageGap;
        imageViewParams.leftMargin=0;
        // Stars two to five share this one LayoutParams object, so changing its margins moves all
        // four.
        star2=new ImageView(context);
        this.addView(star2,imageViewParams);
        star3=new ImageView(context);
        this.addView(star3,imageViewParams);
        star4=new ImageView(context);
        this.addView(star4,imageViewParams);
        star5=new ImageView(context);
        this.addView(star5,imageViewParams);
        // Applies the starting rating from XML once all five stars are in place.
        setRating(rating);
    }



    /**
     * Values from -1 to 5 set the images, and -1 and 0 both show every star empty. Any other value
     * is stored, but the stars keep the images they already had, which is none at all if it comes
     * from init.
     */
    public void setRating(int rating) {
        this.rating = rating;
        switch (rating){
            case -1:
            case 0:
                star1.setImageResource(R.mipmap.star_normal);
                star2.setImageResource(R.mipmap.star_normal);
                star3.setImageResource(R.mipmap.star_normal);
                star4.setImageResource(R.mipmap.star_normal);
                star5.setImageResource(R.mipmap.star_normal);
                break;
            case 1:
                star1.setImageResource(R.mipmap.star_select);
                star2.setImageResource(R.mipmap.star_normal);
                star3.setImageResource(R.mipmap.star_normal);
                star4.setImageResource(R.mipmap.star_normal);
                star5.setImageResource(R.mipmap.star_normal);
                break;
            case 2:
                star1.setImageResource(R.mipmap.star_select);
                star2.setImageResource(R.mipmap.star_select);
                star3.setImageResource(R.mipmap.star_normal);
                star4.setImageResource(R.mipmap.star_normal);
                star5.setImageResource(R.mipmap.star_normal);
                break;
            case 3:
                // For example, a rating of 3 fills stars one to three and leaves four and five
                // empty.
                star1.setImageResource(R.mipmap.star_select);
                star2.setImageResource(R.mipmap.star_select);
                star3.setImageResource(R.mipmap.star_select);
                star4.setImageResource(R.mipmap.star_normal);
                star5.setImageResource(R.mipmap.star_normal);
                break;
            case 4:
                star1.setImageResource(R.mipmap.star_select);
                star2.setImageResource(R.mipmap.star_select);
                star3.setImageResource(R.mipmap.star_select);
                star4.setImageResource(R.mipmap.star_select);
                star5.setImageResource(R.mipmap.star_normal);
                break;
            case 5:
                star1.setImageResource(R.mipmap.star_select);
                star2.setImageResource(R.mipmap.star_select);
                star3.setImageResource(R.mipmap.star_select);
                star4.setImageResource(R.mipmap.star_select);
                star5.setImageResource(R.mipmap.star_select);
                break;
        }
    }
}
