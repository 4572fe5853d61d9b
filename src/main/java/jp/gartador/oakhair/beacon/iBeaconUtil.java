/*
 * Matches received beacons against the beacon settings saved on the device and decides whether and
 * how each may be shown. Every check goes through find, which loads the settings once into a
 * static list. It compares the UUID case-insensitively and compares major and minor after parsing
 * their hex text. A beacon with no match yields 0, false or no action. Display counts are kept in
 * SharedPreferences per beacon ID: onBeaconCountCheck reads them and onBeaconUpdate increments
 * them, so the limit only advances when onBeaconUpdate is called.
 */
package jp.gartador.oakhair.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.beacon.data.iBeaconData;
import jp.gartador.oakhair.beacon.service.iBeaconIntentService;
import jp.gartador.oakhair.data.iBeaconDataList;

/**
 * iBeaconUtilクラス
 * 端末に保存したiBeacon設定をもとに、受信したiBeaconの表示可否を判定する。
 */
public class iBeaconUtil {

	/**
	 * Shared by all calls and loaded lazily by find. Call onBeaconLoad again to pick up changed
	 * settings.
	 */
	private static iBeaconDataList beacons;

	private static SharedPreferences prefs(Context context) {
		// The file name joins two string resources with an underscore, so counts are kept
		// separately per app ID.
		String key = context.getString(R.string.pref_key) + "_" + context.getString(R.string.pallet_app_id);
		return context.getSharedPreferences(key, Context.MODE_PRIVATE);
	}

	/**
	 * 保存済みのiBeacon設定を読み込む
	 */
	public static void onBeaconLoad(Context context) {
		iBeaconDataList list = new iBeaconDataList();
		try {
			list.load_param(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Assigned even when load_param throws, so find does not retry the load on every call.
		beacons = list;
	}

	/**
	 * 受信したiBeaconに該当する登録済みiBeacon(UUID・major・minor)、なければnull
	 */
	private static iBeaconDataList.AppBeaconData find(Context context, iBeaconData data) {
		if (beacons == null) {
			onBeaconLoad(context);
		}
		for (iBeaconDataList.AppBeaconData beacon : beacons.getApp_Beacon_Datas()) {
			// Major and minor arrive as hex text: "000A" parses to 10. Text that is not hex throws
			// NumberFormatException out of find. The first matching entry wins.
			if (beacon.getiBeacon_Uuid().equalsIgnoreCase(data.getUuid())
					&& beacon.getiBeacon_Major() == Integer.parseInt(data.getMajor(), 16)
					&& beacon.getiBeacon_Minor() == Integer.parseInt(data.getMinor(), 16)) {
				return beacon;
			}
		}
		return null;
	}

	/**
	 * 対応範囲チェック(登録済みのiBeaconか)
	 */
	public static boolean onBeaconCheck(Context context, iBeaconData data) {
		return find(context, data) != null;
	}

	/**
	 * 表示タイプ 3:広告 2:スタンプ 0:なし
	 */
	public static int onBeaconTypeCheck(Context context, iBeaconData data) {
		iBeaconDataList.AppBeaconData beacon = find(context, data);
		if (beacon == null) {
			return 0;
		}
		String type = beacon.getiBeacon_Setting().getSetting_Type();
		if (type.equals("ad")) {
			return 3;
		} else if (type.equals("stamp")) {
			return 2;
		}
		return 0;
	}

	/**
	 * 表示上限チェック(上限0は無制限)
	 */
	public static boolean onBeaconCountCheck(Context context, iBeaconData data) {
		iBeaconDataList.AppBeaconData beacon = find(context, data);
		if (beacon == null) {
			return false;
		}
		int limit = beacon.getiBeacon_Setting().getSetting_Count();
		// With a limit of 3, a stored count of 2 passes; after onBeaconUpdate raises it to 3, the
		// check fails. A count that was never stored reads as 0.
		return limit == 0 || prefs(context).getInt("IBEACON_COUNT_" + beacon.getiBeacon_ID(), 0) < limit;
	}

	/**
	 * 表示曜日チェック(日曜から7文字の0/1)
	 */
	public static boolean onBeaconWeekCheck(Context context, iBeaconData data) {
		iBeaconDataList.AppBeaconData beacon = find(context, data);
		if (beacon == null) {
			return false;
		}
		String week = beacon.getiBeacon_Setting().getSetting_Week();
		// DAY_OF_WEEK starts at SUNDAY (1), so day runs from 0 for Sunday to 6 for Saturday. On a
		// Wednesday day is 3, and "0011100" passes. A string shorter than day+1 fails.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		return week.length() > day && week.charAt(day) == '1';
	}

	/**
	 * 表示時間チェック(開始時刻以上・終了時刻未満、指定なしは終日)
	 */
	public static boolean onBeaconTimeCheck(Context context, iBeaconData data) {
		iBeaconDataList.AppBeaconData beacon = find(context, data);
		if (beacon == null) {
			return false;
		}
		String start = beacon.getiBeacon_Setting().getSetting_Start();
		String end = beacon.getiBeacon_Setting().getSetting_End();
		if (start.isEmpty() || end.isEmpty()) {
			return true;
		}
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		// Zero-padded "HH:mm" text sorts in time order, so string comparison works. With start
		// "10:00" and end "18:00", "09:59" fails, "10:00" passes and "18:00" fails. A window that
		// wraps past midnight never passes.
		return now.compareTo(start) >= 0 && now.compareTo(end) < 0;
	}

	/**
	 * 表示回数の更新
	 */
	public static void onBeaconUpdate(Context context, iBeaconData data) {
		iBeaconDataList.AppBeaconData beacon = find(context, data);
		if (beacon != null) {
			String key = "IBEACON_COUNT_" + beacon.getiBeacon_ID();
			SharedPreferences pref = prefs(context);
			// commit writes to storage before returning.
			pref.edit().putInt(key, pref.getInt(key, 0) + 1).commit();
		}
	}

	/**
	 * アプリがバックグラウンドの場合の通知(iBeaconIntentServiceで通知する)
	 */
	public static void onOpenNotification(Context context, iBeaconData data) {
		iBeaconDataList.AppBeaconData beacon = find(context, data);
		if (beacon != null) {
			Intent intent = new Intent(context, iBeaconIntentService.class);
			intent.putExtra("message", beacon.getiBeacon_Setting().getSetting_Message());
			// The message comes from the matched setting; only the beacon's UUID goes along with
			// it.
			intent.putExtra("UUID", data.getUuid());
			context.startService(intent);
		}
	}

	/**
	 * 保存した日付("yyyy/MM/dd"、改行付きも可)が今日か
	 */
	public static boolean check_timestamp(String date) {
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// trim strips a trailing newline or spaces from the stored text. A null date gives false.
		return date != null && date.trim().equals(today);
	}
}
