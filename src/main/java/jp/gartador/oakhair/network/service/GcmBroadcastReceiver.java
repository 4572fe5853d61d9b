/*
 * startWakefulService holds a wake lock while the service starts; the service has to call
 * completeWakefulIntent with that intent, or the lock stays held until its timeout.
 */
package jp.gartador.oakhair.network.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import jp.gartador.oakhair.beacon.service.iBeaconIntentService;

/**
 * プッシュ通知の受信
 * 受け取ったメッセージを、WakeLockを保ったままiBeaconIntentServiceに渡して通知させる。
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, iBeaconIntentService.class);
        // A broadcast with no extras still starts the service, with an intent that carries
        // nothing.
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        startWakefulService(context, service);
        // Reports success back to the ordered broadcast that delivered the message.
        setResultCode(Activity.RESULT_OK);
    }
}
