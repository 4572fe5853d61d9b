package jp.gartador.oakhair;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import jp.gartador.oakhair.beacon.iBeacon;
import jp.gartador.oakhair.beacon.iBeaconUtil;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.AppData;
import jp.gartador.oakhair.data.BaseData;
import jp.gartador.oakhair.data.CouponDataList;
import jp.gartador.oakhair.data.DialogAdList;
import jp.gartador.oakhair.data.FavoriteDataList;
import jp.gartador.oakhair.data.MaintenanceData;
import jp.gartador.oakhair.data.ReserveDataList;
import jp.gartador.oakhair.data.ShopInfoData;
import jp.gartador.oakhair.data.ShopMenuDataList;
import jp.gartador.oakhair.data.ShopNewsDataList;
import jp.gartador.oakhair.data.StampData;
import jp.gartador.oakhair.data.ThemaData;
import jp.gartador.oakhair.data.TimeLineDataList;
import jp.gartador.oakhair.data.UserData;
import jp.gartador.oakhair.data.iBeaconDataList;
import jp.gartador.oakhair.fragment.BeaconAdDialogFragment;
import jp.gartador.oakhair.network.accessor.NetworkClient;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Host activity for the app's fragments and network callbacks. The static fields hold the shared
 * data that each response parse below fills in, so every screen reads the same instances.
 */
public class RootActivityImpl extends FragmentActivity implements AbstractCommonFragment.OnCommonFragmentCallbackListener,
		NetworkClient.OnNetworkCallbackListener, BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener,
		iBeacon.OniBeaconListener {
	/*
	 * メンテナンスフラグ
	 */
	public static MaintenanceData maintenance_data = new MaintenanceData();

	/*
	 * 共通情報
	 */
	// 基本情報
	public static BaseData base_data = new BaseData();
	// アプリ設定情報
	public static AppData app_data = new AppData();

	// ユーザー情報
	public static UserData user_data;

	// 他ユーザー情報(招待画面用)
	public static UserData other_data;

	// スタンプ情報
	public static StampData stamp_data = new StampData();

	// 予約情報
	public static ReserveDataList reserve_list = new ReserveDataList();

	// タイムライン情報
	public static TimeLineDataList timeline_list;

	// ショップ情報
	public static ShopInfoData info_list = new ShopInfoData();

	// お気に入り店舗情報
	public static FavoriteDataList favorite_list = new FavoriteDataList();

	// ＜解析用＞ショップメニュー情報
	public static ShopMenuDataList menu_list = new ShopMenuDataList();

	// ＜解析用＞店舗ニュース
	public static ShopNewsDataList news_list = new ShopNewsDataList();

	// ＜解析用＞クーポン配信一覧
	public static CouponDataList coupon_list = new CouponDataList();

	// テーマクラス
	public static ThemaData thema;

	// 広告ダイアログデータ
	public static DialogAdList dialog_list = new DialogAdList();

	// iBeacon情報
	public static iBeaconDataList beacon_list = new iBeaconDataList();

	// HOME→招待サービスに遷移時の対応
	public boolean h2m_flg;
	private String h2m_thema;

	// シェイクサービス→ワンクーポンアプリに遷移時の対応
	public boolean s2w_flg;

	// HOME→WEBモード時の対応
	public boolean h2w_flg;

	// HOME→外注モード時の対応
	public boolean h2me_flg;
	private String h2me_thema;

	// Global
	private Context context;
	private GoogleCloudMessaging gcm;
	private Resources resources;
	public boolean isSpinner;
	// デバイストークン取得済み
	private boolean isDevice;

	/**
	 * Every network response comes through here. TAG picks the parser and info picks the next
	 * step. Null data shows an error alert and stops the chain.
	 */
	@Override
	public void setData(String TAG, String data, String info) {
		if (data != null) {
			try {
				// メンテナンスデータ解析
				maintenance_data.init_param();
				// The maintenance state is parsed from every response, whatever its TAG, so any
				// reply can switch the app into maintenance mode.
				maintenance_data.Parse(data);

				FrameLayout frame = (FrameLayout) findViewById(R.id.cution_frame);
				if (maintenance_data.getMaintenance_flg()) {
					// メンテナンス中

					isSpinner = false;
					show_spinner(isSpinner);

					TextView cution = (TextView) findViewById(R.id.cution_text);
					if (maintenance_data.getMaintenance_text() != null && !maintenance_data.getMaintenance_text().isEmpty()) {
						cution.setText(maintenance_data.getMaintenance_text());
					}
					frame.setVisibility(View.VISIBLE);
					// Returning here skips both the TAG parsing and do_request, so the request
					// chain halts while the maintenance notice is shown.
					return;
				} else if (frame.getVisibility() != View.INVISIBLE) {
					// This hides the notice again once a later response reports no maintenance.
					frame.setVisibility(View.INVISIBLE);
				}

				// 基本情報
				if (TAG.equals("BASE_REQUEST")) {
					base_data.init_param();
					base_data.Parse(data);
				}
				// アプリ設定情報
				else if (TAG.equals("APPS_REQUEST")) {
					// アプリ設定情報
					app_data.init_param();
					app_data.Parse(data);
					app_data.do_image_sort();
					// ヘッダーテーマの作成
					String thema_no = base_data.getThema_Name(app_data.getApp_Base_Thema());
					String top_right_no = base_data.getButton_Thema_Name(app_data.getTop_Topright_ID());
					String bottom_center_no = base_data.getButton_Thema_Name(app_data.getTop_BottomCenter_ID());
					// Only the first set mode flag is applied, checked in the order h2m, h2w,
					// h2me. The payment override below applies in every mode.
					if (h2m_flg) {
						thema_no = h2m_thema;
						top_right_no = "Mail";
					} else if (h2w_flg) {
						top_right_no = "Twitter";
					} else if (h2me_flg) {
						thema_no = h2me_thema;
						top_right_no = "Menu";
					}

					if (app_data.getApp_Payment_Use()) {
						bottom_center_no = "Payment";
					}

					thema.set_data(thema_no, top_right_no, bottom_center_no, s2w_flg);

					// スタンプ情報取得
					stamp_data.Parse(data);

					// ショップ情報取得
					info_list.init_param();
					// The same APPS response also carries stamp, shop and coupon data. Stamp and
					// coupon data are parsed here without init_param, unlike their own requests.
					info_list.Parse(data);
					info_list.set_main_shop();
					info_list.sort_param();

					// クーポン情報取得
					coupon_list.Parse(data);
				}
				// ユーザー登録
				else if (TAG.equals("USER_REGIST")) {
					user_data.Parse(data);
				}
				// 初回起動時の登録
				else if (TAG.equals("FIRSTBOOT_REGIST")) {
					// through
				}
				// ユーザー情報取得
				else if (TAG.equals("USER_REQUEST")) {
					// info must be non-null for USER_REQUEST, because equals is called on it.
					if (info.equals("INVITE_USER_INFO_REQUEST")) {
						// 招待のために必要な他ユーザと友だちになる個人情報取得
						other_data.Parse(data);
					}
					else {
						// Unread flags are computed against whatever news, timeline and coupon
						// lists were last loaded.
						user_data.init_unread_params();
						user_data.Parse(data);

						// 未確認のお知らせを設定
						user_data.set_unread_news(news_list);
						// 未確認のタイムラインを設定
						user_data.set_unread_timeline(timeline_list);
						// 未確認のクーポンを設定
						user_data.set_unread_coupon(coupon_list);
					}
				}
				// デバイストークンの変更確認
				else if (TAG.equals("CHECK_DEVICE_REQUEST")) {
					// through
				}
				// ユーザーチェック・起動時処理
				else if (TAG.equals("USER_CHECK_REQUEST")) {
					// through
				}
				// ユーザー情報更新
				else if (TAG.equals("USER_UPDATE_REQUEST")) {
					// through
				}
				// ユーザー招待
				else if (TAG.equals("USER_INVITE_REQUEST")) {
					// through
				}
				// 画像登録(プロフィール)
				else if (TAG.equals("IMAGE_REGIST")) {
					// through
				}
				// 画像取得(プロフィール)
				else if (TAG.equals("IMAGE_REQUEST")) {
					// through
				}
				// スタンプ情報取得
				else if (TAG.equals("STAMP_REQUEST")) {
					stamp_data.init_param();
					stamp_data.Parse(data);
				}
				// スタンプ加算
				else if (TAG.equals("STAMP_ADD_REQUEST")) {
					// through
				}
				// スタンプ使用
				else if (TAG.equals("STAMP_USE_REQUEST")) {
					// through
				}
				// 予約情報取得
				else if (TAG.equals("RESERVE_REQUEST")) {
					// 予約解析
					reserve_list.init_param();
					reserve_list.Parse(data);

					// 予約日でソート
					reserve_list.do_reserve_sort();

					// 重複データを削除
					reserve_list.remove_duplicate();

					// 予約日のnotification送信
					set_notification();
				}
				// 予約追加
				else if (TAG.equals("RESERVE_ADD_REQUEST")) {
					// through
				}
				// タイムライン取得
				else if (TAG.equals("TIMELINE_REQUEST")) {
					// タイムライン解析
					timeline_list.init_param();
					// The unread timeline is set from the freshly parsed list, before sorting and
					// duplicate removal.
					timeline_list.Parse(data);

					// 未確認のタイムラインを設定
					user_data.set_unread_timeline(timeline_list);
					// タイムライン取得日でソート
					timeline_list.do_timeline_sort();
					// 重複削除
					timeline_list.remove_timeline();

				}
				// タイムライン追加
				else if (TAG.equals("TIMELINE_ADD_REQUEST")) {
					// through
				}
				// お知らせ取得
				else if (TAG.equals("NEWS_REQUEST")) {
					// ユーザー属性(性別・年齢・属性1・属性2)、未設定の場合は未選択
					String[] param = new String[4];
					String selected = getResources().getString(R.string.attribute_not_selected);
					// The user attributes must be non-null. An empty value is replaced by the "not
					// selected" string, e.g. gender "M" and empty age give {"M", selected, ...}.
					if (!user_data.getUser_Gender().isEmpty() && !user_data.getUser_Gender().equals("")) {
						param[0] = user_data.getUser_Gender();
					} else {
						param[0] = selected;
					}
					if (!user_data.getUser_Age().isEmpty() && !user_data.getUser_Age().equals("")) {
						param[1] = user_data.getUser_Age();
					} else {
						param[1] = selected;
					}
					if (!user_data.getUser_Attr1().isEmpty() && !user_data.getUser_Attr1().equals("")) {
						param[2] = user_data.getUser_Attr1();
					} else {
						param[2] = selected;
					}
					if (!user_data.getUser_Attr2().isEmpty() && !user_data.getUser_Attr2().equals("")) {
						param[3] = user_data.getUser_Attr2();
					} else {
						param[3] = selected;
					}

					// お知らせ解析
					news_list.init_param();
					news_list.Parse(data);

					// 未確認のお知らせを設定
					user_data.set_unread_news(news_list);

					// 予約日を設定
					news_list.set_reserve_date();

					// ユーザー属性で絞り込み
					news_list.adjust_attribute(param);
					// The attribute, publish and favorite filters run after set_unread_news, so
					// the unread state was taken from the unfiltered list.
					news_list.remove_not_publish_news();
					news_list.adjust_favorite();
					news_list.do_news_sort();

				}
				// お知らせ既読
				else if (TAG.equals("NEWS_READ_REQUEST")) {
					// through
				}
				// お気に入り店舗
				else if (TAG.equals("FAVORITE_REQUEST")) {
					// お気に入り店舗解析
					favorite_list.init_param();
					favorite_list.Parse(data);
				}
				// iBeacon取得
				else if (TAG.equals("BEACON_REQUEST")) {
					// Beacon data is handled only on API 18 and above, where Bluetooth LE is
					// available. On older devices the data is ignored, but do_request still runs.
					if (Integer.valueOf(Build.VERSION.SDK_INT).intValue() >= 18) {
						Log.d(TAG, "BEACON_REQUEST");

						// iBeacon解析処理
						beacon_list.init_param();
						beacon_list.Parse(data);

						// iBeaconの情報を保存、再取得した場合に上書きする
						beacon_list.save_param(this);

						iBeaconUtil.onBeaconLoad(this);

						// beacon情報を取得しnotificationに出力
						set_beacon();
					}
				}
				else if (TAG.equals("BEACON_AD_REQUEST")) {
					// ダイアログ広告解析
					dialog_list.init_param();
					dialog_list.Parse(data);
				}
				// ＜解析用＞ショップメニュー情報
				else if (TAG.equals("MENU_REQUEST")) {
					// ショップメニュー解析
					menu_list.init_param();
					menu_list.Parse(data);

					menu_list.do_sort();
				}
				// クーポン配信一覧
				else if (TAG.equals("COUPON_REQUEST")) {
					// クーポン配信一覧解析
					coupon_list.init_param();
					// Expired coupons are removed before the unread flags are set, while duplicate
					// and illegal coupons are removed after. The birth term is applied only when a
					// birth date is set.
					coupon_list.Parse(data);

					if (!user_data.getUser_Birth().isEmpty() && !user_data.getUser_Birth().equals("")) {
						coupon_list.set_birth_term(user_data.getUser_Birth());
					}

					// クーポン期限切れのものを削除
					coupon_list.remove_not_exist_coupon();

					// 未確認のクーポンを設定
					user_data.set_unread_coupon(coupon_list);

					// 重複有効期限切れクーポンを削除
					coupon_list.remove_duplicate_coupon();

					// 実行日時に有効期限が一致する不成立クーポンを削除
					coupon_list.remove_illegal_coupon();

					// クーポンを配信日・有効期限日でソート
					coupon_list.do_coupon_sort();
				}
				// クーポン追加
				else if (TAG.equals("COUPON_ADD_REQUEST")) {
					// through
				}
				// クーポン使用
				else if (TAG.equals("COUPON_USE_REQUEST")) {
					// through
				}

				// クーポン削除(＠広報アプリ)
				else if (TAG.equals("COUPON_SCRATCH_REQUEST")) {
					// through
				}

			}
			// パース失敗
			catch (IOException e) {
				// On an I/O failure during parsing the spinner is hidden, an alert is shown and
				// do_request is skipped.
				e.printStackTrace();
				isSpinner = false;
				show_spinner(isSpinner);
				// アラートを表示
				String title = resources.getString(R.string.dialog_confirm_title);
				String mes = resources.getString(R.string.dialog_error_mes);
				String btn = resources.getString(R.string.dialog_button_close);
				show_alert(title, mes, btn);
				return;
			}
			catch (XmlPullParserException e) {
				// An XML parse failure also shows the alert and skips do_request.
				e.printStackTrace();

				String title = resources.getString(R.string.dialog_confirm_title);
				String mes = resources.getString(R.string.dialog_error_mes);
				String btn = resources.getString(R.string.dialog_button_close);
				show_alert(title, mes, btn);
				return;

			}
			// 次に処理遷移
			show_spinner(false);
			// This is reached only after a successful parse with no maintenance.
			do_request(info, data);
		} else {
			// サーバーからデータがない
			isSpinner = false;
			show_spinner(isSpinner);
			// アラートを表示
			String title = resources.getString(R.string.dialog_confirm_title);
			String mes = resources.getString(R.string.dialog_error_mes);
			String btn = resources.getString(R.string.dialog_button_close);
			show_alert(title, mes, btn);
		}
	}

	/*
	 * インストールタグをセーブ
	 */
	private void regist_install_tag(String install_tag) {
		// The preference file name is pref_key and pallet_app_id joined by "_". commit writes
		// synchronously.
		String key = resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id);
		SharedPreferences pref = getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("INSTALL_TAG", install_tag);
		editor.commit();
	}

	/*
	 * Registers the application with GCM servers asynchronously
	 * and sets the registration ID as the user's device token.
	 */
	private void registerInBackground() {
		// gcm.register blocks on the network, so it runs off the UI thread. onPostExecute does
		// nothing, so failures are only logged.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				// resources may not be set yet when this task runs, so it is fetched here.
				if (resources == null) {
					resources = getResources();
				}

				Log.v("RootActivity", "registration background");
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// The registration_ID resource is passed as the sender ID. user_data must be
					// non-null. On IOException the token is not stored and isDevice keeps its
					// value.
					String regid = gcm.register(resources.getString(R.string.registration_ID));
					user_data.setUser_Device(regid);
					isDevice = true;
				}
				catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					Log.v("RootActivity", msg);
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}
}
