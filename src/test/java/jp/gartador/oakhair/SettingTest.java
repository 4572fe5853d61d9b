/*
 * Tests the settings screen reached from the drawer: profile edits and their reload on the next
 * start, a gallery photo upload, favourite shop toggles, the favourite section's width, leaving at
 * once, and the FAQ and how-to pages. Views are found by walking the visible tree under
 * R.id.container or by their hint, and results are checked in device.server's tables, the
 * activity's static lists and a listener swapped in by reflection that counts replies. restartAs
 * starts again as the same member, so stored values can be checked as the next start shows them.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.gartador.oakhair.common.custom_layout.FavoriteChangeFrame;
import jp.gartador.oakhair.data.FaqData;
import jp.gartador.oakhair.fragment.GuideFragment;
import jp.gartador.oakhair.network.accessor.NetworkClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends AppTestBase {

    private RootActivityImpl openSettings(RootActivityImpl a) {
        a.move_page("Drawer", "move_setting", null);
        device.settle();
        return a;
    }

    /** Visible views of the screen (R.id.container) of that class, in tree order. */
    private <T extends View> List<T> views(Class<T> type) {
        List<T> out = new ArrayList<T>();
        // Walks the tree from the container depth first, so rows come back in on-screen order.
        collect(device.activity.findViewById(R.id.container), type, out);
        return out;
    }

    private <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // isShown is false when the view or any ancestor is not visible, so views inside hidden
        // rows are left out.
        if (v.isShown() && type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** The text views showing that hint (the settings rows show 未設定 until chosen). */
    private List<TextView> hinted(String hint) {
        List<TextView> out = new ArrayList<TextView>();
        for (TextView v : views(TextView.class)) {
            // Views with no hint are skipped.
            if (v.getHint() != null && hint.equals(v.getHint().toString())) {
                out.add(v);
            }
        }
        return out;
    }

    private Map<String, String> user(String id) {
        for (Map<String, String> row : device.server.rows("users")) {
            // Returns the first users row with that id, or null when none matches.
            if (row.get("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void profileChangesAreStoredAndShownOnTheNextStart() throws Exception {
        String id = createUser();
        openSettings(launchAs(id));
        assertTrue(device.texts().contains("TC" + id));

        // The name is typed into the first field showing 未設定.
        device.type("未設定", "Taro", true);
        // A text view keeps its hint after text is typed, so index 0 is still the name and the
        // picks start at index 1.
        List<TextView> rows = hinted("未設定");   // name, gender, age, attribute 1, attribute 2
        String[] picks = {"男性", "20代", "学生", "雑誌・広告"};   // 男性 is already the selected item
        for (int i = 0; i < picks.length; i++) {
            // The click opens that row's choices and the tap picks the value.
            rows.get(i + 1).performClick();
            device.settle();
            device.tap(picks[i]);
        }
        TextView birth = hinted("誕生日を選択").get(0);
        birth.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        device.settle();
        birth.performClick();   // picked after a cancel
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals("1990/01/05", birth.getText().toString());
        // Once a birthday is set the row is disabled, and after restart it also has no click
        // listener, so it can be set only once.
        assertFalse(birth.isEnabled());
        // notices off: a tap at the switch's left end
        SeekBar notices = views(SeekBar.class).get(0);
        long t = SystemClock.uptimeMillis();
        // A tap at x = 1 lands on the left end, which sets progress 0, matching
        // push_message_on_flag 0 and the progress read after restart.
        notices.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, notices.getHeight() / 2f, 0));
        notices.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, notices.getHeight() / 2f, 0));
        device.settle();

        Map<String, String> row = user(id);
        assertEquals("Taro", row.get("USER_NAME"));
        assertEquals("1990/01/05", row.get("USER_BIRTHDAY"));
        assertEquals("男性", row.get("gender"));
        assertEquals("20代", row.get("age"));
        assertEquals("学生", row.get("property_param1"));
        assertEquals("雑誌・広告", row.get("property_param2"));
        assertEquals("0", row.get("push_message_on_flag"));

        openSettings(restartAs(id));
        List<String> texts = device.texts();
        for (String shown : new String[] {"Taro", "1990/01/05", "男性", "20代", "学生", "雑誌・広告", "TC" + id}) {
            assertTrue(shown, texts.contains(shown));
        }
        View stored = device.find("1990/01/05");
        assertFalse(stored.isEnabled());
        assertFalse(stored.hasOnClickListeners());
        assertEquals(0, views(SeekBar.class).get(0).getProgress());
    }

    @Test
    public void galleryPhotoIsUploadedAndShownOnTheNextVisit() throws Exception {
        String id = createUser();
        RootActivityImpl a = openSettings(launchAs(id));
        ImageView photo = null;
        // The photo frame is the clickable FrameLayout whose first child is an ImageView; every
        // such frame is clicked and the last image view is kept.
        for (FrameLayout f : views(FrameLayout.class)) {
            if (f.hasOnClickListeners() && f.getChildAt(0) instanceof ImageView) {
                photo = (ImageView) f.getChildAt(0);
                f.performClick();
            }
        }
        // The click must start an ACTION_GET_CONTENT picker for a result, which is answered with
        // the Uri of a 40 by 30 red PNG written to a temp file.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File png = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(png);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        device.settle();
        assertNotNull(photo.getDrawable());

        String image = user(id).get("USER_IMAGE_ID");
        List<Map<String, String>> images = device.server.rows("images");
        // The member's USER_IMAGE_ID must be the id of the last images row, the newest upload.
        assertEquals(images.get(images.size() - 1).get("id"), image);

        openSettings(restartAs(id));
        assertEquals(Integer.parseInt(image), RootActivityImpl.user_data.getUser_Image_ID());
        for (FrameLayout f : views(FrameLayout.class)) {
            if (f.hasOnClickListeners() && f.getChildAt(0) instanceof ImageView) {
                photo = (ImageView) f.getChildAt(0);
            }
        }
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // After restart the centre pixel of the shown bitmap must still be red, so the view shows
        // the stored upload.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /**
     * Counts replies for the wrapper listener; it is set back to 0 by hand before the second
     * count.
     */
    private int favoriteReplies;

    /** Counts the FAVORITE_REQUEST replies the app's client hands to the activity. */
    private void countFavoriteReplies(final RootActivityImpl a) throws Exception {
        // Reads the activity's private client by reflection and gives it a listener that counts
        // FAVORITE_REQUEST replies and then forwards each reply to the activity's setData, so the
        // screen still handles it; it must be set before the tap.
        Field f = RootActivityImpl.class.getDeclaredField("client");
        f.setAccessible(true);
        ((NetworkClient) f.get(a)).setOnNetworkCallbackListener(new NetworkClient.OnNetworkCallbackListener() {
            @Override
            public void setData(String tag, String data, String info) {
                if (tag.equals("FAVORITE_REQUEST")) {
                    favoriteReplies++;
                }
                a.setData(tag, data, info);
            }
        });
    }

    @Test
    public void favoriteShopRegisterAndDeleteEachReloadOnce() throws Exception {
        String id = createUser();
        RootActivityImpl a = openSettings(launchAs(id));
        countFavoriteReplies(a);
        device.tap("OAK HAIR 渋谷店");
        // One reply for one tap means the register reloads the favourite list once.
        assertEquals(1, favoriteReplies);
        assertEquals(1, device.server.rows("favorites").size());
        assertEquals("2", device.server.rows("favorites").get(0).get("shops_id"));
        assertTrue(RootActivityImpl.favorite_list.isFavorite(2));

        a = openSettings(restartAs(id));
        CheckBox shop = (CheckBox) device.find("OAK HAIR 渋谷店");
        assertTrue(shop.isChecked());
        assertFalse(((CheckBox) device.find("OAK HAIR 吉祥寺店")).isChecked());
        // The restart made a new activity with its own client, so the listener is set again and
        // the count restarts from 0.
        countFavoriteReplies(a);
        favoriteReplies = 0;
        device.tap("OAK HAIR 渋谷店");
        assertEquals(1, favoriteReplies);
        assertTrue(device.server.rows("favorites").isEmpty());
        assertFalse(RootActivityImpl.favorite_list.isFavorite(2));
    }

    @Test
    public void theFavoriteShopsSpanTheSectionWithOrWithoutAttributes() throws Exception {
        String id = createUser();
        openSettings(launchAs(id));
        // The width with attributes on; after attr_use is turned off and the app restarts, the
        // favourite frame must keep the same width.
        int width = views(FavoriteChangeFrame.class).get(0).getWidth();
        device.server.setApp("attr_use", "0");
        openSettings(restartAs(id));
        assertEquals(width, views(FavoriteChangeFrame.class).get(0).getWidth());
    }

    @Test
    public void leavingTheScreenAtOnceLeavesNoSpinner() {
        RootActivityImpl a = launchAs(createUser());
        a.move_page("Drawer", "move_setting", null);
        // Running only the tasks already due leaves the 400 ms layout step pending when the page
        // changes, so no loading text may stay behind.
        ShadowLooper.idleMainLooper();   // the screen opens; its layout waits 400 ms
        a.move_page("Drawer", "move_home", null);
        device.settle();
        assertFalse(device.texts().contains("読み込み中…"));
    }

    @Test
    public void faqAndHowtoOpenEachEntryAndTheGuideRowOpensTheGuide() {
        openSettings(launchAs(createUser()));
        String[] rows = {"よくあるご質問", "アプリの使い方"};
        FaqData[] lists = {RootActivityImpl.faq_list, RootActivityImpl.howto_list};
        for (int k = 0; k < 2; k++) {
            device.tap(rows[k]);
            List<FaqData.FaqItem> items = lists[k].getItem_List();
            // Each list needs at least three entries; every title must open its text and back
            // return to the list, and a second back leaves the list for settings.
            assertTrue(items.size() >= 3);
            for (FaqData.FaqItem item : items) {
                assertTrue(device.texts().contains(item.getTitle()));
                device.tap(item.getTitle());
                assertTrue(device.texts().contains(item.getText()));
                device.back();
            }
            device.back();
        }
        device.tap("アプリガイド");
        GuideFragment guide = (GuideFragment) device.activity.getSupportFragmentManager().findFragmentByTag("fragment_guide");
        // The guide row must open the guide with GUIDE_ID 1.
        assertEquals(1, guide.getArguments().getInt("GUIDE_ID"));
    }

    @Test
    public void timelineHowtoShowsTheTimelineEntry() {
        RootActivityImpl a = launchAs(createUser());
        a.move_page("TimelineDetailFragment", "move_timeline_howto", null);
        device.settle();
        // The how-to entry keyed timeline is the one move_timeline_howto must show directly, title
        // and text.
        FaqData.FaqItem timeline = RootActivityImpl.howto_list.getItem("timeline");
        assertTrue(device.texts().contains(timeline.getTitle()));
        assertTrue(device.texts().contains(timeline.getText()));
    }
}
