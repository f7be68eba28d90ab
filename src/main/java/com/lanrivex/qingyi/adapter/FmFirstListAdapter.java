/*
 * Binds each post in a feed or favourites list to a reused row view and sends the row's favourite,
 * like and delete actions to the server. The adapter's type decides whether rows start as
 * favourited; storyFlag and lastStoryFlag are kept index-aligned with list so the favourite icon
 * can animate only when its state changes. getItemView attaches one MyClickListener per row, and
 * its onClick dispatches by view id to judgeStory, changePraise or delete, or opens another
 * screen. The storing, praising and deleting flags are shared by every row, so only one request of
 * each kind runs at a time across the whole list.
 */
package com.lanrivex.qingyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.firstPageAll.DataEntity;
import com.lanrivex.qingyi.constant.AppConfig;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.ui.TranspondActivity;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.DialogUtils;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.ParamsUtils;
import com.lanrivex.qingyi.utils.TimeChangeUtils;
import com.lanrivex.qingyi.utils.ToastUtils;
import com.lanrivex.qingyi.utils.ViewHolder;
import com.lanrivex.qingyi.widget.FindUrlTouchListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FmFirstListAdapter extends BaseListAdapter<DataEntity> {
    /**
     * Values for type: rows in a FROM_STORY list start as favourited and rows in a FROM_FRAGMENT
     * list start as not favourited; any other type leaves the flag lists empty.
     */
    public static final int FROM_FRAGMENT = 1;
    public static final int FROM_STORY = 2;

    public static final String LOG = "FmFirstListAdapter";

    //当前的收藏状态
    private List<Boolean> storyFlag;
    //上一次的收藏状态，用于判断是否播放动画
    private List<Boolean> lastStoryFlag;

    /**
     * Busy guards set in MyClickListener.onClick before a request starts and cleared in every
     * callback or dialog-cancel path; while one is true, further clicks of that kind on any row
     * are ignored.
     */
    private boolean storing=false;
    private boolean praising=false;
    private boolean deleting=false;

    private Activity mActivity;
    /**
     * Fixed at construction; decides the initial favourite state of each row and whether removing
     * a favourite drops the row from the list.
     */
    private int type;
    /**
     * Compared with "personal_fm"; when it matches, every row's repost button acts as delete.
     */
    private String from;

    /**
     * mActivity is kept apart from context because the comment screen is started through it with
     * startActivityForResult, so the result goes back to the host activity.
     */
    public FmFirstListAdapter(List<DataEntity> list, Context context,int type,String from,Activity mActivity) {
        super(list, context);
        this.type=type;
        this.from=from;
        this.mActivity=mActivity;
        storyFlag=new ArrayList<Boolean>();
        lastStoryFlag=new ArrayList<Boolean>();
        // Seeds one flag per existing item so storyFlag.get(position) is valid for every row
        // present at construction.
        for(int i=0;i<list.size();i++){
            if(type==FROM_STORY){
                storyFlag.add(true);
                lastStoryFlag.add(true);
            }else if(type==FROM_FRAGMENT){
                storyFlag.add(false);
                lastStoryFlag.add(false);
            }

        }
    }

    /**
     * Builds the row for position. It first resizes the flag lists to list.size(), then fills the
     * text, images and layout rules of the reused view and attaches listeners. Each value set in
     * one branch is reset in the other branch, because the view may still hold values from another
     * post.
     */
    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        // Keeps the flag lists the same length as list after the list changes outside this
        // adapter. Appended items get the type's default state; on shrinking, entries are dropped
        // from the end. For example, sizes 5 against a list of 3 remove indices 4 and then 3. This
        // resize aligns counts only, so removals in the middle must also remove from both flag
        // lists, as changeStory and delete do.
        if(storyFlag.size()<list.size()){
            for(int i=storyFlag.size();i<list.size();i++){
                if(type==FROM_STORY){
                    storyFlag.add(true);
                    lastStoryFlag.add(true);
                }else if(type==FROM_FRAGMENT){
                    storyFlag.add(false);
                    lastStoryFlag.add(false);
                }
            }
        }else{
            for(int i=storyFlag.size()-1;i>list.size()-1;i--){
                storyFlag.remove(i);
                lastStoryFlag.remove(i);
            }
        }
        // Built for every bind so the callback captures this row's position; a tap on the summary
        // outside a link opens the post detail.
        FindUrlTouchListener textNotUrlTouch=new FindUrlTouchListener();
        textNotUrlTouch.setClickIsNotUrl(new FindUrlTouchListener.ClickIsNotUrl() {
            @Override
            public void clickNoUrl() {
                Intent intent=new Intent(context, PostDetailActivity.class);
                // A ref_pid of "-1" marks an original post. Any other value is a repost, and the
                // detail screen then opens the referenced post rather than the repost itself.
                if(list.get(position).getRef_pid().equals("-1")){
                    intent.putExtra("post_id", list.get(position).getPId());
                }else{
                    intent.putExtra("post_id", list.get(position).getRef_post().getPId());
                }
                context.startActivity(intent);
            }
        });
        if(convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.item_fm_first_all_listview,parent,false);
        }
        // A new listener per bind holds this row's position and view; the same instance is shared
        // by all clickable children of the row, and onClick tells them apart by view id.
        MyClickListener myClickListener=new MyClickListener();
        myClickListener.setPosition(position);
        myClickListener.setConvertView(convertView);
        //头部，个人信息，点击到用户首页
        ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_head)).setOnClickListener(myClickListener);
        //用户注释名
        if(!TextUtils.isEmpty(list.get(position).getRemark())){
            ((TextView) ViewHolder.get(convertView,R.id.item_ffal_remarkName)).setText("("+list.get(position).getRemark()+")");
        }else{
            ((TextView) ViewHolder.get(convertView,R.id.item_ffal_remarkName)).setText("");
        }
        //用户名
        ((TextView) ViewHolder.get(convertView, R.id.item_ffal_userName)).setText(list.get(position).getPUserName());
        //用户头像
        ImageLoader.getInstance().displayImage(list.get(position).getPUserImgSrc(), ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_userImg)), BaseApp.mUserHeadOptions);
        //发帖时间
        ((TextView) ViewHolder.get(convertView, R.id.item_ffal_time)).setText(TimeChangeUtils.changeTime(list.get(position).getPDate()));
        //标题
        if(!TextUtils.isEmpty(list.get(position).getPTitle())){
            ((TextView) ViewHolder.get(convertView,R.id.item_ffal_title)).setVisibility(View.VISIBLE);
            ((TextView) ViewHolder.get(convertView,R.id.item_ffal_title)).setText(list.get(position).getPTitle());
        }else{
            ((TextView) ViewHolder.get(convertView,R.id.item_ffal_title)).setVisibility(View.GONE);
        }
        //检查字符串中的超链接字符串
        LinkCheckUtil.setLinkifiedText(list.get(position).getSummary(), ((TextView) ViewHolder.get(convertView, R.id.item_ffal_comment)));
        //点击非链接处时进入帖子详情
        ((TextView) ViewHolder.get(convertView,R.id.item_ffal_comment)).setOnTouchListener(textNotUrlTouch);
        //设置字符和图片间距
        RelativeLayout.LayoutParams commentP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Fresh params on every bind place the summary below the title with 10dp side margins, so
        // a recycled view never keeps params from an earlier row.
        commentP.addRule(RelativeLayout.BELOW,R.id.item_ffal_title);
        commentP.setMargins(DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10), 0);
        //帖子封面
        if(!TextUtils.isEmpty(list.get(position).getPostcover())){
            ((ImageView) ViewHolder.get(convertView,R.id.item_ffal_scenicImg)).setVisibility(View.VISIBLE);
            // The display options here are the field options, not the user-head options used for
            // the avatar.
            ImageLoader.getInstance().displayImage(list.get(position).getPostcover(), ((ImageView) ViewHolder.get(convertView,R.id.item_ffal_scenicImg)),options);
            ((TextView) ViewHolder.get(convertView, R.id.item_ffal_comment)).setLayoutParams(commentP);
        }else{
            ((ImageView) ViewHolder.get(convertView,R.id.item_ffal_scenicImg)).setVisibility(View.GONE);
            // Original posts without a cover get the same 10dp side margins before the params are
            // applied.
            if(list.get(position).getRef_pid().equals("-1")){
                commentP.setMargins(DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10), 0);
            }
            ((TextView) ViewHolder.get(convertView, R.id.item_ffal_comment)).setLayoutParams(commentP);
        }
        //按钮
        RelativeLayout.LayoutParams buttonsP=(RelativeLayout.LayoutParams)((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_button_layout)).getLayoutParams();
        buttonsP.setMargins(0, DensityUtils.dp2px(context, 5), 0, 0);
        // Repost rows show the embedded original post box, fill it from getRef_post(), and make it
        // open that post when clicked.
        if(!list.get(position).getRef_pid().equals("-1")){
            buttonsP.addRule(RelativeLayout.BELOW,R.id.item_ffal_post_layout);
            ((LinearLayout) ViewHolder.get(convertView,R.id.item_ffal_button_layout)).setLayoutParams(buttonsP);

            ((RelativeLayout) ViewHolder.get(convertView, R.id.item_ffal_post_layout)).setVisibility(View.VISIBLE);
            ((RelativeLayout) ViewHolder.get(convertView, R.id.item_ffal_post_layout)).setOnClickListener(myClickListener);
            //设置转贴的帖子的用户
            ((TextView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_name)).setText(list.get(position).getRef_post().getPUserName());
            //转贴帖子时间
            ((TextView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_time)).setText(TimeChangeUtils.changeTime(list.get(position).getRef_post().getPDate()));
            //转贴标题
            if(!TextUtils.isEmpty(list.get(position).getRef_post().getPTitle())){
                ((TextView) ViewHolder.get(convertView,R.id.item_ffal_post_layout_title)).setVisibility(View.VISIBLE);
                ((TextView) ViewHolder.get(convertView,R.id.item_ffal_post_layout_title)).setText(list.get(position).getRef_post().getPTitle());
            }else{
                ((TextView) ViewHolder.get(convertView,R.id.item_ffal_post_layout_title)).setVisibility(View.GONE);
            }
            //设置转贴帖子内容
            if(list.get(position).getRef_post().getStatus().equals("1")){
                ((TextView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_content)).setText(context.getString(R.string.post_have_delete));
                ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_img)).setVisibility(View.GONE);
            }else{
                // The referenced post's summary gets the same link handling and the same
                // not-a-link tap handler as the main summary, so tapping it opens the referenced
                // post.
                LinkCheckUtil.setLinkifiedText(list.get(position).getRef_post().getSummary(), ((TextView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_content)));
                ((TextView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_content)).setOnTouchListener(textNotUrlTouch);
                if(TextUtils.isEmpty(list.get(position).getRef_post().getPostcover())){
                    ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_img)).setVisibility(View.GONE);
                }else{
                    ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_img)).setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(list.get(position).getRef_post().getPostcover(), ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_img)),options);
                }
            }
        }else{
            buttonsP.addRule(RelativeLayout.BELOW,R.id.item_ffal_scenicImg);
            ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_button_layout)).setLayoutParams(buttonsP);
            ((RelativeLayout) ViewHolder.get(convertView, R.id.item_ffal_post_layout)).setVisibility(View.GONE);
        }
        //评论数
        ((TextView) ViewHolder.get(convertView, R.id.item_ffal_commentNum)).setText(list.get(position).getCommentQty());
        //点赞数
        if(list.get(position).getDonateFlag()){
            ((ImageView) ViewHolder.get(convertView,R.id.item_ffal_praiseImg)).setImageResource(R.mipmap.btn_like_press);
        }else{
            ((ImageView) ViewHolder.get(convertView,R.id.item_ffal_praiseImg)).setImageResource(R.mipmap.btn_like_nor);
        }

        ((TextView) ViewHolder.get(convertView,R.id.item_ffal_lover)).setText(String.valueOf(list.get(position).getDonateQty()));
        //转帖数
        ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_transpond_icon)).setImageResource(R.mipmap.btn_forward_nor);
        // Rows in a "personal_fm" list, or posts written by the logged-in user, show a delete icon
        // in place of the repost count. MyClickListener.onClick repeats this exact test to choose
        // delete over repost, so both must change together.
        if(from.equals("personal_fm")||(BaseApp.status && BaseApp.mUserInfo!=null && list.get(position).getPUserId().equals(BaseApp.mUserInfo.getData().getId()))){
            ((TextView) ViewHolder.get(convertView, R.id.item_ffal_transpond)).setVisibility(View.GONE);
            ((ImageView) ViewHolder.get(convertView,R.id.item_ffal_transpond_icon)).setImageResource(R.mipmap.btn_delete_nor);
            ((LinearLayout) ViewHolder.get(convertView,R.id.item_ffal_repostLayout)).setOnClickListener(myClickListener);
        }else{
            ((TextView) ViewHolder.get(convertView, R.id.item_ffal_transpond)).setText(list.get(position).getRepostQty());
            ((LinearLayout) ViewHolder.get(convertView,R.id.item_ffal_repostLayout)).setOnClickListener(myClickListener);
        }

        //收藏
        if(storyFlag.get(position)){
            ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_story)).setImageResource(R.mipmap.btn_collect_press);
            if(!lastStoryFlag.get(position) && storyFlag.get(position)){
                Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.story_anim);
                ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_story)).startAnimation(anim1);
            }
        }else{
            ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_story)).setImageResource(R.mipmap.btn_collect_nor);
            if( lastStoryFlag.get(position) && !storyFlag.get(position)){
                Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.story_anim);
                ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_story)).startAnimation(anim1);
            }
        }
        ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_collectLayout)).setOnClickListener(myClickListener);
        // Copies the current favourite state into lastStoryFlag for the rows before this one only.
        // After a row has animated, binding any later row marks it as settled so it does not
        // animate again; the current row and the rows after it keep their pending difference until
        // then.
        for(int i=0;i<position;i++){
            lastStoryFlag.set(i,storyFlag.get(i));
        }
        //点赞
        ((LinearLayout) ViewHolder.get(convertView,R.id.item_ffal_praiseLayout)).setOnClickListener(myClickListener);
        //评论
        ((LinearLayout) ViewHolder.get(convertView,R.id.item_ffal_commentLayout)).setOnClickListener(myClickListener);

        return convertView;
    }

    /**
     * Entry point for the favourite button; MyClickListener has already set storing. Removing a
     * favourite inside the favourites list asks for confirmation first; every other case goes
     * straight to changeStory.
     */
    public void judgeStory(int position){
        if(type==FROM_STORY && storyFlag.get(position)){
            final DialogUtils dialogUtils=new DialogUtils(context);
            // Cancelling must clear storing here, because changeStory, which would otherwise clear
            // it, is never called on this path.
            dialogUtils.showDialog(context.getString(R.string.attention_not_story), new DialogUtils.ClickSure() {
                @Override
                public void sureClicked() {
                    dialogUtils.getDialog().cancel();
                    changeStory(position);
                }
            }, new DialogUtils.ClickCancel() {
                @Override
                public void cancelClicked() {
                    dialogUtils.getDialog().cancel();
                    storing=false;
                }
            });
        }else{
            changeStory(position);
        }
    }

    /**
     * Sends "unset" if the row is currently favourited and "set" otherwise, then updates the flags
     * only on status 1. action is "取消" when unsetting, so each toast reads as cancelling or
     * adding. position is the index at click time and is used as is when the response arrives.
     */
    public void changeStory(final int position){
        final String action= storyFlag.get(position)?"取消":"";
        BaseApp.httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.POST_STORE, ParamsUtils.getPostStoreParams(storyFlag.get(position) ? "unset" : "set", list.get(position).getPId()),new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result=responseInfo.result.toString();
                if(!TextUtils.isEmpty(result)){
                    try {
                        JSONObject root=new JSONObject(result);
                        int status=root.getInt("status");
                        if(status==1){
                            ToastUtils.getInstances().show(action+"收藏成功");
                            // In the favourites list, a favourited row that was just unset leaves
                            // the list; the item and both flag entries are removed at the same
                            // index so the three lists stay aligned.
                            if(type==FROM_STORY && storyFlag.get(position)){
                                list.remove(position);
                                storyFlag.remove(position);
                                lastStoryFlag.remove(position);
                                notifyDataSetChanged();
                            }else{
                                // last is set to the old value before storyFlag flips, so the two
                                // differ and the next bind of this row plays the animation.
                                lastStoryFlag.set(position,storyFlag.get(position));
                                storyFlag.set(position, !storyFlag.get(position));
                            }
                            notifyDataSetChanged();
                        }else if(status==-2){
                            // Status -2 and every other status other than 1 show the same failure
                            // toast and leave the flags unchanged.
                            ToastUtils.getInstances().show(action+"收藏失败");
                        }else{
                            ToastUtils.getInstances().show(action+"收藏失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.getInstances().show(action+"收藏失败");
                    }
                }else{
                    ToastUtils.getInstances().show(action+"收藏失败");
                }
                // Cleared after every outcome of the response, including parse errors, so the
                // favourite button works again.
                storing=false;
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.getInstances().show(action+"收藏失败");
                storing=false;
            }
        });
    }

    /**
     * Shows a confirmation dialog 70% of the screen wide; only the sure button sends the delete
     * request. MyClickListener sets deleting before calling this, and each exit path (cancel,
     * success, failure) clears it.
     */
    public void delete(final int position){
        View dialogView= LayoutInflater.from(context).inflate(R.layout.dialog_attention_layout,null);
        final AlertDialog dialog=new AlertDialog.Builder(context).setView(dialogView).create();
        Window dialogWindow=dialog.getWindow();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        lp.width=(int)(BaseApp.screenWidth*0.7);
        dialogWindow.setAttributes(lp);
        ((TextView)dialogView.findViewById(R.id.dialog_attention_title)).setText(R.string.attention_delete);
        dialogView.findViewById(R.id.dialog_attention_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                deleting=false;
            }
        });
        dialogView.findViewById(R.id.dialog_attention_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The delete request is a GET with the post id appended to POST_DELETE, and no
                // params object is sent.
                BaseApp.httpUtils.send(HttpRequest.HttpMethod.GET, HttpUrl.POST_DELETE + list.get(position).getPId(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject root = new JSONObject(result);
                                // On status 1 the item and both flag entries are removed at the
                                // same index, keeping storyFlag and lastStoryFlag aligned with
                                // list.
                                if (root.getInt("status") == 1) {
                                    ToastUtils.getInstances().show("删除成功");
                                    list.remove(position);
                                    storyFlag.remove(position);
                                    lastStoryFlag.remove(position);
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtils.getInstances().show("删除失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.getInstances().show("删除失败");
                        }
                        deleting=false;
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.getInstances().show("删除失败");
                        deleting=false;
                    }
                });
            }
        });
        dialog.show();
    }

    //点赞
    public void changePraise(final int position, final View convertView){
        // Sends "unset" if the post is liked and "set" otherwise, using the same params builder as
        // favourites but with POST_PRAISE. On status 1 it flips the flag and moves the count by
        // one: a count of "12" becomes "13" after a like. convertView is the row view captured at
        // bind time and is used only to play the like animation.
        final String action= list.get(position).getDonateFlag()?"取消":"";
        BaseApp.httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.POST_PRAISE, ParamsUtils.getPostStoreParams(list.get(position).getDonateFlag() ? "unset" : "set", list.get(position).getPId()),new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result=responseInfo.result.toString();
                if(!TextUtils.isEmpty(result)){
                    try {
                        JSONObject root=new JSONObject(result);
                        int status=root.getInt("status");
                        if(status==1){
                            if(list.get(position).getDonateFlag()){
                                list.get(position).setDonateFlag(false);
                                // The count is stored as a string, so it is parsed with
                                // Integer.valueOf, changed by one and turned back into a string.
                                list.get(position).setDonateQty(""+(Integer.valueOf(list.get(position).getDonateQty())-1));
                            }else{
                                list.get(position).setDonateFlag(true);
                                list.get(position).setDonateQty("" + (Integer.valueOf(list.get(position).getDonateQty()) + 1));
                            }
                            ToastUtils.getInstances().show(action+"点赞成功");

                            Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
                            ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_praiseImg)).startAnimation(anim1);

                        }else if(status==-2){
                            // Status -2 is split by the error code in the raw body. "ERR20" marks
                            // the post as liked and adds one to the count.
                            if(result.contains("ERR20")){
                                ToastUtils.getInstances().show("已经点赞");
                                list.get(position).setDonateFlag(true);
                                list.get(position).setDonateQty("" + (Integer.valueOf(list.get(position).getDonateQty()) + 1));
                            }else if(result.contains("ERR21")){
                                // For "ERR21" the post is marked as not liked with one taken from
                                // the count, and the request is sent again, now as "set" because
                                // the flag is false. praising is cleared below as soon as that
                                // retry is sent, not when it finishes.
                                list.get(position).setDonateFlag(false);
                                list.get(position).setDonateQty("" + (Integer.valueOf(list.get(position).getDonateQty()) - 1));
                                changePraise(position,convertView);
                            }
                        }else{
                            ToastUtils.getInstances().show(action+"点赞失败");
                        }
                        // Rebinds the list after every parsed response, including the -2 cases, so
                        // icons and counts shown match the item fields; a parse error skips this
                        // and shows no toast.
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    ToastUtils.getInstances().show(action+"点赞失败");
                }
                praising=false;
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.getInstances().show(action+"点赞失败");
                praising=false;
            }
        });
    }

    /**
     * One instance per bound row, filled through the setters right after it is created in
     * getItemView, before any click can reach it.
     */
    private class MyClickListener implements View.OnClickListener{
        private int position;
        private View convertView;

        public View getConvertView() {
            return convertView;
        }

        public void setConvertView(View convertView) {
            this.convertView = convertView;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Opens the poster's profile, passing the user id and display name.
                case R.id.item_ffal_head:
                    Intent intent=new Intent(context, PersonalActivity.class);
                    intent.putExtra("user_id", list.get(position).getPUserId());
                    intent.putExtra("userName",list.get(position).getPUserName());
                    context.startActivity(intent);
                    break;
                //转贴帖子
                case R.id.item_ffal_post_layout:
                    Intent rePostIntent=new Intent(context, PostDetailActivity.class);
                    rePostIntent.putExtra("post_id", list.get(position).getRef_post().getPId());
                    context.startActivity(rePostIntent);
                    break;
                //转帖
                case R.id.item_ffal_repostLayout:
                    // Must match the test in getItemView that swaps in the delete icon; in that
                    // case the click deletes, and return skips the repost code below.
                    if(from.equals("personal_fm")||(BaseApp.status && BaseApp.mUserInfo!=null && list.get(position).getPUserId().equals(BaseApp.mUserInfo.getData().getId()))){
                        if(!deleting){
                            deleting=true;
                            delete(position);
                        }
                        return;
                    }
                    // type 1 opens the repost screen for this post. Reposting a repost pre-fills
                    // "//@user:summary" so the chain of earlier text is kept; an original post
                    // starts empty.
                    Intent i=new Intent(context, TranspondActivity.class);
                    //传转贴的帖子
                    i.putExtra("postId", list.get(position).getPId());
                    //转贴帖子
                    i.putExtra("type", 1);
                    if(list.get(position).getRef_pid().equals("-1")){
                        i.putExtra("comment","");
                    }else{
                        i.putExtra("comment","//@" + list.get(position).getPUserName() + ":" + list.get(position).getSummary());
                    }
                    context.startActivity(i);
                    break;
                //收藏
                case R.id.item_ffal_collectLayout:
                    // Only the first tap counts until the request or the cancel dialog clears
                    // storing, which blocks double requests that would flip the state twice.
                    if(!storing){
                        storing=true;
                        judgeStory(position);
                    }
                    break;
                //点赞
                case R.id.item_ffal_praiseLayout:
                    if(!praising){
                        praising=true;
                        changePraise(position,convertView);
                    }
                    break;
                //评论
                case R.id.item_ffal_commentLayout:
                    // type 3 opens the comment screen and passes the row index as forComment.
                    // Request code 150 goes through mActivity so the host activity gets the
                    // result.
                    Intent i2=new Intent(context, TranspondActivity.class);
                    //获取帖子id
                    i2.putExtra("postId",list.get(position).getPId());
                    //评论类型
                    i2.putExtra("type",3);
                    //列表中的位置
                    i2.putExtra("forComment",position);
                    mActivity.startActivityForResult(i2,150);
                    break;
            }
        }
    }
}
