/*
 * Drives the diary (timeline) screens: entries are added through the editor with a picked photo,
 * refused without text, opened, magnified and deleted, and the list's sorting and de-duplication
 * are checked directly on TimeLineDataList. The helpers openEditor and save send the header's
 * right-button actions through send_event, and photo finds an entry's image view by its image id
 * tag. Each UI test starts from createUser and checks the result both on screen and in the
 * server's timeline and images tables.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.gartador.oakhair.data.TimeLineDataList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TimelineTest extends AppTestBase {

    private ImageView photo(String imageId) {
        // Entry photos are tagged with their image file id, searched across the whole decor view.
        return (ImageView) device.activity.getWindow().getDecorView().findViewWithTag(imageId);
    }

    private void openEditor(String id) {
        launchAs(id);
        // Drawer row 3 opens the timeline list, where the header's right button gives action 1.
        NewsTest.drawerRow(this, 3);
        // ヘッダー右ボタン(アクション1)
        device.activity.send_event("NavigationFragment", "navigation_right", 1);
        device.settle();
    }

    private void save() {
        // ヘッダー右ボタン(アクション3)
        device.activity.send_event("NavigationFragment", "navigation_right", 3);
        device.settle();
    }

    @Test
    public void addAnEntryWithTextAndAPickedPhoto() {
        openEditor(createUser());
        device.tap("写真を追加する");
        // Answers the gallery request made by the tap above; false here means no pick was pending.
        assertTrue(device.pick(new File("stubs/server/images/top2.png")));
        device.type("日記の内容を入力", "カットしました", false);
        save();

        List<Map<String, String>> rows = device.server.rows("timeline");
        assertEquals(1, rows.size());
        assertEquals("カットしました", rows.get(0).get("content"));
        String imageId = rows.get(0).get("image_files_id");
        // The uploaded photo is the ninth row of the server's images table, and its id is the one
        // stored on the entry.
        assertEquals(imageId, device.server.rows("images").get(8).get("id"));
        // 履歴に写真付きで表示
        assertTrue(device.texts().contains("カットしました"));
        assertNotNull(photo(imageId).getDrawable());
    }

    @Test
    public void anEntryWithoutTextShowsTheTimelineError() {
        openEditor(createUser());
        save();
        assertTrue(device.texts().contains("日記の内容を入力してください。"));
        assertEquals(0, device.server.rows("timeline").size());
    }

    @Test
    public void openMagnifyAndRemoveAnEntryAndTheBadgeGoesOnceRead() {
        String id = createUser();
        // The entry refers to image id 1, which the photo helper later finds as tag "1".
        device.server.handle("TIMELINE_ADD_REQUEST",
                "users_id=" + id + "&year=2026&month=11&date=3&content=初めてのご来店&image_files_id=1");
        launchAs(id);
        assertEquals("NEW", NewsTest.badge(this, 3));

        NewsTest.drawerRow(this, 3);
        device.tap("初めてのご来店");
        assertTrue(device.texts().contains("2026/11/03"));
        assertEquals("", NewsTest.badge(this, 3));

        // 写真の拡大
        int windows = device.windows().size();
        photo("1").performClick();
        device.settle();
        assertEquals(windows + 1, device.windows().size());
        ViewGroup dialog = (ViewGroup) device.windows().get(windows);
        assertNotNull(find_image(dialog).getDrawable());
        // a configuration change while the photo is magnified: the app is rebuilt at its top screen
        device.recreate();
        device.back();
        NewsTest.drawerRow(this, 3);
        device.tap("初めてのご来店");

        device.tap("編集する");
        device.tap("削除する");
        assertEquals(0, device.server.rows("timeline").size());
        assertTrue(device.texts().contains("日記はまだありません"));
    }

    /**
     * Depth-first search that returns the first ImageView reached, or null when the tree has none.
     */
    private static ImageView find_image(View v) {
        if (v instanceof ImageView) {
            return (ImageView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = find_image(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void timelineIsSortedNewestFirstWithoutDuplicates() throws Exception {
        // Parsed straight from XML with no server, so only the list's own sort and removal logic
        // is under test.
        TimeLineDataList list = new TimeLineDataList(RuntimeEnvironment.getApplication());
        list.Parse("<response>"
                + "<root><id>1</id><year>2026</year><month>3</month><date>1</date><content>a</content></root>"
                + "<root><id>2</id><year>2026</year><month>10</month><date>5</date><content>b</content></root>"
                + "<root><id>3</id><year>2026</year><month>3</month><date>1</date><content>c</content></root>"
                + "<root><id>2</id><year>2026</year><month>10</month><date>5</date><content>b2</content></root>"
                + "</response>");
        list.do_timeline_sort();
        // Sorting runs before removal, so each duplicate id sits next to the copy that is kept.
        list.remove_timeline();

        List<String> contents = new ArrayList<String>();
        for (TimeLineDataList.TimeLineData t : list.getTimeline_Data()) {
            contents.add(t.getTimeline_Day() + " " + t.getTimeline_Content());
        }
        // 日付の新しい順、同じ日付はIDの大きい順、同じIDは一つ
        assertEquals("[2026/10/05 b, 2026/03/01 c, 2026/03/01 a]", contents.toString());
    }
}
