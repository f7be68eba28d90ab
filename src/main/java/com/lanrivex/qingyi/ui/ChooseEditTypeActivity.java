/*
 * Menu screen with three kinds of post to write, each opening WritePostActivity with a different
 * open_for extra and then closing itself. onCreate wires the clicks and loads three slide-in
 * animations, three slide-out animations and one rotate animation. It then posts
 * ChooseEditTypeActivity$1 to show the buttons and play the entry animations after 100 ms. Tapping
 * the background or the close button, or pressing back, closes the screen with the
 * activity_open/activity_close transition.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.lanrivex.qingyi.R;

public class ChooseEditTypeActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Package-visible so that ChooseEditTypeActivity$1 can show and animate them.
     */
    ImageView mWriteDiscuss,mWriteStrategy,mWriteTravel,mCloseBtn;
    Animation mAniIn1,mAniIn2,mAniIn3,mRotate;
    private Animation mAniOut1;
    private Animation mAniOut2;
    private Animation mAniOut3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_edit_type);
        findViewById(R.id.main_choose).setOnClickListener(this);
        mWriteDiscuss = (ImageView) findViewById(R.id.write_discuss);
        mWriteStrategy = (ImageView) findViewById(R.id.write_strategy);
        mWriteTravel = (ImageView) findViewById(R.id.write_travel);
        mCloseBtn = (ImageView)findViewById(R.id.write_post_back);

        mWriteDiscuss.setOnClickListener(this);
        mWriteStrategy.setOnClickListener(this);
        mWriteTravel.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);


        mAniIn1 = AnimationUtils.loadAnimation(mContext,R.anim.slide_buttom_in);
        mAniIn2 = AnimationUtils.loadAnimation(mContext,R.anim.slide_buttom_in);
        mAniIn3 = AnimationUtils.loadAnimation(mContext,R.anim.slide_buttom_in);
        mAniIn1.setInterpolator(new DecelerateInterpolator());
        mAniIn2.setInterpolator(new DecelerateInterpolator());
        mAniIn3.setInterpolator(new DecelerateInterpolator());

        mAniOut1 = AnimationUtils.loadAnimation(mContext,R.anim.slide_buttom_out);
        mAniOut2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_buttom_out);
        mAniOut3 = AnimationUtils.loadAnimation(mContext, R.anim.slide_buttom_out);
        mAniOut1.setInterpolator(new DecelerateInterpolator());
        mAniOut2.setInterpolator(new DecelerateInterpolator());
        mAniOut3.setInterpolator(new DecelerateInterpolator());

        mRotate = AnimationUtils.loadAnimation(mContext,R.anim.close_anim);
        mRotate.setInterpolator(new DecelerateInterpolator());

        // Each entry animation gets its own listener instance; when any one of them ends, exit
        // animations start on all three buttons.
        mAniIn1.setAnimationListener(new AniListener());
        mAniIn2.setAnimationListener(new AniListener());
        mAniIn3.setAnimationListener(new AniListener());

        // Posted through the close button's view with a 100 ms delay, so the buttons appear and
        // animate after onCreate has returned.
        mCloseBtn.postDelayed(new ChooseEditTypeActivity$1(this),100L);
    }

    /**
     * Overrides only onAnimationEnd from com.lanrivex.qingyi.b.b and uses the activity's views and
     * exit animations, which onCreate sets before any entry animation can end.
     */
    private class AniListener extends com.lanrivex.qingyi.b.b {
        @Override
        public void onAnimationEnd(Animation animation) {
            mWriteDiscuss.startAnimation(mAniOut1);
            mWriteStrategy.startAnimation(mAniOut2);
            mWriteTravel.startAnimation(mAniOut3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_choose:
                finish();
                // overridePendingTransition is called right after finish so the exit uses these
                // two animations instead of the default ones.
                overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
                break;
            // The three post cases differ only in the open_for label, and finishing after starting
            // the editor means that pressing back in the editor does not return to this menu.
            case R.id.write_discuss:
                Intent intent1 = new Intent(mContext,WritePostActivity.class);
                intent1.putExtra("open_for","发布讨论");
                startActivity(intent1);
                finish();
                break;
            case R.id.write_strategy:
                Intent intent2 = new Intent(mContext,WritePostActivity.class);
                intent2.putExtra("open_for","发布攻略");
                startActivity(intent2);
                finish();
                break;
            case R.id.write_travel:
                Intent intent3 = new Intent(mContext,WritePostActivity.class);
                intent3.putExtra("open_for","发布游记");
                startActivity(intent3);
                finish();
                break;
            case R.id.write_post_back:
                finish();
                overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Applies the same transition as the close buttons after the default back handling has
        // finished the activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
    }
}
