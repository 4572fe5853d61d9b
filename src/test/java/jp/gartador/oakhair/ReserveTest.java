/*
 * Tests reservations: adding and changing one through the history screen with the platform's date
 * and time dialogs, the sorting and de-duplication of ReserveDataList, and the reminder alarms and
 * notification built from the activity's static reserve list. Dates come from day(), relative to
 * today, so the coming and past cases hold on any run. Each screen test checks the server's
 * reserves table, the history line shown and a single alarm set one hour before the start.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.gartador.oakhair.common.method.ReceiveActivity;
import jp.gartador.oakhair.data.ReserveDataList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class ReserveTest extends AppTestBase {

    /**
     * Returns the date days_from_today days from now at the given hour exactly, with minutes,
     * seconds and milliseconds cleared so it equals alarm trigger times; day(7, 14) is seven days
     * ahead at 14:00:00.000.
     */
    private static Calendar day(int days_from_today, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days_from_today);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private static String ymd(Calendar cal) {
        // The zero-padded yyyy/MM/dd form used by the history line and the notification text.
        return new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
    }

    /** Steps the picker's hour up to the hour as a finger does: each tap below the wheel's middle is one step. */
    private void pickTime(String row, int hour) {
        device.tap(row);
        NumberPicker wheel = (NumberPicker) ShadowDialog.getLatestDialog()
                .findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"));
        // Starts from the wheel's current hour and sends one tap per hour still missing: from 10
        // to 16 that is six taps, and none when the wheel already shows the hour or a later one.
        for (int h = wheel.getValue(); h < hour; h++) {
            long down = SystemClock.uptimeMillis();
            float x = wheel.getWidth() / 2f, y = wheel.getHeight() * 5 / 6f;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
            device.settle();
        }
        // OK confirms the time and closes the dialog.
        device.tap("OK");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void addAReservationForAComingDate() {
        launchAs(createUser());
        NewsTest.drawerRow(this, 3);
        device.tap("予約を追加する");

        Calendar coming = day(7, 14);
        device.tap("日付");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(
                coming.get(Calendar.YEAR), coming.get(Calendar.MONTH), coming.get(Calendar.DATE));
        // OK confirms the date set through updateDate.
        device.tap("OK");
        pickTime("開始時刻", 14);
        pickTime("終了時刻", 15);
        device.type("ご予約の内容（メニューなど）", "カット", false);
        device.tap("保存する");

        List<Map<String, String>> rows = device.server.rows("reserves");
        assertEquals(1, rows.size());
        // The server stores year, month and date as separate fields; zero-padding them rebuilds
        // yyyy/MM/dd for ymd, so 2026, 3 and 7 give 2026/03/07.
        assertEquals(ymd(coming), String.format("%1$04d/%2$02d/%3$02d", Integer.valueOf(rows.get(0).get("year")),
                Integer.valueOf(rows.get(0).get("month")), Integer.valueOf(rows.get(0).get("date"))));
        assertEquals("14:00", rows.get(0).get("start"));
        assertEquals("15:00", rows.get(0).get("end"));
        assertEquals("カット", rows.get(0).get("content"));
        // 履歴に表示され、1時間前に通知が設定される
        assertTrue(device.texts().contains(ymd(coming) + " 14:00〜15:00"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(day(7, 13).getTimeInMillis(), scheduled.get(0).getTriggerAtMs());
    }

    @Test
    public void changeAReservation() {
        String id = createUser();
        Calendar coming = day(3, 10);
        // Calendar months count from 0, so the month is sent plus one, as the app stores it.
        device.server.handle("RESERVE_ADD_REQUEST", "users_id=" + id + "&year=" + coming.get(Calendar.YEAR)
                + "&month=" + (coming.get(Calendar.MONTH) + 1) + "&date=" + coming.get(Calendar.DATE)
                + "&start=10:00&end=11:00&content=カラー");
        launchAs(id);
        NewsTest.drawerRow(this, 3);
        // Tapping the reservation's content opens it for editing.
        device.tap("カラー");

        pickTime("開始時刻", 16);
        pickTime("終了時刻", 17);
        device.tap("保存する");

        List<Map<String, String>> rows = device.server.rows("reserves");
        assertEquals(1, rows.size());
        assertEquals("16:00", rows.get(0).get("start"));
        assertEquals("17:00", rows.get(0).get("end"));
        assertEquals("カラー", rows.get(0).get("content"));
        assertTrue(device.texts().contains(ymd(coming) + " 16:00〜17:00"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Still one alarm, now at 15:00, one hour before the new start, so the 09:00 alarm of the
        // old start was not left alongside it.
        assertEquals(day(3, 15).getTimeInMillis(), scheduled.get(0).getTriggerAtMs());
    }

    /**
     * Builds one root element of the response XML the list parser reads, with the month plus one.
     */
    private static String reserve(int id, Calendar cal, String start, String end, String content) {
        return "<root><id>" + id + "</id><year>" + cal.get(Calendar.YEAR) + "</year><month>"
                + (cal.get(Calendar.MONTH) + 1) + "</month><date>" + cal.get(Calendar.DATE) + "</date><start>"
                + start + "</start><end>" + end + "</end><content>" + content + "</content></root>";
    }

    @Test
    public void reservationsAreSortedByDateAndTimeWithoutDuplicates() throws Exception {
        ReserveDataList list = new ReserveDataList();
        // Ids 1, 4 and 5 are on day 5 at 15:00, and 1 and 4 also share an empty end and content a;
        // id 2 is day 5 at 09:30 and id 3 day 2 at 18:00 to 19:00.
        list.Parse("<response>" + reserve(1, day(5, 0), "15:00", "", "a") + reserve(2, day(5, 0), "09:30", "", "b")
                + reserve(3, day(2, 0), "18:00", "19:00", "c") + reserve(4, day(5, 0), "15:00", "", "a")
                + reserve(5, day(5, 0), "15:00", "", "d") + "</response>");
        // The sort orders 3, 2, then 1, 4, 5 for the equal times; removing the duplicate drops 4
        // and keeps 1, while 5 stays for its different content.
        list.do_reserve_sort();
        list.remove_duplicate();

        List<Integer> ids = new ArrayList<Integer>();
        for (ReserveDataList.ReserveData r : list.getReserve_Data_List()) {
            ids.add(r.getReserve_ID());
        }
        // 日時の早い順、同じ日時・終了・内容のもの(4)は一つに
        assertEquals("[3, 2, 1, 5]", ids.toString());
    }

    @Test
    public void remindersAreSetForComingReservationsAndShowWhenTheyFire() throws Exception {
        // Reservation 1 is yesterday and reservation 2 tomorrow at 12:00; only the coming one gets
        // an alarm, at 11:00.
        RootActivityImpl.reserve_list.Parse("<response>" + reserve(1, day(-1, 0), "10:00", "", "past")
                + reserve(2, day(1, 0), "12:00", "", "カット") + "</response>");
        Context context = RuntimeEnvironment.getApplication();
        // setNotification is called directly with the application context, after the static
        // reserve list is filled.
        ReceiveActivity.setNotification(context);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(day(1, 11).getTimeInMillis(), scheduled.get(0).getTriggerAtMs());

        // Firing the alarm delivers its scheduled intent, and settle lets the notification be
        // posted; its text joins the date, the start and the content.
        alarms().fireAlarm(scheduled.get(0));
        device.settle();
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(ymd(day(1, 0)) + " 12:00 カット",
                shadowOf(shown.get(0)).getContentText().toString());
    }
}
