/*
 * Runs a background thread that repeatedly scans for BLE advertisements and parses each one with
 * iBeaconParser. Every recognised beacon is pushed to clients registered through the binder
 * returned by onBind. The scan thread and the AIDL stub share the callbacks list. Clients register
 * through iBeaconServiceInterface and receive each beacon as iBeaconServiceCallback.getBeacon.
 * onDestroy stops the loop by clearing the thread's isRunnable flag.
 */
package jp.gartador.oakhair.beacon.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import jp.gartador.oakhair.beacon.accessor.iBeaconParser;
import jp.gartador.oakhair.beacon.data.iBeaconData;

public class iBeaconService extends Service {

	private String TAG = "iBeaconService";

	/**
	 * One cycle scans for 2000 ms and then idles for 5000 ms, so beacons are sampled for about 2 s
	 * out of every 7 s.
	 */
	final long before_interval = 2000;
	final long after_interval = 5000;

	BluetoothManager bluetoothManager;

	// 実行中のスキャン用スレッド
	iBeaconThread ibeacon;


	@Override
	public void onCreate() {

		super.onCreate();
		Log.d(TAG, "onCreate");

		bluetoothManager =
				(BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

		// iBeaconのスキャン用スレッドを開始
		ibeacon = new iBeaconThread(mBluetoothAdapter);
		Thread thread = new Thread(ibeacon);
		thread.start();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// onCreate runs before the first onStartCommand and has already set ibeacon, so later
		// start commands return early.
		Log.d(TAG, "onStartCommand");

		// スキャン用スレッドがonCreateで開始済みなら増やさない
		if (ibeacon != null) {
			return START_STICKY;
		}

		bluetoothManager =
				(BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

		// iBeaconのスキャン用スレッドを開始
		ibeacon = new iBeaconThread(mBluetoothAdapter);
		Thread thread = new Thread(ibeacon);
		thread.start();

		// Serviceが停止されたとあとに起動する必要があるなら START_STICKY
		// 起動した後に通知のみ欲しいなら START_NOT_STICKY
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only a bind intent whose action equals the full class name of iBeaconServiceInterface
		// gets the stub; any other action gets null.
		return iBeaconServiceInterface.class.getName().equals(intent.getAction()) ? ibs : null;
	}

	@Override
	public void onDestroy() {
		// スキャン用スレッドを終了させる
		ibeacon.isRunnable = false;
		super.onDestroy();
	}



	public class iBeaconThread implements Runnable {

		/**
		 * コンストラクタ
		 *
		 * "set beacon"をToast表示する。
		 */
		public iBeaconThread() {

			Toast.makeText(iBeaconService.this, "set beacon", Toast.LENGTH_LONG).show();

		}

		private BluetoothAdapter mBluetoothAdapter = null;
		private ArrayList<iBeaconData> bDatas;
		/**
		 * The field is volatile so that the false written by onDestroy on another thread is seen
		 * by the loop. The loop exits only after its current sleep ends.
		 */
		private volatile boolean isRunnable = true;

		private iBeaconThread(BluetoothAdapter mBluetoothAdapter) {

			this.mBluetoothAdapter = mBluetoothAdapter;

			bDatas = new ArrayList<iBeaconData>();

		}

		private BluetoothAdapter.LeScanCallback mLeScanCallback =
				new BluetoothAdapter.LeScanCallback() {
					@Override
					public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

						//Parse
						iBeaconParser parse = new iBeaconParser();
						iBeaconData dat = parse.Parse(scanRecord);

						// 解析できないscanRecordは無視する
						if (dat != null) {
							// A new parser is made for each advertisement, and records it cannot
							// parse give null and are dropped. rssi is the measured strength of
							// this reception, and dat.getRssi() becomes the callback's base
							// argument.
							onCallback(dat.getUuid(), dat.getMajor(), dat.getMinor(), rssi, dat.getRssi());
						}

					}
				};

		@Override
		public void run() {


			while (isRunnable) {

				try {

					if (isRunnable) {

						// BTアダプタの有効、無効を調べて動作させる
						if (mBluetoothAdapter == null) {
							mBluetoothAdapter = bluetoothManager.getAdapter();
						}

						// Bluetooth（BLE）が利用できない場合も継続。。。
						if ((mBluetoothAdapter != null) && mBluetoothAdapter.isEnabled() == true) {


							// If startLeScan returns false, nothing sleeps in this pass, and the
							// loop retries immediately.
							if (mBluetoothAdapter.startLeScan(mLeScanCallback)) {

								// スキャン時間分スレッドを停止する
								Thread.sleep(before_interval);

								mBluetoothAdapter.stopLeScan(mLeScanCallback);

								try {
									Thread.sleep(after_interval);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						} else {
							// 利用できない間も待ってから調べ直す(空回りしない)
							Thread.sleep(after_interval);
						}
					}


				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * コールバック処理
	 * @param uuid uuid
	 * @param major major
	 * @param minor minor
	 * @param rssi rssi
	 * @param base base
	 */
	private void onCallback(String uuid, String major, String minor, int rssi, int base) {
		// beginBroadcast takes a snapshot of the registered callbacks and must be paired with
		// finishBroadcast. A RemoteException from one client is ignored, and the loop moves on to
		// the next.
		final int n = callbacks.beginBroadcast();
		for (int i = 0;  i < n;  i++) {
			try {
				callbacks.getBroadcastItem(i).getBeacon(uuid, major, minor, rssi, base);
			} catch (RemoteException e) {
				// do nothing
			}
		}
		callbacks.finishBroadcast();
	}


	/**
	 * iBeacon コールバックリスト
	 */
	private final RemoteCallbackList<iBeaconServiceCallback>
			callbacks = new RemoteCallbackList<iBeaconServiceCallback>();

	/**
	 * AIDLのインターフェース定義
	 */
	private iBeaconServiceInterface.Stub ibs = new iBeaconServiceInterface.Stub() {

		@Override
		public void registerCallback(iBeaconServiceCallback callback) {
			callbacks.register(callback);
		}

		@Override
		public void unregisterCallback(iBeaconServiceCallback callback) {
			callbacks.unregister(callback);
		}
	};

}
