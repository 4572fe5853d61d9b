/*
 * Exercises the stamp card screen against the shop's server replacement. Each test seeds stamps
 * for a new user through server requests, launches the app as that user, opens the card through
 * move_page and checks the drawn stamps, the drawer badge and the server's stamp and coupon rows.
 * Helper methods read state back: stamp looks up card views by tag, badge reads a drawer row,
 * centre samples a bitmap and unused counts the user's unused stamps. The root field must be set
 * by launchAs before any helper runs, and device.settle must follow each move so requests and
 * layout delays finish before the checks.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import jp.gartador.oakhair.common.data.accessor.DataFileAccessor;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

public class StampTest extends AppTestBase {

    /**
     * The activity returned by launchAs in the current test; stamp and badge read views through
     * it.
     */
    private RootActivityImpl root;

    /**
     * Card views are tagged STAMP_n for the image and STAMP_TEXT_n for the date, counted from 0,
     * and searched only inside the container; null when the card has fewer stamps.
     */
    private View stamp(String tag) {
        return root.findViewById(R.id.container).findViewWithTag(tag);
    }

    /** The drawer row's badge text, "" when hidden. */
    private String badge(int row) {
        // Reads the drawer list's visible child at that position, so the drawer rows must already
        // be laid out.
        TextView t = (TextView) ((ListView) root.findViewById(R.id.left_drawer)).getChildAt(row).findViewById(R.id.textView1);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    /**
     * Only the middle pixel is compared, a quick check that the same artwork is shown without
     * comparing whole bitmaps.
     */
    private int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Counts the server's stamp rows that belong to the user and still have used_flag "0", whether
     * or not the app shows them.
     */
    private int unused(String user) {
        int n = 0;
        for (Map<String, String> s : device.server.rows("stamps")) {
            n += s.get("users_id").equals(user) && s.get("used_flag").equals("0") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void stampsOfEachAuthorShowWithTheirDatesNewOnesAnimatedAndTheBadgeGoes() throws Exception {
        String id = createUser();
        // Marks one stamp as already seen, so of the four added below only STAMP_0 counts as old
        // and the other three as new.
        device.server.handle("USER_UPDATE_REQUEST", "id=" + id + "&UNREAD_STAMP_ADDNUM=1");
        String[] authors = {"install", "introduce", "normal", "beacon.2"};
        for (String a : authors) {
            device.server.handle("STAMP_ADD_REQUEST", "users_id=" + id + "&author=" + a);
        }
        root = launchAs(id);
        assertEquals("NEW", badge(2));

        // the card as it is first drawn (one frame at a time): the seen stamp still, the new ones animated
        ShadowChoreographer.setPaused(true);
        root.move_page("Drawer", "move_stamp", null);
        long end = System.currentTimeMillis() + 10000;
        // Steps the main looper one 16 ms frame at a time until the fourth stamp exists, giving up
        // after 10 s of real time.
        while (stamp("STAMP_3") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }
        assertNull(stamp("STAMP_0").getAnimation());
        for (int i = 1; i < 4; i++) {
            assertNotNull(stamp("STAMP_" + i).getAnimation());
        }
        ShadowChoreographer.setPaused(false);
        device.settle();

        String today = new SimpleDateFormat("MM/dd").format(new Date());
        // Artwork for the install, introduce and normal authors in that order; the fourth, beacon
        // author has no drawable and is loaded through DataFileAccessor instead.
        int[] art = {R.drawable.stamp_install, R.drawable.stamp_friends, R.drawable.stamp_normal};
        for (int i = 0; i < 4; i++) {
            assertEquals(today, ((TextView) stamp("STAMP_TEXT_" + i)).getText().toString());
            assertEquals(View.VISIBLE, stamp("STAMP_TEXT_" + i).getVisibility());
            Bitmap shown = ((BitmapDrawable) ((ImageView) stamp("STAMP_" + i)).getDrawable()).getBitmap();
            Bitmap expected = i < 3 ? BitmapFactory.decodeResource(root.getResources(), art[i])
                    : DataFileAccessor.onImageLoad(root, "beacon.2");   // the beacon's image, fetched and kept
            assertEquals(centre(expected), centre(shown));
        }
        // Four stamps were added, so a fifth slot must not exist.
        assertNull(stamp("STAMP_4"));
        assertEquals("", badge(2));
        // Viewing the card records all four stamps as seen, raising the count from 1 to 4 and
        // clearing the badge.
        assertEquals("4", device.server.rows("users").get(0).get("UNREAD_STAMP_ADDNUM"));

        // opened again, the beacon stamp's image comes from where it was kept
        device.back();
        root.move_page("Drawer", "move_stamp", null);
        device.settle();
        assertEquals(centre(DataFileAccessor.onImageLoad(root, "beacon.2")),
                centre(((BitmapDrawable) ((ImageView) stamp("STAMP_3")).getDrawable()).getBitmap()));
    }

    @Test
    public void fillingTheCardGrantsTheStampCouponUsesTheStampsAndStartsOver() throws Exception {
        // A 3×2 card holds six stamps, so the seven added below fill it once with one left over.
        device.server.setApp("stamp_type", "3×2");
        String id = createUser();
        device.server.handle("STAMP_ADD_REQUEST", "users_id=" + id + "&author=normal&quantity=7");
        root = launchAs(id);
        ViewGroup layout = (ViewGroup) root.findViewById(R.id.root_layout);
        int views = layout.getChildCount();

        root.move_page("Drawer", "move_stamp", null);
        device.settle();
        // the stamp coupon (category "expiry") is the user's, six stamps are used, the complete
        // animation has played over the cleared card
        assertEquals("5", device.server.rows("user_coupons").get(0).get("coupons_id"));
        assertEquals(1, unused(id));
        assertEquals("スタンプカード特典 カット無料",
                RootActivityImpl.coupon_list.getCoupon_Data_List().get(0).getCoupon_Base().getCoupon_Title());
        // The completion overlay adds two children to the root layout; the one at views + 1 is the
        // tappable complete view.
        assertEquals(views + 2, layout.getChildCount());
        View complete = layout.getChildAt(views + 1);
        assertTrue(complete.isEnabled());
        assertNull(stamp("STAMP_0"));

        // a tap clears it and the card starts over with the stamp left
        complete.performClick();
        device.settle();
        // The tap removes both added views, and the card is drawn again holding only the leftover
        // stamp.
        assertEquals(views, layout.getChildCount());
        assertNotNull(stamp("STAMP_0"));
        assertNull(stamp("STAMP_1"));
        assertEquals(1, RootActivityImpl.stamp_data.getStamp_Dat_Size());
    }

    @Test
    public void aBeaconStampBeyondTheFullCardLeavesTheCardToComplete() throws Exception {
        device.server.setApp("stamp_type", "3×2");
        String id = createUser();
        // Seven stamps in all (beacon, five normal, beacon) against a six-stamp card: one card is
        // completed and the last beacon stamp remains.
        device.server.handle("STAMP_ADD_REQUEST", "users_id=" + id + "&author=beacon.2");
        device.server.handle("STAMP_ADD_REQUEST", "users_id=" + id + "&author=normal&quantity=5");
        device.server.handle("STAMP_ADD_REQUEST", "users_id=" + id + "&author=beacon.2");
        root = launchAs(id);
        root.move_page("Drawer", "move_stamp", null);
        device.settle();
        assertEquals(1, unused(id));
    }

    @Test
    public void leavingTheCardAtOnceLeavesNoSpinner() {
        root = launchAs(createUser());
        root.move_page("Drawer", "move_stamp", null);
        // Runs only what is already due, so the card has opened but its delayed layout has not run
        // yet when the screen is left.
        shadowOf(Looper.getMainLooper()).idle();   // the card opens; its layout waits 400 ms
        root.move_page("Drawer", "move_home", null);
        device.settle();
        // The loading text must not remain once the delayed work of the card that was left has
        // run.
        assertFalse(device.texts().contains("読み込み中…"));
    }

    @Test
    public void eachCardTypeUsesItsNumberOfStamps() throws Exception {
        String id = createUser();
        device.server.handle("STAMP_ADD_REQUEST", "users_id=" + id + "&author=normal&quantity=100");
        root = launchAs(id);
        // Card types paired with the stamps each one uses; an empty type uses 25, the same as 5×5.
        String[] types = {"5×5", "", "3×2", "3×3", "4×4", "5×2"};
        int[] used = {25, 25, 6, 9, 16, 10};
        // Remaining stamps trace 100 → 75 → 50 → 44 → 35 → 19 → 9.
        int left = 100;
        for (int i = 0; i < types.length; i++) {
            // Sets the card type directly from a parsed reply, so each use request runs with that
            // type without asking the server.
            RootActivityImpl.stamp_data.Parse("<response><apps><stamp_type>" + types[i] + "</stamp_type></apps></response>");
            root.do_request("STAMP_USE_REQUEST", null);
            device.settle();
            left -= used[i];
            // The type is the failure message, so a failing size is named.
            assertEquals(types[i], left, unused(id));
        }
    }
}
