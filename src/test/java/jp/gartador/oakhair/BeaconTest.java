/*
 * Drives the app on a simulated device with a fake server to check beacon behaviour end to end,
 * then calls the beacon helpers directly to check the rules behind it. Ad beacons open an in-app
 * ad only within their weekday, hour, display-limit and interval settings. Stamp beacons add a
 * stamp to the open card only when close enough. In the background, an ad beacon posts a
 * notification whose alert opens the app. Other tests cover the scan service's thread lifetime,
 * moving a push token between members, and the advertisement parser and proximity helpers.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.gartador.oakhair.beacon.accessor.iBeaconParser;
import jp.gartador.oakhair.beacon.data.iBeaconData;
import jp.gartador.oakhair.beacon.iBeacon;
import jp.gartador.oakhair.beacon.iBeaconUtil;
import jp.gartador.oakhair.beacon.service.iBeaconAlertDialogActivity;
import jp.gartador.oakhair.beacon.service.iBeaconService;
import jp.gartador.oakhair.common.data.accessor.DataFileAccessor;
import jp.gartador.oakhair.data.iBeaconDataList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** iBeacon ads and stamps, background notices and push notices. */
public class BeaconTest extends AppTestBase {

    /**
     * The two beacon UUIDs the tests broadcast (AD for ads, STAMP for stamps) and the titles of
     * the start ad and the beacon ad that are looked for on screen.
     */
    static final String AD = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
    static final String STAMP = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    static final String START_AD = "OAK HAIRアプリへようこそ";
    static final String BEACON_AD = "本日のおすすめ";

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void theDaysFirstStartShowsTheFlaggedAdOnce() {
        String id = createUser();
        // Writes the member id and an INSTALL_END tag into the preference file named pref_key +
        // "_" + pallet_app_id. The plain launch below then starts from these values instead of
        // going through launchAs.
        app().getSharedPreferences(app().getString(R.string.pref_key) + "_" + app().getString(R.string.pallet_app_id),
                Context.MODE_PRIVATE).edit().putString("USERS_ID", id).putString("INSTALL_TAG", "INSTALL_END").commit();
        device.launch();
        assertTrue(device.texts().contains(START_AD));
        assertTrue(device.texts().contains("クーポンを見る"));
        device.tap("閉じる");
        assertFalse(device.texts().contains(START_AD));

        // A full teardown and a fresh launch on the same day must not show the start ad again.
        device.controller.pause().stop().destroy();
        device.launch();
        assertFalse(device.texts().contains(START_AD));
    }

    @Test
    public void adBeaconShowsItsAdThenHoldsAndKeepsToItsSettings() {
        // Beacon arguments read as UUID, major, minor and RSSI. The minor picks which registered
        // setting applies, as the inline notes say.
        launchAs(createUser());
        device.beacon(AD, 1, 3, -65);           // outside its hours
        assertFalse(device.texts().contains(BEACON_AD));
        device.beacon(AD, 1, 4, -65);           // display limit 1: shown once
        assertTrue(device.texts().contains(BEACON_AD));
        device.tap("閉じる");
        assertFalse(device.texts().contains(BEACON_AD));
        device.beacon(AD, 1, 1, -65);           // within beacon_ad_interval of the close
        assertFalse(device.texts().contains(BEACON_AD));
        device.home();
        device.launch();                        // reloaded within it: no ad left to open
        assertFalse(device.texts().contains("閉じる"));

        // After the activity is rebuilt, minor 4 stays blocked by its spent display limit, while
        // minor 1 is no longer held by the interval and shows again.
        device.controller.pause().stop().destroy();
        device.launch();
        device.beacon(AD, 1, 4, -65);           // over its limit
        assertFalse(device.texts().contains(BEACON_AD));
        device.beacon(AD, 1, 1, -65);
        assertTrue(device.texts().contains(BEACON_AD));
    }

    @Test
    public void closeStampBeaconAddsBeaconStampsToTheOpenCard() {
        String id = createUser();
        launchAs(id);
        device.beacon(AD, 1, 1, -65);           // an ad first, closed
        device.tap("閉じる");
        // Opens the stamp card through the drawer's move_stamp action, so the card is the open
        // page when the stamp beacon arrives.
        device.activity.move_page("Drawer", "move_stamp", null);
        device.settle();
        // The far reading at -85 must add nothing. The immediate reading at -50 must add exactly
        // one stamp, recorded as beacon.2, which matches the beacon's minor 2.
        int before = RootActivityImpl.stamp_data.getStamp_Dat_Size();
        device.beacon(STAMP, 1, 2, -85);        // far
        assertEquals(before, RootActivityImpl.stamp_data.getStamp_Dat_Size());
        device.beacon(STAMP, 1, 2, -50);        // immediate
        assertEquals(before + 1, RootActivityImpl.stamp_data.getStamp_Dat_Size());
        assertEquals("beacon.2", RootActivityImpl.stamp_data.getStamp_Dat_List(before));
        // Counts this member's server stamp rows with author beacon.2, proving the close reading
        // posted exactly one stamp.
        int onServer = 0;
        for (Map<String, String> stamp : device.server.rows("stamps")) {
            if (stamp.get("users_id").equals(id) && stamp.get("author").equals("beacon.2")) {
                onServer++;
            }
        }
        assertEquals(1, onServer);
        assertNotNull(DataFileAccessor.onImageLoad(app(), "beacon.2"));   // the card fetched the beacon's image
        device.home();
        device.launch();                        // reloaded: the stamp beacon opens no ad
        assertFalse(device.texts().contains("閉じる"));
    }

    @Test
    public void adBeaconInTheBackgroundPostsANoticeWhoseAlertOpensTheApp() {
        launchAs(createUser());
        // With the activity paused, the ad beacon must raise a notification instead of an in-app
        // ad.
        device.controller.pause();
        device.beacon(AD, 1, 1, -65);
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("OAK HAIRの近くにいます。お得なクーポンをチェック！",
                shadowOf(posted.get(0)).getContentText().toString());

        // The beacon path also starts the alert dialog activity. It is rebuilt from that intent so
        // its open button can be tapped.
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(iBeaconAlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        ActivityController<iBeaconAlertDialogActivity> shown = Robolectric.buildActivity(iBeaconAlertDialogActivity.class, alert).setup();
        iBeaconAlertDialogActivity dialog = shown.get();
        device.settle();
        assertTrue(device.texts().contains("OAK HAIRの近くにいます。お得なクーポンをチェック！"));
        device.tap("開く");
        // The open button must start RootActivityImpl with the beacon's UUID in the UUID extra.
        Intent open = shadowOf(dialog).getNextStartedActivity();
        assertEquals(RootActivityImpl.class.getName(), open.getComponent().getClassName());
        assertEquals(AD, open.getStringExtra("UUID"));

        // the lock screen the alert switched off is back once the alert is gone
        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        shown.pause().stop().destroy();
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }

    /** Threads running the scan service's loop. */
    private static int scanLoops() {
        int loops = 0;
        // Counts each live thread once if any frame of its stack belongs to
        // iBeaconService.iBeaconThread. The break stops a thread with several such frames from
        // being counted twice.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(iBeaconService.iBeaconThread.class.getName())) {
                    loops++;
                    break;
                }
            }
        }
        return loops;
    }

    @Test
    public void theScanServiceRunsOneScanLoopUntilItIsDestroyed() throws Exception {
        // Measured against a baseline, so loop threads that are already running do not change the
        // result.
        int before = scanLoops();
        ServiceController<iBeaconService> service = Robolectric.buildService(iBeaconService.class).create().startCommand(0, 1);
        // The loop thread starts asynchronously, so the count waits 300 ms first.
        Thread.sleep(300);
        assertEquals(before + 1, scanLoops());
        service.destroy();
        // Stopping is also asynchronous, so the count is polled every 100 ms for up to 15 s before
        // the final check.
        long end = System.currentTimeMillis() + 15000;
        while (scanLoops() > before && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(before, scanLoops());
    }

    @Test
    public void deviceTokenMovesToThisUserAndAPushShowsTheNoticeThatReloads() throws Exception {
        // Gets this device's token and binds it to another member on the server first, so the
        // launch below has to move it.
        String token = GoogleCloudMessaging.getInstance(app()).register(app().getString(R.string.registration_ID));
        String other = createUser();
        device.server.handle("USER_UPDATE_REQUEST", "id=" + other + "&push_device_id=" + token);
        String id = createUser();
        launchAs(id);
        // After the launch, the token must be on the new member and the other member's
        // push_device_id must be empty.
        for (Map<String, String> user : device.server.rows("users")) {
            if (user.get("id").equals(id)) {
                assertEquals(token, user.get("push_device_id"));
            } else if (user.get("id").equals(other)) {
                assertEquals("", user.get("push_device_id"));
            }
        }

        device.push("本日は臨時休業です");
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        // Delivers the notification's saved content intent to the running activity as a new
        // intent, as tapping the notification would.
        device.controller.newIntent(shadowOf(posted.get(0).contentIntent).getSavedIntent());
        device.settle();
        assertTrue(device.texts().contains("本日は臨時休業です"));
        // The server's stamp_explain is changed while the notice is open, so the last assert shows
        // that closing the notice reloads the app data.
        device.server.setApp("stamp_explain", "スタンプの説明が変わりました");
        device.tap("閉じる");
        assertFalse(device.texts().contains("本日は臨時休業です"));
        assertEquals("スタンプの説明が変わりました", RootActivityImpl.stamp_data.getStamp_Explain());
    }

    // ---------------------------------------------------------------- rules

    private iBeaconData saved(String week, String start, String end, int count) throws Exception {
        // Saves one ad beacon row (major 1, minor 9) with the given weekday mask, hours and
        // display limit, and reloads it into iBeaconUtil. Returns a sighting of that beacon with
        // major and minor as four-digit strings.
        iBeaconDataList list = new iBeaconDataList();
        list.Parse("<response><root><id>9</id><uuid>" + AD + "</uuid><major>1</major><minor>9</minor><type>ad</type>"
                + "<week>" + week + "</week><start_time>" + start + "</start_time><end_time>" + end + "</end_time>"
                + "<display_count>" + count + "</display_count></root></response>");
        list.save_param(app());
        iBeaconUtil.onBeaconLoad(app());
        return new iBeaconData(AD, "0001", "0009", -59);
    }

    @Test
    public void beaconChecksKeepToWeekdaysHoursAndLimit() throws Exception {
        // Sunday-based index 0..6 into the seven-character weekday mask. For example, on a Tuesday
        // DAY_OF_WEEK is 3, giving index 2, so only the mask 0010000 opens today.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        StringBuilder only = new StringBuilder("0000000");
        only.setCharAt(today, '1');
        // Today only, all day, with a display limit of 2.
        iBeaconData beacon = saved(only.toString(), "00:00", "24:00", 2);
        assertTrue(iBeaconUtil.onBeaconCheck(app(), beacon));
        // No row was saved for minor 8, so onBeaconCheck rejects it.
        assertFalse(iBeaconUtil.onBeaconCheck(app(), new iBeaconData(AD, "0001", "0008", -59)));
        assertEquals(3, iBeaconUtil.onBeaconTypeCheck(app(), beacon));
        assertTrue(iBeaconUtil.onBeaconWeekCheck(app(), beacon));
        assertTrue(iBeaconUtil.onBeaconTimeCheck(app(), beacon));
        // Each onBeaconUpdate records one display. After one display the limit of 2 still allows
        // it; after two it is reached.
        iBeaconUtil.onBeaconUpdate(app(), beacon);
        assertTrue(iBeaconUtil.onBeaconCountCheck(app(), beacon));
        iBeaconUtil.onBeaconUpdate(app(), beacon);
        assertFalse(iBeaconUtil.onBeaconCountCheck(app(), beacon));

        StringBuilder others = new StringBuilder("1111111");
        others.setCharAt(today, '0');
        // A mask for every day but today and a 00:00–00:00 window fail the weekday and hour
        // checks. A limit of 0 still passes the count check after a display.
        beacon = saved(others.toString(), "00:00", "00:00", 0);
        assertFalse(iBeaconUtil.onBeaconWeekCheck(app(), beacon));
        assertFalse(iBeaconUtil.onBeaconTimeCheck(app(), beacon));
        iBeaconUtil.onBeaconUpdate(app(), beacon);
        assertTrue(iBeaconUtil.onBeaconCountCheck(app(), beacon));   // 0 = no limit
    }

    @Test
    public void onlyAnIBeaconAdvertisementIsRead() {
        // A 31-byte advertisement whose leading bytes are not an iBeacon layout. The parser must
        // return null instead of a beacon.
        byte[] eddystone = new byte[31];
        byte[] head = {0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xAA, (byte) 0xFE, 0x17, 0x16, (byte) 0xAA, (byte) 0xFE, 0x10};
        System.arraycopy(head, 0, eddystone, 0, head.length);
        assertNull(new iBeaconParser().Parse(eddystone));
    }

    @Test
    public void proximityFromRssiAgainstMeasuredPower() {
        // With measured power -59 as the reference, -50 is immediate, -65 near and -85 far.
        assertEquals(iBeacon.PROXIMITY_IMMEDIATE, iBeacon.proximity(-50, -59));
        assertEquals(iBeacon.PROXIMITY_NEAR, iBeacon.proximity(-65, -59));
        assertEquals(iBeacon.PROXIMITY_FAR, iBeacon.proximity(-85, -59));
    }
}
