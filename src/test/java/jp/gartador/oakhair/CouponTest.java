/*
 * Exercises the coupon list, detail, scratch, use and reserve flows on a simulated device backed
 * by a fake server, then checks CouponDataList's filtering and term rules directly. Each UI test
 * gives a new member coupons of chosen master ids through COUPON_ADD_REQUEST, then launches as
 * that member and opens the list from the drawer. The activity is kept in root for later view and
 * intent lookups. Assertions read the on-screen texts and the server's user_coupons and users
 * rows.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import jp.gartador.oakhair.data.CouponDataList;
import jp.gartador.oakhair.fragment.CouponFragment;

import org.junit.Test;

public class CouponTest extends AppTestBase {

    /**
     * DAY formats the dates shown in coupon terms; CREATED matches the created timestamps used in
     * the coupon XML.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy/MM/dd");
    private static final SimpleDateFormat CREATED = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Set by openList; the badge and reserve checks look up views and started activities on it.
     */
    private RootActivityImpl root;

    /** Gives the member coupons of these masters, in this order; returns the member's id. */
    private String memberWith(int... masters) {
        String id = createUser();
        for (int master : masters) {
            // Each call adds one user coupon row. Tests name rows by the order they were added:
            // memberWith(5, 1, 1) yields row 1 for master 5 and rows 2 and 3 for master 1.
            device.server.handle("COUPON_ADD_REQUEST", "users_id=" + id + "&coupons_id=" + master);
        }
        return id;
    }

    private void openList(String id) {
        root = launchAs(id);
        root.move_page("Drawer", "move_coupon", null);
        device.settle();
    }

    private Map<String, String> userCoupon(String id) {
        // Linear search of the server rows by id; returns null when no row matches.
        for (Map<String, String> row : device.server.rows("user_coupons")) {
            if (row.get("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The drawer row's badge text, "" when hidden. */
    private String badge(int row) {
        // The row index counts from the drawer list's first visible child. The badge is hidden
        // rather than emptied, so visibility decides the result.
        TextView t = (TextView) ((ListView) root.findViewById(R.id.left_drawer)).getChildAt(row).findViewById(R.id.textView1);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void theListShowsTheValidCouponsWithBirthdayCouponsDatedByTheBirthday() {
        // The first of the current month serves as the birthday. The birthday coupon's term runs
        // from that day to the same day a month later.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DATE, 1);
        // birthday coupon first: one given in the same second right after another counts as its duplicate
        String id = memberWith(4, 1, 3, 2, 1);
        // A birthday in 2000 on the first of this month; the expected term below uses this year,
        // so only the month and day carry over.
        device.server.handle("USER_UPDATE_REQUEST", "id=" + id + "&USER_BIRTHDAY=2000/"
                + new SimpleDateFormat("MM/dd").format(day.getTime()));
        // Marks row 5, the second master-1 coupon, as used, so only one cut coupon is left in the
        // list.
        device.server.handle("COUPON_USE_REQUEST", "id=5");
        openList(id);

        List<String> texts = device.texts();
        // Expected term text: the first of this month to the same day next month, joined by 〜.
        String term = DAY.format(day.getTime());
        day.add(Calendar.MONTH, 1);
        term += "〜" + DAY.format(day.getTime());
        // newest first; the expired coupon and the used one are left out
        assertEquals(texts.indexOf("お誕生日クーポン 全メニュー20%OFF") + 1, texts.indexOf("有効期限：" + term));
        assertTrue(texts.indexOf("トリートメント半額") < texts.indexOf("カット10%OFF"));
        assertTrue(texts.indexOf("カット10%OFF") < texts.indexOf("お誕生日クーポン 全メニュー20%OFF"));
        assertEquals(1, Collections.frequency(texts, "カット10%OFF"));
        assertFalse(texts.contains("年末年始ヘッドスパ500円引き"));
    }

    @Test
    public void aUsedCouponShowsUsedAndAFailedUseSaysSo() throws Exception {
        // Master 5 gives the stamp coupon as row 1, and the two master-1 cut coupons become rows 2
        // and 3.
        openList(memberWith(5, 1, 1));
        device.tap("カット10%OFF");
        device.tap("このクーポンを使う");
        assertTrue(device.texts().contains("使用済み"));
        // one of the two cut coupons is now used on the server
        assertFalse(userCoupon("2").get("used_flag").equals(userCoupon("3").get("used_flag")));
        device.back();

        // the stamp coupon's page goes back to the list by itself once it is used
        device.tap("スタンプカード特典 カット無料");
        assertTrue(device.texts().contains("スタンプカードが満了した方に、カット1回分を無料でご提供いたします。"));
        device.tap("このクーポンを使う");
        // Allows 5.5 s for the page's own return to the list, then settles the UI before checking.
        Thread.sleep(5500);
        device.settle();
        assertEquals("1", userCoupon("1").get("used_flag"));
        assertFalse(device.texts().contains("スタンプカード特典 カット無料"));
        assertTrue(device.texts().contains("カット10%OFF"));

        // Both cut coupons are marked used on the server behind the open page, so the use request
        // must fail and the page must not switch to used.
        device.tap("カット10%OFF");
        device.server.handle("COUPON_USE_REQUEST", "id=2");   // the other one, used meanwhile
        device.server.handle("COUPON_USE_REQUEST", "id=3");
        device.tap("このクーポンを使う");
        assertTrue(device.texts().contains("クーポンを使用できませんでした。"));
        assertFalse(device.texts().contains("使用済み"));
    }

    @Test
    public void aScratchCouponIsRevealedByScratchingAndCanThenBeUsed() {
        openList(memberWith(2));
        device.tap("トリートメント半額");
        String content = "カラーまたはパーマと同時のご利用で、トリートメントが半額になります。";
        // Before scratching, neither the content nor the use button shows.
        assertFalse(device.texts().contains(content));
        assertFalse(device.texts().contains("このクーポンを使う"));

        // Tapping the scratch prompt records scratched_flag 1 on row 1 and reveals the content.
        device.tap("ここをタップしてスクラッチ");
        assertEquals("1", userCoupon("1").get("scratched_flag"));
        assertTrue(device.texts().contains(content));
        assertFalse(device.texts().contains("ここをタップしてスクラッチ"));
        device.tap("このクーポンを使う");
        assertTrue(device.texts().contains("使用済み"));
    }

    @Test
    public void theUnreadCouponBadgeGoesOnceTheCouponIsOpened() {
        openList(memberWith(1));
        // Drawer row 9 carries the unread-coupon badge. Opening the coupon clears it and empties
        // the member's UNREAD_COUPON_LIST on the server.
        assertEquals("NEW", badge(9));
        assertTrue(device.texts().contains("NEW"));
        device.tap("カット10%OFF");
        assertEquals("", badge(9));
        assertEquals("", device.server.rows("users").get(0).get("UNREAD_COUPON_LIST"));
        device.back();
        // Back on the list, the card reads 利用できます instead of NEW.
        assertTrue(device.texts().contains("利用できます"));
        assertFalse(device.texts().contains("NEW"));
    }

    @Test
    public void theReserveButtonsHandOverToTheBrowserAndThePhone() {
        // The reserve URL is set on the server before launch, so the app loads it with the app
        // data.
        device.server.setApp("reserve_url", "https://oakhair.example/reserve");
        openList(memberWith(1));
        device.tap("カット10%OFF");
        device.tap("WEBで予約する");
        // Web reservation hands over through ACTION_VIEW with the configured URL; phone
        // reservation uses ACTION_CALL with a tel: URI.
        Intent web = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://oakhair.example/reserve", web.getDataString());
        device.tap("電話で予約する");
        Intent call = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:03-1234-5678", call.getDataString());
    }

    /**
     * Builds one coupon master. Fixed-date masters leave expiration_term empty, while birthday and
     * expiry masters set it and leave the end empty.
     */
    private static String master(int id, String category, String start, String end, String term) {
        return "<coupons><id>" + id + "</id><category>" + category + "</category>"
                + "<expiration_date_start>" + start + "</expiration_date_start><expiration_date_end>" + end
                + "</expiration_date_end><expiration_term>" + term + "</expiration_term><title>T" + id + "</title></coupons>";
    }

    /**
     * Builds one user coupon pointing at a master id, with scratched_flag always 0.
     */
    private static String coupon(int id, int master, Date created, int used) {
        return "<root><id>" + id + "</id><coupons_id>" + master + "</coupons_id><created>" + CREATED.format(created)
                + "</created><scratched_flag>0</scratched_flag><used_flag>" + used + "</used_flag></root>";
    }

    /**
     * The moment that lies the given amount of the calendar field before now.
     */
    private static Date ago(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, -amount);
        return c.getTime();
    }

    @Test
    public void couponRulesLinkingExpiryDuplicatesAndTheBirthdayTerm() throws Exception {
        Date now = new Date();
        CouponDataList list = new CouponDataList();
        list.Parse("<response>"
                + master(1, "normal", "2020-01-01 00:00:00", "2099-12-31 23:59:59", "")
                + master(2, "normal", "2020-01-01 00:00:00", "2020-12-31 23:59:59", "")
                + master(4, "birthday", "2020-01-01 00:00:00", "", "1")
                + master(5, "expiry", "2020-01-01 00:00:00", "", "3")
                + coupon(1, 1, ago(Calendar.DATE, 3), 0)
                + coupon(2, 9, ago(Calendar.DATE, 3), 0)     // no such master: unlinked
                + coupon(3, 2, ago(Calendar.DATE, 2), 0)     // its master's end has passed
                + coupon(4, 1, ago(Calendar.DATE, 2), 1)     // used
                + coupon(5, 5, ago(Calendar.MONTH, 4), 0)    // stamp coupon past its 3 months
                + coupon(6, 5, ago(Calendar.DATE, 1), 0)
                + coupon(7, 4, now, 0)
                + coupon(8, 4, now, 0)                       // the same birthday coupon again
                + coupon(9, 1, now, 0)                       // a normal one of the same second stays
                + "</response>");
        // as RootActivityImpl.setData does for COUPON_REQUEST, for a member with a birthday
        list.set_birth_term("2000/05/20");
        // Runs in this order: unlinked rows are removed first, then repeats, then expired or used
        // coupons, then the list is sorted.
        list.remove_not_exist_coupon();
        list.remove_duplicate_coupon();
        list.remove_illegal_coupon();
        list.do_coupon_sort();

        List<Integer> ids = new ArrayList<Integer>();
        for (CouponDataList.CouponData c : list.getCoupon_Data_List()) {
            ids.add(c.getCoupon_Id());
        }
        // The survivors are newest first: 9 and 7 created now, 6 a day ago, 1 three days ago.
        // Coupon 8 is dropped as a repeat of birthday coupon 7, while 9, a normal coupon of the
        // same second, stays.
        assertEquals(java.util.Arrays.asList(9, 7, 6, 1), ids);
        String year = new SimpleDateFormat("yyyy").format(now);
        // The birthday coupon's term runs from the birthday's month and day this year to one month
        // later.
        assertEquals(year + "/05/20〜" + year + "/06/20", CouponFragment.term(list.getCoupon_Data_List().get(1)));
        // Stamp coupon 6 runs three months from its creation a day ago.
        Calendar end = Calendar.getInstance();
        end.setTime(ago(Calendar.DATE, 1));
        end.add(Calendar.MONTH, 3);
        assertEquals(DAY.format(ago(Calendar.DATE, 1)) + "〜" + DAY.format(end.getTime()),
                CouponFragment.term(list.getCoupon_Data_List().get(2)));
        assertEquals("2020/01/01〜2099/12/31", CouponFragment.term(list.getCoupon_Data_List().get(3)));

        // a birthday on a day that the term's last month lacks: the term ends on that month's last day
        list.set_birth_term("2000/01/31");
        // February has 28 or 29 days depending on this year, so a 01/31 birthday term ends on
        // 02/28 or 02/29.
        int february = new GregorianCalendar().isLeapYear(Integer.parseInt(year)) ? 29 : 28;
        assertEquals(year + "/01/31〜" + year + "/02/" + february, CouponFragment.term(list.getCoupon_Data_List().get(1)));
    }
}
