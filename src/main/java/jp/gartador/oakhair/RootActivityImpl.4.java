package jp.gartador.oakhair;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import jp.gartador.oakhair.beacon.iBeacon;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.AppData;
import jp.gartador.oakhair.data.CommonData;
import jp.gartador.oakhair.data.CouponDataList;
import jp.gartador.oakhair.data.StampData;
import jp.gartador.oakhair.data.TimeLineDataList;
import jp.gartador.oakhair.data.UserData;
import jp.gartador.oakhair.fragment.BeaconAdDialogFragment;
import jp.gartador.oakhair.fragment.CouponDetailFragment;
import jp.gartador.oakhair.fragment.MemberFragment;
import jp.gartador.oakhair.fragment.NewsDetailFragment;
import jp.gartador.oakhair.fragment.SettingFragment;
import jp.gartador.oakhair.fragment.TimelineEditFragment;
import jp.gartador.oakhair.network.accessor.NetworkClient;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Root activity that runs all server exchanges as named steps in do_request and hosts the
 * fragments those steps update.
 */
public class RootActivityImpl extends FragmentActivity
        implements AbstractCommonFragment.OnCommonFragmentCallbackListener,
                   NetworkClient.OnNetworkCallbackListener,
                   BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener,
                   iBeacon.OniBeaconListener{
    // アプリデータ（グローバル）
    public static UserData user_data;
    /**
     * These fields are static, so every instance of this activity shares the same data, and code
     * can reach it through the class. user_data and timeline_list are not created here and stay
     * null until assigned. A step that reads them before then throws into the catch-all at the end
     * of do_request.
     */
    public static AppData app_data = new AppData();
    public static StampData stamp_data = new StampData();
    public static CouponDataList coupon_list = new CouponDataList();
    public static TimeLineDataList timeline_list;
    // 共通
    public boolean isSpinner;
    /**
     * When true, the next menu or beacon load runs the device token check once and clears this
     * flag.
     */
    private boolean isDevice;
    /**
     * Cleared when the stamp-complete chain finishes at UNREAD_STAMP_REQUEST_END.
     */
    private boolean isComplete;

    private Resources resources;

    // 通信クライアント
    private NetworkClient client;
    private FragmentManager manager;

    // Fragment
    private MemberFragment fragment_member_attr;

    /**
     * These fragment references are read by the timeline, settings, news and coupon steps. A step
     * reached while its fragment is null throws into the catch-all and stops.
     */
    private TimelineEditFragment fragment_timeline_edit;

    private SettingFragment fragment_setting;
    private NewsDetailFragment fragment_news_detail;
    private CouponDetailFragment fragment_coupon_detail;

    /**
     * Runs the server step named by info and starts the next request.
     */
    public void do_request(String info, String data) {
        Log.d("RootActivity", "info : " + info);
        // Each branch handles one step name. A client call passes the next step's name as its last
        // argument, and that name is the info of the branch that handles the reply. Steps
        // therefore run as chains, one server round trip at a time. Direct do_request calls jump
        // to a step without a round trip.
        try {
            // Startup chain: base theme, app info, then, for a known user, the user record, badge
            // reset, transfer code, stamps, timeline, today's reservations, coupons, optional
            // favorites and news. Menu, optional beacon data and the layout follow. A user with an
            // empty ID goes from app info straight to the menu.
            if (info.equals("BASE_THEMA_REQUEST_START")) {
                // テーマベース情報を取得
                isSpinner = true;
                show_spinner(true);
                client.request_data("BASE_REQUEST", this, null, "BASE_THEMA_REQUEST");
            }
            else if (info.equals("BASE_THEMA_REQUEST")) {
                // アプリ情報を取得
                client.request_data("APPS_REQUEST", this, null, "APP_INFO_REQUEST");
            }
            else if (info.equals("APP_INFO_REQUEST")) {
                // ユーザーIDをチェック(ない場合は、（更新）リクエストをスタート)
                if (user_data.getUser_ID().equals("")) {
                    isSpinner = false;
                    client.request_data("MENU_REQUEST", this, null, "MENU_INFO_REQUEST");
                }
                else {
                    // 既存ユーザーが存在する場合（ユーザー情報更新 + 利用チェック）
                    String params = "id=" + user_data.getUser_ID();
                    client.request_data("USER_REQUEST", this, params, "USER_INFO_REQUEST");
                }
            }
            else if (info.equals("USER_INFO_REQUEST")) {
                // バッチを戻す
                String params = "id=" + user_data.getUser_ID()
                        + "&push_message_badge=" + 0;
                // Resets the push badge count to 0 on the server every time a known user starts
                // the app.
                client.request_data("USER_UPDATE_REQUEST", this, params, "BADGE_UPDATE_REQUEST");
            }
            else if (info.equals("BADGE_UPDATE_REQUEST")) {
                if (user_data.getTransfer_Code() == null
                        || user_data.getTransfer_Code().equals("")) {
                    user_data.generate_code();
                    String apps_id = resources.getString(R.string.pallet_app_id);
                    String params = "apps_id=" + apps_id
                            + "&name=TRANSFER_CODE"
                            + "&value=" + user_data.getTransfer_Code();
                    // Existing users without a transfer code must get one proven unused before the
                    // stamp step. The reply goes to RETRY_TRANSFER_INFO_REQUEST, which loops until
                    // the code is free and then rejoins this chain at STAMP_INFO_REQUEST.
                    client.request_data("USER_CHECK_REQUEST", this, params, "RETRY_TRANSFER_INFO_REQUEST");
                }
                else {
                    // スタンプ情報取得
                    String params = "users_id=" + user_data.getUser_ID();
                    client.request_data("STAMP_REQUEST", this, params, "STAMP_INFO_REQUEST");
                }
            }
            else if (info.equals("RETRY_TRANSFER_INFO_REQUEST")) {
                CommonData commonData = new CommonData();
                commonData.Parse(data);
                // An empty value map means no user holds the generated transfer code, so it can be
                // saved to this user.
                if (commonData.getValue_Map().size() == 0) {
                    // トランスファーコードの登録（すでに存在する場合には、新しい名前に）
                    // ユーザー番号の登録
                    regist_install_tag("USERNUMBER_REGIST");
                    String params = "id=" + user_data.getUser_ID()
                            + "&TRANSFER_CODE=" + user_data.getTransfer_Code()
                            + "&USER_NUMBER=" + user_data.getUser_ID()
                            + "&device_type=" + "android"
                            + "&push_message_badge=" + 0;
                    // The reply name rejoins the startup chain at the stamp step. This update
                    // sends no push_message_on_flag, unlike the new-user registration in
                    // CHECK_INFO_REQUEST.
                    client.request_data("USER_UPDATE_REQUEST", this, params, "STAMP_INFO_REQUEST");
                }
                else {
                    // すでに存在する場合は再度チェック
                    user_data.generate_code();
                    String apps_id = resources.getString(R.string.pallet_app_id);
                    String params = "apps_id=" + apps_id
                            + "&name=TRANSFER_CODE"
                            + "&value=" + user_data.getTransfer_Code();
                    // Another user already has this code, so a new one is generated and checked
                    // again. The loop ends only when a check returns no match.
                    client.request_data("USER_CHECK_REQUEST", this, params, "RETRY_TRANSFER_INFO_REQUEST");
                }
            }
            else if (info.equals("STAMP_INFO_REQUEST")) {
                // タイムライン情報取得
                String params = "users_id=" + user_data.getUser_ID();
                client.request_data("TIMELINE_REQUEST", this, params, "TIMELINE_INFO_REQUEST");
            }
            else if (info.equals("TIMELINE_INFO_REQUEST")) {
                // 予約情報取得（本日分）
                String params = "users_id=" + user_data.getUser_ID();
                client.request_data("RESERVE_REQUEST", this, params, "RESERVE_INFO_REQUEST");
            }
            else if (info.equals("RESERVE_INFO_REQUEST")) {
                // クーポン情報取得
                String params = "users_id=" + user_data.getUser_ID();
                client.request_data("COUPON_REQUEST", this, params, "COUPON_INFO_REQUEST");
            }
            else if (info.equals("COUPON_INFO_REQUEST")) {
                // お気に入りの実装
                if (app_data.getApp_Favorite_Use()) {
                    // お気に入りの有効の場合
                    String params = "users_id=" + user_data.getUser_ID();
                    client.request_data("FAVORITE_REQUEST", this, params, "FAVORITE_INFO_REQUEST");
                }
                else {
                    // お知らせ情報取得
                    String apps_id = getResources().getString(R.string.pallet_app_id);
                    String params = "apps_id=" + apps_id
                            + "&users_id=" + user_data.getUser_ID();
                    client.request_data("NEWS_REQUEST", this, params, "NEWS_INFO_REQUEST");
                }
            }
            else if (info.equals("FAVORITE_INFO_REQUEST")) {
                // お知らせ情報取得
                String apps_id = getResources().getString(R.string.pallet_app_id);
                String params = "apps_id=" + apps_id
                        + "&users_id=" + user_data.getUser_ID();
                client.request_data("NEWS_REQUEST", this, params, "NEWS_INFO_REQUEST");
            }
            else if (info.equals("NEWS_INFO_REQUEST")) {
                // メニュー情報取得
                isSpinner = false;
                client.request_data("MENU_REQUEST", this, null, "MENU_INFO_REQUEST");
            }
            else if (info.equals("MENU_INFO_REQUEST")) {
                if (app_data.getApp_iBeacon_Use()) {
                    // iBeacon広告の実装
                    client.request_data("BEACON_AD_REQUEST", this, null, "BEACON_AD_INFO_REQUEST");
                }
                else {
                    // レイアウト初期化実装
                    init_layout();
                    // Every preference in this method lives in a file named pref_key + "_" + app
                    // ID. For example, "prefs" and "7" give "prefs_7".
                    String pref_key = resources.getString(R.string.pref_key)
                            + "_" + resources.getString(R.string.pallet_app_id);
                    SharedPreferences pref = getSharedPreferences(pref_key, Context.MODE_PRIVATE);
                    String LOGIN_TAG = pref.getString("INSTALL_TAG", "");
                    // The device check runs once here. isDevice is cleared before the nested call,
                    // so later menu loads skip it while the flag stays false.
                    if (LOGIN_TAG.equals("INSTALL_END") && isDevice) {
                        // デバイストークンをチェック
                        isDevice = false;
                        do_request("CHECK_DEVICE_REQUEST_START", null);
                    }

                    // 通知設定
                    set_notification();
                }
            }
            else if (info.equals("BEACON_AD_INFO_REQUEST")) {
                // iBeaconデータを取得
                client.request_data("BEACON_REQUEST", this, null, "BEACON_INFO_REQUEST");
            }
            else if (info.equals("BEACON_INFO_REQUEST")) {
                // レイアウト初期化実装
                init_layout();
                String pref_key = resources.getString(R.string.pref_key)
                        + "_" + resources.getString(R.string.pallet_app_id);
                SharedPreferences pref = getSharedPreferences(pref_key, Context.MODE_PRIVATE);
                String LOGIN_TAG = pref.getString("INSTALL_TAG", "");
                // Same one-time device check as the menu branch, reached when iBeacon data is
                // loaded last.
                if (LOGIN_TAG.equals("INSTALL_END") && isDevice) {
                    // デバイストークンをチェック
                    isDevice = false;
                    do_request("CHECK_DEVICE_REQUEST_START", null);
                }

                // 通知設定
                set_notification();
            }
            else if (info.equals("MOVE_USER_CHECK_REQUEST_START")) {
                // 引き継ぎチェック
                client.request_data("USER_CHECK_REQUEST", this, data, "MOVE_USER_CHECK_REQUEST");
            }
            else if (info.equals("MOVE_USER_CHECK_REQUEST")) {
                CommonData commonData = new CommonData();
                commonData.Parse(data);
                // Exactly one matching user means the entered transfer code is valid. Zero or
                // several matches show the transfer error dialog instead.
                if (commonData.getValue_Map().size() == 1) {
                    // 引き継ぎコードが正しい
                    String pref_key = resources.getString(R.string.pref_key)
                            + "_" + resources.getString(R.string.pallet_app_id);
                    SharedPreferences pref = getSharedPreferences(pref_key, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    String USER_ID = "";
                    // Takes the user ID from the matched entry; with one entry the loop runs once.
                    // If user_data is null, only the preference is written.
                    for (String key : commonData.getValue_Users().keySet()) {
                        USER_ID = commonData.getValue_Users().get(key);
                        if (user_data != null) {
                            user_data.setUser_ID(USER_ID);
                        }
                    }
                    // USERS_ID is written even when user_data is null. If the users map were
                    // empty, an empty string would be stored.
                    editor.putString("USERS_ID", USER_ID);
                    editor.commit();

                    // 保留、Attr入力以外の引き継ぎ処理
                    if (!app_data.getApp_Attr_Use()) {
                        // 完了を通知
                        regist_install_tag("INSTALL_END");

                        // 引き継ぎ完了画面に移動
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Back-stack changes and page moves are posted to the main looper so they
                        // run on the UI thread, whatever thread calls this method.
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        manager.popBackStack();
                                    }
                                }
                        );
                    }

                    // 引き継ぎチェック
                    do_request("MOVE_USER_CHECK_REQUES_END", null);
                }
                else {
                    Resources resources = getResources();
                    String title   = resources.getString(R.string.dialog_confirm_title);
                    String message = resources.getString(R.string.dialog_transfer_error);
                    String button  = resources.getString(R.string.dialog_button_close);

                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
                            .setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // ボタンをクリックしたときの動作
                                }
                            }).show();
                    // Set after show(), the dialog is still made non-cancelable, so only its close
                    // button dismisses it.
                    dialog.setCancelable(false);
                }
            }
            else if (info.equals("MOVE_USER_CHECK_REQUES_END")) {
                // ユーザー情報更新
                String params = "id=" + user_data.getUser_ID();
                // The transfer branch reaches this step by a direct call spelled
                // MOVE_USER_CHECK_REQUES_END, and the branch test uses the same spelling. Both
                // must stay identical. Apps using attributes go on to the attribute page; the
                // others reload through APP_INFO_REQUEST.
                if (app_data.getApp_Attr_Use()) {
                    client.request_data("USER_REQUEST", this, params, "USER_ATTR_INFO_REQUEST");
                }
                else {
                    client.request_data("USER_REQUEST", this, params, "APP_INFO_REQUEST");
                }
            }
            else if (info.equals("USER_ATTR_INFO_REQUEST")) {
                // お気に入り情報を取得
                if (app_data.getApp_Favorite_Use()) {
                    // お気に入りの有効の場合
                    String params = "users_id=" + user_data.getUser_ID();
                    client.request_data("FAVORITE_REQUEST", this, params, "USER_FAVORITE_INFO_REQUEST");
                }
                else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    move_page("ATTR", "move_attr", null);
                                }
                            }
                    );
                }
            }
            else if (info.equals("USER_FAVORITE_INFO_REQUEST")) {
                // Once favorites are loaded after a transfer, the attribute page is shown so the
                // user can confirm them.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                move_page("ATTR", "move_attr", null);
                            }
                        }
                );
            }
            else if (info.equals("ATTR_REGIST_REQUEST")) {
                isSpinner = true;
                show_spinner(true);
                // The getAttribute() string is appended straight after the ID, so it has to begin
                // with its own "&" separator.
                String params = "id=" + user_data.getUser_ID()
                        + fragment_member_attr.getAttribute();
                client.request_data("USER_UPDATE_REQUEST", this, params, "ATTR_REGIST_INFO_REQUEST");
            }
            else if (info.equals("ATTR_REGIST_INFO_REQUEST")) {
                String params = "id=" + user_data.getUser_ID();
                if (app_data.getApp_Favorite_Use()) {
                    client.request_data("FAVORITE_REGIST_REQUEST", this, params
                            , "USER_FAVORITE_REGIST_REQUEST");
                }
                else {
                    // The user reload goes back through APP_INFO_REQUEST and reruns the startup
                    // chain. The page move below is posted at the same time, not after it.
                    client.request_data("USER_REQUEST", this, params, "APP_INFO_REQUEST");
                    // 完了を通知
                    regist_install_tag("INSTALL_END");
                    // 完了画面に移動
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (app_data.getApp_Introduction_Use()) {
                                        move_page("RootActivity", "move_first_guide", null);
                                    }
                                    else {
                                        move_page("RootActivity", "move_home", null);
                                        // 初回広告実装
                                        check_first_ad();
                                    }
                                }
                            }
                    );
                }
            }
            else if (info.equals("USER_FAVORITE_REGIST_REQUEST")) {
                if (fragment_member_attr.existRegist_Shop()) {
                    // お気に入りの登録（１店舗ずつ実装）
                    String params = "users_id=" + user_data.getUser_ID()
                            + "&shops_id=" + fragment_member_attr.getRegist_Shop();
                    // Favorite changes go one shop per round trip. The reply returns to this same
                    // step, registrations are sent before deletions, and the loop ends once
                    // neither remains.
                    client.request_data("FAVORITE_REGIST_REQUEST", this, params, "USER_FAVORITE_REGIST_REQUEST");
                }
                else if (fragment_member_attr.existDelete_Shop()) {
                    // お気に入りの削除（１店舗ずつ実装）
                    String params = "users_id=" + user_data.getUser_ID()
                            + "&shops_id=" + fragment_member_attr.getDelete_Shop();
                    client.request_data("FAVORITE_DELETE_REQUEST", this, params, "USER_FAVORITE_REGIST_REQUEST");
                }
                else {
                    String params = "users_id=" + user_data.getUser_ID();
                    // Unlike the branch without favorites, this path never calls check_first_ad().
                    client.request_data("USER_REQUEST", this, params, "APP_INFO_REQUEST");
                    // 完了を通知
                    regist_install_tag("INSTALL_END");
                    // 完了画面に移動
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (app_data.getApp_Introduction_Use()) {
                                        move_page("RootActivity", "move_first_guide", null);
                                    }
                                    else {
                                        move_page("RootActivity", "move_home", null);
                                    }
                                }
                            }
                    );
                }
            }
            else if (info.equals("INVITE_USER_CHECK_REQUEST_START")) {
                Log.d("RootActivity", info);
                // 招待コードチェック
                client.request_data("USER_CHECK_REQUEST", this, data, "INVITE_USER_CHECK_REQUEST");
            }
            else if (info.equals("INVITE_USER_CHECK_REQUEST")) {
                CommonData commonData = new CommonData();
                commonData.Parse(data);
                if (commonData.getValue_Map().size() == 0) {
                    // 招待コード失敗＋アラート
                    String pref_key = resources.getString(R.string.pref_key)
                            + "_" + resources.getString(R.string.pallet_app_id);
                    SharedPreferences pref = getSharedPreferences(pref_key, Context.MODE_PRIVATE);
                    // The default of 1 means the first failed invite code stores 2 and the second
                    // stores 3.
                    int faile = pref.getInt("INVITE_FAILE", 1);
                    faile++;
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("INVITE_FAILE", faile);
                    editor.commit();

                    Resources resources = getResources();
                    String title   = resources.getString(R.string.dialog_confirm_title);
                    String message = resources.getString(R.string.dialog_invite_notfound);
                    String button  = resources.getString(R.string.dialog_button_close);

                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
                            .setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // ボタンをクリックしたときの動作
                                }
                            }).show();
                    dialog.setCancelable(false);
                }
                else {
                    // 招待コードを保存
                    String pref_key = resources.getString(R.string.pref_key)
                            + "_" + resources.getString(R.string.pallet_app_id);
                    SharedPreferences pref = getSharedPreferences(pref_key, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    String key = commonData.getID();
                    // INVITE_TAG holds the inviting user's ID, looked up by getID().
                    // STAMP_INSTALL_REQUEST later accepts it only at exactly 7 characters.
                    editor.putString("INVITE_TAG", commonData.getValue_Users().get(key));
                    editor.commit();

                    // 招待コードの使用
                    String params = "&id=" + commonData.getValue_Users().get(key);
                    Log.d("RootActivity", "INVITE" + params);
                    client.request_data("USER_INVITE_REQUEST", this, params, "INVITE_USER_ADD_REQUEST");
                }
            }
            else if (info.equals("INVITE_USER_ADD_REQUEST")) {
                CommonData commonData = new CommonData();
                commonData.Parse(data);
                // Only lowercase "ok" counts here, whereas COUPON_USE_REQUEST also accepts "OK".
                if (commonData.getResult().equals("ok")) {
                    // 招待コードが有効 → 引き続き（本登録）リクエスト
                    if (app_data.getApp_Attr_Use()) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        move_page("ATTR", "move_attr", null);
                                    }
                                }
                        );
                    }
                    else {
                        // Without the attribute page, registration starts at once. With it, the
                        // attribute page is shown first, and registration continues from there.
                        client.request_data("USER_REGIST", this, null, "USER_REGIST_REQUEST");
                    }
                }
                else {
                    // 招待コードが無効 → 招待コードを保存せずにエラーアラート表示
                    String pref_key = resources.getString(R.string.pref_key)
                            + "_" + resources.getString(R.string.pallet_app_id);
                    SharedPreferences pref = getSharedPreferences(pref_key, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // Dropping the tag stored by the previous step means STAMP_INSTALL_REQUEST
                    // finds no invite code, so no introduce stamps are granted for a rejected
                    // code.
                    editor.remove("INVITE_TAG");
                    editor.commit();

                    Resources resources = getResources();
                    String title   = resources.getString(R.string.dialog_confirm_title);
                    String message = resources.getString(R.string.dialog_invite_over);
                    String button  = resources.getString(R.string.dialog_button_close);

                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
                            .setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // ボタンをクリックしたときの動作
                                }
                            }).show();
                    dialog.setCancelable(false);
                }

            }
            else if (info.equals("USER_REGIST_REQUEST_START")) {
                isSpinner = true;
                show_spinner(true);
                // Registration chain: register the user, prove a transfer code unused, add the
                // install stamp, add the optional introduce stamps, add the install timeline
                // entry, then load news and unread counts. Optional favorites, first boot and the
                // device token check follow.
                client.request_data("USER_REGIST", this, null, "USER_REGIST_REQUEST");
            }
            else if (info.equals("USER_REGIST_REQUEST")) {
                // ユーザー登録画面（user_dataから、ユーザー設定済み。あとは本登録するだけ）
                // ユーザー登録情報の保存
                regist_install_tag("USER_REGIST");
                // トランスファーコードの登録チェック
                user_data.generate_code();
                String apps_id = resources.getString(R.string.pallet_app_id);
                String params = "apps_id=" + apps_id
                        + "&name=TRANSFER_CODE"
                        + "&value=" + user_data.getTransfer_Code();
                client.request_data("USER_CHECK_REQUEST", this, params, "CHECK_INFO_REQUEST");

            }
            else if (info.equals("CHECK_INFO_REQUEST")) {
                CommonData commonData = new CommonData();
                commonData.Parse(data);
                if (commonData.getValue_Map().size() == 0) {
                    // ユーザー番号の登録
                    regist_install_tag("USERNUMBER_REGIST");
                    String params = "id=" + user_data.getUser_ID()
                            + "&TRANSFER_CODE=" + user_data.getTransfer_Code()
                            + "&USER_NUMBER=" + user_data.getUser_ID()
                            + "&push_message_on_flag="+ 1
                            + "&device_type=" + "android"
                            + "&push_message_badge=" + 0;
                    // New users also get push_message_on_flag=1 here. USER_NUMBER is set to the
                    // user ID, as in the existing-user path.
                    client.request_data("USER_UPDATE_REQUEST", this, params, "CODE_REGIST_REQUEST");
                }
                else {
                    // すでに存在する場合は再度チェック
                    user_data.generate_code();
                    String apps_id = resources.getString(R.string.pallet_app_id);
                    String params = "apps_id=" + apps_id
                            + "&name=TRANSFER_CODE"
                            + "&value=" + user_data.getTransfer_Code();
                    // Same uniqueness loop as the existing-user path: regenerate and recheck until
                    // no user holds the code.
                    client.request_data("USER_CHECK_REQUEST", this, params, "CHECK_INFO_REQUEST");
                }
            }
            else if (info.equals("CODE_REGIST_REQUEST")) {
                // スタンプ登録（インストール）
                regist_install_tag("STAMP_FIRST");
                String params = "users_id=" + user_data.getUser_ID()
                        + "&author=" + "install";
                client.request_data("STAMP_REQUEST", this, params, "STAMP_INSTALL_ADD_REQUEST_START");
            }
            else if (info.equals("STAMP_INSTALL_ADD_REQUEST_START")) {
                // スタンプ情報をチェック
                if (stamp_data.getStamp_Dat_Size() != 0) {
                    // 次のステップへ
                    do_request("STAMP_INSTALL_REQUEST", null);
                }
                else {
                    // Reached only when the user has no stamps yet. An existing stamp set skips
                    // the install stamp, so a repeated registration does not add it again.
                    String params = "users_id=" + user_data.getUser_ID()
                            + "&author=" + "install";
                    client.request_data("STAMP_ADD_REQUEST", this, params, "STAMP_INSTALL_REQUEST");
                }
            }
            else if (info.equals("STAMP_INSTALL_REQUEST")) {
                // スタンプ登録（紹介者）
                String pref_key = resources.getString(R.string.pref_key)
                        + "_" + resources.getString(R.string.pallet_app_id);
                SharedPreferences pref = getSharedPreferences(pref_key, Context.MODE_PRIVATE);
                // Introduce stamps are granted only to users with no stamps and a stored invite
                // code of exactly 7 characters. Otherwise both introduce steps are skipped.
                String invite_user = pref.getString("INVITE_TAG", "");
                // スタンプ情報をチェック
                if (stamp_data.getStamp_Dat_Size() != 0) {
                    // 次のステップへ
                    do_request("STAMP_INVITE_USER_REQUEST", null);
                }
                else if (!invite_user.equals("") && invite_user.length() == 7) {
                    // スタンプ登録
                    regist_install_tag("STAMP_THIRD");
                    // STAMP_THIRD marks the introduce stamp for the new user.
                    // STAMP_INTRODUCE_REQUEST then adds one for the inviter.
                    String params = "users_id=" + user_data.getUser_ID()
                            + "&author=" + "introduce";
                    client.request_data("STAMP_ADD_REQUEST", this, params, "STAMP_INTRODUCE_REQUEST");
                }
                else {
                    // 招待コードなし STAMP_INTRODUCE_REQUEST スキップ
                    do_request("STAMP_INVITE_USER_REQUEST", null);
                }
            }
            else if (info.equals("STAMP_INTRODUCE_REQUEST")) {
                // スタンプ登録（招待者）
                regist_install_tag("STAMP_FOURTH");
                String pref_key = resources.getString(R.string.pref_key)
                        + "_" + resources.getString(R.string.pallet_app_id);
                SharedPreferences pref = getSharedPreferences(pref_key, Context.MODE_PRIVATE);
                String invite_user = pref.getString("INVITE_TAG", "");
                // The inviter's ID from INVITE_TAG is sent as users_id, so this stamp goes to the
                // inviter's account, not to the current user.
                String params = "users_id=" + invite_user
                        + "&author=" + "introduce";
                client.request_data("STAMP_ADD_REQUEST", this, params, "STAMP_INVITE_USER_REQUEST");
            }
            else if (info.equals("STAMP_INVITE_USER_REQUEST")) {
                String params = "users_id=" + user_data.getUser_ID();
                // The reply name REGIST_STAMP_INFO_REQUSET is matched character for character by
                // the next branch, so keep both spellings the same.
                client.request_data("STAMP_REQUEST", this, params, "REGIST_STAMP_INFO_REQUSET");
            }
            else if (info.equals("REGIST_STAMP_INFO_REQUSET")) {
                String params = "users_id=" + user_data.getUser_ID();
                client.request_data("TIMELINE_REQUEST", this, params, "REGIST_TIMELINE_ADD_REQUEST");
            }
            else if (info.equals("REGIST_TIMELINE_ADD_REQUEST")) {
                // タイムライン登録実装（インストール）
                if (timeline_list.getTimeline_Data() != null
                        && timeline_list.getTimeline_Data().size() != 0) {
                    // タイムラインが存在＞コールしない
                    do_request("REGIST_TIMELINE_INFO_REQUEST", null);
                }
                else {
                    // INVITE_TAG is removed only when the install timeline entry is added. If a
                    // timeline already exists, this branch is skipped and the tag stays stored.
                    regist_install_tag("TIMELINE_ADD");
                    // すでに招待コードの保存をしてあるため、ここで削除する
                    String pref_key = resources.getString(R.string.pref_key)
                            + "_" + resources.getString(R.string.pallet_app_id);
                    SharedPreferences pref = getSharedPreferences(pref_key, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove("INVITE_TAG");
                    editor.commit();

                    // Uses the device's local calendar date at the moment of the call.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    int year  = cal.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so one is added: March reads 2 and is sent as
                    // month=3.
                    int month = cal.get(Calendar.MONTH) + 1;
                    int date  = cal.get(Calendar.DATE);
                    String install = resources.getString(R.string.install_mes);
                    String params = "users_id=" + user_data.getUser_ID()
                            + "&year="    + String.valueOf(year)
                            + "&month="   + String.valueOf(month)
                            + "&date="    + String.valueOf(date)
                            + "&content=" + install;
                    client.request_data("TIMELINE_ADD_REQUEST", this, params, "TIMELINE_INSTALL_REQUEST");
                }
            }
            else if (info.equals("TIMELINE_INSTALL_REQUEST")) {
                String params = "users_id=" + user_data.getUser_ID();
                client.request_data("TIMELINE_REQUEST", this, params, "REGIST_TIMELINE_INFO_REQUEST");
            }
            else if (info.equals("REGIST_TIMELINE_INFO_REQUEST")) {
                // お知らせリクエスト
                String apps_id = getResources().getString(R.string.pallet_app_id);
                String params = "apps_id=" + apps_id;
                client.request_data("NEWS_REQUEST", this, params, "REGIST_NEWS_INFO_REQUEST");
            }
            else if (info.equals("REGIST_NEWS_INFO_REQUEST")) {
                // 未読情報更新
                String params = "id=" + user_data.getUser_ID()
                        + "&UNREAD_NEWS_LIST=" + " "
                        + "&UNREAD_NEWS_ADDNUM=" + String.valueOf(user_data.getUnread_News_Addnum());
                Log.d("RootActivity", params);
                // UNREAD_NEWS_LIST is sent as a single space, and the addnum comes from the user
                // data loaded earlier. When attributes are in use, the parameters collected on
                // fragment_member_attr are appended, so that fragment must be set in this case.
                if (app_data.getApp_Attr_Use()) {
                    // MemberFragmentのAttrパラメーターを追加
                    params += fragment_member_attr.getAttribute();
                }
                client.request_data("USER_UPDATE_REQUEST", this, params,"UPDATE_UNREAD_INFO_REGIST");
            }
            else if (info.equals("UPDATE_UNREAD_INFO_REGIST")) {
                String params = "id=" + user_data.getUser_ID();
                client.request_data("USER_REQUEST", this, params, "UPDATE_UNREAD_INFO_REGIST_END");
            }
            else if (info.equals("UPDATE_UNREAD_INFO_REGIST_END")) {
                regist_install_tag("FIRST_BOOT_REGIST");
                // 未読データを更新
                update_badge_all();
                if (app_data.getApp_Favorite_Use()) {
                    do_request("REGIST_FAVORITE_REQUEST", null);
                }
                else {
                    client.request_data("FIRSTBOOT_REGIST", this, null, "FIRSTBOOT_REGIST_REQUEST");
                }
            }
            else if (info.equals("REGIST_FAVORITE_REQUEST")) {
                if (fragment_member_attr.existRegist_Shop()) {
                    // お気に入り登録（１店舗ずつ実装
                    String params = "users_id=" + user_data.getUser_ID()
                            + "&shops_id=" + fragment_member_attr.getRegist_Shop();
                    // Same one-shop-per-round-trip loop as during attribute entry. When nothing
                    // remains, favorites are reloaded, and the chain continues to the first-boot
                    // step.
                    client.request_data("FAVORITE_REGIST_REQUEST", this, params, "REGIST_FAVORITE_REQUEST");
                }
                else if (fragment_member_attr.existDelete_Shop()) {
                    // お気に入りの削除（１店舗ずつ実装）
                    String params = "users_id=" + user_data.getUser_ID()
                            + "&shops_id=" + fragment_member_attr.getDelete_Shop();
                    client.request_data("FAVORITE_DELETE_REQUEST", this, params, "REGIST_FAVORITE_REQUEST");
                }
                else {
                    String params = "users_id=" + user_data.getUser_ID();
                    client.request_data("FAVORITE_REQUEST", this, params, "FIRSTBOOT_REGIST_REQUEST");
                }
            }
            else if (info.equals("FIRSTBOOT_REGIST_REQUEST")) {
                // The registration steps record install tags in this order: USER_REGIST,
                // USERNUMBER_REGIST, STAMP_FIRST, STAMP_THIRD, STAMP_FOURTH, TIMELINE_ADD,
                // FIRST_BOOT_REGIST, CHECK_DEVICE, INSTALL_END. STAMP_THIRD and STAMP_FOURTH are
                // skipped without a valid invite code. TIMELINE_ADD is skipped when a timeline
                // already exists.
                regist_install_tag("CHECK_DEVICE");
                do_request("CHECK_DEVICE_REQUEST_START", null);
            }
            else if (info.equals("CHECK_DEVICE_REQUEST_START")) {
                // デバイストークンを取得してない場合は、取得する
                if (user_data.getUser_ID().isEmpty() || user_data.getUser_ID().equals("")) {
                    // ユーザーIDは無いのでデバイストークン登録
                    do_request("REGIST_DEVICE_REQUEST", null);
                }
                // デバイストークンの同期が必要
                if (user_data.getUser_Device().isEmpty() || user_data.getUser_Device().equals("")) {
                    // This check is independent of the user ID check above. An empty device token
                    // goes straight to REGIST_DEVICE_REQUEST without a server lookup.
                    do_request("REGIST_DEVICE_REQUEST", null);
                }
                else {
                    // Asks the server which users already store this token under push_device_id.
                    String apps_id = resources.getString(R.string.pallet_app_id);
                    String params = "apps_id=" + apps_id
                            + "&name=push_device_id"
                            + "&value=" + user_data.getUser_Device();
                    client.request_data("USER_CHECK_REQUEST", this, params, "CHECK_DEVICE_REQUEST");
                }
            }
            else if (info.equals("CHECK_DEVICE_REQUEST")) {
                CommonData commonData = new CommonData();
                commonData.Parse(data);
                // No user holds this token yet. Writing it to this user leads to
                // REGIST_DEVICE_REQUEST, which closes the device chain.
                if (commonData.getValue_Users().size() == 0) {
                    // デバイストークンをpush_device_idに登録
                    String params = "id=" + user_data.getUser_ID()
                            + "&push_device_id=" + user_data.getUser_Device();
                    client.request_data("USER_UPDATE_REQUEST", this, params, "REGIST_DEVICE_REQUEST");
                }
                else {
                    // トークンIDが一致している場合は、他のユーザー情報は更新
                    if (commonData.getValue_Users().size() == 1) {
                        // Only the first key is ever examined, because both branches of the loop
                        // break on it.
                        String user_id2 = "";
                        for (String key : commonData.getValue_Users().keySet()) {
                            user_id2 = commonData.getValue_Users().get(key);
                            // ユーザーID、トークンIDが一致していない場合
                            if (!user_data.getUser_ID().equals(user_id2)
                                    || !user_data.getUser_Device().equals(user_data.getUser_Device_ID())) {
                                // 異なる場合は、他のpush_device_idを削除
                                String params = "id=" + user_id2
                                        + "&push_device_id=";
                                // The cleared user no longer holds this token, and the reply
                                // re-enters CHECK_DEVICE_REQUEST_START, so the lookup repeats
                                // until nobody else holds the token. For example, if three other
                                // users hold it, one is cleared per round trip. After the third,
                                // the lookup finds no match and the token is written to this user.
                                client.request_data("USER_UPDATE_REQUEST", this, params, "CHECK_DEVICE_REQUEST_START");
                                break;
                            }
                            else {
                                // Same user, and the local token equals getUser_Device_ID(), so
                                // nothing is sent and the device chain ends here.
                                break;
                            }
                        }
                    }
                    else {
                        // 複数のユーザーに登録されている場合は、先頭ユーザーのpush_device_idを削除
                        Iterator<String> iterator = commonData.getValue_Users().keySet().iterator();
                        // With several holders, only the key the iterator yields first is cleared
                        // per round trip. The map's iteration order decides which user loses the
                        // token first.
                        if (iterator.hasNext()) {
                            String key = iterator.next();
                            String user_id2 = commonData.getValue_Users().get(key);
                            String params = "id=" + user_id2
                                    + "&push_device_id=";
                            client.request_data("USER_UPDATE_REQUEST", this, params, "CHECK_DEVICE_REQUEST_START");
                        }
                    }
                }
            }
            else if (info.equals("REGIST_DEVICE_REQUEST")) {
                // イントロダクション画面に移動報告
                isSpinner = false;
                show_spinner(false);

                String pref_key = resources.getString(R.string.pref_key)
                        + "_" + resources.getString(R.string.pallet_app_id);
                SharedPreferences pref = getSharedPreferences(pref_key, Context.MODE_PRIVATE);
                String LOGIN_TAG = pref.getString("INSTALL_TAG", "");
                // Only the first pass after registration moves pages. Once INSTALL_TAG reads
                // INSTALL_END, this step only hides the spinner.
                if (!LOGIN_TAG.equals("INSTALL_END")) {
                    // 完了通知
                    regist_install_tag("INSTALL_END");

                    // INSTALL_END has already been recorded when this returns. With no fragments
                    // or an empty back stack, this step therefore never shows the intro or home
                    // page.
                    if (manager.getFragments() == null || manager.getBackStackEntryCount() == 0) {
                        return;
                    }
                    // イントロ画面
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (app_data.getApp_Introduction_Use()) {
                                        move_page("RootActivity", "move_first_guide", null);
                                    }
                                    else {
                                        move_page("RootActivity", "move_home", null);
                                        // 初回広告実装
                                        check_first_ad();
                                    }
                                }
                            }
                    );
                }
            }
            else if (info.equals("STAMP_COMPLETE_COUPON_REQUEST")) {
                // スタンプコンプリートのクーポンIDを検索する
                int COUPON_COMPLETE_ID = -1;
                // The first COUPON_STAMP coupon in list order is used. -1 means none was found;
                // then no request is sent and the chain ends.
                for (CouponDataList.CouponBase base : coupon_list.getCoupon_Base_List()) {
                    if (base.getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_STAMP) {
                        COUPON_COMPLETE_ID = base.getCoupon_ID();
                        break;
                    }
                }
                if (COUPON_COMPLETE_ID != -1) {
                    String coupons_id = String.valueOf(COUPON_COMPLETE_ID);
                    String params = "users_id=" + user_data.getUser_ID()
                            + "&coupons_id=" + coupons_id;
                    client.request_data("COUPON_ADD_REQUEST", this, params, "STAMP_USE_REQUEST");
                }
            }
            else if (info.equals("STAMP_USE_REQUEST")) {
                String use_stamp = "";
                // An empty type or "5×5" means 25 stamps. Other types send rows times columns:
                // "3×2" gives 6, "3×3" 9, "4×4" 16, "5×2" 10. The separator is the multiplication
                // sign ×, not the letter x. A type matching none of these sends number= with no
                // value.
                if (stamp_data.getStamp_Type().isEmpty()
                        || stamp_data.getStamp_Type().equals("")
                        || stamp_data.getStamp_Type().equals("5×5")) {
                    use_stamp = "25";
                }
                // 使用したスタンプの数を送信
                if (stamp_data.getStamp_Type().equals("3×2")) {
                    use_stamp = "6";
                }
                else if (stamp_data.getStamp_Type().equals("3×3")) {
                    use_stamp = "9";
                }
                else if (stamp_data.getStamp_Type().equals("4×4")) {
                    use_stamp = "16";
                }
                else if (stamp_data.getStamp_Type().equals("5×2")) {
                    use_stamp = "10";
                }

                String params = "users_id=" + user_data.getUser_ID()
                            + "&number=" + use_stamp;
                client.request_data("STAMP_USE_REQUEST", this, params, "STAMP_COUPON_ADD_REQUEST");
            }
            else if (info.equals("STAMP_COUPON_ADD_REQUEST")) {
                // クーポーン一覧取得
                String params = "users_id=" + user_data.getUser_ID();
                client.request_data("COUPON_REQUEST", this, params, "UNREAD_COUPON_INFO_REQUEST");
            }
            else if (info.equals("UNREAD_COUPON_INFO_REQUEST")) {
                // スタンプ一覧取得
                String params = "users_id=" + user_data.getUser_ID();
                client.request_data("STAMP_REQUEST", this, params, "UNREAD_STAMP_REQUEST_START");
            }
            else if (info.equals("UNREAD_STAMP_REQUEST_START")) {
                isSpinner = true;
                show_spinner(true);
                // 未読情報更新
                String params = "id=" + user_data.getUser_ID()
                            + "&UNREAD_STAMP_ADDNUM=" + stamp_data.getStamp_Dat_Size();
                // UNREAD_STAMP_ADDNUM is set to the stamp count loaded by the STAMP_REQUEST just
                // before this step.
                client.request_data("USER_UPDATE_REQUEST", this, params, "UNREAD_STAMP_REQUEST");
            }
            else if (info.equals("UNREAD_STAMP_REQUEST")) {
                String params = "id=" + user_data.getUser_ID();
                client.request_data("USER_REQUEST", this, params, "UNREAD_STAMP_REQUEST_END");
            }
            else if (info.equals("UNREAD_STAMP_REQUEST_END")) {
                isSpinner = false;
                show_spinner(false);
                // 未読データを更新
                update_badge_all();

                // コンプリート動作無効
                isComplete = false;
            }
            else if (info.equals("RESERVE_ADD_REQUEST_START")) {
                // 予約情報を送信
                show_spinner(true);
                // data is passed through unchanged as the request parameters.
                client.request_data("RESERVE_ADD_REQUEST", this, data, "RESERVE_ADD_REQUEST");
            }
            else if (info.equals("RESERVE_ADD_REQUEST")) {
                // 予約情報取得（本日分）
                String params = "users_id=" + user_data.getUser_ID();
                client.request_data("RESERVE_REQUEST", this, params, "RESERVE_ADD_INFO_REQUEST");
            }
            else if (info.equals("RESERVE_ADD_INFO_REQUEST")) {
                // 通知設定
                set_notification();

                // メニュー画面に移動
                Handler handler = new Handler(Looper.getMainLooper());
                // The spinner is hidden inside the posted runnable, together with popBackStack,
                // after reservations are reloaded and notifications are set.
                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                show_spinner(false);
                                manager.popBackStack();
                            }
                        }
                );
            }
            else if (info.equals("IMAGE_ADD_REQUEST_START")) {
                // 画像転送(更新)
                client.request_data("IMAGE_REGIST", this, data, "IMAGE_ADD_REQUEST");
            }
            else if (info.equals("OPEN_NEWS_REQUEST_START")) {
                // お知らせオープン
                client.request_data("NEWS_READ_REQUEST", this, data, "OPEN_NEWS_REQUEST");
            }
            else if (info.equals("OPEN_NEWS_REQUEST")) {
                // 未読データを更新
                fragment_news_detail.update_unread();
            }
            else if (info.equals("UPDATE_UNREAD_NEWS_START")) {
                // 未読データを更新
                client.request_data("USER_UPDATE_REQUEST", this, data, "UPDATE_UNREAD_NEWS");
            }
            else if (info.equals("UPDATE_UNREAD_NEWS")) {
                // ユーザー情報取得
                String params = "id=" + user_data.getUser_ID();
                client.request_data("USER_REQUEST", this, params, "UPDATE_UNREAD_NEWS_END");
            }
            else if (info.equals("UPDATE_UNREAD_NEWS_END")) {
                // 未読データを更新
                update_badge(4);
            }
            else if (info.equals("UPDATE_UNREAD_TIMELINE_START")) {
                // 未読データを更新
                client.request_data("USER_UPDATE_REQUEST", this, data, "UPDATE_UNREAD_TIMELINE");
            }
            else if (info.equals("UPDATE_UNREAD_TIMELINE")) {
                // ユーザー情報取得
                String params = "id=" + user_data.getUser_ID();
                client.request_data("USER_REQUEST", this, params, "UPDATE_UNREAD_TIMELINE_END");
            }
            else if (info.equals("UPDATE_UNREAD_TIMELINE_END")) {
                // 未読データを更新
                update_badge(3);
            }
            else if (info.equals("TIMELINE_ADD_IMAGE_REQUEST_START")) {
                String params = fragment_timeline_edit.getUpdateParam();
                if (params.isEmpty() || params.length() == 0) {
                    isSpinner = false;
                    show_spinner(false);
                    String title   = resources.getString(R.string.dialog_error_title);
                    String message = resources.getString(R.string.dialog_timeline_error);
                    String button  = resources.getString(R.string.dialog_button_close);

                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
                            .setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // ボタンをクリックしたときの動作
                                }
                            }).show();
                    dialog.setCancelable(false);
                }
                else {
                    isSpinner = true;
                    show_spinner(true);
                    // アップデートチェック
                    if (fragment_timeline_edit.check_regist()) {
                        // Each IMAGE_REGIST reply runs IMAGE_ADD_REQUEST. That step stores the
                        // returned image ID and uploads the next image while check_regist() holds,
                        // one image per round trip. It then moves on to
                        // TIMELINE_ADD_REQUEST_START.
                        Uri uri = fragment_timeline_edit.update_uri();
                        String uri_path = "";
                        if (uri != null) {
                            uri_path = uri.toString();
                        }
                        // A null update_uri() is sent as an empty path.
                        client.request_data("IMAGE_REGIST", this, uri_path, "IMAGE_ADD_REQUEST");
                    }
                    else {
                        // 画像更新の必要なし
                        do_request("TIMELINE_ADD_REQUEST_START", null);
                    }
                }
            }
            else if (info.equals("IMAGE_ADD_REQUEST")) {
                CommonData commonData = new CommonData();
                // An empty or non-numeric ID makes Integer.valueOf throw. The catch-all prints it,
                // and the chain stops with the spinner still shown.
                commonData.Parse(data);
                // 画像IDを保存
                fragment_timeline_edit.set_regist(Integer.valueOf(commonData.getID()));

                // アップデートチェック
                if (fragment_timeline_edit.check_regist()) {
                    Uri uri = fragment_timeline_edit.update_uri();
                    String uri_path = "";
                    if (uri != null) {
                        uri_path = uri.toString();
                    }
                    client.request_data("IMAGE_REGIST", this, uri_path, "IMAGE_ADD_REQUEST");
                }
                else {
                    // 画像更新の必要なし
                    do_request("TIMELINE_ADD_REQUEST_START", null);
                }
            }
            else if (info.equals("TIMELINE_ADD_REQUEST_START")) {
                // The timeline entry is sent only while getUpdate() is false; otherwise only a log
                // line is written.
                if (!fragment_timeline_edit.getUpdate()) {
                    String params = fragment_timeline_edit.getUpdateParam();
                    if (params.isEmpty() || params.length() == 0) {
                        isSpinner = false;
                        show_spinner(false);
                        String title   = resources.getString(R.string.dialog_error_title);
                        String message = resources.getString(R.string.dialog_timeline_error);
                        String button  = resources.getString(R.string.dialog_button_close);

                        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
                                .setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // ボタンをクリックしたときの動作
                                    }
                                }).show();
                        dialog.setCancelable(false);
                    }
                    else {
                        client.request_data("TIMELINE_ADD_REQUEST", this, params, "TIMELINE_ADD_INFO_REQUEST");
                    }
                }
                else {
                    Log.d("RootActivity", "no update");
                }
            }
            else if (info.equals("TIMELINE_REMOVE_REQUEST_START")) {
                isSpinner = false;
                show_spinner(true);
                // 削除可能か調べる
                if (!fragment_timeline_edit.getUpdate()) {
                    String params = fragment_timeline_edit.getRemoveParam();
                    // Removal reuses the TIMELINE_ADD_REQUEST request type with getRemoveParam().
                    // The reply follows the same reload path as an add.
                    client.request_data("TIMELINE_ADD_REQUEST", this, params, "TIMELINE_ADD_INFO_REQUEST");
                }
                else {
                    Log.d("RootActivity", "not started");
                }
            }
            else if (info.equals("TIMELINE_ADD_INFO_REQUEST")) {
                // タイムライン情報取得
                String params = "users_id=" + user_data.getUser_ID();
                client.request_data("TIMELINE_REQUEST", this, params, "TIMELINE_ADD_REQUEST");
            }
            else if (info.equals("TIMELINE_ADD_REQUEST")) {
                // As a step name, this is the end of both the add and remove chains, reached after
                // the timeline has been reloaded. It is distinct from the TIMELINE_ADD_REQUEST
                // request type passed to the client.
                isSpinner = false;
                show_spinner(false);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                manager.popBackStack();
                            }
                        }
                );
            }
            else if (info.equals("UPDATE_UNREAD_COUPON_START")) {
                // 未読データを更新
                client.request_data("USER_UPDATE_REQUEST", this, data, "UPDATE_UNREAD_COUPON");
            }
            else if (info.equals("UPDATE_UNREAD_COUPON")) {
                // ユーザー情報取得
                String params = "id=" + user_data.getUser_ID();
                client.request_data("USER_REQUEST", this, params, "UPDATE_UNREAD_COUPON_END");
            }
            else if (info.equals("UPDATE_UNREAD_COUPON_END")) {
                // 未読データを更新
                update_badge(9);
            }
            else if (info.equals("COUPON_SCRATCH_CLEAR_REQUEST_START")) {
                show_spinner(true);
                // スクラッチをチェック
                client.request_data("COUPON_SCRATCH_REQUEST", this, data, "COUPON_SCRATCH_CLEAR_REQUEST");
            }
            else if (info.equals("COUPON_SCRATCH_CLEAR_REQUEST")) {
                // クーポン情報を取得
                String params = "users_id=" + user_data.getUser_ID();
                client.request_data("COUPON_REQUEST", this, params, "COUPON_SCRATCH_INFO_REQUEST");
            }
            else if (info.equals("COUPON_SCRATCH_INFO_REQUEST")) {
                // The spinner is hidden and the scratch page opened only after the coupon list has
                // been reloaded.
                show_spinner(false);
                // スクラッチフラグメントへ
                fragment_coupon_detail.move_scratch();
            }
            else if (info.equals("COUPON_USE_REQUEST_START")) {
                // 利用ステータスを通知する
                show_spinner(true);
                client.request_data("COUPON_USE_REQUEST", this, data, "COUPON_USE_REQUEST");
            }
            else if (info.equals("COUPON_USE_REQUEST")) {
                CommonData commonData = new CommonData();
                commonData.Parse(data);
                Log.d("RootActivity", commonData.getResult());
                // Accepts "ok" or "OK". Any other result reports failure to the coupon page
                // without reloading coupons.
                if (commonData.getResult().equals("ok") || commonData.getResult().equals("OK")) {
                    fragment_coupon_detail.coupon_update(true);
                    // クーポン情報取得
                    String params = "users_id=" + user_data.getUser_ID();
                    client.request_data("COUPON_REQUEST", this, params, "COUPON_USE_INFO_REQUEST");
                }
                else {
                    fragment_coupon_detail.coupon_update(false);
                }
            }
            else if (info.equals("COUPON_USE_INFO_REQUEST")) {
                // The spinner is hidden only after the coupon list has been reloaded.
                show_spinner(false);
            }
            else if (info.equals("SETTING_IMAGE_REQUEST_START")) {
                Uri uri = fragment_setting.update_uri();
                String uri_path = "";
                if (uri != null) {
                    uri_path = uri.toString();
                }
                show_spinner(true);
                // 画像転送(更新)
                client.request_data("IMAGE_REGIST", this, uri_path, "SETTING_REQUEST");
            }
            else if (info.equals("SETTING_REQUEST")) {
                CommonData commonData = new CommonData();
                commonData.Parse(data);
                Log.d("RootActivity", commonData.getID());
                // An empty ID means the upload returned no image. The user update is skipped, and
                // only the spinner is hidden.
                if (!commonData.getID().equals("")) {
                    // The ID is stored on the settings page before the parameters read
                    // user_data.getUser_Image_ID().
                    fragment_setting.set_regist(Integer.valueOf(commonData.getID()));// 画像IDを保存

                    // 画像のパラメーターを設定
                    String params = "id=" + user_data.getUser_ID()
                            + "&USER_IMAGE_ID=" + user_data.getUser_Image_ID();
                    client.request_data("USER_UPDATE_REQUEST", this, params, "SETTING_PHOTO_UPDATE_REQUEST");
                }
                else {
                    // 画像保存が失敗＞次のステップへ
                    do_request("SETTING_PHOTO_UPDATE_REQUEST", null);
                }
            }
            else if (info.equals("SETTING_PHOTO_UPDATE_REQUEST")) {
                // スピナーを非表示
                show_spinner(false);
            }
            else if (info.equals("SETTING_NAME_REQUEST_START")) {
                String params = "id=" + user_data.getUser_ID()
                            + "&USER_NAME=" + user_data.getUser_Name();
                // No branch in this method matches this reply name or those of the following
                // settings updates, so each of them ends its chain after one server call.
                client.request_data("USER_UPDATE_REQUEST", this, params, "SETTING_NAME_REQUEST");
            }
            else if (info.equals("SETTING_BIRTH_REQUEST_START")) {
                String params = "id=" + user_data.getUser_ID()
                        + "&USER_BIRTHDAY=" + user_data.getUser_Birth();
                client.request_data("USER_UPDATE_REQUEST", this, params, "SETTING_BIRTH_REQUEST");
            }
            else if (info.equals("SETTING_GENDER_REQUEST_START")) {
                String params = "id=" + user_data.getUser_ID()
                        + "&gender=" + user_data.getUser_Gender();
                client.request_data("USER_UPDATE_REQUEST", this, params, "SETTING_GENDER_REQUEST");
            }
            else if (info.equals("SETTING_AGE_REQUEST_START")) {
                String params = "id=" + user_data.getUser_ID()
                        + "&age=" + user_data.getUser_Age();
                client.request_data("USER_UPDATE_REQUEST", this, params, "SETTING_AGE_REQUEST");
            }
            else if (info.equals("SETTING_ATTR1_REQUEST_START")) {
                String params = "id=" + user_data.getUser_ID()
                        + "&property_param1=" + user_data.getUser_Attr1();
                client.request_data("USER_UPDATE_REQUEST", this, params, "SETTING_ATTR1_REQUEST");
            }
            else if (info.equals("SETTING_ATTR2_REQUEST_START")) {
                String params = "id=" + user_data.getUser_ID()
                        + "&property_param2=" + user_data.getUser_Attr2();
                client.request_data("USER_UPDATE_REQUEST", this, params, "SETTING_ATTR2_REQUEST");
            }
            else if (info.equals("SETTING_PUBLISH_REQUEST_START")) {
                // The notice flag is sent as "1" when on and "0" when off.
                String on = (user_data.getUser_Notice())? "1" : "0";
                String params = "id=" + user_data.getUser_ID()
                            + "&push_message_on_flag=" + on;
                client.request_data("USER_UPDATE_REQUEST", this, params, "SETTING_PUBLISH_REQUEST");
            }
            else if (info.equals("FAVORITE_CHANGE_REGIST_START")) {
                client.request_data("FAVORITE_REGIST_REQUEST", this, data, "FAVORITE_CHANGE_REQUEST");
            }
            else if (info.equals("FAVORITE_CHANGE_DELETE_START")) {
                client.request_data("FAVORITE_DELETE_REQUEST", this, data, "FAVORITE_CHANGE_REQUEST");
            }
            else if (info.equals("FAVORITE_CHANGE_REQUEST")) {
                // お気に入り情報を再度取得
                String params = "users_id=" + user_data.getUser_ID();
                client.request_data("FAVORITE_REQUEST", this, params, "FAVORITE_CHANGE_REQUEST");
            }
            else if (info.equals("BEACON_NOTICE_REQUEST")) {
                // iBeacon通知を送信
                client.request_data("BEACON_NOTICE_REQUEST", this, data, "BEACON_NOTICE_REQUEST_START");
            }
            else if (info.equals("STAMP_BEACON_ADD_REQUEST_START")) {
                // iBeacon距離に応じてスタンプを送信
                String params = "users_id=" + user_data.getUser_ID()
                        + "&author=" + data
                        + "&quantity=" + String.valueOf(app_data.getApp_iBeacon_Stamps());
                // author carries the data string passed in, and quantity carries the app's
                // configured iBeacon stamp count.
                client.request_data("STAMP_ADD_REQUEST", this, params, "STAMP_BEACON_REQUEST");
            }
            else if (info.equals("STAMP_BEACON_REQUEST")) {
                // スタンプ情報を再度取得
                String params = "users_id=" + user_data.getUser_ID();
                client.request_data("STAMP_REQUEST", this, params, "STAMP_BEACON_REQUEST_END");
            }
            else if (info.equals("STAMP_BEACON_REQUEST_END")) {
                // 通知をする
                push_stamp_end();
            }
        }
        catch (IOException e) {
            // Every exception in a branch is only printed, including a null field or a bad number.
            // No further request is made, so the chain stops there and the spinner keeps whatever
            // state it last had.
            e.printStackTrace();
        }catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
