package com.lanrivex.qingyi.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.activity.detailPage.letter.LetterDetailActivity;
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

public class LetterTest extends AppTest {

    private MessageApi letters() {
        return server.api(MessageApi.class);
    }

    /** Builds the screen the activity started last. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The texts of a conversation, oldest first. */
    private static List<String> conversation(LetterDetailActivity d) {
        ViewGroup c = d.findViewById(R.id.letter_detail_container);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < c.getChildCount(); i++) {
            View row = c.getChildAt(i);
            TextView t = row.findViewById(R.id.ldl_content) != null ? row.findViewById(R.id.ldl_content) : row.findViewById(R.id.ldr_content);
            out.add(t.getText().toString());
        }
        return out;
    }

    private static String row(ListView list, int position, int textId) {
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
        LetterListActivity list = next(m, LetterListActivity.class);
        ListView lv = list.findViewById(R.id.letter_listView);
        waitFor(() -> lv.getAdapter().getCount() > 1 + 1);
        assertEquals("小张", row(lv, 0, R.id.item_letter_userName));
        assertEquals("小李", row(lv, 1, R.id.item_letter_userName));
        assertEquals("周末去西湖吗", row(lv, 1, R.id.item_letter_content));

        lv.performItemClick(null, 1, 1);
        LetterDetailActivity d = next(list, LetterDetailActivity.class);
        waitFor(() -> !conversation(d).isEmpty());
        assertEquals(List.of("周末去西湖吗"), conversation(d));
    }

    @Test
    public void sendsALetterToAUserAndSeesIt() {
        UserApi.User me = logIn("13800000021", "pw2121");
        UserApi.User li = user("13800000022", "pw2222", "小李");
        LetterListActivity list = Robolectric.buildActivity(LetterListActivity.class).setup().get();
        click(list, R.id.letter_ab_write_letter);
        LetterChooseUserActivity choose = next(list, LetterChooseUserActivity.class);
        type(choose, R.id.search_ab_search, "小李");
        ListView found = choose.findViewById(R.id.letter_choose_user_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        found.performItemClick(null, 0, 0);
        LetterDetailActivity d = next(choose, LetterDetailActivity.class);
        waitFor(() -> d.getString(R.string.no_letter_note).equals(text(d, R.id.nothing_text)));
        type(d, R.id.letter_detail_input, "好啊，周六见");
        click(d, R.id.letter_detail_send);
        assertEquals(List.of("好啊，周六见"), conversation(d));
        View sending = d.findViewById(R.id.ldr_sending);
        waitFor(() -> sending.getVisibility() == View.GONE);
        List<MessageApi.Letter> held = letters().conversation(MessageApi.letterId(me.id, li.id), li.id);
        assertEquals("好啊，周六见", held.get(0).content);
    }
}
