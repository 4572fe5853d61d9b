/*
 * Shows a modal notice over the lock screen, using the message carried in the starting intent. The
 * user can open RootActivityImpl with the beacon UUID or close this activity. onCreate handles the
 * first launch and always shows the dialog. onNewIntent handles later intents and shows it only
 * when the intent type is "notification". Both read the "message" and lowercase "uuid" extras. The
 * keyguard is disabled through a KeyguardLock held in klock, and onDestroy reenables it.
 */
package jp.gartador.oakhair.beacon.service;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;

/**
 * iBeaconアラートダイアログ用Activity
 *
 * iBeaconからの通知結果を受けてダイアログを表示する。
 * ダイアログからRootActivityへの遷移を行う為のActivity。
 */
public class iBeaconAlertDialogActivity extends FragmentActivity {

	String TAG = "iBeaconAlertDialogActivity";

	/**
	 * Set to true by either button of the dialog built in onCreate.
	 */
	boolean isOpen = false;

	// 解除したキーガード(終了時に戻す)
	KeyguardManager.KeyguardLock klock;

	/**
	 * コンストラクタ
	 *
	 * 明示的にisOpenをfalseにする。
	 */
	public iBeaconAlertDialogActivity() {
		isOpen = false;
	}

	/**
	 * NewIntent処理
	 *
	 * API 13未満 - キーガードの解除処理
	 * API 13以降 - ロック画面上に表示するWindowの属性変更
	 *
	 * typeが"notification"の場合、AlertDialogを表示する。
	 * 「開く」でRootActivityImplを起動する。
	 *
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");


		String intentType = intent.getType();

		int sdkVersion = Build.VERSION.SDK_INT;
		// Below API 13 the lock is created only once and then reused, so repeated intents do not
		// create extra locks.
		if(sdkVersion < Build.VERSION_CODES.HONEYCOMB_MR2){

			// ロックを解除し、画面を表示させる
			KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
			if (klock == null) {
				klock = keyguardManager.newKeyguardLock("PalletBiz");
			}
			klock.disableKeyguard();

		} else {

			// ロックされた画面上にAlertを表示させる。
			Window win = getWindow();
			// Passing the same value as both flags and mask sets only FLAG_SHOW_WHEN_LOCKED and
			// leaves other window flags untouched.
			win.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );

		}

		// With no type, or any other type, the window change above still applies but no dialog is
		// shown.
		if (intentType != null) {

			if (intentType.equals("notification")) {

				// These finals are captured by the click listeners. show() returns the displayed
				// AlertDialog, so setCancelable(false) applies to it: the back key cannot dismiss
				// it, and only a button closes it.
				final String txt = intent.getStringExtra("message");
				final String uuid = intent.getStringExtra("uuid");


				(new AlertDialog.Builder(this))
						.setTitle("\u304a\u77e5\u3089\u305b")
						.setMessage(txt)
						.setIcon(R.drawable.info_icon)
						.setPositiveButton("\u958b\u304f", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {

										// The extra key changes here from the lowercase "uuid"
										// received to "UUID". Opening does not finish this
										// activity; only the close button does.
										Intent ViewActivity = new Intent(iBeaconAlertDialogActivity.this, RootActivityImpl.class);

										//再度メインActivityを開く。
										ViewActivity.putExtra("UUID", uuid);
										ViewActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

										// メインActivityを起動
										iBeaconAlertDialogActivity.this.startActivity(ViewActivity);
									}
								}
						)

						.setNegativeButton("\u9589\u3058\u308b", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {

										iBeaconAlertDialogActivity.this.finish();
									}
								}
						).show()
						.setCancelable(false);

			}

		}

	}

	/**
	 * Windowへのアタッチをログ出力する
	 */
	@Override
	public void onAttachedToWindow() {

		Log.v("alert", "onAttach");

	}

	/**
	 * AlertDialogを表示する。
	 *
	 * API 13未満 - キーガードの解除処理
	 * API 13以降 - FLAG指定とキーガードの解除処理
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.v("alert", "wake");



		super.onCreate(savedInstanceState);

		int sdkVersion = Build.VERSION.SDK_INT;
		// On both branches a new KeyguardLock is created and replaces klock on every onCreate. On
		// API 13 and above, the window flags also dismiss a non-secure keyguard.
		if(sdkVersion < Build.VERSION_CODES.HONEYCOMB_MR2){

			Context context = getApplicationContext();
			KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			klock = keyguardManager.newKeyguardLock("PalletBiz");
			klock.disableKeyguard();

		} else {

			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

			Context context = getApplicationContext();
			KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			klock = keyguardManager.newKeyguardLock("PalletBiz");
			klock.disableKeyguard();

		}

		// Unlike onNewIntent, there is no type check here: the dialog shows whatever "message"
		// holds, including null.
		Intent intent = getIntent();
		final String txt = intent.getStringExtra("message");
		final String uuid = intent.getStringExtra("uuid");
		final String UUID = "\u304a\u77e5\u3089\u305b" + uuid;


		(new AlertDialog.Builder(this))
				.setTitle("\u304a\u77e5\u3089\u305b")
				.setMessage(txt)
				.setIcon(R.drawable.info_icon)
				.setPositiveButton("\u958b\u304f", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								isOpen = true;

								Intent ViewActivity = new Intent(iBeaconAlertDialogActivity.this, RootActivityImpl.class);

								//再度メインActivityを開く。
								ViewActivity.putExtra("UUID", uuid);
								ViewActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


								// メインActivityを起動
								iBeaconAlertDialogActivity.this.startActivity(ViewActivity);
							}
						}
				)

				.setNegativeButton("\u9589\u3058\u308b", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								isOpen = true;

								iBeaconAlertDialogActivity.this.finish();
							}
						}
				).show()
				.setCancelable(false);


	}

	/**
	 * onCreate・onNewIntentで解除したキーガードを元に戻す
	 */
	@Override
	protected void onDestroy() {
		// Only the lock currently held in klock is reenabled, which is the one from the latest
		// onCreate or onNewIntent that assigned it.
		if (klock != null) {
			klock.reenableKeyguard();
		}
		super.onDestroy();
	}


}
