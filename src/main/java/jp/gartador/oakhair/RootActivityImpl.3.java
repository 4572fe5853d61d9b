package jp.gartador.oakhair;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import jp.gartador.oakhair.beacon.iBeacon;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.AppData;
import jp.gartador.oakhair.data.BaseData;
import jp.gartador.oakhair.data.ShopInfoData;
import jp.gartador.oakhair.data.ThemaData;
import jp.gartador.oakhair.fragment.BeaconAdDialogFragment;
import jp.gartador.oakhair.fragment.FooterFragment;
import jp.gartador.oakhair.network.accessor.NetworkClient;

public class RootActivityImpl extends FragmentActivity implements
        AbstractCommonFragment.OnCommonFragmentCallbackListener,
        NetworkClient.OnNetworkCallbackListener,
        BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener,
        iBeacon.OniBeaconListener
{
    /**
     * Shared by all instances. set_drawer_button does nothing while this is null, and show_footer
     * needs it to be set.
     */
    public static ThemaData thema;
    /**
     * Uses the same numbering as set_drawer_button. 0 is HOME, and 8 is the WEB page.
     */
    public int pre_fragment = 0;

    public static BaseData base_data = new BaseData();    // 初期設定ファイル解析用データ

    public static AppData app_data = new AppData();   //アプリから参照する各種データ

    public static ShopInfoData info_list = new ShopInfoData();  //店舗情報

    public FooterFragment fragment_footer = null;

    DrawerLayout mDrawer;
    private FragmentManager manager;

    private Resources resources;
    private float DEVICE_WIDTH = 0;
    private float IMAGE_SCALE;


    public boolean isSpinner = false;
    private ProgressDialog progress = null;

    private boolean isMove = false;

    // ドロワーボタン設定
    private void set_drawer_button(int idx, Button button) {
        // idx 0 to 10 picks the button. Any other idx, or a theme id of 0 or less, leaves the
        // button untouched with no text, icon or listener.
        String txt = "";
        int id = 0;
        Drawable iconOff = null;
        Drawable iconOn = null;

        if (resources == null || thema == null) {
            return;
        }

        switch (idx) {
            case 0:
                id = thema.BTN_NAVIGATION_MENU_HOME;        //HOME
                if (id > 0) {
                    iconOff = resources.getDrawable(thema.BTN_NAVIGATION_MENU_HOME);
                    iconOn = resources.getDrawable(thema.BTN_NAVIGATION_MENU_HOME_SELECTED);
                    txt = thema.BTN_NAVIGATION_MENU_HOME_TXT;
                }
                break;
            case 1:
                id = thema.BTN_NAVIGATION_MENU_MEMBERS;     //会員中
                if (id > 0) {
                    iconOff = resources.getDrawable(thema.BTN_NAVIGATION_MENU_MEMBERS);
                    iconOn = resources.getDrawable(thema.BTN_NAVIGATION_MENU_MEMBERS_SELECTED);
                    txt = thema.BTN_NAVIGATION_MENU_MEMBERS_TXT;
                }
                break;
            case 2:
                id = thema.BTN_NAVIGATION_MENU_STAMP;       //スタンプ
                if (id > 0) {
                    iconOff = resources.getDrawable(thema.BTN_NAVIGATION_MENU_STAMP);
                    iconOn = resources.getDrawable(thema.BTN_NAVIGATION_MENU_STAMP_SELECTED);
                    txt = thema.BTN_NAVIGATION_MENU_STAMP_TXT;
                }
                break;
            case 3:
                id = thema.BTN_NAVIGATION_MENU_HISTORY;     //スタンプ履歴
                if (id > 0) {
                    iconOff = resources.getDrawable(thema.BTN_NAVIGATION_MENU_HISTORY);
                    iconOn = resources.getDrawable(thema.BTN_NAVIGATION_MENU_HISTORY_SELECTED);
                    txt = thema.BTN_NAVIGATION_MENU_HISTORY_TXT;
                }
                break;
            case 4:
                id = thema.BTN_NAVIGATION_MENU_NEWS;        //NEWS
                if (id > 0) {
                    iconOff = resources.getDrawable(thema.BTN_NAVIGATION_MENU_NEWS);
                    iconOn = resources.getDrawable(thema.BTN_NAVIGATION_MENU_NEWS_SELECTED);
                    txt = thema.BTN_NAVIGATION_MENU_NEWS_TXT;
                }
                break;
            case 5:
                id = thema.BTN_NAVIGATION_MENU_MENU;        //MENU
                if (id > 0) {
                    iconOff = resources.getDrawable(thema.BTN_NAVIGATION_MENU_MENU);
                    iconOn = resources.getDrawable(thema.BTN_NAVIGATION_MENU_MENU_SELECTED);
                    txt = thema.BTN_NAVIGATION_MENU_MENU_TXT;
                }
                break;
            case 6:
                id = thema.BTN_NAVIGATION_MENU_INTRODUCE;   //店舗紹介
                if (id > 0) {
                    iconOff = resources.getDrawable(thema.BTN_NAVIGATION_MENU_INTRODUCE);
                    iconOn = resources.getDrawable(thema.BTN_NAVIGATION_MENU_INTRODUCE_SELECTED);
                    txt = thema.BTN_NAVIGATION_MENU_INTRODUCE_TXT;
                }
                break;
            case 7:
                id = thema.BTN_NAVIGATION_MENU_ACCESS;      //地図＆アクセス
                if (id > 0) {
                    iconOff = resources.getDrawable(thema.BTN_NAVIGATION_MENU_ACCESS);
                    iconOn = resources.getDrawable(thema.BTN_NAVIGATION_MENU_ACCESS_SELECTED);
                    txt = thema.BTN_NAVIGATION_MENU_ACCESS_TXT;
                }
                break;
            case 9:
                id = thema.BTN_NAVIGATION_MENU_COUPON;      // COUPON
                if (id > 0) {
                    iconOff = resources.getDrawable(thema.BTN_NAVIGATION_MENU_COUPON);
                    iconOn = resources.getDrawable(thema.BTN_NAVIGATION_MENU_COUPON_SELECTED);
                    txt = thema.BTN_NAVIGATION_MENU_COUPON_TXT;
                }
                break;
            case 10:
                id = thema.BTN_NAVIGATION_MENU_SETTING;             //設定
                if (id > 0) {
                    iconOff = resources.getDrawable(thema.BTN_NAVIGATION_MENU_SETTING);
                    iconOn = resources.getDrawable(thema.BTN_NAVIGATION_MENU_SETTING_SELECTED);
                    txt = thema.BTN_NAVIGATION_MENU_SETTING_TXT;
                }
                break;
            case 8:
                id = thema.BTN_NAVIGATION_MENU_WEB;           //WEB
                if (id > 0) {
                    iconOff = resources.getDrawable(thema.BTN_NAVIGATION_MENU_WEB);
                    iconOn = resources.getDrawable(thema.BTN_NAVIGATION_MENU_WEB_SELECTED);
                    txt = thema.BTN_NAVIGATION_MENU_WEB_TXT;
                }
                break;
        }

        if (id > 0) {
            final int idx2 = idx;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inDensity = resources.getDisplayMetrics().densityDpi;
            options.inScaled = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeResource(resources, id, options);

            // Icon is a square 9% of DEVICE_WIDTH, e.g. 1080 px gives 97 px. While DEVICE_WIDTH is
            // still 0 the icon has zero size.
            int imageHeight = (int) (DEVICE_WIDTH * 0.09);
            int imageWidth = (int) (DEVICE_WIDTH * 0.09);
            // Applying 0 dp always gives 0, so the icon is drawn with no vertical offset.
            int dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, resources.getDisplayMetrics());

            // 12 dp gap between icon and text, e.g. 36 px at density 3.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, resources.getDisplayMetrics());
            // setTextSize takes this as sp, e.g. IMAGE_SCALE 1.5 gives 30. The cast drops any
            // fraction.
            int text_size = (int) (20 * IMAGE_SCALE);


            StateListDrawable icon_drawable = new StateListDrawable();
            // StateListDrawable uses the first state that matches, so the pressed entry has to
            // stay ahead of the non-pressed one.
            icon_drawable.addState(new int[]{android.R.attr.state_pressed}, iconOn);
            icon_drawable.addState(new int[]{-android.R.attr.state_pressed}, iconOff);

            // setCompoundDrawables draws only inside the bounds set here, so without this call the
            // icon would not appear.
            icon_drawable.setBounds(0, dips, (int) (imageWidth * 1.0), (int) (imageHeight * 1.0) + dips);
            button.setCompoundDrawables(icon_drawable, null, null, null);
            button.setCompoundDrawablePadding(padding);

            button.setTextSize(text_size);
            // Text is white while pressed and the theme's drawer colour otherwise. The order
            // follows the same first-match rule as the icon.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},            // pressed
                            new int[]{-android.R.attr.state_pressed}            // default
                    },
                    new int[]{
                            0xFFFFFFFF,                 //白
                            thema.DRAWER_TEXT_COLOR
                    }
            );

            button.setTextColor(colorStateList);

            StateListDrawable bg_drawable = new StateListDrawable();

            // There is no default entry, so the button has no background unless it is selected or
            // pressed.
            bg_drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(thema.DRAWER_SELECTED_COLOR));
            bg_drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(thema.DRAWER_SELECTED_COLOR));

            // setBackground exists only from JELLY_BEAN on, so older devices use
            // setBackgroundDrawable.
            if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN) {
                button.setBackgroundDrawable(bg_drawable);
            } else {
                button.setBackground(bg_drawable);
            }

            button.setTypeface(null, Typeface.BOLD);

            button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            button.setText(txt);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The drawer closes on every tap, even when the page does not change.
                    mDrawer.closeDrawer(Gravity.LEFT);

                    switch (idx2) {
                        // HOME
                        case 0:
                            // pre_fragment holds the index of the page now shown, so tapping that
                            // page's button again does nothing.
                            if (pre_fragment != 0) {
                                pre_fragment = 0;
                                move_page("Drawer", "move_home", null);
                            }
                            break;

                        // member
                        case 1:
                            if (pre_fragment != 1) {
                                pre_fragment = 1;
                                // Flag 0 keeps the "fragment_top" entry and pops everything above
                                // it, so the new page goes on top of it instead of piling up. HOME
                                // does not pop.
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_member", null);
                            }
                            break;

                        // スタンプ
                        case 2:
                            if (pre_fragment != 2) {
                                pre_fragment = 2;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_stamp", null);
                            }
                            break;

                        // スタンプ履歴
                        case 3:
                            if (pre_fragment != 3) {
                                pre_fragment = 3;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_history", null);
                            }
                            break;

                        // NEWS
                        case 4:
                            if (pre_fragment != 4) {
                                pre_fragment = 4;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_news", null);
                            }
                            break;

                        // MENU
                        case 5:
                            if (pre_fragment != 5) {
                                pre_fragment = 5;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_menu", null);
                            }
                            break;

                        // 店舗紹介
                        case 6:
                            if (pre_fragment != 6) {
                                pre_fragment = 6;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_introduce", null);
                            }
                            break;

                        // 地図＆アクセス
                        case 7:
                            if (pre_fragment != 7) {
                                pre_fragment = 7;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_access", null);
                            }
                            break;

                        // COUPON
                        case 9:
                            if (pre_fragment != 9) {
                                pre_fragment = 9;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_coupon", null);
                            }
                            break;

                        // SETTING
                        case 10:
                            if (pre_fragment != 10) {
                                pre_fragment = 10;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_setting", null);
                            }
                            break;

                        // WEB: payment, reservation or the shop's page
                        case 8:
                            // The payment URL wins when payment use is on or the centre bottom
                            // button's theme name is "Payment". Next comes reservation, and the
                            // shop's image target is the fallback.
                            String setFlag = base_data.getButton_Thema_Name(app_data.getTop_BottomCenter_ID());
                            if (app_data.getApp_Payment_Use()) {
                                setFlag = "Payment";
                            }

                            String url = "";
                            if (setFlag.equals("Payment") || app_data.getApp_Payment_Use()) {
                                Log.d("RootActivity", "payment");
                                url = app_data.getApp_Payment_Url();
                            } else if (app_data.getApp_Reserve_Use()) {
                                if (app_data.getApp_Resrve_Url() != null && !app_data.getApp_Resrve_Url().equals("")) {

                                    Log.d("RootActivity", "payment " + app_data.getApp_Resrve_Url());
                                    url = app_data.getApp_Resrve_Url();
                                } else {
                                    // With no reservation URL this break leaves the switch, so
                                    // pre_fragment stays unchanged and no web page opens.
                                    do_reserve();
                                    break;
                                }
                            } else {
                                url = info_list.getShop_Image_Target();
                            }
                            // The URL is worked out before this check but is used only when the
                            // page is not already WEB.
                            if (pre_fragment != 8) {
                                pre_fragment = 8;
                                manager.popBackStack("fragment_top", 0);
                                Bundle bundle = new Bundle();
                                bundle.putString("MOVE_URL", url);
                                move_page("Drawer", "move_web", bundle);
                            }
                            break;
                        default:
                            break;


                    }
                }
            });
        }
    }

    public void move_end() {
        isMove = false;
    }


    // スピナー表示
    public void show_spinner(boolean isShow) {

        if (isShow) {
            if (progress == null) {
                String mes = getResources().getString(R.string.dialog_load_message);
                progress = new ProgressDialog(this);

                progress.setMessage(mes);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.show();
                // The dialog cannot be dismissed with the back key. It goes away only through a
                // hide call.
                progress.setCancelable(false);
            }
        } else {
            // A hide request is ignored while isSpinner is true. The dialog stays until isSpinner
            // is cleared and hide is called again.
            if (isSpinner == false) {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
            }
        }
    }

    /**
     * Needs thema and fragment_footer to be set, and mDrawer must hold R.id.imageView1 when
     * APP_UNDER_PATTERN is not 0.
     */
    public void show_footer(boolean isShow) {

        if (thema.APP_UNDER_PATTERN != 0) {
            Log.d("RootActivity", "fragment " + String.valueOf(pre_fragment));
            ImageView image = (ImageView) mDrawer.findViewById(R.id.imageView1);
            // The image is shown only on the HOME page. INVISIBLE keeps its space in the layout.
            if (pre_fragment == 0) {
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.INVISIBLE);
            }
        }


        if (isShow) {
            Log.d("RootActivity", "show_footer show");
            fragment_footer.show_self(isShow);
            // commit() only schedules the transaction, and it throws if called after the
            // activity's state has been saved.
            getSupportFragmentManager().beginTransaction().show(fragment_footer).commit();

        } else {
            Log.d("RootActivity", "show_footer hide");
            getSupportFragmentManager().beginTransaction().hide(fragment_footer).commit();
            fragment_footer.show_self(isShow);
        }


    }

}
