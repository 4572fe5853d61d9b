/*
 * Checks unread news in two ways: on a launched activity, where the member's gender and age decide
 * which news are listed and opening an unread one stores the read on the server and lowers the
 * drawer badge, and directly on UserData, where the unread list is rebuilt from a stored list, a
 * news list and a stored count. The two static helpers tap and read drawer rows and are also used
 * by ReserveTest.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.gartador.oakhair.data.ShopNewsDataList;
import jp.gartador.oakhair.data.UserData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NewsTest extends AppTestBase {

    /** Taps a drawer row (3 history, 4 news) as the user does. */
    static void drawerRow(AppTestBase test, int row) {
        // getChildAt counts only the rows the list has laid out, so the row must be a visible
        // child of the drawer list; a row index past them gives null and the click fails.
        ListView list = (ListView) test.device.activity.findViewById(R.id.left_drawer);
        list.getChildAt(row).findViewById(R.id.drawer_button).performClick();
        test.device.settle();
    }

    /** The drawer row's badge text, "" when hidden. */
    static String badge(AppTestBase test, int row) {
        ListView list = (ListView) test.device.activity.findViewById(R.id.left_drawer);
        TextView text = (TextView) list.getChildAt(row).findViewById(R.id.textView1);
        // A hidden badge reads as an empty string, so one assertEquals checks both visibility and
        // count.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    @Test
    public void newsListShowsThisUsersNewsAndOpeningAnUnreadOneStoresTheRead() {
        String id = createUser();
        device.server.handle("USER_UPDATE_REQUEST", "id=" + id + "&gender=男性&age=20代");
        launchAs(id);
        drawerRow(this, 4);

        List<String> texts = device.texts();
        assertTrue(texts.contains("20代限定 平日カット割引のお知らせ"));
        assertTrue(texts.contains("年末年始の営業について"));
        assertFalse(texts.contains("女性限定 まつげパーマ始めました"));
        assertFalse(texts.contains("（準備中）夏のキャンペーン"));
        // 表示中の3件がすべて未読で、バッジも同じ数
        assertEquals(3, Collections.frequency(texts, "NEW"));
        assertEquals("3", badge(this, 4));

        device.tap("20代限定 平日カット割引のお知らせ");
        assertTrue(device.texts().contains("20代のお客様は、平日のカットが500円引きになります。"));
        assertEquals("4", device.server.rows("news_reads").get(0).get("news_id"));
        assertEquals("2", badge(this, 4));
        // After news 4 is read, the stored unread list keeps 2 and 1, the two entries still marked
        // NEW.
        assertEquals("2,1", device.server.rows("users").get(0).get("UNREAD_NEWS_LIST"));

        device.back();
        assertEquals(2, Collections.frequency(device.texts(), "NEW"));
    }

    @Test
    public void unreadNewsAreTheStoredUnreadStillListedAndTheNewerOnes() throws Exception {
        UserData user = new UserData(RuntimeEnvironment.getApplication());
        user.Parse("<response><users><id>1000001</id><UNREAD_NEWS_LIST>2,9</UNREAD_NEWS_LIST>"
                + "<UNREAD_NEWS_ADDNUM>3</UNREAD_NEWS_ADDNUM></users></response>");
        ShopNewsDataList news = new ShopNewsDataList();
        news.Parse("<response><root><id>1</id></root><root><id>2</id></root><root><id>3</id></root>"
                + "<root><id>5</id></root></response>");

        // Worked case: stored unread 2 and 9 with stored count 3, listed ids 1, 2, 3 and 5; 2
        // stays, 9 is dropped as unlisted, 5 is above 3 and joins, giving [2, 5].
        user.set_unread_news(news);
        // 9 は一覧にないので外れ、3 以下の既読分(1,3)は未読にならない
        assertEquals(Arrays.asList(2, 5), user.getUnread_News_List());
        // update_unread_news(5) returns the request parameters with the remaining list and a count
        // equal to the id passed, and takes 5 out of the in-memory list, leaving [2].
        assertEquals("UNREAD_NEWS_LIST=2&UNREAD_NEWS_ADDNUM=5", user.update_unread_news(5));
        assertEquals(Arrays.asList(2), user.getUnread_News_List());
    }
}
