package com.lanrivex.qingyi.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.letter.LetterDetailActivity;
import com.lanrivex.qingyi.activity.detailPage.letter.LetterSugActivity;
import com.lanrivex.qingyi.activity.letter.LetterChooseUserActivity;
import com.lanrivex.qingyi.activity.letter.LetterListActivity;
import com.lanrivex.qingyi.activity.message.MessageActivity;
import com.lanrivex.qingyi.testing.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.api.MessageApi;
import standin.api.UserApi;

/**
 * Letters between two users: the list of conversations, one conversation, sending, deleting,
 * refused letters and inserting a user's name.
 */
public class LetterTest extends AppTest {

    private MessageApi letters() {
        return server.api(MessageApi.class);
    }

    /** The texts of a conversation, oldest first. */
    private static List<String> conversation(LetterDetailActivity d) {
        ViewGroup c = d.findViewById(R.id.letter_detail_container);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < c.getChildCount(); i++) {
            View row = c.getChildAt(i);
            // Each row has either the left (ldl_) or the right (ldr_) layout. A row with neither
            // throws NullPointerException, so the container must hold only letter rows.
            TextView t = row.findViewById(R.id.ldl_content) != null ? row.findViewById(R.id.ldl_content) : row.findViewById(R.id.ldr_content);
            out.add(t.getText().toString());
        }
        return out;
    }

    private static String row(ListView list, int position, int textId) {
        // Builds the row fresh from the adapter with no recycled view, so it reads what the
        // adapter renders at that position whether or not the row is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void listsMyLettersAndOpensAConversation() {
        UserApi.User me = logIn("13800000021", "pw2121");
        UserApi.User li = user("13800000022", "pw2222", "小李");
        letters().send(li, me, "周末去西湖吗");
        letters().send(user("13800000023", "pw2323", "小张"), me, "你好");
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
        click(m, R.id.activity_message_letter);
        LetterListActivity list = next(LetterListActivity.class);
        ListView lv = list.findViewById(R.id.letter_listView);
        waitFor(() -> lv.getAdapter().getCount() == 2 + 1); // and the footer
        // Newest conversation first: 小张 wrote last, so 小张 is row 0 and 小李 is row 1.
        assertEquals("小张", row(lv, 0, R.id.item_letter_userName));
        assertEquals("小李", row(lv, 1, R.id.item_letter_userName));
        assertEquals("周末去西湖吗", row(lv, 1, R.id.item_letter_content));

        lv.performItemClick(null, 1, 1);
        LetterDetailActivity d = next(LetterDetailActivity.class);
        // The conversation loads after the screen opens, so wait for its first row.
        waitFor(() -> !conversation(d).isEmpty());
        assertEquals(List.of("周末去西湖吗"), conversation(d));
    }

    @Test
    public void sendsALetterToAUserAndSeesIt() {
        UserApi.User me = logIn("13800000021", "pw2121");
        UserApi.User li = user("13800000022", "pw2222", "小李");
        LetterListActivity list = Robolectric.buildActivity(LetterListActivity.class).setup().get();
        click(list, R.id.letter_ab_write_letter);
        LetterChooseUserActivity choose = next(LetterChooseUserActivity.class);
        type(choose, R.id.search_ab_search, "小李");
        ListView found = choose.findViewById(R.id.letter_choose_user_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        found.performItemClick(null, 0, 0);
        LetterDetailActivity d = next(LetterDetailActivity.class);
        // A conversation with no letters shows the no_letter_note text. Waiting for it makes sure
        // the first load is done before typing.
        waitFor(() -> d.getString(R.string.no_letter_note).equals(text(d, R.id.nothing_text)));
        type(d, R.id.letter_detail_input, "好啊，周六见");
        click(d, R.id.letter_detail_send);
        // The letter shows at once, before the server answers; no wait is needed here.
        assertEquals(List.of("好啊，周六见"), conversation(d));
        View sending = d.findViewById(R.id.ldr_sending);
        // The sending marker hides only when the server has taken the letter.
        waitFor(() -> sending.getVisibility() == View.GONE);
        // letterId(me.id, li.id) names the conversation; li.id reads it as the receiver sees it.
        List<MessageApi.Letter> held = letters().conversation(MessageApi.letterId(me.id, li.id), li.id);
        assertEquals("好啊，周六见", held.get(0).content);
    }

    /** Opens my conversation with {@code other} the way the letter list does. */
    private LetterDetailActivity openConversation(UserApi.User other) {
        LetterListActivity list = Robolectric.buildActivity(LetterListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.letter_listView);
        // More than 1 means at least one conversation besides the footer.
        waitFor(() -> lv.getAdapter().getCount() > 1);
        // There is no bound. If no row has that name, the loop runs past the rows and ends in an
        // exception instead of returning.
        for (int i = 0; ; i++) {
            if (other.name.equals(row(lv, i, R.id.item_letter_userName))) {
                lv.performItemClick(null, i, i);
                break;
            }
        }
        LetterDetailActivity d = next(LetterDetailActivity.class);
        waitFor(() -> !conversation(d).isEmpty());
        return d;
    }

    @Test
    public void deletesALetterByLongClick() {
        UserApi.User me = logIn("13800000021", "pw2121");
        UserApi.User li = user("13800000022", "pw2222", "小李");
        letters().send(li, me, "周末去西湖吗");
        letters().send(me, li, "好啊");
        LetterDetailActivity d = openConversation(li);
        assertEquals(List.of("周末去西湖吗", "好啊"), conversation(d));

        ViewGroup rows = d.findViewById(R.id.letter_detail_container);
        // Row 0 is the oldest letter, "周末去西湖吗".
        rows.getChildAt(0).performLongClick();
        dialogClick(R.id.letter_detail_menu_delete);
        waitForToast("删除成功");
        assertEquals(List.of("好啊"), conversation(d));
        String id = MessageApi.letterId(me.id, li.id);
        assertEquals(1, letters().conversation(id, me.id).size());
        assertEquals(2, letters().conversation(id, li.id).size());
    }

    @Test
    public void deletesAConversationFromTheList() {
        UserApi.User me = logIn("13800000021", "pw2121");
        UserApi.User li = user("13800000022", "pw2222", "小李");
        letters().send(li, me, "周末去西湖吗");
        LetterListActivity list = Robolectric.buildActivity(LetterListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.letter_listView);
        waitFor(() -> lv.getAdapter().getCount() > 1);
        // Calls the listener directly with a null view. Position 0 is the only conversation.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        dialogClick(R.id.dialog_attention_sure);
        waitForToast("删除成功");
        waitFor(() -> lv.getAdapter().getCount() == 1); // the footer only
        assertEquals(View.VISIBLE, list.findViewById(R.id.up_load_layout).getVisibility());
        // The whole conversation is gone for me.
        assertEquals(0, letters().conversation(MessageApi.letterId(me.id, li.id), me.id).size());
    }

    @Test
    public void emptyOverlongAndSelfLettersAreRefused() {
        UserApi.User me = logIn("13800000021", "pw2121");
        UserApi.User li = user("13800000022", "pw2222", "小李");
        letters().send(li, me, "周末去西湖吗");
        LetterDetailActivity d = openConversation(li);
        click(d, R.id.letter_detail_send);
        // One character past the limit. The toast names 600, so LIMIT_LENGTH and that text must
        // agree.
        type(d, R.id.letter_detail_input, "啊".repeat(LetterDetailActivity.LIMIT_LENGTH + 1));
        click(d, R.id.letter_detail_send);
        waitForToast("私信内容不能多于600个字");
        assertEquals(List.of("周末去西湖吗"), conversation(d));

        LetterChooseUserActivity choose = Robolectric.buildActivity(LetterChooseUserActivity.class).setup().get();
        // Searching my own name and picking it is refused, and no conversation screen starts.
        type(choose, R.id.search_ab_search, me.name);
        ListView found = choose.findViewById(R.id.letter_choose_user_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        found.performItemClick(null, 0, 0);
        waitForToast("不能给自己发私信哦！");
        assertNull(shadowOf(choose).getNextStartedActivity());
    }

    @Test
    public void aLetterTheServerRefusesShowsAsNotSent() {
        UserApi.User me = logIn("13800000021", "pw2121");
        UserApi.User li = user("13800000022", "pw2222", "小李");
        letters().send(li, me, "周末去西湖吗");
        LetterDetailActivity d = openConversation(li);
        // From here to the end of this test, /inbox/send answers with status 0.
        server.route("/inbox/send", req -> "{\"status\":0,\"msg\":\"ERR2\"}");
        type(d, R.id.letter_detail_input, "好啊");
        click(d, R.id.letter_detail_send);
        waitForToast("发送失败,请检查网络连接");
        ViewGroup rows = d.findViewById(R.id.letter_detail_container);
        // Row 1 is the refused letter; its sending marker stays visible.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.ldr_sending).getVisibility());
        assertEquals(1, letters().conversation(MessageApi.letterId(me.id, li.id), me.id).size());
    }

    @Test
    public void insertsAUserIntoALetter() {
        UserApi.User me = logIn("13800000021", "pw2121");
        UserApi.User li = user("13800000022", "pw2222", "小李");
        user("13800000024", "pw2424", "老王");
        letters().send(li, me, "周末去西湖吗");
        LetterDetailActivity d = openConversation(li);
        click(d, R.id.letter_detail_insertFriend);
        // The pick Intent is kept so the result can be handed back for this same request.
        Intent pick = shadowOf(d).getNextStartedActivity();
        LetterSugActivity sug = Robolectric.buildActivity(LetterSugActivity.class, pick).setup().get();
        EditText key = sug.findViewById(R.id.letter_detail_sugg_edit);
        // Edits the field's Editable in place, as typing would, so listeners on the text see the
        // change.
        key.getText().replace(key.getSelectionStart(), key.getSelectionEnd(), "老王");
        ListView found = sug.findViewById(R.id.letter_detail_sugg_listView);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        assertEquals("老王", found.getAdapter().getItem(0));
        found.performItemClick(null, 0, 0);
        // Results do not pass on their own between activities built one by one, so sug's result is
        // handed to d.
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, shadowOf(sug).getResultIntent());
        // The inserted name ends with a space.
        assertEquals("@老王 ", text(d, R.id.letter_detail_input));
        click(d, R.id.letter_detail_send);
        String id = MessageApi.letterId(me.id, li.id);
        waitFor(() -> letters().conversation(id, me.id).size() == 2);
        assertEquals("@老王 ", letters().conversation(id, me.id).get(0).content);
        assertEquals(List.of("周末去西湖吗", "@老王 "), conversation(d));
    }
}
