/*
 * Binds a list of DataEntity posts into feed rows, but position 0 is always replaced by one shared
 * indicator header whose four tabs report to an OnIndicatorClicked callback. Every other row shows
 * the author, time, title, linkified summary, an optional cover image, an optional quoted-post
 * block and buttons for like, comment, forward or delete, and collect, each routed through a
 * per-row MyClickListener. Collect state lives in two Boolean lists, storyFlag (current) and
 * lastStoryFlag (previous), kept index-aligned with list, and getItemView resizes them before
 * binding. Collect, like and delete requests go through BaseApp.httpUtils; the storing, praising
 * and deleting flags are set by the click listener before a request and cleared by its callbacks
 * or by dismissing the dialog, so a repeated tap on the same action is ignored meanwhile.
 */
package com.lanrivex.qingyi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.firstPageAll.DataEntity;
import com.lanrivex.qingyi.constant.HttpUrl;
import com.lanrivex.qingyi.constant.OpenedDetailSave;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.ui.TranspondActivity;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.NotInDialogUtils;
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

public class FmFirstListAdapter2 extends BaseListAdapter<DataEntity> {

    public static final String LOG = "FmFirstListAdapter";
    /**
     * Values for type: FROM_STORY seeds every collect flag as true, FROM_FRAGMENT as false, and
     * any other value adds no flags at all.
     */
    public static final int FROM_FRAGMENT = 1;
    public static final int FROM_STORY = 2;

    /**
     * Index i holds the collect state of list.get(i); it is flipped by changeStory after the
     * server confirms, and removed together with the list item on delete.
     */
    private List<Boolean> storyFlag;                   //收藏标志位
    /**
     * Holds the value storyFlag had before its last change, so a rebind can spot a change and
     * animate the collect icon once.
     */
    private List<Boolean> lastStoryFlag;               //上一次是否收藏的标志位，用于显示动画
    /**
     * Inflated once and handed out for every position 0, so the header keeps its own view state
     * across rebinds.
     */
    private View indicatorView;
    /**
     * True from the collect tap until the request or dialog finishes; MyClickListener ignores new
     * collect taps while it is set.
     */
    private boolean storing = false;
    private OnIndicatorClicked onIndicatorClicked;

    /**
     * Chooses the initial collect flags and whether judgeStory asks for confirmation before
     * un-collecting.
     */
    private int type;                                          //普通进入类型或者收藏界面进入的类型
    /**
     * Stored as the tag of each summary TextView on the next bind; setting it does not refresh
     * rows already shown.
     */
    private String openedId;
    /**
     * Compared with "personal_fm" to swap forward for delete and to change the avatar click rule;
     * it must be non-null because equals is called on it.
     */
    private String from;

    /**
     * Seeds both flag lists to list.size() entries with the same value, so no collect animation
     * plays on the first bind.
     */
    public FmFirstListAdapter2(List<DataEntity> list, Context context, int type, String from) {
        super(list, context);
        this.type = type;
        this.from = from;
        storyFlag = new ArrayList<>();
        lastStoryFlag = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (type == FROM_STORY) {
                storyFlag.add(true);
                lastStoryFlag.add(true);
            } else if (type == FROM_FRAGMENT) {
                storyFlag.add(false);
                lastStoryFlag.add(false);
            }
        }
        // The tag "firstOne" lets getItemView recognise a recycled header and inflate a normal row
        // instead of reusing it.
        indicatorView = LayoutInflater.from(context).inflate(R.layout.person_indicetor_layout, null);
        indicatorView.setTag(R.string.personal_tag, "firstOne");
    }

    public void setOnIndicatorClicked(OnIndicatorClicked onIndicatorClicked) {
        this.onIndicatorClicked = onIndicatorClicked;
    }

    public View getIndicatorView() {
        return indicatorView;
    }

    public void setOpenedId(String openedId) {
        this.openedId = openedId;
    }

    /**
     * Builds position 0 as the header and every other position as a post row, first resizing the
     * flag lists to list.size() so indexing by position stays in range.
     */
    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        // Example: with 10 flags and 12 items, entries are appended for indexes 10 and 11, using
        // the same type rule as the constructor.
        if (storyFlag.size() < list.size()) {    //如果storyFlag的长度小于现在list的长度则添加新的项
            for (int i = storyFlag.size(); i < list.size(); i++) {
                if (type == FROM_STORY) {
                    storyFlag.add(true);
                    lastStoryFlag.add(true);
                } else if (type == FROM_FRAGMENT) {
                    storyFlag.add(false);
                    lastStoryFlag.add(false);
                }
            }
        } else {
            // Removes from the end toward the front, so with 10 flags and 8 items it drops indexes
            // 9 then 8 without shifting the remaining ones.
            for (int i = storyFlag.size() - 1; i > list.size() - 1; i--) {
                storyFlag.remove(i);
                lastStoryFlag.remove(i);
            }
        }

        // Created for every bind and shared by both summary views of the row; touches that do not
        // hit a link open PostDetailActivity.
        FindUrlTouchListener textNotUrlTouch = new FindUrlTouchListener();
        textNotUrlTouch.setClickIsNotUrl(new FindUrlTouchListener.ClickIsNotUrl() {
            @Override
            public void clickNoUrl() {
                Intent intent = new Intent(context, PostDetailActivity.class);
                // A ref_pid of "-1" opens the post itself; any other value opens the quoted post
                // from getRef_post, so ref_pid must be non-null.
                if (list.get(position).getRef_pid().equals("-1")) {
                    intent.putExtra("post_id", list.get(position).getPId());
                } else {
                    intent.putExtra("post_id", list.get(position).getRef_post().getPId());
                }
                context.startActivity(intent);
            }
        });
        // The item at index 0 of list is never drawn as a post; the header view takes its place.
        if (position == 0) {           //第一项默认加入indicatorView
            convertView = indicatorView;
            final View finalConvertView = convertView;
            // The four tabs report indexes 0 to 3 with the header view; onIndicatorClicked must be
            // set before a tab is tapped.
            convertView.findViewById(R.id.indicator1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIndicatorClicked.onClicked(0, finalConvertView);
                }
            });
            convertView.findViewById(R.id.indicator2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIndicatorClicked.onClicked(1, finalConvertView);
                }
            });
            convertView.findViewById(R.id.indicator3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIndicatorClicked.onClicked(2, finalConvertView);
                }
            });
            convertView.findViewById(R.id.indicator4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIndicatorClicked.onClicked(3, finalConvertView);
                }
            });
        } else {   //item布局
            // A recycled view is reused unless it is null or is the header (tagged "firstOne"),
            // which lacks the row's child views.
            if (convertView == null || (convertView.getTag(R.string.personal_tag) != null && convertView.getTag(R.string.personal_tag).equals("firstOne"))) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_fm_first_all_listview, parent, false);
            }
            // One listener per bind remembers this row's position and view, so the shared onClick
            // can act on the right item and animate the right icon.
            MyClickListener clickListener = new MyClickListener();    //预先定义好点击事件监听器，传入位置和布局
            clickListener.setPosition(position);
            clickListener.setConvertView(convertView);
            ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_head)).setOnClickListener(clickListener);
            ((TextView) ViewHolder.get(convertView, R.id.item_ffal_userName)).setText(list.get(position).getPUserName());     //用户名
            ImageLoader.getInstance().displayImage(list.get(position).getPUserImgSrc(), (ImageView) ViewHolder.get(convertView, R.id.item_ffal_userImg), BaseApp.mUserHeadOptions);       //用户头像
            ((TextView) ViewHolder.get(convertView, R.id.item_ffal_time)).setText(TimeChangeUtils.changeTime(list.get(position).getPDate()));                 //发布时间
            if (!TextUtils.isEmpty(list.get(position).getPTitle())) {                                                                  //标题
                (ViewHolder.get(convertView, R.id.item_ffal_title)).setVisibility(View.VISIBLE);
                ((TextView) ViewHolder.get(convertView, R.id.item_ffal_title)).setText(list.get(position).getPTitle());
            } else {
                (ViewHolder.get(convertView, R.id.item_ffal_title)).setVisibility(View.GONE);
            }

            // The summary goes through LinkCheckUtil for links, and textNotUrlTouch then turns
            // taps outside links into opening the post.
            LinkCheckUtil.setLinkifiedText(list.get(position).getSummary(), (TextView) ViewHolder.get(convertView, R.id.item_ffal_comment));     //内容，是否有链接
            ((TextView) ViewHolder.get(convertView, R.id.item_ffal_comment)).setOnTouchListener(textNotUrlTouch);
            ((TextView) ViewHolder.get(convertView, R.id.item_ffal_comment)).setTag(openedId);

            // Params for the summary: wrap content, placed below the title, with 10dp left and
            // right margins via DensityUtils.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.item_ffal_title);
            params.setMargins(DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10), 0);
            // With a cover URL the image is shown and loaded; without one it is hidden. In both
            // branches the summary gets the same params.
            if (!TextUtils.isEmpty(list.get(position).getPostcover())) {                 //第一张图片
                ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_scenicImg)).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(list.get(position).getPostcover(), (ImageView) ViewHolder.get(convertView, R.id.item_ffal_scenicImg), options);
                ((TextView) ViewHolder.get(convertView, R.id.item_ffal_comment)).setLayoutParams(params);
            } else {
                ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_scenicImg)).setVisibility(View.GONE);
                if (list.get(position).getRef_pid().equals("-1")) {
                    params.setMargins(DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10), 0);
                }
                ((TextView) ViewHolder.get(convertView, R.id.item_ffal_comment)).setLayoutParams(params);
            }

            // The button row's existing params are changed in place: a 5dp top margin, then a
            // BELOW rule picked by whether the post quotes another.
            params = (RelativeLayout.LayoutParams) ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_button_layout)).getLayoutParams();
            params.setMargins(0, DensityUtils.dp2px(context, 5), 0, 0);
            // A ref_pid other than "-1" shows the quoted block below the summary, and tapping the
            // block opens the quoted post through clickListener.
            if (!list.get(position).getRef_pid().equals("-1")) {       //有引用，显示引用的贴子
                params.addRule(RelativeLayout.BELOW, R.id.item_ffal_post_layout);
                ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_button_layout)).setLayoutParams(params);
                ((RelativeLayout) ViewHolder.get(convertView, R.id.item_ffal_post_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) ViewHolder.get(convertView, R.id.item_ffal_post_layout)).setOnClickListener(clickListener);
                ((TextView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_name)).setText(list.get(position).getRef_post().getPUserName());      //用户名
                ((TextView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_time)).setText(TimeChangeUtils.changeTime(list.get(position).getRef_post().getPDate()));                 //发布时间
                // The quoted title row is hidden when the quoted post has no title, mirroring the
                // title rule of the outer post.
                if (!TextUtils.isEmpty(list.get(position).getRef_post().getPTitle())) {                                                                  //标题
                    (ViewHolder.get(convertView, R.id.item_ffal_post_layout_title)).setVisibility(View.VISIBLE);
                    ((TextView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_title)).setText(list.get(position).getRef_post().getPTitle());
                } else {
                    (ViewHolder.get(convertView, R.id.item_ffal_post_layout_title)).setVisibility(View.GONE);
                }
                //设置引用帖子的内容
                if (list.get(position).getRef_post().getStatus().equals("1")) {      //帖子被删除
                    ((TextView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_content)).setText(context.getString(R.string.post_have_delete));
                    (ViewHolder.get(convertView, R.id.item_ffal_post_layout_img)).setVisibility(View.GONE);
                } else {    //帖子没有被删除
                    // For a quoted post that is not marked deleted, its summary is linkified and
                    // wired to the same touch listener and tag as the outer summary.
                    LinkCheckUtil.setLinkifiedText(list.get(position).getRef_post().getSummary(), (TextView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_content));
                    ((TextView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_content)).setOnTouchListener(textNotUrlTouch);
                    ((TextView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_content)).setTag(openedId);
                    // The quoted image appears only when the quoted post has a cover URL.
                    if (TextUtils.isEmpty(list.get(position).getRef_post().getPostcover())) {
                        ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_img)).setVisibility(View.GONE);
                    } else {
                        ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_img)).setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(list.get(position).getRef_post().getPostcover(), (ImageView) ViewHolder.get(convertView, R.id.item_ffal_post_layout_img), options);
                    }
                }
            } else {
                // Without a quoted post the button row sits under the cover image and the quoted
                // block is hidden, so a recycled row does not show stale quoted content.
                params.addRule(RelativeLayout.BELOW, R.id.item_ffal_scenicImg);
                ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_button_layout)).setLayoutParams(params);
                ((RelativeLayout) ViewHolder.get(convertView, R.id.item_ffal_post_layout)).setVisibility(View.GONE);    //如果此条没有引用，则隐藏引用的布局
            }

            ((TextView) ViewHolder.get(convertView, R.id.item_ffal_commentNum)).setText(list.get(position).getCommentQty());        //评论次数
            // The liked icon follows getDonateFlag, which changePraise updates after the server
            // replies.
            if (list.get(position).getDonateFlag()) {                                                  //赞的次数并且根据是否赞过显示不同的图片
                ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_praiseImg)).setImageResource(R.mipmap.btn_like_press);
            } else {
                ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_praiseImg)).setImageResource(R.mipmap.btn_like_nor);
            }
            ((TextView) ViewHolder.get(convertView, R.id.item_ffal_lover)).setText(String.valueOf(list.get(position).getDonateQty()));
            ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_transpond_icon)).setImageResource(R.mipmap.btn_forward_nor);

            // Three cases: on the personal list and for the logged-in user's own post, the forward
            // count is hidden and the icon becomes delete; otherwise the repost count is shown.
            // The listener decides delete or forward by the same tests.
            if (from.equals("personal_fm")) {      //个人发表的帖子显示删除
                ((TextView) ViewHolder.get(convertView, R.id.item_ffal_transpond)).setVisibility(View.GONE);
                ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_transpond_icon)).setImageResource(R.mipmap.btn_delete_nor);
                ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_repostLayout)).setOnClickListener(clickListener);
            } else if (BaseApp.status && BaseApp.mUserInfo != null && list.get(position).getPUserId().equals(BaseApp.mUserInfo.getData().getId())) {
                ((TextView) ViewHolder.get(convertView, R.id.item_ffal_transpond)).setVisibility(View.GONE);
                ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_transpond_icon)).setImageResource(R.mipmap.btn_delete_nor);
                ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_repostLayout)).setOnClickListener(clickListener);
            } else {
                ((TextView) ViewHolder.get(convertView, R.id.item_ffal_transpond)).setText(list.get(position).getRepostQty());
                ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_repostLayout)).setOnClickListener(clickListener);
            }

            // The icon shows the current collect state; the animation runs only when the current
            // flag differs from the last one.
            if (storyFlag.get(position)) {               //收藏
                ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_story)).setImageResource(R.mipmap.btn_collect_press);   //已收藏
                // Example: after collecting, changeStory leaves last=false and current=true, so
                // this bind plays the animation once.
                if (!lastStoryFlag.get(position) && storyFlag.get(position)) {   //如果被收藏，并且上一次是没被收藏，则开启动画
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.story_anim);  //加载收藏动画
                    (ViewHolder.get(convertView, R.id.item_ffal_story)).startAnimation(anim);                          //开启动画
                }
            } else {
                ((ImageView) ViewHolder.get(convertView, R.id.item_ffal_story)).setImageResource(R.mipmap.btn_collect_nor);  //未收藏
                // The mirror case: last=true and current=false after an un-collect also plays the
                // animation.
                if (lastStoryFlag.get(position) && !storyFlag.get(position)) {   //如果被取消收藏，并且上一次是被收藏，则开启动画
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.story_anim);  //加载收藏动画
                    (ViewHolder.get(convertView, R.id.item_ffal_story)).startAnimation(anim);                          //开启动画
                }
            }

            ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_collectLayout)).setOnClickListener(clickListener);
            // After a row is bound, lastStoryFlag is synced for every index before it, so those
            // rows do not animate again; binding position 5 syncs indexes 0 to 4.
            for (int i = 0; i < position; i++) {
                lastStoryFlag.set(i, storyFlag.get(i));
            }

            ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_praiseLayout)).setOnClickListener(clickListener);
            ((LinearLayout) ViewHolder.get(convertView, R.id.item_ffal_commentLayout)).setOnClickListener(clickListener);
        }

        // Returns the header at position 0 or the bound row otherwise.
        return convertView;
    }

    /**
     * 收藏界面取消收藏前先弹框确认
     *
     * @param position
     */
    public void judgeStory(final int position) {
        // The confirmation dialog appears only for the collect screen when the item is currently
        // collected; every other case sends the request directly.
        if (type == FROM_STORY && storyFlag.get(position)) {
            new AlertDialog.Builder(context).setMessage("确定要取消收藏吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // storing stays true here, because changeStory's callbacks clear it once the
                    // request ends.
                    changeStory(position);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining or cancelling sends no request, so storing is cleared here to
                    // allow a new tap.
                    dialog.cancel();
                    storing = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    storing = false;
                }
            }).show();
        } else {
            changeStory(position);
        }
    }

    /**
     * 收藏、取消收藏帖子
     *
     * @param position       传入一个position
     */
    public void changeStory(final int position) {
        // The prefix "取消" is added to the toast text when un-collecting, matching the "unset"
        // action sent below.
        String action = "";
        if (storyFlag.get(position)) {
            action = "取消";
        }
        final String actionText = action;
        // Sends "unset" when the item is collected and "set" otherwise, with the post id, via the
        // same params helper changePraise uses.
        BaseApp.httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.POST_STORE, ParamsUtils.getPostStoreParams(storyFlag.get(position) ? "unset" : "set", list.get(position).getPId()), new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int status = object.getInt("status");
                        // On status 1 the previous value is saved into lastStoryFlag, then the
                        // flag is flipped; notifyDataSetChanged rebinds, and the difference starts
                        // the collect animation.
                        if (status == 1) {     //收藏成功
                            ToastUtils.getInstances().show(actionText + "收藏成功");
                            if (storyFlag.get(position)) {
                                lastStoryFlag.set(position, storyFlag.get(position));
                                storyFlag.set(position, false);
                            } else {
                                lastStoryFlag.set(position, storyFlag.get(position));
                                storyFlag.set(position, true);
                            }
                            notifyDataSetChanged();
                        } else if (status == -2) {
                            // Any status other than 1 leaves both flags unchanged and shows a
                            // failure toast.
                            ToastUtils.getInstances().show(actionText + "收藏失败");
                        } else {
                            ToastUtils.getInstances().show(actionText + "收藏失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparseable reply is reported as a failure too, and the flags stay as
                        // they were.
                        ToastUtils.getInstances().show(actionText + "收藏失败");
                    }
                } else {
                    ToastUtils.getInstances().show(actionText + "收藏失败");
                }

                // Cleared on every path through onSuccess so the next collect tap is accepted.
                storing = false;
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure changes no flag and releases storing.
                ToastUtils.getInstances().show(actionText + "收藏失败");
                storing = false;
            }
        });
    }

    /**
     * Asks for confirmation, then sends a GET to POST_DELETE with the post id appended; position
     * is the one captured when the delete button was bound.
     */
    public void delete(final int position) {
        new AlertDialog.Builder(context).setTitle("您确认要删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the request, so the result is reported only by
                // toast.
                dialog.dismiss();
                BaseApp.httpUtils.send(HttpRequest.HttpMethod.GET, HttpUrl.POST_DELETE + list.get(position).getPId(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("status") == 1) {
                                    ToastUtils.getInstances().show("删除成功");
                                    // The item and both flag entries are removed at the same
                                    // index, keeping the three lists aligned before the rebind.
                                    list.remove(position);
                                    storyFlag.remove(position);
                                    lastStoryFlag.remove(position);
                                    FmFirstListAdapter2.this.notifyDataSetChanged();
                                } else {
                                    // A status other than 1 leaves the list untouched.
                                    ToastUtils.getInstances().show("删除失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.getInstances().show("删除失败");
                        }
                        // Reset after any reply, parsed or not, so a later delete tap works.
                        deleting = false;
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.getInstances().show("删除失败");
                        // Network failure keeps the item and releases deleting.
                        deleting = false;
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Declining or cancelling sends nothing, so deleting is cleared here.
                deleting = false;
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deleting = false;
            }
        }).show();
    }

    /**
     * Sends "set" or "unset" for the like according to getDonateFlag and updates the item from the
     * reply; the count from getDonateQty must be a decimal integer string because it is parsed
     * with Integer.valueOf.
     */
    public void changePraise(final int position, final View convertView) {
        String action = "";
        // The "取消" prefix marks an unlike in the toast text.
        if (list.get(position).getDonateFlag()) {
            action = "取消";
        }
        final String actionText = action;
        BaseApp.httpUtils.send(HttpRequest.HttpMethod.POST, HttpUrl.POST_PRAISE, ParamsUtils.getPostStoreParams(list.get(position).getDonateFlag() ? "unset" : "set", list.get(position).getPId()), new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int status = object.getInt("status");
                        if (status == 1) {     //点赞成功
                            // On status 1 the flag is flipped and the count moved by one, e.g. a
                            // liked item with "12" becomes unliked with "11".
                            if (list.get(position).getDonateFlag()) {
                                list.get(position).setDonateFlag(false);
                                list.get(position).setDonateQty("" + (Integer.valueOf(list.get(position).getDonateQty()) - 1));
                            } else {
                                list.get(position).setDonateFlag(true);
                                list.get(position).setDonateQty("" + (Integer.valueOf(list.get(position).getDonateQty()) + 1));
                            }
                            ToastUtils.getInstances().show(actionText + "点赞成功");
                            // The animation runs on the praise icon of the view captured by the
                            // click listener, not on a view found by position.
                            Animation anim = AnimationUtils.loadAnimation(context, R.anim.praise_anim);  //加载点赞动画
                            (ViewHolder.get(convertView, R.id.item_ffal_praiseImg)).startAnimation(anim);

                        } else if (status == -2) {
                            // For status -2 the reply text decides: with "ERR20" the item is
                            // marked liked and the count goes up by one.
                            if (result.contains("ERR20")) {
                                ToastUtils.getInstances().show("已经点赞");
                                list.get(position).setDonateFlag(true);
                                list.get(position).setDonateQty("" + (Integer.valueOf(list.get(position).getDonateQty()) + 1));
                            } else if (result.contains("ERR21")) {
                                // With "ERR21" the item is marked unliked, the count drops by one,
                                // and changePraise runs again, now sending "set" because the flag
                                // is false.
                                list.get(position).setDonateFlag(false);
                                list.get(position).setDonateQty("" + (Integer.valueOf(list.get(position).getDonateQty()) - 1));
                                changePraise(position, convertView);
                            }
                        } else {
                            ToastUtils.getInstances().show(actionText + "点赞失败");
                        }
                        // Rebinds after any parsed status, so icon and count show the updated
                        // item.
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        // A reply that does not parse changes nothing and shows no toast.
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.getInstances().show(actionText + "点赞失败");
                }
                // Released after any reply so the next like tap is accepted.
                praising = false;
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.getInstances().show(actionText + "点赞失败");
                // A network failure leaves the flag and count unchanged.
                praising = false;
            }
        });
    }

    /**
     * Guards for like and delete, set in MyClickListener and cleared in the request and dialog
     * callbacks above.
     */
    private boolean praising = false;
    private boolean deleting = false;

    /**
     * Receives the tab index, 0 to 3, and the header view the tab belongs to.
     */
    public interface OnIndicatorClicked {
        public void onClicked(int which, View indeterView);
    }

    /**
     * 内部类，一个适配器内同时需要两个以上点击事件处理器
     */
    private class MyClickListener implements View.OnClickListener {
        /**
         * Set in getItemView before the listener is attached; every view in a row shares this one
         * instance.
         */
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
            // Dispatches on the id of the tapped view; views not listed below do nothing.
            switch (v.getId()) {
                case R.id.item_ffal_head:       // 用户头像
                    // On the personal list the profile opens unless the author is the logged-in
                    // user, so BaseApp.mUserInfo must be non-null here.
                    if (from.equals("personal_fm")) {
                        if (!BaseApp.mUserInfo.getData().getId().equals(list.get(position).getPUserId())) {
                            Intent intent = new Intent(context, PersonalActivity.class);
                            intent.putExtra("user_id", list.get(position).getPUserId());
                            intent.putExtra("userName", list.get(position).getPUserName());
                            context.startActivity(intent);
                        }
                    } else {
                        // Elsewhere, the profile is not opened when OpenedDetailSave already
                        // reports this user id.
                        if (!OpenedDetailSave.getInstances().haveUser(list.get(position).getPUserId())) {
                            Intent intent = new Intent(context, PersonalActivity.class);
                            intent.putExtra("user_id", list.get(position).getPUserId());
                            intent.putExtra("userName", list.get(position).getPUserName());
                            context.startActivity(intent);
                        }
                    }
                    break;
                case R.id.item_ffal_post_layout:       //引用的贴子,跳转到此贴
                    // Opens the quoted post, the only post this block can refer to.
                    Intent intent = new Intent(context, PostDetailActivity.class);
                    intent.putExtra("post_id", list.get(position).getRef_post().getPId());
                    context.startActivity(intent);
                    break;
                case R.id.item_ffal_repostLayout:           //转发
                    // Logged-out taps only show the login-required dialog.
                    if (BaseApp.status) {
                        if (from.equals("personal_fm")) {
                            // On the personal list and for the user's own posts this button
                            // deletes; deleting is set before delete so repeated taps do nothing
                            // until the dialog or request ends.
                            if (!deleting) {
                                deleting = true;
                                delete(position);
                            }
                        } else if (BaseApp.status && BaseApp.mUserInfo != null && list.get(position).getPUserId().equals(BaseApp.mUserInfo.getData().getId())) {
                            if (!deleting) {
                                deleting = true;
                                delete(position);
                            }
                        } else {
                            // For other users' posts it opens TranspondActivity with type 1; a
                            // post that quotes another is given a prefilled comment
                            // "//@name:summary".
                            Intent intent3 = new Intent(context, TranspondActivity.class);
                            intent3.putExtra("postId", list.get(position).getPId());
                            intent3.putExtra("type", 1);
                            if (list.get(position).getRef_pid().equals("-1")) {
                                intent3.putExtra("comment", "");
                            } else {
                                intent3.putExtra("comment", "//@" + list.get(position).getPUserName() + ":" + list.get(position).getSummary());
                            }
                            context.startActivity(intent3);
                        }
                    } else {
                        NotInDialogUtils.getInstances().showDialog(context);
                    }
                    break;
                case R.id.item_ffal_collectLayout:              //收藏
                    if (BaseApp.status) {
                        // storing is set before judgeStory, and judgeStory's dialog or
                        // changeStory's callbacks clear it.
                        if (!storing) {
                            storing = true;
                            judgeStory(position);
                        }
                    } else {
                        NotInDialogUtils.getInstances().showDialog(context);
                    }
                    break;
                case R.id.item_ffal_praiseLayout:       //点赞
                    if (BaseApp.status) {
                        // praising is set before changePraise and cleared in its callbacks.
                        if (!praising) {
                            praising = true;
                            changePraise(position, convertView);
                        }
                    } else {
                        NotInDialogUtils.getInstances().showDialog(context);
                    }
                    break;
                case R.id.item_ffal_commentLayout:           //评论
                    if (BaseApp.status) {
                        // Comment taps open TranspondActivity with type 3 and the post id, when
                        // logged in.
                        Intent intent2 = new Intent(context, TranspondActivity.class);
                        intent2.putExtra("postId", list.get(position).getPId());
                        intent2.putExtra("type", 3);
                        context.startActivity(intent2);
                    } else {
                        NotInDialogUtils.getInstances().showDialog(context);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
