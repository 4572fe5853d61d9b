/*
 * Turns an intent carrying "message" and "UUID" extras into a status bar notification and a
 * broadcast. onHandleIntent runs on the IntentService worker thread. It builds a notification
 * whose tap opens RootActivityImpl with the message, then posts it. It then sends a broadcast with
 * the package-prefixed action ".ibeacon.recieve" carrying both extras. Finally it releases the
 * wake lock through GcmBroadcastReceiver.completeWakefulIntent.
 */
package jp.gartador.oakhair.beacon.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.network.service.GcmBroadcastReceiver;

/**
 * iBeaconIntentServiceクラス
 *
 * 受け取ったIntentを元に、画面復帰願いとしてStatusBar通知を行う。
 * BroadCastを発信し、アプリの状態復帰を行う。
 */
public class iBeaconIntentService extends IntentService {

    private static final String TAG = "iBeaconIntentService";

    private NotificationManager nm;
    private Notification notification;

    /**
     * コンストラクタ
     */
    public iBeaconIntentService() {
        // The string is only the name given to the worker thread.
        super("GcmSleepIntentService");
    }

    /**
     * Intent処理
     *
     * - インテントからの引数取得
     * - 状態復帰願いNoticeを出す為に必要な文字列の取得
     * - 復帰願いをStatusBarにNoticeとして表示
     * - Noticeタップ時の復帰先 を指定したStatusBarIntent作成
     *
     * @param intent Intent引数
     *
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // インテント引数からextraボディを取得
        Bundle extras = intent.getExtras();
        // The intent must carry extras; a missing key just yields null for that value.
        String message = extras.getString("message");
        String uuid = extras.getString("UUID");

        // リソースからString取得
        Resources resource = getResources();
        String title = resource.getString(R.string.dialog_notification_title);
        String btn = resource.getString(R.string.dialog_button_close);

        // タップ時に遷移する復帰先（メインActivity）のIntentを設定
        Intent i = new Intent(getApplicationContext(), RootActivityImpl.class);
        // A service has no task of its own, so NEW_TASK is required. CLEAR_TOP removes activities
        // above an existing RootActivityImpl in that task.
        i.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
        );
        i.setType("notification");
        i.putExtra("title", title);
        i.putExtra("button", btn);
        i.putExtra("message", message);

        // 遷移先ActivityのIntentをPendingIntentにまとめる
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // バイブパターン
        long[] vibrate_ptn = new long[]{0, 100, 300, 1000};

        // 通知に出す為の文字列（リソースから取得）
        String app_title = resource.getString(R.string.app_name) + "\u3088\u308a";
        String ticker = app_title + "\u304a\u77e5\u3089\u305b";

        // Notificationクラスのアクセスメソッドを利用して指定Noticeを生成
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext())
                .setContentIntent(pi)
                .setSmallIcon(R.drawable.info_icon)
                .setTicker(ticker)
                .setContentTitle(app_title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false) // 通知領域からスワイプしても通知が消えるようにする
        ;

        // Notification作成
        notification = notificationBuilder.build();

        // バイブの設定
        notification.vibrate = vibrate_ptn;
        // 通知時のデフォルト動作
        notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;

        // Noticeの発信（ステータスバー）
        nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The id is the app_name resource id, so each new notice replaces the previous one instead
        // of stacking. The vibrate pattern set above waits 0 ms, vibrates 100 ms, pauses 300 ms,
        // then vibrates 1000 ms.
        nm.notify(R.string.app_name, notification);

        //ブロードキャスト通知
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("message", message);
        broadcastIntent.putExtra("UUID", uuid);
        // The extra keys "message" and "UUID" are the ones iBeaconReciever reads.
        broadcastIntent.setAction(getPackageName() + ".ibeacon.recieve");

        sendBroadcast(broadcastIntent);


        // WakeLockを解放する
        GcmBroadcastReceiver.completeWakefulIntent(intent);

    }

}
