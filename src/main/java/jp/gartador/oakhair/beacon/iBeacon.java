/*
 * Binds to iBeaconService and registers a binder callback with it. For each beacon the service
 * reports, it estimates a distance band and hands it to the listener on the main thread. The
 * listener is read only when a report is delivered, so it may be set before or after
 * onSearchStart. Reports that arrive while no listener is set are dropped. Only onRangeBeacons is
 * called by this class.
 */
package jp.gartador.oakhair.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import jp.gartador.oakhair.beacon.data.iBeaconData;
import jp.gartador.oakhair.beacon.service.iBeaconService;
import jp.gartador.oakhair.beacon.service.iBeaconServiceCallback;
import jp.gartador.oakhair.beacon.service.iBeaconServiceInterface;

/**
 * iBeaconクラス
 * iBeaconServiceに接続してスキャン結果を受け取り、距離を判定してリスナーに通知する。
 */
public class iBeacon {

	private static final String TAG = "iBeacon";

	// 距離の区分
	public static final int PROXIMITY_IMMEDIATE = 1;
	public static final int PROXIMITY_NEAR = 2;
	public static final int PROXIMITY_FAR = 3;

	private Context context;
	private OniBeaconListener listener;
	/**
	 * Tied to the main looper so that reports, which may arrive on a binder thread, reach the
	 * listener on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * iBeaconの通知先
	 */
	public interface OniBeaconListener {
		void onEnterReagion(iBeaconData iBeaconData);
		void onExitRegion(iBeaconData iBeaconData);
		void onDetermineState(iBeaconData iBeaconData);
		void onRangeBeacons(iBeaconData iBeaconData, int proximity);
	}

	public iBeacon(Context context) {
		this.context = context;
	}

	public void setOniBeaconListener(OniBeaconListener listener) {
		this.listener = listener;
	}

	/**
	 * スキャン開始
	 * @return 1:BLE非対応 2:Bluetoothが無効 0:開始
	 */
	public int onSearchStart() {
		// Checks run in order: no BLE feature or no adapter gives 1, and a disabled adapter gives
		// 2. Only after both pass is the service bound.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return 1;
		}
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = (manager != null) ? manager.getAdapter() : null;
		if (adapter == null) {
			return 1;
		}
		if (!adapter.isEnabled()) {
			return 2;
		}
		// The action is set to the AIDL interface name. BIND_AUTO_CREATE starts the service if
		// needed. The callback is registered later, in onServiceConnected, not here.
		Intent intent = new Intent(context, iBeaconService.class);
		intent.setAction(iBeaconServiceInterface.class.getName());
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		return 0;
	}

	/**
	 * 距離の判定(基準rssi値との差から距離を推定)
	 * @return 1:0.5m未満 2:3m未満 3:それ以上
	 */
	public static int proximity(int rssi, int base) {
		// Log-distance model with exponent 2: distance = 10^((base - rssi)/20). With base -59, an
		// rssi of -50 gives about 0.35 m (band 1), -65 gives about 2.0 m (band 2) and -75 gives
		// about 6.3 m (band 3). So band 1 means rssi more than about 6 dB above base, and band 2
		// means rssi less than about 9.5 dB below it.
		double distance = Math.pow(10.0, (base - rssi) / 20.0);
		if (distance < 0.5) {
			return PROXIMITY_IMMEDIATE;
		} else if (distance < 3.0) {
			return PROXIMITY_NEAR;
		}
		return PROXIMITY_FAR;
	}

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			try {
				// asInterface gives a proxy for a remote service, or the local object when
				// in-process. A failed registerCallback is only logged, and then no reports
				// follow.
				iBeaconServiceInterface service = iBeaconServiceInterface.Stub.asInterface(binder);
				if (service != null) {
					service.registerCallback(callback);
				}
			} catch (RemoteException e) {
				Log.d(TAG, "register failed " + e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private iBeaconServiceCallback.Stub callback = new iBeaconServiceCallback.Stub() {
		@Override
		public void getBeacon(String uuid, String major, String minor, final int rssi, final int base) {
			// The reference value becomes the data's rssi. The measured rssi is used only to pick
			// the proximity band.
			final iBeaconData data = new iBeaconData(uuid, major, minor, base);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onRangeBeacons(data, proximity(rssi, base));
					}
				}
			});
		}
	};
}
