package jp.gartador.oakhair;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import jp.gartador.oakhair.beacon.iBeacon;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.common.method.CommonCrypt;
import jp.gartador.oakhair.data.AppBeaconAd;
import jp.gartador.oakhair.data.AppData;
import jp.gartador.oakhair.data.DialogAdList;
import jp.gartador.oakhair.data.ThemaData;
import jp.gartador.oakhair.data.UserData;
import jp.gartador.oakhair.fragment.BeaconAdDialogFragment;
import jp.gartador.oakhair.fragment.FooterFragment;
import jp.gartador.oakhair.fragment.MemberFragment;
import jp.gartador.oakhair.fragment.NavigationFragment;
import jp.gartador.oakhair.fragment.TopFragment;
import jp.gartador.oakhair.network.accessor.NetworkClient;

public class RootActivityImpl extends FragmentActivity implements
        AbstractCommonFragment.OnCommonFragmentCallbackListener,
        NetworkClient.OnNetworkCallbackListener,
        BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener,
        iBeacon.OniBeaconListener {

    public static ThemaData thema;
    public static UserData user_data;
    public static AppData app_data = new AppData();
    public static DialogAdList dialog_list = new DialogAdList();
    private FragmentManager manager;
    private FragmentTransaction transaction;

    private MemberFragment fragment_member;
    private TopFragment fragment_top;
    public FooterFragment fragment_footer;
    public NavigationFragment fragment_navigation;

    private Resources resources;

    private boolean isInitialize;

    private float DEVICE_WIDTH;
    private float DEVICE_HEIGHT;

    private boolean isOpenAd;

    private String open_ad_id;

    /**
     * 再暗号化
     */
    private void re_generate() {
        SharedPreferences prefer;
        // Same preferences file name as in init_layout, built as pref_key + "_" + pallet_app_id;
        // both places must change together.
        String key = getResources().getString(R.string.pref_key)
                + "_" + getResources().getString(R.string.pallet_app_id);
        prefer = getSharedPreferences(key, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefer.edit();

        // A CRYPT_TYPE of 0, which is also the value when the key is absent, marks tokens still
        // stored in the old form; once the block below sets it to 1 the block never runs again.
        int type = prefer.getInt("CRYPT_TYPE", 0);
        if (type == 0) {
            String OAUTH_TOKEN = "";
            String OAUTH_TOKEN_SECRET = "";

            byte[] key_tmp;
            String token = prefer.getString("OAUTH_TOKEN", null);
            if (token != null) {
                // Stored values are Base64 text of encrypted bytes, so they are decoded before
                // decrypting and re-encoded after encrypting.
                key_tmp = Base64.decode(token, Base64.DEFAULT);
                OAUTH_TOKEN = new String(new CommonCrypt(this.getApplicationContext()).decrypt(key_tmp, type));
            }

            token = prefer.getString("OAUTH_TOKEN_SECRET", null);
            if (token != null) {
                key_tmp = Base64.decode(token, Base64.DEFAULT);
                OAUTH_TOKEN_SECRET = new String(new CommonCrypt(this.getApplicationContext()).decrypt(key_tmp, type));
            } else {
                OAUTH_TOKEN = "";
            }

            if (OAUTH_TOKEN != null) {
                String crypt_token = Base64.encodeToString(new CommonCrypt(this.getApplicationContext()).encrypt(OAUTH_TOKEN, type), Base64.DEFAULT);
                editor.putString("OAUTH_TOKEN", crypt_token);
            }

            if (OAUTH_TOKEN_SECRET != null) {
                String crypt_secret = Base64.encodeToString(new CommonCrypt(this.getApplicationContext()).encrypt(OAUTH_TOKEN_SECRET, type), Base64.DEFAULT);
                editor.putString("OAUTH_TOKEN_SECRET", crypt_secret);
            }

            // Written in the same apply() as the rewritten tokens, so the new values and the flag
            // are saved together.
            editor.putInt("CRYPT_TYPE", 1);
            editor.apply();
        }

    }

    /**
     * レイアウトの初期化
     * メインスレッドで実行
     */
    private void init_layout() {

        // Posted to the main looper because the body touches views and fragment transactions,
        // which must run on the UI thread whatever thread calls init_layout.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any exception skips the rest of the body, leaving isInitialize false and the
                // badges not updated.
                try {
                    init_drawer();
                    ImageView image;
                    // mDrawer is only set by init_drawer; if that failed, this line throws and
                    // ends in the catch below.
                    image = (ImageView) mDrawer.findViewById(R.id.imageView1);
                    // A pattern of 0 means no resource, so the strip is hidden instead of decoded.
                    if (thema.APP_UNDER_PATTERN != 0) {
                        Bitmap bmp;
                        bmp = BitmapFactory.decodeResource(resources, thema.APP_UNDER_PATTERN);
                        BitmapDrawable tile = new BitmapDrawable(resources, bmp);
                        // mutate() keeps the tile mode change from reaching other drawables that
                        // share this bitmap's state.
                        tile.mutate();
                        tile.setTileModeX(Shader.TileMode.REPEAT);

                        // setBackground exists only from API 16; older devices need the deprecated
                        // call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            image.setBackground(tile);
                        } else {
                            image.setBackgroundDrawable(tile);
                        }

                        image.setVisibility(View.VISIBLE);
                    } else {
                        image.setVisibility(View.INVISIBLE);
                    }

                    // Looking up by tag stops a second navigation fragment being added when the
                    // activity is recreated with its fragments restored.
                    if (manager.findFragmentByTag("fragment_navigation") == null) {
                        transaction = manager.beginTransaction();

                        fragment_navigation = new NavigationFragment();
                        fragment_navigation.setOnCommonFragmentCallbackListener(RootActivityImpl.this);

                        // Fragmentの追加
                        transaction.add(R.id.header, fragment_navigation, "fragment_navigation");
                        transaction.addToBackStack("fragment_navigation");
                        transaction.commit();
                    }

                    image = (ImageView) mDrawer.findViewById(R.id.root_shadow);
                    if (thema.NAVIGATION_NO_SHADOW) {
                        image.setVisibility(View.INVISIBLE);
                    } else {
                        image.setVisibility(View.VISIBLE);
                    }

                    // Fragmentが存在しない場合は作成
                    if (manager.findFragmentByTag("fragment_footer") == null) {
                        transaction = manager.beginTransaction();

                        fragment_footer = new FooterFragment();
                        fragment_footer.setOnCommonFragmentCallbackListener(RootActivityImpl.this);

                        // Fragmentの追加
                        transaction.add(R.id.footer, fragment_footer, "fragment_footer");
                        transaction.addToBackStack("fragment_footer");
                        transaction.commit();
                    }

                    // Fragmentが存在しない場合は作成
                    if (manager.findFragmentByTag("fragment_top") == null) {
                        transaction = manager.beginTransaction();

                        fragment_top = new TopFragment();
                        fragment_top.setOnCommonFragmentCallbackListener(RootActivityImpl.this);

                        // Fragmentの追加
                        transaction.add(R.id.container, fragment_top, "fragment_top");
                        transaction.addToBackStack("fragment_top");
                        transaction.commit();
                    }

                    String key = resources.getString(R.string.pref_key)
                            + "_" + resources.getString(R.string.pallet_app_id);
                    SharedPreferences pref = getSharedPreferences(key, Context.MODE_PRIVATE);
                    // Registration is shown when setup has not finished or there is no user ID;
                    // user_data and its ID must not be null here.
                    if (!pref.getString("INSTALL_TAG", "").equals("INSTALL_END") || user_data.getUser_ID().equals("")) {
                        // 未登録の場合は会員登録画面を表示
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().hide(fragment_footer).commit();
                        SharedPreferences.Editor editor = pref.edit();
                        // Clearing INSTALL_TAG means this branch keeps being taken until
                        // INSTALL_END is written again.
                        editor.remove("INSTALL_TAG");
                        editor.apply();

                        transaction = manager.beginTransaction();
                        if (manager.findFragmentByTag("fragment_member") == null) {
                            fragment_member = new MemberFragment();
                            Bundle bundle = new Bundle();
                            // The MEMBER_ID passed to MemberFragment depends only on
                            // getApp_Attr_Use().
                            boolean isUse = app_data.getApp_Attr_Use();
                            if (isUse) {
                                bundle.putInt("MEMBER_ID", 2);
                            } else {
                                bundle.putInt("MEMBER_ID", 0);
                            }
                            fragment_member.setArguments(bundle);
                            fragment_member.setOnCommonFragmentCallbackListener(RootActivityImpl.this);

                            // Fragmentの上書き
                            transaction.replace(R.id.container, fragment_member, "fragment_member");
                            transaction.addToBackStack("fragment_member");
                            transaction.commit();
                        }
                    } else if(isOpenAd) {
                        open_ad(open_ad_id);
                    } else {
                        // 開くべきAdがあれば開かせる
                        if (app_data.getApp_iBeacon_Use()) {
                            // Returning here also skips update_badge_all() and leaves isInitialize
                            // false.
                            if (!dialog_list.check_dialog_stamp(RootActivityImpl.this)) {
                                return;
                            }
                            // Only the first ad with its display flag set is opened.
                            for (AppBeaconAd beacon : dialog_list.getApp_Dialog_Datas()) {
                                if (beacon.getAd_Display_Flg()) {
                                    open_ad("-1", String.valueOf(beacon.getAd_ID()));
                                    break;
                                }
                            }
                        }
                    }

                    update_badge_all();

                    // 初期化完了
                    isInitialize = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    DrawerLayout mDrawer;

    /**
     * Holds the data for one drawer row; init_drawer fills only the button.
     */
    public class CustomData {
        private Button button_;
        private Bitmap imageData_;
        private String textData_;

        public void setButton(Button button) {
            button_ = button;
        }

        public Button getButton() {
            return button_;
        }

        public void setImagaData(Bitmap image) {
            imageData_ = image;
        }

        public Bitmap getImageData() {
            return imageData_;
        }

        public void setTextData(String text) {
            textData_ = text;
        }

        public String getTextData() {
            return textData_;
        }
    }

    /**
     * ドロワーの初期化
     */
    private void init_drawer() {
        try {
            mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawer.isDrawerOpen(Gravity.LEFT);
            // Locked closed, so the drawer cannot be swiped open.
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            ListView list = (ListView) mDrawer.findViewById(R.id.left_drawer);
            list.setBackgroundColor(thema.DRAWER_COLOR);
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final android.widget.AbsListView view, final int scrollState) {
                    // Redraws the list whenever the scroll state changes.
                    view.invalidate();
                }

                @Override
                public void onScroll(final android.widget.AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                }
            });

            // A separator color of 0 means no separator: a transparent divider with height 0.
            if (thema.DRAWER_SEPARATOR_COLOR != 0) {
                list.setDivider(new ColorDrawable(thema.DRAWER_SEPARATOR_COLOR));
                list.setDividerHeight(1);
            } else {
                list.setDivider(new ColorDrawable(Color.TRANSPARENT));
                list.setDividerHeight(0);
            }

            // The list takes the full device size; DEVICE_WIDTH and DEVICE_HEIGHT must be set
            // before this runs, or both are 0.
            DrawerLayout.LayoutParams dl = new DrawerLayout.LayoutParams((int) DEVICE_WIDTH, (int) DEVICE_HEIGHT);
            dl.gravity = Gravity.LEFT;
            list.setLayoutParams(dl);

            List<CustomData> objects = new ArrayList<CustomData>();
            // The drawer always has 11 rows, each with its own new Button.
            for (int i = 0; i < 11; i++) {
                CustomData item = new CustomData();
                Button button = new Button(this);
                item.setButton(button);
                objects.add(item);
            }

            CustomAdapter customAdapater = new CustomAdapter(this, 0, objects);
            list.setAdapter(customAdapater);
        } catch (Exception e) {
            // A failure here leaves mDrawer possibly null or half set up, and init_layout goes on
            // anyway.
            e.printStackTrace();
        }

    }
}
