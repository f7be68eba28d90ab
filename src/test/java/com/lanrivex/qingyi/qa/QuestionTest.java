/*
 * Drives the question and answer screens end to end against the QaApi held by the test server. It
 * covers writing a question in three steps, both free and paid, refusals of empty input, the
 * square lists, answering, inviting, praising, and the load-failure text for unknown ids. Tests
 * seed users and questions through user and qa().add where needed and log in. They then build a
 * screen from an intent, or take the screen the previous one started through next. Checks read
 * toasts, the latest dialog, view texts, and the QaApi objects that the screens' actions change.
 */
package com.lanrivex.qingyi.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.activity.detailPage.AnswerDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.QuestionDetailActivity;
import com.lanrivex.qingyi.activity.editPage.post.WritePostActivity;
import com.lanrivex.qingyi.activity.editPage.question.InviteAnswerActivity;
import com.lanrivex.qingyi.activity.editPage.question.WriteQuestionActivity;
import com.lanrivex.qingyi.activity.editPage.question.WriteQuestionSecondActivity;
import com.lanrivex.qingyi.activity.editPage.question.WriteQuestionThirdActivity;
import com.lanrivex.qingyi.fragment.main.find.FindFragment;
import com.lanrivex.qingyi.testing.AppTest;
import com.lanrivex.qingyi.wxapi.WXPayEntryActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.api.QaApi;
import standin.api.UserApi;

public class QuestionTest extends AppTest {

    @Test
    public void asksAFreeQuestionInThreeSteps() {
        logIn("13800000001", "secret1");
        // The content holds a line break so that the stored form of a newline can be checked after
        // publishing.
        Activity third = toThirdStep("西湖几月去最好", "想看荷花\n人少一些");
        click(third, R.id.write_question_pay_type_free);
        click(third, R.id.write_question_third_next);
        // Publishing goes through a confirm dialog, and the question reaches the server only after
        // its sure button is clicked.
        dialogClick(R.id.dialog_attention_sure);
        waitFor(() -> !qa().all().isEmpty());
        QaApi.Qa q = qa().all().get(0);
        assertEquals("西湖几月去最好", q.title);
        // The newline typed on the first step is stored as a br tag, so multi-line content keeps
        // its breaks in the saved HTML-like text.
        assertEquals("想看荷花<br/>人少一些", q.content);
        // Success is reported in a dialog rather than a toast, so the text is read from the latest
        // showing dialog.
        waitFor(() -> dialogTexts().contains(third.getString(R.string.publish_success)));
    }

    @Test
    public void emptyTitleOrTextIsRefused() {
        logIn("13800000001", "secret1");
        WriteQuestionActivity first = Robolectric.buildActivity(WriteQuestionActivity.class).setup().get();
        type(first, R.id.write_question_content, "想看荷花");
        click(first, R.id.common_ab_next);
        // With only the content filled in, the title note is shown, so the title is checked before
        // the content.
        assertEquals(first.getString(R.string.question_title_note), ShadowToast.getTextOfLatestToast());
        type(first, R.id.write_question_title, "西湖几月去最好");
        // Content of only spaces counts as empty, so the check trims the text before testing it.
        type(first, R.id.write_question_content, "  ");
        click(first, R.id.common_ab_next);
        assertEquals(first.getString(R.string.question_content_note), ShadowToast.getTextOfLatestToast());
        // Neither refusal started the second step, which is what keeps an incomplete question from
        // moving on.
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void paidQuestionGoesThroughWeChatPayWhichAnswersUnpaid() {
        // The guide user exists only so that the invite search below has a match to pick.
        user("13800000003", "pw", "guide");
        UserApi.User me = logIn("13800000001", "secret1");
        Activity third = toThirdStep("西湖几月去最好", "想看荷花");
        click(third, R.id.write_question_pay_type_need);
        click(third, R.id.write_question_third_next);
        // In the paid mode, going on without an invited user is refused with this toast.
        assertEquals("付费模式下，必须邀请一位用户。", ShadowToast.getTextOfLatestToast());
        type(third, R.id.chosen_user_or_scenic_input, "guide");
        ListView found = (ListView) third.findViewById(R.id.chosen_user_or_scenic_search_list);
        // Footer views are counted by getCount, so the wait needs a real result row beyond them
        // before row 0 can be clicked.
        waitFor(() -> found.getCount() > found.getFooterViewsCount());
        found.performItemClick(null, 0, 0);
        assertTrue(texts(third.findViewById(R.id.chosen_user_or_scenic)).contains("guide"));
        click(third, R.id.write_question_third_next);
        // With a user invited, the next refusal is the missing WeChat app. The package is then
        // installed in the test environment and the same button retried.
        assertEquals(third.getString(R.string.wechat_not_install), ShadowToast.getTextOfLatestToast());
        installApp("com.tencent.mm");
        click(third, R.id.write_question_third_next);
        // With WeChat present the pay entry screen is started; the toast and its result text show
        // the payment as canceled and failed.
        Activity pay = next(WXPayEntryActivity.class);
        assertEquals(third.getString(R.string.pay_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals("支付失败", text(pay, R.id.weChat_payEntry_result));
        QaApi.Trade trade = qa().trades().get(0);
        // The four trade fields are joined into one string, so a single assertion compares them
        // all and a mismatch shows every value at once.
        assertEquals(me.id + " 600 5 false", trade.productId + " " + trade.amount + " " + trade.productType + " " + trade.paid);
        // An unpaid trade leaves no question stored, so paying is what publishes a paid question.
        assertTrue(qa().all().isEmpty());
    }

    @Test
    public void squareListsWaitingQuestionsAndPickedAnswers() {
        UserApi.User asker = user("13800000002", "pw", "asker");
        QaApi.Qa q = qa().add("", asker.id, "黄山看日出住哪里", "山顶还是山下");
        qa().add(q.id, user("13800000003", "pw", "guide").id, "", "住光明顶附近");
        logIn("13800000001", "secret1");
        MainActivity main = mainScreen();
        // The find page builds its pager later, so the page is switched only once the pager exists
        // and has an adapter.
        waitFor(() -> main.findViewById(R.id.fm_find_viewPager) != null
                && ((ViewPager) main.findViewById(R.id.fm_find_viewPager)).getAdapter() != null);
        ((ViewPager) main.findViewById(R.id.fm_find_viewPager)).setCurrentItem(FindFragment.QA_POSITION);
        // Two list views share this id, one per page of the inner question pager, and the first
        // one lists the waiting question.
        waitFor(() -> find(main.getWindow().getDecorView(), R.id.fm_sift_question_listView).size() == 2
                && texts(find(main.getWindow().getDecorView(), R.id.fm_sift_question_listView).get(0)).contains("黄山看日出住哪里"));
        // Both lists are captured before the inner pager moves to page 1, whose list must show the
        // answer seeded for the question.
        List<View> lists = find(main.getWindow().getDecorView(), R.id.fm_sift_question_listView);
        ((ViewPager) main.findViewById(R.id.fm_find_question_viewPager)).setCurrentItem(1);
        waitFor(() -> texts(lists.get(1)).contains("住光明顶附近"));
    }

    @Test
    public void opensAQuestionAndAnswersIt() {
        UserApi.User asker = user("13800000002", "pw", "asker");
        QaApi.Qa q = qa().add("", asker.id, "黄山看日出住哪里", "山顶还是山下");
        logIn("13800000001", "secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class)
                .putExtra(QuestionDetailActivity.QUESTION_ID, q.id);
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, open).setup().get();
        waitFor(() -> "黄山看日出住哪里".equals(text(detail, R.id.question_head_title)));
        assertEquals("asker", text(detail, R.id.question_head_userName));
        click(detail, R.id.question_head_answer);
        // The answer button opens the post editor, which is reused here for writing the answer.
        Activity write = next(WritePostActivity.class);
        click(write, R.id.common_ab_rightIcon);
        // Sending an empty answer is refused with this toast and stores nothing.
        assertEquals("请输入你的回答", ShadowToast.getTextOfLatestToast());
        type(write, R.id.write_post_content, "住光明顶附近");
        click(write, R.id.common_ab_rightIcon);
        waitForToast("回答成功");
        // Exactly one stored entry has the question's id as parent, so the send created one answer
        // and no duplicate.
        assertEquals(1, qa().all().stream().filter(a -> q.id.equals(a.parentId)).count());
    }

    @Test
    public void invitesAUserToAnswer() {
        UserApi.User asker = user("13800000002", "pw", "asker");
        UserApi.User guide = user("13800000003", "pw", "guide");
        QaApi.Qa q = qa().add("", asker.id, "黄山看日出住哪里", "山顶还是山下");
        // This logs in as the asker, so the invite is made by the question's owner.
        logIn("13800000002", "pw");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class)
                .putExtra(QuestionDetailActivity.QUESTION_ID, q.id);
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, open).setup().get();
        waitFor(() -> "黄山看日出住哪里".equals(text(detail, R.id.question_head_title)));
        click(detail, R.id.question_head_invite_answer);
        Activity invite = next(InviteAnswerActivity.class);
        ListView list = (ListView) invite.findViewById(R.id.invite_answer_listView);
        waitFor(() -> texts(list).contains("guide"));
        // Row 0 is built by the adapter itself and its attention button clicked, which invites the
        // first user listed.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.item_ssl_attention).performClick();
        waitForToast("成功邀请。");
        // The check reads the Qa that qa().add returned, so it relies on the server updating that
        // same object when the invite succeeds.
        assertEquals(List.of(guide.id), q.invited);
    }

    @Test
    public void praisesAnAnswer() {
        UserApi.User asker = user("13800000002", "pw", "asker");
        QaApi.Qa q = qa().add("", asker.id, "黄山看日出住哪里", "山顶还是山下");
        QaApi.Qa a = qa().add(q.id, asker.id, "", "住光明顶附近");
        UserApi.User me = logIn("13800000001", "secret1");
        AnswerDetailActivity detail = openAnswer(a.id, "住光明顶附近");
        click(detail, R.id.answer_detail_praise_layout);
        // The count text moves to 1 once the praise is accepted for another user's answer.
        waitFor(() -> "1".equals(text(detail, R.id.answer_detail_praiseNum)));
        assertTrue(a.praisers.contains(me.id));
    }

    @Test
    public void inviteTellsWhenTheUserAlreadyAnswered() {
        UserApi.User asker = user("13800000002", "pw", "asker");
        QaApi.Qa q = qa().add("", asker.id, "黄山看日出住哪里", "山顶还是山下");
        // The guide has already answered this question, which is what makes the invite below be
        // refused.
        qa().add(q.id, user("13800000003", "pw", "guide").id, "", "住光明顶附近");
        logIn("13800000002", "pw");
        // The invite screen reads the question id under the same extra key as the question detail
        // screen.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InviteAnswerActivity.class)
                .putExtra(QuestionDetailActivity.QUESTION_ID, q.id);
        InviteAnswerActivity invite = Robolectric.buildActivity(InviteAnswerActivity.class, open).setup().get();
        ListView list = (ListView) invite.findViewById(R.id.invite_answer_listView);
        waitFor(() -> texts(list).contains("guide"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_ssl_attention).performClick();
        waitFor(() -> dialogTexts().contains("对方近期已经回答过了。"));
        // The refused invite leaves the question's invited list empty.
        assertTrue(q.invited.isEmpty());
    }

    @Test
    public void praiseIsRefusedForOwnAnswerAndCountedOnceWhenPraisedElsewhere() {
        UserApi.User asker = user("13800000002", "pw", "asker");
        QaApi.Qa q = qa().add("", asker.id, "黄山看日出住哪里", "山顶还是山下");
        UserApi.User me = logIn("13800000001", "secret1");
        // An answer written by the logged-in user is refused locally with the cant-praise-self
        // toast.
        AnswerDetailActivity own = openAnswer(qa().add(q.id, me.id, "", "我的回答").id, "我的回答");
        click(own, R.id.answer_detail_praise_layout);
        assertEquals(own.getString(R.string.cant_praise_self), ShadowToast.getTextOfLatestToast());
        QaApi.Qa other = qa().add(q.id, asker.id, "", "住光明顶附近");
        AnswerDetailActivity detail = openAnswer(other.id, "住光明顶附近");
        // The praise is added on the server after the screen loaded its count, so the click hits
        // the already-praised case. The count stays at the one existing praiser instead of rising
        // to 2.
        other.praisers.add(me.id);
        click(detail, R.id.answer_detail_praise_layout);
        waitForToast(detail.getString(R.string.have_praise));
        assertEquals("1", text(detail, R.id.answer_detail_praiseNum));
    }

    @Test
    public void missingQuestionOrAnswerShowsLoadFailure() {
        logIn("13800000001", "secret1");
        Intent q = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class)
                .putExtra(QuestionDetailActivity.QUESTION_ID, "404");
        QuestionDetailActivity question = Robolectric.buildActivity(QuestionDetailActivity.class, q).setup().get();
        waitFor(() -> question.getString(R.string.service_busy).equals(text(question, R.id.loading_text)));
        Intent a = new Intent(RuntimeEnvironment.getApplication(), AnswerDetailActivity.class)
                .putExtra(AnswerDetailActivity.ANSWER_ID, "404");
        AnswerDetailActivity answer = Robolectric.buildActivity(AnswerDetailActivity.class, a).setup().get();
        // An unknown answer id gets its own text, answer_not_exist, rather than the service-busy
        // one used by the question screen.
        waitFor(() -> answer.getString(R.string.answer_not_exist).equals(text(answer, R.id.loading_text)));
    }

    /**
     * Builds the answer detail screen for the given id and returns it only once the answer's
     * content text is shown, so callers can click at once.
     */
    private AnswerDetailActivity openAnswer(String id, String content) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AnswerDetailActivity.class)
                .putExtra(AnswerDetailActivity.ANSWER_ID, id);
        AnswerDetailActivity detail = Robolectric.buildActivity(AnswerDetailActivity.class, open).setup().get();
        waitFor(() -> texts(detail).contains(content));
        return detail;
    }

    /**
     * Fills in the title and content, passes the second step unchanged, and returns the third-step
     * screen where the pay type and invite are chosen.
     */
    private Activity toThirdStep(String title, String content) {
        WriteQuestionActivity first = Robolectric.buildActivity(WriteQuestionActivity.class).setup().get();
        type(first, R.id.write_question_title, title);
        type(first, R.id.write_question_content, content);
        click(first, R.id.common_ab_next);
        Activity second = next(WriteQuestionSecondActivity.class);
        click(second, R.id.common_ab_next);
        return next(WriteQuestionThirdActivity.class);
    }

    private QaApi qa() {
        return server.api(QaApi.class);
    }

    /**
     * Yields an empty string when no dialog exists or the latest one is dismissed, so contains
     * checks match only a dialog still on screen.
     */
    private static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }
}
