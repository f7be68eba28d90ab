/*
 * Renders question and answer rows for several screens. For each row it picks the header text, the
 * author or scenic-spot identity, the cover, the text style and the action buttons from the row's
 * type and status and from the screen constant passed in as fromType. Taps on a row open a scenic
 * or personal page or the reply editor, show a delete confirmation, or toggle collection. Praise
 * and delete post to the server; on success they update the list entry and call
 * notifyDataSetChanged, so every visible row is bound again. One requesting flag is shared by
 * praise and delete, so while either request is pending, further praise and delete taps are
 * ignored. When a measure listener is set, binding also adds up row heights and reports the
 * running total.
 */
package com.lanrivex.qingyi.adapter.list;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.listener.OnDeleteListener;
import com.lanrivex.qingyi.adapter.listener.OnMeasuredListener;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.activity.editPage.comment.EditCommentActivity;
import com.lanrivex.qingyi.bean.question.QuestionAnswerData;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.RequestCanceller;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.AttentionDialog;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.LoginPrompt;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionSiftAdapter extends BaseListAdapter<QuestionAnswerData.DataEntity> {
    /**
     * Set just before a praise or delete post. It is cleared in every callback path, and also when
     * no canceller comes back. While it is true, praise() and deleteQuestion() return at once.
     */
    private boolean requesting = false;
    /**
     * Collect state keyed by qa_id. Only toggleCollect fills it, after a successful request. An id
     * that is absent or maps to false is drawn with the not-collected icon.
     */
    private Map<String, Boolean> collectStates;
    /**
     * One dp in pixels, computed once in the constructor. It scales the content line spacing to 5
     * dp with a cover and 2 dp without.
     */
    private int unitPx;
    /**
     * Compared with equals against the FROM_ constants, so null or an unlisted value falls through
     * to the default branches in getItemView.
     */
    private String fromType;
    /**
     * Positions whose height is already in measuredHeight. A row that is bound again while
     * scrolling is therefore not counted twice.
     */
    private Stack<Integer> measuredPositions;
    private OnMeasuredListener measureListener;
    private OnDeleteListener deleteListener;
    /**
     * Running total reported to measureListener: each measured row height plus a 4 dp gap per row.
     */
    private int measuredHeight = 0;
    /**
     * Set as the tag of every content TextView when its row is bound.
     */
    private String contentTag;
    /**
     * Accepted values for fromType. Each one changes margins, header text, name badges, the scenic
     * header or which action buttons show.
     */
    public static final String FROM_QUESTION = "fromQuestion";
    public static final String FROM_FIRST_PAGE = "fromFirstPage";
    public static final String FROM_FIND_SIFT = "fromFindSift";
    public static final String FROM_FIND_WAIT = "fromFindWait";
    public static final String FROM_PERSONAL = "fromPersonal";
    public static final String FROM_SCENIC = "fromScenic";
    //邀请我回答
    public static final String FROM_INVITE_ME_ANSWER = "fromInviteMeAnswer";
    //回答我的
    public static final String FROM_ANSWER_ME = "fromAnswerMe";

    /**
     * Without a delete listener, a successful answer delete notifies no one beyond redrawing the
     * list.
     */
    public QuestionSiftAdapter(List<QuestionAnswerData.DataEntity> list, Context context, String fromType) {
        super(list, context);
        this.fromType = fromType;
        collectStates = new HashMap<>();
        unitPx = DensityUtils.dp2px(context, 1f);
    }

    /**
     * The listener is called only after a successful answer delete; question deletes do not call
     * it.
     */
    public QuestionSiftAdapter(List<QuestionAnswerData.DataEntity> list, Context context, String fromType, OnDeleteListener listener) {
        this(list, context, fromType);
        this.deleteListener = listener;
    }

    /**
     * A non-null listener turns on height measurement in getItemView. Null turns it off.
     */
    public void setMeasureListener(OnMeasuredListener listener) {
        this.measureListener = listener;
    }

    /**
     * Only rows bound after this call receive the new tag, because it is applied during binding.
     */
    public void setContentTag(String tag) {
        this.contentTag = tag;
    }

    @Override
    public View getItemView(final int position, View v, ViewGroup parent) {
        // A recycled view is reused only when it carries a tag; otherwise a fresh row is inflated.
        // Every field below is set again either way.
        if (v == null || v.getTag() == null) {
            v = inflater.inflate(R.layout.item_question_sift, parent, false);
        }
        // Final copy so the click listeners and toggleCollect can reach this row's views.
        final View itemView = v;
        // The question detail screen gets 5 dp side margins and 2 dp vertical margins. The cast
        // requires the root's parent to be a LinearLayout.
        if (FROM_QUESTION.equals(fromType)) {
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)ViewFinder.find(itemView,R.id.item_qa_list_rootView).getLayoutParams();
            params.setMargins(DensityUtils.dp2px(context,5),DensityUtils.dp2px(context,2),DensityUtils.dp2px(context,5),DensityUtils.dp2px(context,2));
            ViewFinder.find(itemView,R.id.item_qa_list_rootView).setLayoutParams(params);
        }
        if (FROM_INVITE_ME_ANSWER.equals(fromType)) {
            // The paid wording needs an amount other than "0", plus one of these: no author, no
            // inviter, or an inviter whose uid equals the author's. Otherwise the plain invite
            // text is shown.
            if (!TextUtils.equals(list.get(position).getInvite_pay_amount(), "0")  //有人求过打赏
                    && (list.get(position).getUser() == null || list.get(position).getWho_invite_me() == null
                    || TextUtils.equals(list.get(position).getUser().getUid(), list.get(position).getWho_invite_me().getUid()))  //没有被他人邀请过或者被自己邀请过
                    ) {
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_tips)).setText("付费"+StringUtils.formatPercent(list.get(position).getInvite_pay_amount())+"元请我回答");
            } else {
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_tips)).setText(R.string.invite_me_answer);
            }
            // The inviter's name and avatar replace the author's. With no inviter, both views keep
            // what they already held.
            if (list.get(position).getWho_invite_me() != null) {
                //如果是个人主页就不注入徽章
                if (FROM_PERSONAL.equals(fromType)) {
                    ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_userName)).setText(list.get(position).getWho_invite_me().getName());
                } else {
                    UserNameUtil.setNameWithBadges(((TextView) ViewFinder.find(itemView, R.id.item_qa_list_userName)), list.get(position).getWho_invite_me().getName(), list.get(position).getWho_invite_me().getIs_kol(), list.get(position).getWho_invite_me().getIs_cert());
                }
                ImageLoader.getInstance().displayImage(list.get(position).getWho_invite_me().getUsercover(), ((ImageView) ViewFinder.find(itemView, R.id.item_qa_list_userImg)), BaseApp.mUserHeadOptions);
            }
        } else {
            // Shows the plain reply text when the invite amount is "0". Otherwise it adds the
            // claimed amount, formatted by StringUtils.formatPercent.
            if (FROM_ANSWER_ME.equals(fromType)) {
                if (TextUtils.equals(list.get(position).getInvite_pay_amount(), "0")) {
                    ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_tips)).setText("回答问题");
                } else {
                    ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_tips)).setText("回答问题，领取了" + StringUtils.formatPercent(list.get(position).getInvite_pay_amount()) + "元");
                }
            } else {
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_tips)).setText(list.get(position).getTip_msg());
            }
            // On the home page, rows whose source_type is "2" show the scenic name and thumbnail
            // plus the about label instead of the author. The user-area click handler repeats this
            // test to open the scenic page.
            if (FROM_FIRST_PAGE.equals(fromType) && String.valueOf(2).equals(list.get(position).getSource_type())) {
                //来源上景点的，写上景点名字和图标
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_about)).setVisibility(View.VISIBLE);
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_userName)).setText(list.get(position).getScene_name());
                ImageLoader.getInstance().displayImage(list.get(position).getScenethumb(), ((ImageView) ViewFinder.find(itemView, R.id.item_qa_list_userImg)), BaseApp.mUserHeadOptions);
            } else {
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_about)).setVisibility(View.GONE);
                if (list.get(position).getUser() != null) {
                    //如果是个人主页就不注入徽章
                    if (FROM_PERSONAL.equals(fromType)) {
                        ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_userName)).setText(list.get(position).getUser().getName());
                    } else {
                        UserNameUtil.setNameWithBadges(((TextView) ViewFinder.find(itemView, R.id.item_qa_list_userName)), list.get(position).getUser().getName(), list.get(position).getUser().getIs_kol(), list.get(position).getUser().getIs_cert());
                    }
                    ImageLoader.getInstance().displayImage(list.get(position).getUser().getUsercover(), ((ImageView) ViewFinder.find(itemView, R.id.item_qa_list_userImg)), BaseApp.mUserHeadOptions);
                }
            }
        }
        // The praise button appears only for type "1" rows; for any other type the whole praise
        // layout is gone.
        if (String.valueOf(1).equals(list.get(position).getType())) {
            ((LinearLayout) ViewFinder.find(itemView, R.id.item_qa_list_praise_layout)).setVisibility(View.VISIBLE);
            // Kept as final so praise() animates the exact icon that was tapped.
            final ImageView praiseImg = ((ImageView) ViewFinder.find(itemView, R.id.item_qa_list_praise_Img));
            ((LinearLayout) ViewFinder.find(itemView, R.id.item_qa_list_praise_layout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praise(position, praiseImg);
                }
            });
            // A positive count goes through AppUtil.setCountText; zero or a negative count leaves
            // the label blank.
            if (list.get(position).getPraise_cnt() > 0) {
                AppUtil.setCountText(((TextView) ViewFinder.find(itemView, R.id.item_qa_list_praiseNum)), list.get(position).getPraise_cnt());
            } else {
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_praiseNum)).setText("");
            }
            //本人不能点赞，已经赞过的变色
            if (list.get(position).getIf_praise() || (BaseApp.status && TextUtils.equals(BaseApp.mUserInfo.getData().getId(), list.get(position).getUid()))) {
                // Drawn as pressed either when the row is already praised or when the logged-in
                // user wrote it. praise() refuses both cases.
                praiseImg.setImageResource(R.mipmap.btn_comment_praise_press);
            } else {
                praiseImg.setImageResource(R.mipmap.btn_post_praise_nor);
            }
        } else {
            ((LinearLayout) ViewFinder.find(itemView, R.id.item_qa_list_praise_layout)).setVisibility(View.GONE);
        }

        ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_time)).setText(TimeFormatter.formatRelativeShort(list.get(position).getTime()));

        // A cover shows only when imagecover is non-empty and status is "0". With a cover the text
        // is 14sp in commentColor with 5 dp spacing; without one it is 16sp in contentColor with 2
        // dp spacing.
        if (!TextUtils.isEmpty(list.get(position).getImagecover()) && TextUtils.equals(list.get(position).getStatus(), String.valueOf(0))) {//没被删除加载内容图标
            ((ImageView) ViewFinder.find(itemView, R.id.item_qa_list_cover)).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(list.get(position).getImagecover(), ((ImageView) ViewFinder.find(itemView, R.id.item_qa_list_cover)), options);
            //有图的调整文字样式
            ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setTextSize(14f);
            ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setTextColor(context.getResources().getColor(R.color.commentColor));
            ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setLineSpacing(5 * unitPx, 1.0f);
        } else {
            ((ImageView) ViewFinder.find(itemView, R.id.item_qa_list_cover)).setVisibility(View.GONE);
            //无图的调整文字样式
            ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setTextSize(16f);
            ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setTextColor(context.getResources().getColor(R.color.contentColor));
            ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setLineSpacing(2 * unitPx, 1.0f);
        }

        ViewFinder.find(itemView, R.id.item_qa_list_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same scenic-source test as the header, so a tap on a scenic header opens that
                // scenic page and any other tap opens the author's personal page.
                if (FROM_FIRST_PAGE.equals(fromType) && TextUtils.equals(list.get(position).getSource_type(), String.valueOf(2))) {
                    Intent i = new Intent(context, ScenicActivity.class);
                    i.putExtra("scenic_id", list.get(position).getScene_id());
                    context.startActivity(i);
                } else {
                    Intent intent = new Intent(context, PersonalActivity.class);
                    intent.putExtra("user_id", list.get(position).getUid());

                    context.startActivity(intent);
                }

            }
        });

        //文字显示的两种情况
        ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setOnTouchListener(new LinkTouchListener());
        ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setTag(contentTag);
        // Type "0" is a question. It hides the reply layout, shows the HTML-stripped title and
        // keeps the content view visible unless the content is empty.
        if (TextUtils.equals(list.get(position).getType(), "0")) {//提问
            ViewFinder.find(itemView, R.id.item_qa_list_reply_layout).setVisibility(View.GONE);
            ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setVisibility(View.VISIBLE);
            ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_title)).setText(AppUtil.stripHtml(list.get(position).getTitle()));
            // Status "0" means not deleted. A deleted question keeps its content view visible but
            // shows the question_deleted text.
            if (TextUtils.equals(list.get(position).getStatus(), String.valueOf(0))) {//未被删除
                String originStr = list.get(position).getContent();
                if (!TextUtils.isEmpty(originStr)) {
                    // Both spellings of the break tag become newlines. Paragraphs are then turned
                    // into spaces before the text is linkified.
                    String strWithLineBreak = originStr.replace("<br />", "\n");
                    String realStr = strWithLineBreak.replace("<br/>", "\n");
                    LinkCheckUtil.setLinkifiedText(StringUtils.convertParagraphsToSpaces(realStr), ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)));
                } else {
                    ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setVisibility(View.GONE);
                }
            } else {
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setText(R.string.question_deleted);
            }

        } else if (TextUtils.equals(list.get(position).getType(), "1")) {//答案
            // The reply layout is shown here for answers, but it is hidden again further down
            // unless fromType is FROM_QUESTION.
            ViewFinder.find(itemView, R.id.item_qa_list_reply_layout).setVisibility(View.VISIBLE);
            // On the question detail screen the title is hidden, since answers there belong to the
            // question already on screen.
            if (FROM_QUESTION.equals(fromType)) {
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_title)).setVisibility(View.GONE);
            } else {
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_title)).setVisibility(View.VISIBLE);
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_title)).setText(AppUtil.stripHtml(list.get(position).getTitle()));
            }
            // Same count rule as praise: the label shows a positive reply_num, else it is left
            // blank.
            if (list.get(position).getReply_num() > 0) {
                AppUtil.setCountText(((TextView) ViewFinder.find(itemView, R.id.item_qa_list_reply_num)), list.get(position).getReply_num());
            } else {
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_reply_num)).setText("");
            }

            if (TextUtils.equals(list.get(position).getStatus(), String.valueOf(0))) {
                // Answers show their summary, not their full content. An empty summary hides the
                // content view, and a deleted answer shows answer_deleted instead.
                if (TextUtils.isEmpty(list.get(position).getSummary())) {
                    ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setVisibility(View.GONE);
                } else {
                    ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setVisibility(View.VISIBLE);
                    LinkCheckUtil.setLinkifiedText(list.get(position).getSummary(), ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)));
                }

            } else {
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setVisibility(View.VISIBLE);
                ((TextView) ViewFinder.find(itemView, R.id.item_qa_list_content)).setText(R.string.answer_deleted);
            }
        }

        // The logged-in user's own row, outside the two find tabs, gets the delete icon; any other
        // row gets a collect icon from collectStates. The click handler below tests the same
        // condition, so the icon always matches the action.
        if (BaseApp.status && BaseApp.mUserInfo.getData().getId().equals(list.get(position).getUid())
                && !FROM_FIND_SIFT.equals(fromType) && !FROM_FIND_WAIT.equals(fromType)) {
            ((ImageView) ViewFinder.find(itemView, R.id.item_qa_list_sd)).setImageResource(R.mipmap.btn_delete);
        } else {
            // Both checks are needed so that a missing map entry does not fail when the Boolean is
            // unboxed.
            if (collectStates.get(list.get(position).getQa_id()) != null && collectStates.get(list.get(position).getQa_id())) {
                ((ImageView) ViewFinder.find(itemView, R.id.item_qa_list_sd)).setImageResource(R.mipmap.btn_collect_press);
            } else {
                ((ImageView) ViewFinder.find(itemView, R.id.item_qa_list_sd)).setImageResource(R.mipmap.btn_collect_nor);
            }
        }

        //问题详情页面 只有问题回答显示收藏和回复按钮
        if (!FROM_QUESTION.equals(fromType)) {
            // Runs after the type branches and overrides them: outside question detail, the reply
            // layout is always hidden.
            ViewFinder.find(itemView, R.id.item_qa_list_reply_layout).setVisibility(View.GONE);
        }

        // For the user's own rows the delete/collect layout is hidden except on the personal
        // screen, so the delete button can be reached only there.
        if (BaseApp.status && BaseApp.mUserInfo.getData().getId().equals(list.get(position).getUid())
                && !FROM_PERSONAL.equals(fromType)) {//删除不显示收藏
            ViewFinder.find(itemView, R.id.item_qa_list_sd_layout).setVisibility(View.GONE);
        } else {
            ViewFinder.find(itemView, R.id.item_qa_list_sd_layout).setVisibility(View.VISIBLE);
        }
        ViewFinder.find(itemView, R.id.item_qa_list_sd_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the login prompt instead of any action.
                if (BaseApp.status) {
                    if (BaseApp.mUserInfo.getData().getId().equals(list.get(position).getUid())
                            && !FROM_FIND_SIFT.equals(fromType) && !FROM_FIND_WAIT.equals(fromType)) {
                        showDeleteDialog(position);
                    } else {
                        toggleCollect(position, itemView);
                    }
                } else {
                    LoginPrompt.getInstance().prompt(context);
                }
            }
        });

        //点击回复
        ViewFinder.find(itemView, R.id.item_qa_list_reply_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReply(position);
            }
        });
        // The bar is hidden only when reply, delete/collect and praise are all gone. It must run
        // after those three visibilities are set.
        if (ViewFinder.find(itemView, R.id.item_qa_list_reply_layout).getVisibility() == View.GONE && ViewFinder.find(itemView, R.id.item_qa_list_sd_layout).getVisibility() == View.GONE
                && ViewFinder.find(itemView, R.id.item_qa_list_praise_layout).getVisibility() == View.GONE
                ) {
            ViewFinder.find(itemView, R.id.item_qa_list_button_layout).setVisibility(View.GONE);
        } else {
            ViewFinder.find(itemView, R.id.item_qa_list_button_layout).setVisibility(View.VISIBLE);
        }

        // Example with a 4 dp gap of 8 px: rows 0, 1 and 2 measuring 100, 120 and 80 px report
        // 108, 236 and then 324. Binding row 1 again adds nothing.
        if (measureListener != null) {
            if (measuredPositions == null) {
                measuredPositions = new Stack<>();
            }
            // Binding position 0 is treated as the start of a fresh pass, so the stack and the
            // total are reset.
            if (position == 0) {
                measuredPositions.clear();
                measuredHeight = 0;
            }

            if (measuredPositions.search(position) == -1) {
                measuredPositions.push(position);
                // A spec value of 0 is MeasureSpec.UNSPECIFIED with size 0, so the row is measured
                // at its natural unconstrained height.
                v.measure(0, 0);
                measuredHeight += v.getMeasuredHeight() + DensityUtils.dp2px(context, 4);
                measureListener.onMeasured(measuredHeight);
            }
        }

        return v;
    }

    /**
     * Asks for confirmation before deleting. The right-button callback only dismisses the dialog;
     * the left-button callback dismisses it and then calls deleteQuestion for the same position.
     */
    private void showDeleteDialog(final int position) {
        final AttentionDialog picDialog = new AttentionDialog(context);
        picDialog.setButtonTexts("保留", "删除");
        picDialog.showWithCallbacks(context.getString(R.string.qa_delete_note), new AttentionDialog.RightClickListener() {
            @Override
            public void rightClicked(androidx.appcompat.app.AlertDialog dialog) {
                dialog.cancel();
            }
        }, new AttentionDialog.LeftClickListener() {
            @Override
            public void leftClicked(androidx.appcompat.app.AlertDialog dialog) {
                dialog.cancel();
                deleteQuestion(position);
            }
        });
    }

    /**
     * Reads the row's current state, treating a missing entry as false, and passes it with type
     * "2" to UserActions.toggleStoreWithPrompt. On success the state flips, the icon shakes only
     * when the item becomes collected, and every row is redrawn. On failure nothing changes.
     */
    private void toggleCollect(final int position, final View itemView) {
        Boolean collected = collectStates.get(list.get(position).getQa_id());
        if (collected == null) {
            collected = false;
        }
        // Final copy of the pre-request state so the callback flips exactly the value that was
        // sent.
        final boolean collect = collected;
        UserActions.toggleStoreWithPrompt(collected, list.get(position).getQa_id(), "2", new UserActions.ResultCallback() {
            @Override
            public void onRequest(boolean success) {
                if (success) {
                    if (!collect) {
                        AppUtil.playShockAnimation(ViewFinder.find(itemView, R.id.item_qa_list_sd));
                    }
                    collectStates.put(list.get(position).getQa_id(), !collect);
                    notifyDataSetChanged();
                }
            }
        }, context);
    }

    /**
     * Ignored while another praise or delete is pending. Type "0" posts to the question delete
     * endpoint and type "1" to the answer delete endpoint. Any other type sends nothing, and the
     * flag is cleared at the end.
     */
    private void deleteQuestion(final int position) {//问题或回答 删除
        if (requesting) {
            return;
        }
        requesting = true;
        RequestCanceller canceller = null;
        //先判断提问还是回答
        if (TextUtils.equals(list.get(position).getType(), "0")) {//提问
            canceller = RequestCanceller.wrap(RequestHelper.postWithParams("https://www.api-host.example/qa/deleteQuestion",
                    HttpParams.buildQuestionIdParams(list.get(position).getQa_id()),
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(String json) {
                            // When the response reports an expired login, LoginExpiredChecker
                            // handles it and the list is left untouched.
                            if (LoginExpiredChecker.handleLoginExpired(json)) {
                                requesting = false;
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject(json);
                                // Status 1 removes the entry at the bound position and redraws.
                                // Any other status shows the server's message, and a parse error
                                // shows a generic error. In every case, finally clears the flag.
                                if (object.getInt("status") == 1) {
                                    ToastUtil.getInstance().show(context.getString(R.string.delete_success));
                                    list.remove(position);
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtil.getInstance().showResponseMessage(object);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.getInstance().showRequestError(context);
                            } finally {
                                requesting = false;
                            }
                        }

                        @Override
                        public void onFailure() {
                            ToastUtil.getInstance().showRequestError(context);
                            requesting = false;
                        }
                    }));
        } else if (TextUtils.equals(list.get(position).getType(), "1")) {
            canceller = RequestCanceller.wrap(RequestHelper.postWithParams("https://www.api-host.example/qa/deleteAnswer",
                    HttpParams.buildAnswerIdParams(list.get(position).getQa_id()),
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(String json) {
                            if (LoginExpiredChecker.handleLoginExpired(json)) {
                                requesting = false;
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject(json);
                                if (object.getInt("status") == 1) {
                                    ToastUtil.getInstance().show(context.getString(R.string.delete_success));
                                    list.remove(position);
                                    notifyDataSetChanged();
                                    // Only answer deletes notify the external listener.
                                    if (deleteListener != null) {
                                        deleteListener.deleteSuccess();
                                    }
                                } else {
                                    ToastUtil.getInstance().showResponseMessage(object);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.getInstance().showRequestError(context);
                            } finally {
                                requesting = false;
                            }
                        }

                        @Override
                        public void onFailure() {
                            ToastUtil.getInstance().showRequestError(context);
                            requesting = false;
                        }
                    }));
        }
        // No request was made, either because the type was unknown or because wrap returned null,
        // so the flag is released to allow later taps.
        if (canceller == null) {
            requesting = false;
        }
    }

    /**
     * A logged-in user opens the comment editor with the row's qa_id as productId, type 3 and
     * hostType 2. A logged-out user gets the login prompt.
     */
    private void startReply(int position) {
        if (!BaseApp.status) {
            LoginPrompt.getInstance().prompt(context);
        } else {
            Intent intent = new Intent(context, EditCommentActivity.class);
            intent.putExtra("productId", list.get(position).getQa_id());
            intent.putExtra("type", 3);
            intent.putExtra("hostType", 2);
            context.startActivity(intent);
        }

    }

    /**
     * Checks run in this order: logged in, not deleted, not the user's own row, not already
     * praised, no request pending. Each failed check except the last shows a toast and returns
     * before anything is posted.
     */
    private void praise(final int position, final View praiseView) {
        if (!BaseApp.status) {
            LoginPrompt.getInstance().prompt(context);
            return;
        }
        if (!TextUtils.equals(list.get(position).getStatus(), String.valueOf(0))) {//删除不能点赞
            ToastUtil.getInstance().show(context.getString(R.string.cant_praise_for_delete));
            return;
        }
        if (BaseApp.status && TextUtils.equals(list.get(position).getUid(), BaseApp.mUserInfo.getData().getId())) {//自己不能给自己点赞
            ToastUtil.getInstance().show(context.getString(R.string.cant_praise_self));
            return;
        }
        if (list.get(position).getIf_praise()) {//已经赞过的
            ToastUtil.getInstance().show(context.getString(R.string.have_praise));
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        // Sends the "set" action with the row's qa_id.
        RequestCanceller canceller = RequestCanceller.wrap(RequestHelper.postWithParams("https://www.api-host.example/qa/praise",
                HttpParams.buildTypeAnswerParams("set", list.get(position).getQa_id()),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        if (LoginExpiredChecker.handleLoginExpired(json)) {
                            requesting = false;
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(json);
                            // On success the row is marked praised and takes praise_cnt from the
                            // JSON string held in the data field; then the icon plays its
                            // animation.
                            if (object.getInt("status") == 1) {
                                list.get(position).setIf_praise(true);
                                JSONObject dataObject = new JSONObject(object.getString("data"));
                                list.get(position).setPraise_cnt(dataObject.getInt("praise_cnt"));
                                AppUtil.playBigAnimation(praiseView);
                            } else if (json.contains("ERR20")) {//已经点过赞
                                if (!list.get(position).getIf_praise()) {
                                    list.get(position).setPraise_cnt(list.get(position).getPraise_cnt() + 1);
                                }
                                list.get(position).setIf_praise(true);
                                ToastUtil.getInstance().show(context.getString(R.string.have_praise));
                            } else {
                                ToastUtil.getInstance().show(context.getString(R.string.praise_fail));
                            }
                            // Redraws after each of the three parsed outcomes. A JSONException
                            // skips the redraw and shows the failure toast.
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().show(context.getString(R.string.praise_fail));
                        }
                        // Reached after a parse or a JSONException alike, so the flag never stays
                        // set after a response.
                        requesting = false;
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.getInstance().show(context.getString(R.string.praise_fail));
                        requesting = false;
                    }
                }));

        if (canceller == null) {
            requesting = false;
        }
    }

}
