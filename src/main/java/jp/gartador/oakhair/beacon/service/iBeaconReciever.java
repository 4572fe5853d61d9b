/*
 * Reacts to a broadcast with "message" and "UUID" extras by starting iBeaconAlertDialogActivity
 * with type "notification". It passes the UUID under the lowercase "uuid" key that activity reads.
 * NEW_TASK is required because a receiver's context has no activity task. CLEAR_TOP removes
 * activities above an existing instance.
 */
package jp.gartador.oakhair.beacon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * iBeaconのリシーバクラス
 * iBeaconからの通知を受け取り、iBeaconAlertDialogActivityを起動する。
 */
public class iBeaconReciever extends BroadcastReceiver{

    /**
     * iBeaconからのIntentを処理する。
     * ActivityをOPENする。
     * @param context コンテキスト
     * @param intent インテント
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        final String txt = intent.getStringExtra("message");
        final String uuid = intent.getStringExtra("UUID");

        // iBeaconAlertDialogActivityの発動
        Intent ViewActivity = new Intent(context, iBeaconAlertDialogActivity.class);
        ViewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ViewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ViewActivity.setType("notification");

        ViewActivity.putExtra("message", txt);
        ViewActivity.putExtra("uuid", uuid);


        context.startActivity(ViewActivity);

    }

}
