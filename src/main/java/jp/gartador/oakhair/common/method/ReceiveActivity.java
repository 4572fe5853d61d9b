/*
 * Sets an alarm for each upcoming reservation one hour before it starts. When an alarm fires, it
 * posts a notification that opens RootActivityImpl.
 */
package jp.gartador.oakhair.common.method;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.data.ReserveDataList;

/**
 * 予約のリマインダー
 * 今後の予約ごとに、予約時刻の1時間前に自身を呼ぶアラームを設定し、呼ばれたら通知を出す。
 */
public class ReceiveActivity extends BroadcastReceiver {

	// 予約時刻の何ミリ秒前に通知するか
	private static final long REMIND_BEFORE = 60 * 60 * 1000L;
	// 通知IDの開始値(予約IDを足す)
	private static final int NOTIFICATION_ID = 20000;

	/**
	 * 予約一覧(RootActivityImpl.reserve_list)の今後の予約にアラームを設定する
	 */
	public static void setNotification(Context context) {
		// Needs RootActivityImpl.reserve_list to be loaded; without it nothing is scheduled.
		if (RootActivityImpl.reserve_list == null) {
			return;
		}
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		for (ReserveDataList.ReserveData reserve : RootActivityImpl.reserve_list.getReserve_Data_List()) {
			long time = reserve.getReserve_Date().getTime() - REMIND_BEFORE;
			// A reservation at 15:00 gets a 14:00 alarm. Once 14:00 has passed, no alarm is set,
			// even though the reservation is still ahead.
			if (time > now) {
				Intent intent = new Intent(context, ReceiveActivity.class);
				intent.putExtra("RESERVE_ID", reserve.getReserve_ID());
				intent.putExtra("message", reserve.getReserve_Day() + " " + reserve.getReserve_Start()
						+ " " + reserve.getReserve_Content());
				// Using the reservation ID as the request code keeps one PendingIntent per
				// reservation. FLAG_UPDATE_CURRENT replaces its message, so calling again
				// reschedules rather than adding alarms.
				PendingIntent pi = PendingIntent.getBroadcast(context, reserve.getReserve_ID(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				alarm.set(AlarmManager.RTC_WAKEUP, time, pi);
			}
		}
	}

	/**
	 * アラーム受信時に予約の通知を出す
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open = new Intent(context, RootActivityImpl.class);
		// NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP brings back
		// an existing RootActivityImpl instead of stacking another.
		open.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setContentIntent(pi)
				.setSmallIcon(R.drawable.info_icon)
				.setContentTitle(context.getString(R.string.reserve_remind_title))
				.setContentText(intent.getStringExtra("message"))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.build();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Adding the reservation ID keeps one notification per reservation. A missing extra gives
		// the ID 20000.
		nm.notify(NOTIFICATION_ID + intent.getIntExtra("RESERVE_ID", 0), notification);
	}
}
