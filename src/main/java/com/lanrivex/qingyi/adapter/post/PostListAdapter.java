/*
 * Binds post rows for a list view, choosing layout details and which action buttons appear from
 * the integer listType fixed at construction. getItemView fills a recycled PostViewHolder from the
 * DataEntity at a position and attaches a fresh ItemClickListener that remembers that position.
 * The listener's onClick dispatches by view id to page navigation, the menu callback, or one of
 * four route requests. Each request posts to the server and, when the reply has status 1, updates
 * shared state (addedPostMap for type 5, RouteAddPostActivity's static list for types 6 and 7) and
 * calls notifyDataSetChanged so the next bind redraws the button labels. When an
 * OnMeasuredListener is set, each bind also adds the row's height to a running total and reports
 * it. Callers set routeId, currentUserId and userId through the setters before rows are bound or
 * clicked.
 */
package com.lanrivex.qingyi.adapter.post;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.activity.editPage.route.correlation.RouteAddPostActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.listener.OnMenuClickListener;
import com.lanrivex.qingyi.adapter.listener.OnMeasuredListener;
import com.lanrivex.qingyi.bean.firstPageAll.DataEntity;
import com.lanrivex.qingyi.bean.post.PostRelatedModel;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.date.FeedDataUtils;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

/**
 * 帖子列表的adapter
 */
public class PostListAdapter extends BaseListAdapter<DataEntity> {

    /**
     * Compared with the post author id so that tapping one's own header opens nothing, and stored
     * as the tag of the summary and quoted-summary views on every bind.
     */
    private String currentUserId;//当前用户id
    /**
     * Sent with every link, unlink, add and remove request; it stays null until setRouteId is
     * called.
     */
    private String routeId;

    /**
     * Only reached from the menu icon, and only while BaseApp.status is true; a null listener
     * makes the tap do nothing.
     */
    private OnMenuClickListener menuListener;
    /**
     * When non-null, getItemView measures each newly seen row and reports the accumulated height
     * to it.
     */
    private OnMeasuredListener measuredListener;

    /**
     * Positions already counted since position 0 was last bound. Stack.search returns -1 for an
     * absent value, which is how a row is counted at most once per pass. Created lazily on the
     * first measured bind.
     */
    private Stack<Integer> measuredPositions;
    /**
     * Sum of measured row heights plus 4dp per row; reset to zero whenever position 0 is bound.
     */
    private int totalHeight = 0;
    /**
     * Owner of the list in types 3 and 4; the menu icon appears only when it equals the logged-in
     * user's id.
     */
    private String userId;
    /**
     * Selects the row variant: 0, 3 to 7 as described below; any other value gets the default
     * branches (stacked header, no extra buttons).
     */
    private int listType;
    /**
     * 3、4~用户名和备注居中显示，自己的条目右侧有菜单
     * 5~添加关联的帖子时的帖子列表
     * 6、7~添加帖子到行程的帖子列表
     */

    private int spacing;

    /**
     * Created only for listType 5. Key and value are both the post id, and presence alone means
     * the post is already linked to the route.
     */
    private Map<String, String> addedPostMap;//判断是否已关联


    /**
     * Stores the list type and precomputes one dp in pixels as the unit for summary line spacing.
     */
    public PostListAdapter(List<DataEntity> datas, Context context, int listType) {
        super(datas, context);
        this.listType = listType;
        // For example, if dp2px returns 3 for 1dp, a summary with a cover gets 12px of extra line
        // spacing and one without gets 6px.
        spacing = DensityUtils.dp2px(context, 1);

        // Only type 5 reads or writes this map, in both the bind and the click paths, so it is
        // allocated only then.
        if (this.listType == 5) {
            addedPostMap = new HashMap<>();
        }
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.menuListener = listener;
    }

    public void setOnMeasuredListener(OnMeasuredListener listener) {
        this.measuredListener = listener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        PostViewHolder mHolder;
        View view;
        // A new touch listener per bind, shared by the summary and the quoted summary of this row.
        LinkTouchListener touchListener = new LinkTouchListener();
        // A convertView without a holder tag is treated like no view at all and a new row is
        // inflated, so the cast in the else branch always finds a PostViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            view = inflater.inflate(R.layout.item_fm_first_all_listview, parent, false);
            mHolder = new PostViewHolder(view);
            view.setTag(mHolder);
        } else {
            view = convertView;
            mHolder = (PostViewHolder) view.getTag();
        }
        // Built on every bind so its position matches the row now shown, even when the view was
        // recycled from another position; all clickable children of the row share it and onClick
        // tells them apart by id.
        ItemClickListener itemClickListener = new ItemClickListener();
        itemClickListener.setPosition(position);
        itemClickListener.setView(view);
        mHolder.headLayout.setOnClickListener(itemClickListener);//用户头像用户名区域

        // For source type "2" (ticket share, per the comment) the header shows the scene name and
        // thumbnail instead of the author, and the remark is blanked.
        if (TextUtils.equals(list.get(position).getSource_type(), String.valueOf(2))) {//票务分享的帖子
            mHolder.userNameText.setText(list.get(position).getScene_name());
            ImageLoader.getInstance().displayImage(list.get(position).getScenethumb(), mHolder.userAvatar,
                    BaseApp.mUserHeadOptions);
            mHolder.remarkText.setText("");
        } else {//普通用户帖子

            //加相应的区分
            if (listType == 0 || 5 == listType) {
                mHolder.userNameText.setText(list.get(position).getPUserName());
            } else {
                UserNameUtil.setUserName(mHolder.userNameText, list.get(position).getPUserName(), list.get(position).getIs_kol(),
                        list.get(position).getIs_cert());
            }

            ImageLoader.getInstance().displayImage(list.get(position).getPUserImgSrc(), mHolder.userAvatar,
                    BaseApp.mUserHeadOptions);
            // The remark is HTML-stripped and wrapped in full-width parentheses, e.g. remark "Amy"
            // is shown as "（Amy）"; an empty remark clears any text left from a recycled row.
            if (!TextUtils.isEmpty(list.get(position).getRemark())) {
                mHolder.remarkText.setText("（");
                mHolder.remarkText.append(AppUtil.stripHtml(list.get(position).getRemark()));
                mHolder.remarkText.append("）");
            } else {
                mHolder.remarkText.setText("");
            }
        }

        // The row time is formatted relative to now by TimeFormatter.
        mHolder.timeText.setText(TimeFormatter.formatRelativeShort(list.get(position).getTime()));

        //用户名和备注的垂直居中处理
        if (4 == listType || 3 == listType) {//采用居中显示
            mHolder.timeText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHolder.userNameText
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mHolder.userNameText.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams remarkLayoutParams = (RelativeLayout.LayoutParams) mHolder.remarkText
                    .getLayoutParams();
            remarkLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mHolder.remarkText.setLayoutParams(remarkLayoutParams);
        } else {//其他均为恢复原来的层叠显示
            mHolder.timeText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams userNameLayoutParams = (RelativeLayout.LayoutParams) mHolder.userNameText
                    .getLayoutParams();
            userNameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            mHolder.userNameText.setLayoutParams(userNameLayoutParams);
            RelativeLayout.LayoutParams remarkLayoutParams = (RelativeLayout.LayoutParams) mHolder.remarkText
                    .getLayoutParams();
            remarkLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            mHolder.remarkText.setLayoutParams(remarkLayoutParams);
        }


        //处理标题
        if (TextUtils.isEmpty(list.get(position).getPTitle()) || TextUtils.isEmpty(list.get(position).getPTitle().trim())) {
            mHolder.titleText.setVisibility(View.GONE);
        } else {
            mHolder.titleText.setVisibility(View.VISIBLE);
            mHolder.titleText.setText(Html.fromHtml(list.get(position).getPTitle()));
        }

        //处理摘要与cover
        if (TextUtils.isEmpty(list.get(position).getSummary()) || TextUtils.isEmpty(list.get(position).getSummary().trim())) {//没有摘要不显示
            mHolder.summaryText.setVisibility(View.GONE);
        } else {
            mHolder.summaryText.setVisibility(View.VISIBLE);
            LinkCheckUtil.setLinkText(list.get(position).getSummary(), mHolder.summaryText);
            // Types 5, 6 and 7 do not get the link touch listener on the summary.
            if (5 != listType && 6 != listType && 7 != listType) {//当不是攻略行程关联帖子的时候才监听touch事件
                mHolder.summaryText.setOnTouchListener(touchListener);
            }
            mHolder.summaryText.setTag(currentUserId);
        }

        // A cover image changes the summary style: 14sp, comment colour, up to 5 lines, 4 spacing
        // units. Without one it is 16sp, content colour, up to 3 lines, 2 units.
        if (!TextUtils.isEmpty(list.get(position).getPostcover())) {//有图
            mHolder.coverImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(list.get(position).getPostcover(), mHolder.coverImage, options);
            mHolder.summaryText.setTextSize(14);
            mHolder.summaryText.setTextColor(context.getResources().getColor(R.color.commentColor));
            mHolder.summaryText.setMaxLines(5);
            mHolder.summaryText.setLineSpacing(spacing * 4, 1);
        } else {//无图
            mHolder.coverImage.setVisibility(View.GONE);
            mHolder.summaryText.setTextSize(16);
            mHolder.summaryText.setTextColor(context.getResources().getColor(R.color.contentColor));
            mHolder.summaryText.setMaxLines(3);
            mHolder.summaryText.setLineSpacing(spacing * 2, 1);
        }

        //处理引用
        if (!FeedDataUtils.isInvalid(list.get(position).getRef_pid()) && list.get(position).getRef_post() != null) {
            mHolder.refPostLayout.setVisibility(View.VISIBLE);
            mHolder.refPostLayout.setOnClickListener(itemClickListener);
            UserNameUtil.setUserName(mHolder.refUserName, list.get(position).getRef_post().getPUserName(),
                    list.get(position).getRef_post().getIs_kol(), list.get(position).getRef_post().getIs_cert());
            // The quoted post's date comes from getPDate, while the row's own time uses getTime.
            mHolder.refTime.setText(TimeFormatter.formatRelativeShort(list.get(position).getRef_post().getPDate()));

            if (TextUtils.isEmpty(list.get(position).getRef_post().getPTitle()) || TextUtils.isEmpty(list.get
                    (position).getRef_post().getPTitle().trim())) {
                mHolder.refTitle.setVisibility(View.GONE);
            } else {
                mHolder.refTitle.setVisibility(View.VISIBLE);
                mHolder.refTitle.setText(Html.fromHtml(list.get(position).getRef_post().getPTitle()));
            }

            // Quoted status "1" replaces the summary with the deleted-post string and hides its
            // cover, skipping the summary and cover logic below.
            if (String.valueOf(1).equals(list.get(position).getRef_post().getStatus())) {
                mHolder.refContent.setVisibility(View.VISIBLE);
                mHolder.refContent.setText(R.string.post_have_delete);
                mHolder.refCover.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(list.get(position).getRef_post().getSummary()) || TextUtils.isEmpty(list.get
                        (position).getRef_post().getSummary().trim())) {//没有摘要不显示
                    mHolder.refContent.setVisibility(View.GONE);
                } else {
                    mHolder.refContent.setVisibility(View.VISIBLE);
                    LinkCheckUtil.setLinkText(list.get(position).getRef_post().getSummary(), mHolder.refContent);
                    mHolder.refContent.setOnTouchListener(touchListener);
                    mHolder.refContent.setTag(currentUserId);
                }
                // Quoted summary style: no cover gives 15sp, 2 spacing units, 3 lines; a cover
                // gives 14sp, 3 units, 5 lines.
                if (TextUtils.isEmpty(list.get(position).getRef_post().getPostcover())) {//无图
                    mHolder.refCover.setVisibility(View.GONE);
                    mHolder.refContent.setTextSize(15);
                    //设置行间距
                    mHolder.refContent.setLineSpacing(spacing * 2, 1);
                    mHolder.refContent.setMaxLines(3);
                } else {//有图
                    mHolder.refCover.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(list.get(position).getRef_post().getPostcover(), mHolder.refCover, options);
                    //设置字体
                    mHolder.refContent.setTextSize(14);
                    //设置行间距
                    mHolder.refContent.setLineSpacing(spacing * 3, 1);
                    mHolder.refContent.setMaxLines(5);
                }
            }

        } else {
            mHolder.refPostLayout.setVisibility(View.GONE);
        }

        // The menu icon needs type 3 or 4, a logged-in session (BaseApp.status) and the list owner
        // userId equal to the logged-in user's id.
        if ((3 == listType || 4 == listType) && BaseApp.status && BaseApp.mUserInfo.getData().getId().equals(userId)) {//自己的条目显示菜单
            mHolder.menuButton.setVisibility(View.VISIBLE);
            mHolder.menuButton.setOnClickListener(itemClickListener);
        }

        //处理评论点赞数目
        int comment = AppUtil.parseInt(list.get(position).getCommentQty());
        if (comment > 0) {
            mHolder.note1Text.setVisibility(View.VISIBLE);
            mHolder.note1Icon.setVisibility(View.VISIBLE);
            AppUtil.setCountText(mHolder.note1Text, comment);
            if (comment >= 5) {
                mHolder.note1Icon.setImageResource(R.mipmap.btn_reply_num);
            } else {
                mHolder.note1Icon.setImageResource(R.mipmap.btn_comment_nor);
            }
        } else {
            mHolder.note1Text.setVisibility(View.GONE);
            mHolder.note1Icon.setVisibility(View.GONE);
        }

        // Same rule for donations: 5 or more shows the pressed praise icon, 1 to 4 the normal one.
        int donate = AppUtil.parseInt(list.get(position).getDonateQty());
        if (donate > 0) {
            mHolder.note2Text.setVisibility(View.VISIBLE);
            mHolder.note2Icon.setVisibility(View.VISIBLE);
            AppUtil.setCountText(mHolder.note2Text, donate);
            if (donate >= 5) {
                mHolder.note2Icon.setImageResource(R.mipmap.btn_comment_praise_press);
            } else {
                mHolder.note2Icon.setImageResource(R.mipmap.btn_comment_praise_nor);
            }
        } else {
            mHolder.note2Text.setVisibility(View.GONE);
            mHolder.note2Icon.setVisibility(View.GONE);
        }

        //处理关联帖子
        if (5 == listType) {
            mHolder.correlationButton.setVisibility(View.VISIBLE);
            mHolder.correlationButton.setOnClickListener(itemClickListener);
            if (addedPostMap.get(list.get(position).getPId()) != null) {//已加入
                mHolder.correlationButton.setTextColor(context.getResources().getColor(R.color.mainLine));
                mHolder.correlationButton.setBackgroundResource(R.drawable.bg_have_attention);
                mHolder.correlationButton.setText("已关联");
            } else {//未加入
                mHolder.correlationButton.setTextColor(context.getResources().getColor(R.color.white));
                mHolder.correlationButton.setBackgroundResource(R.drawable.bg_send_letter);
                mHolder.correlationButton.setText("关联");
            }
        } else {
            mHolder.correlationButton.setVisibility(View.GONE);
        }

        //处理行程中的添加帖子功能
        if (6 == listType || 7 == listType) {
            mHolder.addToRouteButton.setVisibility(View.VISIBLE);
            mHolder.addToRouteButton.setOnClickListener(itemClickListener);
            if (RouteAddPostActivity.ifAdd(list.get(position).getPId())) {//已加入
                mHolder.addToRouteButton.setTextColor(context.getResources().getColor(R.color.mainLine));
                mHolder.addToRouteButton.setBackgroundResource(R.drawable.bg_have_attention);
                mHolder.addToRouteButton.setText("已添加");
            } else {//未加入
                mHolder.addToRouteButton.setTextColor(context.getResources().getColor(R.color.white));
                mHolder.addToRouteButton.setBackgroundResource(R.drawable.bg_send_letter);
                mHolder.addToRouteButton.setText("添加");
            }
        } else {
            mHolder.addToRouteButton.setVisibility(View.GONE);
        }

        // Height reporting: each position is measured once, its height plus 4dp is added to
        // totalHeight, and the listener receives the new total.
        if (measuredListener != null) {
            if (measuredPositions == null) {
                measuredPositions = new Stack<Integer>();
            }
            // Binding position 0 starts a new pass, so earlier counts are discarded.
            if (position == 0) {
                measuredPositions.clear();
                totalHeight = 0;
            }
            if (measuredPositions.search(position) == -1) {
                measuredPositions.push(position);
                // measure(0, 0) passes UNSPECIFIED for both axes, giving the row's natural height.
                // Example: rows of 120px with 4dp equal to 8px report 128 after row 0 and 256
                // after row 1.
                view.measure(0, 0);
                totalHeight += view.getMeasuredHeight() + DensityUtils.dp2px(context, 4);
                measuredListener.onMeasured(totalHeight);
            }
        }
        return view;
    }

    /**
     * 关联到行程
     *
     * @param postId
     */
    private void linkPostToRoute(final String postId) {
        RequestHelper.postWithParams("https://www.app-server.example/post/add_route", HttpParams.buildRoutePostParams(routeId, postId), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (LoginExpiredChecker.handleLoginExpired(response)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        ToastUtil.getInstance().showToast("关联行程成功");
                        addedPostMap.put(postId, postId);
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.getInstance().showError(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showNetworkError(context);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showNetworkError(context);
            }
        });
    }

    /**
     * 取消关联
     *
     * @param postId
     */
    private void unlinkPostFromRoute(final String postId) {
        RequestHelper.postWithParams("https://www.app-server.example/post/del_route", HttpParams.buildRoutePostParams(routeId, postId), new
                ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (LoginExpiredChecker.handleLoginExpired(response)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 1) {
                                ToastUtil.getInstance().showToast("取消关联行程成功");
                                addedPostMap.remove(postId);
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.getInstance().showError(object);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showNetworkError(context);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showNetworkError(context);
                    }
                });
    }

    /**
     * 添加帖子
     *
     * @param postId
     */
    private void addPostToRoute(final String postId, final int position) {
        RequestHelper.postWithParams("https://www.app-server.example/route/add_post", HttpParams.buildRoutePostParams(routeId, postId), new
                ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (LoginExpiredChecker.handleLoginExpired(response)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 1) {
                                ToastUtil.getInstance().showToast("成功添加到行程");
                                PostRelatedModel model = new PostRelatedModel();
                                model.setPid(postId);
                                // The title is read from the list at the index captured at click
                                // time, when the reply arrives, not when the click happened.
                                model.setTitle(list.get(position).getPTitle());
                                RouteAddPostActivity.mAddedPostList.add(model);
                                EventBus.getDefault().post("eventPostChange");
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.getInstance().showError(object);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showNetworkError(context);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showNetworkError(context);
                    }
                });
    }

    /**
     * 移除帖子
     *
     * @param postId
     */
    private void removePostFromRoute(final String postId) {
        RequestHelper.postWithParams("https://www.app-server.example/route/del_post", HttpParams.buildRoutePostParams(routeId, postId),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (LoginExpiredChecker.handleLoginExpired(response)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 1) {
                                ToastUtil.getInstance().showToast("已取消添加");
                                RouteAddPostActivity.removePost(postId);//移除本地缓存数据
                                EventBus.getDefault().post("eventPostChange");//事件通知
                                notifyDataSetChanged();//更新列表显示
                            } else {
                                ToastUtil.getInstance().showError(object);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showNetworkError(context);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().showNetworkError(context);
                    }
                });
    }

    /**
     * Caches the row's child views, found once per inflated layout, so later binds skip
     * findViewById.
     */
    private class PostViewHolder {
        private RelativeLayout headLayout;
        private TextView userNameText;
        private TextView remarkText;
        private CircleImageView userAvatar;
        private TextView timeText;
        private TextView note1Text;
        private TextView note2Text;
        private ImageView note1Icon;
        private ImageView note2Icon;
        private TextView summaryText;
        public TextView titleText;
        private ImageView coverImage;
        private TextView correlationButton;
        private TextView addToRouteButton;//添加到行程

        private LinearLayout refPostLayout;
        private TextView refUserName, refTime, refTitle, refContent;
        private ImageView refCover;

        private ImageView menuButton;//自己的条目右侧的菜单图标

        private PostViewHolder(View view) {
            headLayout = (RelativeLayout) view.findViewById(R.id.item_ffal_head);
            userNameText = (TextView) view.findViewById(R.id.item_ffal_userName);
            remarkText = (TextView) view.findViewById(R.id.item_ffal_remarkName);
            userAvatar = (CircleImageView) view.findViewById(R.id.item_ffal_userImg);
            timeText = (TextView) view.findViewById(R.id.item_ffal_time);
            note1Text = (TextView) view.findViewById(R.id.item_ffal_note1);
            note1Icon = (ImageView) view.findViewById(R.id.item_ffal_note1_img);
            note2Text = (TextView) view.findViewById(R.id.item_ffal_note2);
            note2Icon = (ImageView) view.findViewById(R.id.item_ffal_note2_img);
            titleText = (TextView) view.findViewById(R.id.item_ffal_title);
            summaryText = (TextView) view.findViewById(R.id.item_ffal_comment);
            coverImage = (ImageView) view.findViewById(R.id.item_ffal_scenicImg);

            refPostLayout = (LinearLayout) view.findViewById(R.id.item_ffal_post_layout);
            refUserName = (TextView) view.findViewById(R.id.item_ffal_post_layout_name);
            refTime = (TextView) view.findViewById(R.id.item_ffal_post_layout_time);
            refTitle = (TextView) view.findViewById(R.id.item_ffal_post_layout_title);
            refContent = (TextView) view.findViewById(R.id.item_ffal_post_layout_content);
            refCover = (ImageView) view.findViewById(R.id.item_ffal_post_layout_img);

            menuButton = (ImageView) view.findViewById(R.id.item_ffal_menu);

            correlationButton = (TextView) view.findViewById(R.id.item_ffal_correlation);
            addToRouteButton = (TextView) view.findViewById(R.id.item_ffal_add_to_route);
        }
    }

    /**
     * Per-bind click handler for a row's header, quoted post, menu, link and add buttons; it holds
     * the row position and dispatches on the clicked view's id.
     */
    private class ItemClickListener implements View.OnClickListener {

        private View view;
        private int position;

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Ids not listed fall through and do nothing.
            switch (v.getId()) {
                // Forwards the position, the clicked view and the list type; the login check is
                // repeated here because the icon may still be visible.
                case R.id.item_ffal_menu:
                    if (BaseApp.status) {
                        if (menuListener != null) {
                            menuListener.onMenuClicked(position, v, listType);
                        }
                    }
                    break;
                // A linked post is unlinked at once. Otherwise the checks run in order (cover,
                // then title, then a tags string containing "4", the discussion type per the
                // comment), and the first failing one shows a toast and sends no request.
                case R.id.item_ffal_correlation:
                    if (addedPostMap.get(list.get(position).getPId()) != null) {//已加入
                        unlinkPostFromRoute(list.get(position).getPId());
                    } else {//未加入
                        if (TextUtils.isEmpty(list.get(position).getPostcover())) {

                            ToastUtil.getInstance().showToast("该文章没有封面图，无法关联。");
                            return;
                        } else if (TextUtils.isEmpty(list.get(position).getPTitle())) {
                            ToastUtil.getInstance().showToast("该文章没有标题，无法关联。");
                            return;
                        } else if (!TextUtils.isEmpty(list.get(position).getTags()) && list.get(position)
                                .getTags().contains(String.valueOf(4))) {//讨论类型
                            ToastUtil.getInstance().showToast("该文章是讨论类型，无法关联。");
                            return;
                        }
                        linkPostToRoute(list.get(position).getPId());

                    }
                    break;
                // Type 0 opens the author's profile unless the author is the current user. Types
                // 5, 6 and 7 do nothing.
                case R.id.item_ffal_head:
                    if (listType == 0) {
                        //触发进入用户的页面的方法
                        if (!TextUtils.equals(currentUserId, list.get(position).getPUserId())) {//不是用户自己
                            Intent personalIntent = new Intent(context, PersonalActivity.class);
                            personalIntent.putExtra("user_id", list.get(position).getPUserId());
                            personalIntent.putExtra("userName", list.get(position).getPUserName());
                            context.startActivity(personalIntent);
                        }
                    } else if (5 == listType || 6 == listType || 7 == listType) {//不需要跳转
                    } else {
                        // In the remaining types a ticket-share row (source type "2") opens the
                        // scene page instead of a profile.
                        if (TextUtils.equals(list.get(position).getSource_type(), String.valueOf(2))) {
                            Intent scenicIntent = new Intent(context, ScenicActivity.class);
                            scenicIntent.putExtra("scenicName", list.get(position).getScene_name());
                            scenicIntent.putExtra("scenic_id", list.get(position).getScene_id());
                            context.startActivity(scenicIntent);
                        } else {
                            //触发进入用户的页面的方法
                            if (!TextUtils.equals(currentUserId, list.get(position).getPUserId())) {//不是用户自己
                                Intent personalIntent = new Intent(context, PersonalActivity.class);
                                personalIntent.putExtra("user_id", list.get(position).getPUserId());
                                personalIntent.putExtra("userName", list.get(position).getPUserName());
                                context.startActivity(personalIntent);
                            }
                        }

                    }
                    break;
                // Opens the quoted post's detail page, guarded against a row with no quoted post.
                case R.id.item_ffal_post_layout:
                    if (list.get(position).getRef_post() != null) {
                        UserActions.openPostDetail(context, list.get(position).getRef_post().getPId());
                    }
                    break;
                // An added post is removed at once. Otherwise adding is refused when exactly three
                // posts are already attached, or when cover, title or the discussion tag fails the
                // same checks as linking.
                case R.id.item_ffal_add_to_route:
                    if (RouteAddPostActivity.ifAdd(list.get(position).getPId())) {//已添加，则取消添加
                        removePostFromRoute(list.get(position).getPId());
                    } else {//未添加
                        //限制最多添加三个
                        if (RouteAddPostActivity.mAddedPostList.size() == 3) {
                            ToastUtil.getInstance().showToast("已经添加了3篇，无法再添加，谢谢。");
                            return;
                        } else if (TextUtils.isEmpty(list.get(position).getPostcover())) {
                            ToastUtil.getInstance().showToast("该文章没有封面图，无法添加。");
                            return;
                        } else if (TextUtils.isEmpty(list.get(position).getPTitle())) {
                            ToastUtil.getInstance().showToast("该文章没有标题，无法添加。");
                            return;
                        } else if (!TextUtils.isEmpty(list.get(position).getTags()) && list.get(position)
                                .getTags().contains(String.valueOf(4))) {//讨论类型
                            ToastUtil.getInstance().showToast("该文章是讨论类型，无法添加。");
                            return;
                        }
                        addPostToRoute(list.get(position).getPId(), position);
                    }
                    break;
            }
        }
    }
}
