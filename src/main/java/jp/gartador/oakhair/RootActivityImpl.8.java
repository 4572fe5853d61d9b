package jp.gartador.oakhair;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.gartador.oakhair.beacon.data.iBeaconData;
import jp.gartador.oakhair.beacon.iBeacon;
import jp.gartador.oakhair.beacon.iBeaconUtil;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.common.method.ReceiveActivity;
import jp.gartador.oakhair.data.AppBeaconAd;
import jp.gartador.oakhair.data.AppData;
import jp.gartador.oakhair.data.DialogAdList;
import jp.gartador.oakhair.data.ShopInfoData;
import jp.gartador.oakhair.data.StampData;
import jp.gartador.oakhair.data.UserData;
import jp.gartador.oakhair.data.iBeaconDataList;
import jp.gartador.oakhair.fragment.BeaconAdDialogFragment;
import jp.gartador.oakhair.fragment.FooterFragment;
import jp.gartador.oakhair.fragment.IntroduceFragment;
import jp.gartador.oakhair.fragment.NavigationFragment;
import jp.gartador.oakhair.fragment.StampFragment;
import jp.gartador.oakhair.network.accessor.NetworkClient;
import jp.gartador.oakhair.network.service.SleepAlertDialogActivity;

/**
 * The main activity. It hosts the fragments, holds app-wide data in static fields, and receives
 * fragment, network, ad-dialog and beacon callbacks.
 */
public class RootActivityImpl extends FragmentActivity
        implements AbstractCommonFragment.OnCommonFragmentCallbackListener,
        NetworkClient.OnNetworkCallbackListener,
        BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener,
        iBeacon.OniBeaconListener {

    /**
     * 各種データ保持用変数
     */
    /* アプリ情報 */
    public static AppData app_data = new AppData();
    /* スタンプ情報 */
    public static StampData stamp_data = new StampData();
    /* 店舗情報 */
    public static ShopInfoData info_list = new ShopInfoData();
    /* 広告ダイアログ情報 */
    public static DialogAdList dialog_list = new DialogAdList();
    /* iBeacon情報 */
    public static iBeaconDataList beacon_list = new iBeaconDataList();
    /* その他データ保持用変数 */
    /* 処理待ち状態 */
    private boolean isInitialize;
    /* 広告表示指定 */
    private boolean isOpenAd;
    /**
     * Holds the beacon UUID of an ad waiting to be shown. open_ad clears it.
     */
    private String open_ad_id;
    /* beacon通知フラグ */
    private boolean isPush;
	/* twitter OA URL */
	private String twitter_url;
    /* beacon access object */
    private iBeacon beacon_access;
	/* google analytics */
	public boolean ga_opt;

    /**
     * 各種 static 変数
     */
    /* USERデータ保持用変数 */
    public static UserData user_data;
    /* ブーリアン値 */
    public static boolean boot_app = false;

	/**
	 * 各種ローカル変数
	 */
	/* フラグメント系変数 */
	private IntroduceFragment fragment_introduce;
	private StampFragment fragment_stamp;
    private BeaconAdDialogFragment fragment_beacon;
	public NavigationFragment fragment_navigation;
	public FooterFragment fragment_footer;

	/* コンテキスト */
	private Context context;
    /* Web画面用変数 */
    private WebView wv;
    /* リソースデータ */
    private Resources resources;
	/* google analytics */
	private Tracker ga_tracker;
    /* スキッドフラグ */
    public boolean h2m_flg;
    public boolean s2w_flg;
    public boolean h2w_flg;
    public boolean isStamp;
    public boolean isFirstGuide;

	/**
	 * This stays null until the first beacon notification is sent, and is not reset in this class.
	 */
	private Intent ViewActivity;
	/* Beacon Flg */
	private boolean isBeacon;
	private String beacon_uuid;
	DrawerLayout mDrawer;

    /**
     * ナビゲーションバッジ更新
     */
    public void update_badge_all() {
        /* userdata check */
        if (user_data.getUser_ID() != null && !user_data.getUser_ID().equals("")) {
			// ヘッダーバッジ
			ListView list = (ListView)mDrawer.findViewById(R.id.left_drawer);
			// Rebinding these children re-runs the badge switch in CustomAdapter.getView. Indexes
			// 2, 3, 4 and 9 must stay in step with the cases handled there.
			View targetView = list.getChildAt(2);
			list.getAdapter().getView(2, targetView, list);
			targetView = list.getChildAt(3);
			list.getAdapter().getView(3, targetView, list);
			targetView = list.getChildAt(4);
			list.getAdapter().getView(4, targetView, list);
            targetView = list.getChildAt(9);
            list.getAdapter().getView(9, targetView, list);
			// フッターバッジ
            if(fragment_navigation != null) {
                fragment_navigation.update_badge();
            }
            if(fragment_footer != null) {
                fragment_footer.update_badge();
            }
        }
    }

    /**
     * ナビゲーションバッジ更新
     */
    public void update_badge(int idx) {
        /* userdata check */
        if (user_data.getUser_ID() != null && !user_data.getUser_ID().equals("")) {
            // ヘッダーバッジ
            ListView list = (ListView)mDrawer.findViewById(R.id.left_drawer);
            // Unlike update_badge_all, this method does not null-check the fragments, so both must
            // already exist.
            View targetView = list.getChildAt(idx);
            list.getAdapter().getView(idx, targetView, list);

            // フッターバッジ
            fragment_navigation.update_badge();
            fragment_footer.update_badge();
        }
    }

    /**
     * 予約ボタン押下時
     */
    private void do_reserve() {
        /* reserve url or call */
        if(app_data.getApp_Resrve_Url() != null && !app_data.getApp_Resrve_Url().equals("")) {
            /* open url */
            Uri uri = Uri.parse(app_data.getApp_Resrve_Url());
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            this.startActivity(i);
        } else if(app_data.getApp_Resrve_Tel() != null && !app_data.getApp_Resrve_Tel().equals("")) {
            /* call to shop */
            Resources resource = getResources();
            String title = resource.getString(R.string.dialog_confirm_title);
            String mes = resource.getString(R.string.dialog_call_confirm);
            String button_yes = resource.getString(R.string.dialog_button_yes);
            String button_no = resource.getString(R.string.dialog_button_no);
            // setCancelable(false) is applied to the dialog returned by show(), so only the two
            // buttons close it.
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(mes + info_list.getShop_Tlephone())
                    .setPositiveButton(button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // ACTION_CALL places the call directly rather than opening the dialer.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + app_data.getApp_Resrve_Tel()));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(button_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            return;
                        }
                    })
                    .show()
                    .setCancelable(false);
        }
    }

    /**
     * Notificationの呼び出し
     */
    public void set_notification() {
        ReceiveActivity.setNotification(this);
    }

    /**
     * WakeLockの取得
     */
    public void set_power() {
        /* set power manager*/
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PalletBiz");
        wl.acquire();
        getWindow();
    }

    /**
     * アラートMessage
     */
    public void show_alert(String title, String mes, String btn) {
        /* alert */
        getResources();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(mes)
                .setPositiveButton(btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show()
                .setCancelable(false);
    }

    /**
     * Google Analytics
     */
    public void send_ga_screen(String screen_name) {
        /* get default tracker */
        if (ga_tracker == null) {
            // The tracker is created lazily on the first hit. ga_opt is read only at that moment,
            // so changing it afterwards does not change the opt-out.
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
			ga.setAppOptOut(ga_opt);
			ga_tracker = ga.newTracker(resources.getString(R.string.google_analitics));
        }
        /* add screen name */
        ga_tracker.setScreenName(screen_name);
        /* send hit */
        ga_tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Google Analytics
     */
    public void send_ga_action(String screen_name, String action, String label) {
        /* get default tracker */
        if (ga_tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
			ga.setAppOptOut(ga_opt);
			ga_tracker = ga.newTracker(resources.getString(R.string.google_analitics));
        }
        /* send hit */
        ga_tracker.send(new HitBuilders.EventBuilder()
                .setCategory(screen_name)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Beacon検索開始
     */
    private void set_beacon() {
	    // isBeacon makes beacon setup run at most once per activity instance.
	    if (!isBeacon) {
		    isBeacon = true;

			/* beacon class生成 */
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					/* beacon初期化 */
					iBeaconUtil.onBeaconLoad(RootActivityImpl.this);
					beacon_access = new iBeacon(RootActivityImpl.this);
					beacon_access.setOniBeaconListener(RootActivityImpl.this);
					// A result of 1 is only logged. A result of 2 asks the user to turn on
					// Bluetooth with request code 1. Any other value needs no action here.
					int result = beacon_access.onSearchStart();
					if (result == 1) {
						Log.d("RootActivity", "iBeacon not support");
					} else if (result == 2) {
						/* Bluetooth有効化を要求 */
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, 1);
					}
				}
			});
	    }
    }

	/**
	 * 初回起動フラグセット
	 */
	public void setFirstGuide(boolean isGuide) {
		// This method only ever clears isFirstGuide. Once it is false, onRangeBeacons stops
		// skipping beacons.
		if (isFirstGuide) {
			isFirstGuide = false;
		}
	}

    /**
     * Beacon check
     */
    public void check_first_ad() {
        // A pending beacon ad from onRangeBeacons takes priority. Otherwise only the first dialog
        // ad whose display flag is set is shown, and only when iBeacon use is enabled and
        // check_dialog_stamp passes.
        if (isOpenAd) {
            /* 広告表示 */
            open_ad(open_ad_id);
        } else if (app_data.getApp_iBeacon_Use()) {
            if (dialog_list.check_dialog_stamp(this)) {
                for (AppBeaconAd ad : dialog_list.getApp_Dialog_Datas()) {
                    /* 広告情報取得 */
                    if (ad.getAd_Display_Flg()) {
                        /* 広告表示 */
                        open_ad("-1", String.valueOf(ad.getAd_ID()));
                        break;
                    }
                }
            }
        }
    }

    /**
     * 広告表示
     */
    private void open_ad(String uuid) {
        // "-1" marks the unused argument. A beacon ad passes its UUID with ad id "-1", and a
        // dialog-list ad passes "-1" as the UUID.
        open_ad(uuid, "-1");
    }

    /**
     * 広告表示
     */
    private void open_ad(String uuid, String ad) {
        /* ダイアログPush */
        fragment_beacon = new BeaconAdDialogFragment();
        // Only the pending UUID is cleared here. isOpenAd stays true until the close_ad timer runs
        // out, so no new beacon ad opens before then.
        open_ad_id = "";

        Log.d("RootActivity", uuid);

        /* タッチアウトを無効 */
        fragment_beacon.setCancelable(false);
        /* 広告ダイアログコールバックセット */
        fragment_beacon.setBeaconAdDialogCallbackListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("NEWS_UUID", uuid);
        bundle.putString("NEWS_ID", ad);
        fragment_beacon.setArguments(bundle);
        fragment_beacon.show(getSupportFragmentManager(), "open_ad");
    }

    /**
     * 広告表示/非表示
     */
    public void close_ad() {
        String interval = resources.getString(R.string.beacon_ad_interval);
        // The resource must parse as an integer or this throws. The value is in seconds, for
        // example "30" becomes 30000 ms. The multiplication is done in int, so the value must stay
        // at or below 2147483.
        final long ad_interval = Integer.valueOf(interval) * 1000; // ミリ秒に変換

        /* 時間監視処理開始 */
        final long close_time = System.currentTimeMillis();
        /* Timer設定 */
        final Timer timer = new Timer(false);
        // The task first runs after 100 ms and then every 100 ms. It clears the flag on the first
        // tick where elapsed time is strictly greater than the interval, so the real hold time is
        // the interval plus up to about 100 ms. The flag is written from the timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long now = System.currentTimeMillis() - close_time;

                /* 制限時間を超えているか確認 */
                if (ad_interval < now) {
                    /* 広告表示フラグを解除 */
                    isOpenAd = false;
                    /* timerの停止 */
                    timer.cancel();
                }
            }
        }, 100, 100);
    }

    /**
     * スタンプ通知/非表示
     */
    private void push_stamp(final String uuid) {
        // isPush stays true until push_stamp_end's timer clears it. If no listed beacon matches
        // the UUID, isPush remains set and no request is sent.
        if (!isPush) {
            /* スタンプ押下 */
            isPush = true;

            /* スタンプのBeacon ID取得 */
                iBeaconDataList.AppBeaconData base = null;
                for (iBeaconDataList.AppBeaconData beacon : beacon_list.getApp_Beacon_Datas()) {
                    /* Beacon情報取得 */
                    if (beacon.getiBeacon_Uuid().equals(uuid)) {
                        /* Beacon情報セット */
                        base = beacon;
                        break;
                    }
                }

            if (base != null) {
                /* スタンプ加算処理 */
                final int beacon_id = base.getiBeacon_ID();
                Handler handler = new Handler(Looper.getMainLooper());
                // The stamp event and the request are posted to the main looper rather than run
                // inside the ranging callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        /* スタンプ通知処理 */
                        Bundle bundle = new Bundle();
                        bundle.putInt("BEACON_ID", beacon_id);
                        send_event("RootActivity", "beacon_notice", bundle);
                        /* beacon request */
                        String data = "beacon." + String.valueOf(beacon_id);
                        do_request("STAMP_BEACON_ADD_REQUEST_START", data);
                    }
                });
            }
        }
    }

    /**
     * スタンプ通知/非表示
     */
    private void push_stamp_end() {
        // This mirrors close_ad, but uses beacon_stamp_interval (in seconds) and clears isPush
        // instead of isOpenAd.
        String interval = resources.getString(R.string.beacon_stamp_interval);
        final long ad_interval = Integer.valueOf(interval) * 1000; // ミリ秒に変換

        /* 時間監視処理開始 */
        final long close_time = System.currentTimeMillis();
        /* Timer設定 */
        final Timer timer = new Timer(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long now = System.currentTimeMillis() - close_time;

                /* 制限時間を超えているか確認 */
                if (ad_interval < now) {
                    /* push解除 */
                    isPush = false;
                    /* timerの停止 */
                    timer.cancel();
                }
            }
        }, 100, 100);

		// The stamp screen is refreshed on the main thread straight away, not when the timer ends.
		// fragment_stamp must already be set.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				/* スタンプ画面更新 */
				fragment_stamp.update_stamp(false);
			}
		});
    }

    @Override
    public void onEnterReagion(iBeaconData iBeaconData) {
	    /* 処理なし */
    }

    @Override
    public void onExitRegion(iBeaconData iBeaconData) {
	    /* 処理なし */
    }

    @Override
    public void onDetermineState(iBeaconData iBeaconData) {
	    /* 処理なし */
    }

    @Override
    public void onRangeBeacons(iBeaconData iBeaconData, int isExit) {
		// The preference file name is pref_key and pallet_app_id joined by "_". Until INSTALL_TAG
		// in that file reads INSTALL_END, every ranging callback returns here without doing
		// anything.
		String key = resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id);
		SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
	    if (!prefs.getString("INSTALL_TAG", "").equals("INSTALL_END")) {
		    return;
	    }

        // Beacons are only handled once a user ID exists and the first-run guide is no longer
        // active. getUser_ID() must not be null at this point.
        if (!user_data.getUser_ID().equals("") && !isFirstGuide) {
            try {
                boolean isFound = false;
                /* 対応範囲チェック */
                isFound = iBeaconUtil.onBeaconCheck(this, iBeaconData);

                if (isFound) {
                    // For isExit 2 and 3, a beacon whose type check returns 2 (the stamp branch
                    // below) is dropped. Any other isExit value skips this test entirely, because
                    // there is no default case.
                    switch(isExit) {
                        case 2:
                        case 3:
                            if (iBeaconUtil.onBeaconTypeCheck(this, iBeaconData) == 2) {
                                return;
                            }
                    }

                    /* 表示上限チェック */
                    if (isFound && iBeaconUtil.onBeaconCountCheck(this, iBeaconData)) {
                        /* 表示曜日チェック */
                        if (isFound && iBeaconUtil.onBeaconWeekCheck(this, iBeaconData)) {
                            /* 表示時間チェック */
                            if (isFound && iBeaconUtil.onBeaconTimeCheck(this, iBeaconData)) {
                                /* 表示タイプ（広告 or スタンプ）チェック */
                                if (iBeaconUtil.onBeaconTypeCheck(this, iBeaconData) == 3) {
                                    // boot_app selects the path. When true, the ad is shown inside
                                    // the app. When false, the user gets a notification instead.
                                    if (boot_app) {
                                        if (!isOpenAd) {
                                            // If initialisation has not finished, the ad is only
                                            // recorded in isOpenAd and open_ad_id, and
                                            // check_first_ad shows it later. Either way the
                                            // display count is updated now.
                                            if (isInitialize) {
                                                isOpenAd = true;
                                                open_ad_id = iBeaconData.getUuid();
                                                open_ad(open_ad_id);
												/* 表示情報更新 */
												iBeaconUtil.onBeaconUpdate(this, iBeaconData);
                                            } else {
                                                isOpenAd = true;
                                                open_ad_id = iBeaconData.getUuid();
												/* 表示情報更新 */
												iBeaconUtil.onBeaconUpdate(this, iBeaconData);
                                            }
                                        }
                                    } else {
	                                    /* 通知済みでないbeaconだけ通知 */
	                                    if (ViewActivity == null) {
		                                    // ViewActivity works as a one-time guard. Once it is
		                                    // non-null, no further beacon sends a notification
		                                    // from this activity.
		                                    beacon_uuid = iBeaconData.getUuid();
		                                    iBeaconUtil.onOpenNotification(this, iBeaconData);
		                                    ViewActivity = new Intent(this, SleepAlertDialogActivity.class);
	                                    }
                                    }
                                } else if (iBeaconUtil.onBeaconTypeCheck(this, iBeaconData) == 2) {
                                    // Stamp beacons only act while isStamp is set and no stamp
                                    // push is in progress. The push_stamp_end timer is what clears
                                    // isPush again.
                                    if (isStamp) {
                                        if (!isPush) {
                                            open_ad_id = iBeaconData.getUuid();
                                            push_stamp(open_ad_id);
                                            /* 表示情報更新 */
                                            iBeaconUtil.onBeaconUpdate(this, iBeaconData);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception from any of the checks is printed and swallowed, so the next
                // ranging callback still runs.
                e.printStackTrace();
            }
        }
    }

    /**
     * カスタムAdapter
     */
    public class CustomAdapter extends ArrayAdapter<CustomData> {
        /* ViewClass */
        private LayoutInflater layoutInflater_;

        /**
         * コンストラクタ
         */
        public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * カスタムAdapter
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 特定の行(position)のデータを得る
            CustomData item = (CustomData)this.getItem(position);
            boolean isCreate = false;

            // convertViewは使い回しされている可能性があるので、nullの時だけ新しく作る
            if (null == convertView) {
                // Button setup runs only when a row is first inflated. A recycled view keeps the
                // button set up for the position it was created for.
                convertView = layoutInflater_.inflate(R.layout.drawer_layout, null);
                isCreate = true;
            }

            // ボタンを作成
            Button button = (Button)convertView.findViewById(R.id.drawer_button);
            if (isCreate) {
                set_drawer_button(position, button);
            }

	        String key = resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id);
	        SharedPreferences prefs = getSharedPreferences(key, Context.MODE_PRIVATE);
	        prefs.getString("INSTALL_TAG", "");
	        // getUser_ID() must not be null here. With an empty ID, no badge is touched.
	        if (!user_data.getUser_ID().equals("")) {
                /* 未読件数を取得 */
                TextView text = (TextView)convertView.findViewById(R.id.textView1);
                // The badge is hidden first so a recycled view never shows a stale count.
                text.setVisibility(View.INVISIBLE);
                int badge = 0;
                switch (position) {
                    /* スタンプ */
                    case 2:
					        /* 未読スタンプあり */
					        if (stamp_data.getStamp_Dat_Size() > 0) {
                                int stamp_new = user_data.getUnread_Stamp_Addnum();
						        int stamp_dat_num = stamp_data.getStamp_Dat_Size();
						        if (s2w_flg) {
							        badge = 0;
						        } else {
							        // A value of 1 here is shown as "NEW", not as a count. For
							        // example, 5 stamp records against 3 unread adds gives NEW.
							        // s2w_flg suppresses this badge.
							        if (stamp_dat_num > stamp_new) {
								        badge = 1;
							        } else {
								        badge =0;
							        }
						        }
					        } else {
							        badge = 0;
					        }
                        break;
                    /* Timeline一覧 */
                    case 3:
				        // Either skip flag hides the timeline badge, whatever the unread count.
				        if (h2m_flg || h2w_flg) {
					        badge = 0;
				        } else {
					        if (user_data.getUnread_Timeline_List() != null) {
						        badge = user_data.getUnread_Timeline_List().size();
					        } else {
						        badge = 0;
					        }
				        }
                        break;
                    /* お知らせ一覧 */
                    case 4:
                        if (user_data.getUnread_News_List() != null) {
                            badge = user_data.getUnread_News_List().size();
                        } else {
                            badge = 0;
                        }
                        break;
                    /* Coupon一覧 */
                    case 9:
                        if (user_data.getUnread_Coupon_List() != null) {
                            badge = user_data.getUnread_Coupon_List().size();
                        } else {
                            badge = 0;
                        }
                        break;
                }

                // The right margin is 20dp. At a density of 2.0 that is 40 px.
                int magin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
                FrameLayout.LayoutParams fl;
                // The badge has three layouts. 0 hides it. 1 shows "NEW" at wrap-content size. 2
                // to 9 use a fixed 21dp square (63 px at density 3.0). 10 and above use
                // wrap-content so every digit fits.
                if (badge == 0) {
                    /* 未読カウントなし */
                    text.setVisibility(View.INVISIBLE);
                } else if (1 < badge && badge < 10) {
                    /* 未読カウント2~9 */
                    int dips = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, resources.getDisplayMetrics());
                    fl = new FrameLayout.LayoutParams(dips, dips);
                    fl.gravity = Gravity.RIGHT | Gravity.CENTER;
                    fl.rightMargin = magin;
                    text.setLayoutParams(fl);
                    text.setText(String.valueOf(badge));
                } else {
                    /* 未読カウント1 または 10~ */
                    fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    fl.gravity = Gravity.RIGHT | Gravity.CENTER;
                    fl.rightMargin = magin;
                    text.setLayoutParams(fl);
                    if (badge == 1) {
                        text.setText("NEW");
                    } else {
                        text.setText(String.valueOf(badge));
                    }
                }

                if (badge != 0) {
                    text.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    /**
     * カスタムview保持データ
     */
    public class CustomData {
        private Button button_;
        private Bitmap imageData_;
        private String textData_;

        public void setButton (Button button) {
            button_ = button;
        }

        public Button getButton() {
            return button_;
        }

        public void setImagaData (Bitmap image) {
            imageData_ = image;
        }

        public Bitmap getImageData() {
            return imageData_;
        }

        public void setTextData (String text) {
            textData_ = text;
        }

        public String getTextData() {
            return textData_;
        }
    }

    /**
     * twitterapi 再リクエスト用WebChromeClient
     */
    private class CustomWebChromeClient extends WebChromeClient {
        /**
         * 再リクエスト
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The WebView is hidden on any alert. Only a non-empty message is passed on as the
            // token source. Returning true means no alert dialog is shown.
            wv.setVisibility(View.INVISIBLE);
            if (message != null && message.length() != 0) {
                /* アクセストークンを再度取得 */
                fragment_introduce.get_tw_token(message);
            }
            return true;
        }
    }

    /**
     * webページ表示用WebClient
     */
    private class CustomWebViewClient extends WebViewClient {
        /* プログレスバー変数 */
        private ProgressDialog progress;

        public CustomWebViewClient() {
        }

        /**
         * twitter 再リクエスト
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The authorize URL is swapped for twitter_url when one is set. Every other URL loads
            // in this WebView instead of leaving the app.
            if(twitter_url != null && url.equals("https://twitter.com/oauth/authorize")){
                view.loadUrl(twitter_url);
            }else{
                view.loadUrl(url);
            }
            return true;
        }

        /**
         * OnPageStart
         */
        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            // One ProgressDialog per client is created on the first page start and reused after
            // that.
            if (progress == null) {
                String mes = resources.getString(R.string.dialog_load_message);
                progress = new ProgressDialog(view.getContext());
                progress.setMessage(mes);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            progress.show();
        }

        /**
         * OnPageFinish
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            progress.hide();
            // This reads the text of the page's first <code> element and raises it as a JS alert.
            // CustomWebChromeClient.onJsAlert picks it up.
            String script = "javascript:var elem = document.getElementsByTagName('code')[0]; if(elem) alert(elem.childNodes[0].nodeValue);";
            view.loadUrl(script);
        }
    }

    /**
     * 画像ダイアログ表示用
     */
    public class ImageDialog extends DialogFragment {
        private Drawable img;

        /**
         * The argument must be a Drawable or this cast throws ClassCastException.
         */
        public ImageDialog(Object drawable) {
            img = (Drawable)drawable;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // 独自レイアウトの適用
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            FrameLayout content = (FrameLayout)inflater.inflate(R.layout.fragment_image_dialog, null);    // フレームレイアウトを取得
            // setBackground exists only from API 16 (JELLY_BEAN), so older versions use
            // setBackgroundDrawable.
            if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN) {
                content.setBackgroundDrawable(null);
            } else {
                content.setBackground(null);
            }

            // 押下でダイアログを閉じる
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the frame closes the dialog.
                    dismiss();
                }
            });

            // 画像の生成
            ImageView img = new ImageView(RootActivityImpl.this);
            img.setImageDrawable(this.img);
            // CENTER_INSIDE only scales the image down to fit. It never scales it up.
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // imageViewのレイアウト情報
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            img.setLayoutParams(ll);
            // 画像をフレームレイアウトに格納
            content.addView(img);

            // レイアウトの適用
            builder.setView(content);
            return builder.create();
        }
    }
}
