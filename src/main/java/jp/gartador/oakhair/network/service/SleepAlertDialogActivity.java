/*
 * The dialog is built on top of this activity and has no cancel path, so its close button is the
 * only way it ends; closing it ends the activity as well.
 */
package jp.gartador.oakhair.network.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import jp.gartador.oakhair.R;

/**
 * スリープ中の通知ダイアログ用Activity
 * ロック画面の上にインテントのメッセージを表示し、閉じると終了する。
 */
public class SleepAlertDialogActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the window appear over the lock screen and turn the display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Without a "message" extra, the dialog shows no message text; setCancelable(false) after
		// show stops back presses and outside taps from closing it.
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_notification_title)
				.setMessage(getIntent().getStringExtra("message"))
				.setIcon(R.drawable.info_icon)
				.setPositiveButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.show()
				.setCancelable(false);
	}
}
