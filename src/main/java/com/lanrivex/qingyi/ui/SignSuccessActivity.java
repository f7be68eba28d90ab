/*
 * Shows a list of users fetched from the server right after sign-up, which the new user can
 * follow, unfollow or open, then leaves the flow. onCreate builds the views and toolbar, then
 * getData requests the list; on status 1 it stores it in mUserData and binds it through an adapter
 * that calls back into SignSetAttention. Follow taps post a set or unset request and, on success,
 * restyle the row's TextView and flip that entry's followFlag. onItemClick also reads mUserData,
 * and both the finish button and back call close.
 */
package com.lanrivex.qingyi.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.a.at;
import com.lanrivex.qingyi.bean.MyAttentionUser;
import com.lanrivex.qingyi.constant.c;
import com.lanrivex.qingyi.utils.ag;
import com.lanrivex.qingyi.utils.bl;
import com.lanrivex.qingyi.utils.ca;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.a.d;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册成功界面
 *
 */
public class SignSuccessActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    ListView mListView;
    private View mAbView;
    /**
     * Only assigned when the list response has status 1, the same moment the adapter is set, so
     * rows and their callbacks exist only once this is filled.
     */
    MyAttentionUser mUserData;   //关注用户的数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_success);
        // initView must run before initActionBar, because it inflates mAbView, which initActionBar
        // installs as the custom toolbar view.
        initView();
        initActionBar();
        // Runs last, since its callback sets the adapter on mListView, which initView has already
        // looked up.
        getData();
    }

    private void initView(){
        mListView=(ListView) findViewById(R.id.activity_sign_success_listView);
        // Inflated with no parent, because it becomes the action bar's custom view rather than
        // part of this layout.
        mAbView= getLayoutInflater().inflate(R.layout.sign_success_ab_layout, null);
        mAbView.findViewById(R.id.sign_success_ab_finish).setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        initSystemBar();
    }

    private void initActionBar(){
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(mAbView);
    }

    /**
     * 获取用户列表数据
     */
    public void getData(){
        // The URL is c.H with the logged-in user's id appended, so BaseApp.mUserInfo and its data
        // must be set before this screen opens; httpHandler is overwritten by every request here.
        httpHandler=httpUtils.a(HttpRequest.HttpMethod.GET, c.H + "&user_id=" + BaseApp.mUserInfo.getData().getId(), new d<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.d<String> responseInfo) {
                String jsonString=responseInfo.a;
                try{
                    MyAttentionUser mUserInfo=com.alibaba.fastjson.JSONObject.parseObject(jsonString, MyAttentionUser.class);
                    // A status other than 1, a parse exception or a request failure all end in the
                    // same ca.a().a(mContext) call, and the list stays empty.
                    if(mUserInfo.getStatus()==1){
                        mUserData=mUserInfo;
                        at myAttentionAdapter=new at(mUserData.getData(),mContext);
                        myAttentionAdapter.a(new SignSetAttention());
                        mListView.setAdapter(myAttentionAdapter);
                    }else{
                        ca.a().a(mContext);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ca.a().a(mContext);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ca.a().a(mContext);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_success_ab_finish:
                close();
                break;

            default:
                break;
        }
    }

    /**
     * 关闭注册流程相关界面
     */
    public void close(){
        // Passes each sign-up-related activity class to ag.b().b, then passes this instance to
        // ag.b().c.
        ag.b().b(LogInActivity.class);
        ag.b().b(SignActivity.class);
        ag.b().b(SignNextActivity.class);
        ag.b().b(BindPhoneActivity.class);
        ag.b().c(this);
    }
    /**
     * 加关注的类
     */
    class SignSetAttention implements at.a_2{
        @Override
        public void setAttention(final int flag, final TextView attentionTextView) {
            // flag is the row's index in mUserData's list; a true followFlag sends "unset" and a
            // false one sends "set", so each tap toggles the state.
            if(mUserData.getData().get(flag).getFollowFlag()==true){    //取消关注
                httpHandler=httpUtils.a(HttpRequest.HttpMethod.POST, c.z, bl.c("unset", mUserData.getData().get(flag).getId()), new d(){
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                        String jsonObject=responseInfo.a.toString();
                        try{
                            JSONObject jo=new JSONObject(jsonObject);
                            // A status other than 1 hands the whole response object to ca.a().a,
                            // and the row and followFlag keep their old values.
                            if(jo.getInt("status")!=1){
                                ca.a().a(jo);
                            }else{  //更改数据
                                ca.a().a("取消关注成功");
                                // Posted so other EventBus subscribers can refresh follow counts.
                                EventBus.getDefault().post("refreshAttentionNum");
                                attentionTextView.setText("+关注");
                                attentionTextView.setTextColor(mContext.getResources().getColor(R.color.white));
                                attentionTextView.setBackgroundResource(R.drawable.bg_send_letter);
                                // Updated only after the server confirms, so the next tap on this
                                // row sends "set".
                                mUserData.getData().get(flag).setFollowFlag(false);
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                            ca.a().a(mContext);
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ca.a().a(mContext);
                    }
                });
            }else{  //加关注
                httpHandler=httpUtils.a(HttpRequest.HttpMethod.POST, c.z, bl.c("set", mUserData.getData().get(flag).getId()), new d(){
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.d responseInfo) {
                        String jsonObject=responseInfo.a.toString();
                        try {
                            JSONObject jo=new JSONObject(jsonObject);
                            // Same handling as the unset branch: only status 1 changes the row.
                            if(jo.getInt("status")!=1) {
                                ca.a().a(jo);
                            }else{
                                ca.a().a("添加关注成功");
                                EventBus.getDefault().post("refreshAttentionNum");
                                attentionTextView.setText("已关注");
                                attentionTextView.setTextColor(mContext.getResources().getColor(R.color.mainLine));
                                attentionTextView.setBackgroundResource(R.drawable.bg_have_attention);
                                // After this, the next tap on the row takes the unset branch.
                                mUserData.getData().get(flag).setFollowFlag(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ca.a().a(mContext);
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ca.a().a(mContext);
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(mContext,PersonalActivity.class);
        // position indexes the same list the adapter shows, so the id and name belong to the
        // tapped row.
        intent.putExtra("user_id", mUserData.getData().get(position).getId());
        intent.putExtra("userName", mUserData.getData().get(position).getName());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // close runs before the default back handling, so leaving by back also goes through close.
        close();
        super.onBackPressed();
    }
}
