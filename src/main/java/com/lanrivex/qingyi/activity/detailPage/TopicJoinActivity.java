/*
 * Lets the user pick a post type when joining a topic. Each of the three write buttons opens
 * WritePostActivity with its own "open_for" value, passes on this screen's "topic" extra if it is
 * non-empty, and closes this screen. The back button and the topic_choose view only close it, with
 * the same custom transition.
 */
package com.lanrivex.qingyi.activity.detailPage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.common.BaseActivity;
import com.lanrivex.qingyi.activity.editPage.post.WritePostActivity;

/**
 *      参与话题：选择发帖类型
 */
public class TopicJoinActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_join);
        findViewById(R.id.topic_choose).setOnClickListener(this);
        findViewById(R.id.write_discuss).setOnClickListener(this);
        findViewById(R.id.write_strategy).setOnClickListener(this);
        findViewById(R.id.write_travel).setOnClickListener(this);
        findViewById(R.id.write_post_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.write_strategy:
                Intent intent = new Intent(mContext, WritePostActivity.class);
                setTopic(intent);
                intent.putExtra("open_for","发布攻略");
                startActivity(intent);
                myFinish();
                break;
            case R.id.write_discuss:
                Intent intent1 = new Intent(mContext, WritePostActivity.class);
                setTopic(intent1);
                intent1.putExtra("open_for","随便写点");
                startActivity(intent1);
                myFinish();
                break;
            case R.id.write_travel:
                Intent intent2 = new Intent(mContext, WritePostActivity.class);
                setTopic(intent2);
                intent2.putExtra("open_for","发布游记");
                startActivity(intent2);
                myFinish();
                break;
            case R.id.write_post_back:
            case R.id.topic_choose:
                myFinish();
                break;
        }
    }

    /**
     * Copies the incoming "topic" extra onto the write intent only when it is non-empty; otherwise
     * WritePostActivity gets no topic key at all.
     */
    private void setTopic(Intent intent) {
        String topic = getIntent().getStringExtra("topic");
        if(!TextUtils.isEmpty(topic)){
            intent.putExtra("topic",topic);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
    }

    /**
     * overridePendingTransition is called right after finish() so the custom animation applies to
     * this closing transition.
     */
    private void myFinish(){
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
    }
}
