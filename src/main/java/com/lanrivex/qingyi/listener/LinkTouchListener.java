/*
 * Touch listener for a TextView that holds clickable spans. On ACTION_DOWN it highlights the span
 * under the finger with a background color. On ACTION_UP it removes the highlight and resolves the
 * span's URL. URLs that contain the site host and a known type keyword go to handleSiteUrl.
 * handleSiteUrl splits the last two path segments into type and id, then starts a detail activity
 * or posts EventBus events and sets static page flags. Any other URL, or one that fails to parse,
 * opens in WebViewActivity. ACTION_CANCEL and ACTION_UP also clear any highlight left over from
 * the gesture.
 */
package com.lanrivex.qingyi.listener;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.common.WebViewActivity;
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.CompanyDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.PersonalActivity;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.QuestionDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.RouteDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.TopicActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicActivity;
import com.lanrivex.qingyi.activity.detailPage.scenic.ScenicReviewActivity;
import com.lanrivex.qingyi.fragment.main.find.FindFragment;
import com.lanrivex.qingyi.fragment.find.question.QaSquareFragment;
import com.lanrivex.qingyi.utils.view.ActivityStack;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkTouchListener implements View.OnTouchListener {

    /**
     * Host pattern with optional scheme and subdomain parts. find() below looks for it anywhere in
     * the URL.
     */
    private static final String SITE_URL_PATTERN =
            "((https:\\/\\/)|(http:\\/\\/))?((www\\.)|(open\\.)|(m\\.))?((mytrip)|(trip))\\.example";
    /**
     * Type names: onTouch checks URLs for them as substrings, and handleSiteUrl compares the path
     * segment before the id against them exactly.
     */
    private static final String TYPE_USER = "user";
    private static final String TYPE_SCENIC = "scenic";
    private static final String TYPE_POST = "post";
    private static final String TYPE_TOPIC = "topic";
    private static final String TYPE_COMPANY = "company";
    private static final String TYPE_QUESTION = "question";
    private static final String TYPE_ANSWER = "answer";
    private static final String TYPE_QA_SQUARE = "qa_square";
    private static final String TYPE_SELECTED_QA = "selected_qa";
    private static final String TYPE_Q_AWAITING = "q_awaiting";
    private static final String TYPE_ROUTE = "route";
    private static final String TYPE_SCENIC_REVIEW = "scenic_review";

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Stays false unless the touch lands on a clickable span, so other touches fall through to
        // the view's own handling.
        boolean res = false;
        try {
            // A view that is not a TextView throws here, and the catch makes the method return
            // false.
            TextView view = (TextView) v;
            CharSequence text = view.getText();
            // Edits go to this copy and are applied with setText. Each event takes a fresh copy,
            // which includes any highlight set on an earlier event.
            Spannable stext = Spannable.Factory.getInstance().newSpannable(text);




            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP||
                    action == MotionEvent.ACTION_DOWN) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch into text layout coordinates. Total padding includes compound
                // drawables, and scrolling shifts the content. Example: x of 130 with total left
                // padding 30 and scrollX 0 gives 100.
                x -= view.getTotalPaddingLeft();
                y -= view.getTotalPaddingTop();

                x += view.getScrollX();
                y += view.getScrollY();

                Layout layout = view.getLayout();
                if (layout != null) {
                    // Finds the text line at that height, then the character offset nearest x on
                    // that line.
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // A zero-length range returns the spans that cover that offset.
                    ClickableSpan[] link = stext.getSpans(
                            off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        //改变颜色,视图重绘
                        if (action == MotionEvent.ACTION_DOWN) {
                            int spanStart;
                            int spanEnd;
                            // stext can hold a ClickableSpan only if the view's text already
                            // carried spans, so text is Spanned here.
                            Spanned spanned = (Spanned) text;
                            spanStart = spanned.getSpanStart(link[0]);
                            spanEnd = spanned.getSpanEnd(link[0]);
                            // When several spans overlap, only link[0] is highlighted, across its
                            // full extent.
                            stext.setSpan(new BackgroundColorSpan(v.getResources().getColor(R.color.linkBg)),
                                    spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            view.setText(stext);
                        }
                        //去掉高亮颜色，处理事件
                        if (action == MotionEvent.ACTION_UP) {
                            // Removes the highlight at the lifted offset, which is the one added
                            // on ACTION_DOWN when the finger lifts over the same link.
                            BackgroundColorSpan[] link2 = stext.getSpans(
                                    off, off, BackgroundColorSpan.class);
                            if (link2.length != 0) { ;
                                stext.removeSpan(link2[0]);
                                view.setText(stext);
                            }

                            //判断是否匹配
                            URLSpan[] urls = stext.getSpans(off, off, URLSpan.class);
                            final String url = urls[0].getURL();
                            boolean matches = false;

                            // The loop body runs once for each occurrence of the host in the URL.
                            // A URL without the host skips the loop and opens as a web page below.
                            Pattern pattern = Pattern.compile(SITE_URL_PATTERN);
                            Matcher matcher = pattern.matcher(url);

                            while(matcher.find()) {
                                // These are substring checks over the whole URL, so
                                // "scenic_review" also matches "scenic". handleSiteUrl decides the
                                // actual type.
                                if (url.contains(TYPE_USER) || url.contains(TYPE_SCENIC)
                                        || url.contains(TYPE_POST) || url.contains(TYPE_TOPIC)
                                        || url.contains(TYPE_COMPANY) || url.contains(TYPE_QUESTION)
                                        || url.contains(TYPE_ANSWER) || url.contains(TYPE_QA_SQUARE)
                                        || url.contains(TYPE_SELECTED_QA) || url.contains(TYPE_Q_AWAITING)
                                        || url.contains(TYPE_ROUTE) || url.contains(TYPE_SCENIC_REVIEW)) {
                                    //跳转到相应页面
                                    try {
                                        // The view's tag serves as the current page id. A tag that
                                        // is not a String, or a URL that handleSiteUrl cannot
                                        // parse, throws here and falls back to the web page.
                                        handleSiteUrl(url,view.getContext(), (String) view.getTag(), false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        openUrlSpan(link[0], view, url);
                                    }
                                } else {
                                    openUrlSpan(link[0], view, url);

                                }
                                matches = true;
                            }
                            if (!matches) {
                                openUrlSpan(link[0], view, url);
                            }
                        }
                        // Returning true on ACTION_DOWN makes the view keep delivering the rest of
                        // the gesture, including the ACTION_UP handled above.
                        res = true;
                    }
                }
            }

            // Clears a highlight left when the gesture is cancelled or the finger lifts away from
            // the link. Only the first background span found is removed.
            if (action == MotionEvent.ACTION_CANCEL ||
                    action == MotionEvent.ACTION_UP) {
                BackgroundColorSpan[] link2 = stext.getSpans(0, text.length(), BackgroundColorSpan.class);
                if (link2.length != 0) {
                    stext.removeSpan(link2[0]);
                    view.setText(stext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;

    }

    /**
     * Opens any non-empty URL in WebViewActivity under the "url" extra. An empty URL does nothing,
     * and a failed start shows a toast.
     */
    public static void openUrlSpan(ClickableSpan span, View view, String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(view.getContext(), WebViewActivity.class);
                intent.putExtra("url", url);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().show(view.getContext().getString(R.string.open_link_fail));
            }

        }

    }

    /**
     * 跳转
     * @param url
     * @param context
     * @param currentId 当前页面的id，如果是同一个id，则toast提示
     * @param isOpenNewPage 是否直接打开新的帖子详情页
     * @throws Exception
     */
    public static void handleSiteUrl(String url, Context context, String currentId, boolean isOpenNewPage) throws Exception {
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }

        // Takes the last two path segments as type and id. Example: ".../post/42" leaves
        // ".../post", so type is "post" and id is "42". A URL with no slash makes lastIndexOf
        // return -1, and substring then throws. A trailing slash gives an empty id and a type that
        // matches no case.
        String secondRemoveUrl = url.substring(0, url.lastIndexOf("/"));
        String type = secondRemoveUrl.substring(secondRemoveUrl.lastIndexOf("/") + 1, secondRemoveUrl.length());

        String id = url.substring(url.lastIndexOf("/") + 1, url.length());

        // A non-empty currentId equal to the parsed id shows a toast and opens nothing.
        if (!TextUtils.isEmpty(currentId) && TextUtils.equals(id, currentId)) {
            ToastUtil.getInstance().show("这就是当前页面！");
            return;
        }

        //跳转
        switch (type) {
            case TYPE_USER:
                Intent intent6 = new Intent(context, PersonalActivity.class);
                intent6.putExtra("user_id", id);
                intent6.putExtra("userName", "");
                context.startActivity(intent6);
                break;
            case TYPE_SCENIC:
                Intent scenic = new Intent(context, ScenicActivity.class);
                scenic.putExtra("scenic_id", id);
                scenic.putExtra("scenicName", "");
                context.startActivity(scenic);
                break;
            case TYPE_TOPIC:
                Intent topic = new Intent(context, TopicActivity.class);
                topic.putExtra("topic_id", id);
                context.startActivity(topic);
                break;
            case TYPE_POST:
                // PostDetailActivity is started directly only when isOpenNewPage is true.
                // Otherwise UserActions.openPostDetail decides what to open.
                if (isOpenNewPage) {
                    Intent intent = new Intent(context, PostDetailActivity.class);
                    intent.putExtra("post_id", id);
                    context.startActivity(intent);
                } else {
                    UserActions.openPostDetail(context, id);
                }
                break;
            case TYPE_COMPANY:
                // An id of exactly 18 characters opens the company detail page. Any other id goes
                // to the company square instead.
                if (id.length() == 18) {
                    Intent i = new Intent(context, CompanyDetailActivity.class);
                    i.putExtra("companyId", id);
                    context.startActivity(i);
                } else {
                    // With only one activity on the stack, the event is posted directly. Otherwise
                    // a static flag on MainActivity is set and all other activities are finished.
                    if (ActivityStack.getActivityList().size() == 1) {
                        EventBus.getDefault().post("openCompanySquare");
                    } else {
                        MainActivity.openCompanySquare = true;
                        ActivityStack.getInstance().finishAllExceptMain();
                    }

                }
                break;
            case TYPE_QUESTION:
                Intent intent = new Intent(context, QuestionDetailActivity.class);
                intent.putExtra("mQuestionId", id);
                context.startActivity(intent);
                break;
            case TYPE_ANSWER:
                Intent answer = new Intent(context,AnswerDetailActivity.class);
                answer.putExtra("answerId", id);
                context.startActivity(answer);
                break;
            case TYPE_QA_SQUARE:
                openQaSquarePage();
                break;
            case TYPE_SELECTED_QA:
                // The static tab choice is set and the event posted before openQaSquarePage, so
                // both are in place whichever branch that method takes.
                QaSquareFragment.openLeftOrRight = "forSift";
                EventBus.getDefault().post("forSift");
                openQaSquarePage();
                break;
            case TYPE_Q_AWAITING:
                QaSquareFragment.openLeftOrRight = "forWait";
                EventBus.getDefault().post("forWait");
                openQaSquarePage();
                break;
            case TYPE_ROUTE:
                Intent route = new Intent(context,RouteDetailActivity.class);
                route.putExtra("routeId", id);
                context.startActivity(route);
                break;
            case TYPE_SCENIC_REVIEW:
                Intent scenicReview = new Intent(context,ScenicReviewActivity.class);
                scenicReview.putExtra("scenicReviewId", id);
                context.startActivity(scenicReview);
                break;

        }
    }

    private static void openQaSquarePage() {

        // The static flag is set first, for both branches. Then, as with the company square,
        // "openQaSquare" is posted when only one activity is open. Otherwise
        // MainActivity.openQaSquare is set and every activity except the main one is finished.
        FindFragment.openQaSquare = true;
        //只有一个页面时直接发送事件，否则回到主页面
        if (ActivityStack.getActivityList().size() == 1) {
            EventBus.getDefault().post("openQaSquare");
        }else {
            MainActivity.openQaSquare = true;
            ActivityStack.getInstance().finishAllExceptMain();
        }
    }

}
