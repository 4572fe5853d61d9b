package jp.gartador.oakhair;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import jp.gartador.oakhair.beacon.iBeacon;
import jp.gartador.oakhair.common.fragment.AbstractCommonFragment;
import jp.gartador.oakhair.data.AppData;
import jp.gartador.oakhair.fragment.AccessFragment;
import jp.gartador.oakhair.fragment.BeaconAdDialogFragment;
import jp.gartador.oakhair.fragment.CouponDetailFragment;
import jp.gartador.oakhair.fragment.CouponFragment;
import jp.gartador.oakhair.fragment.GuideFragment;
import jp.gartador.oakhair.fragment.HistoryFragment;
import jp.gartador.oakhair.fragment.IntroduceFragment;
import jp.gartador.oakhair.fragment.MemberFragment;
import jp.gartador.oakhair.fragment.MenuDetailFragment;
import jp.gartador.oakhair.fragment.MenuFragment;
import jp.gartador.oakhair.fragment.NewsDetailFragment;
import jp.gartador.oakhair.fragment.NewsFragment;
import jp.gartador.oakhair.fragment.ReserveFragment;
import jp.gartador.oakhair.fragment.SettingDetailFragment;
import jp.gartador.oakhair.fragment.SettingFragment;
import jp.gartador.oakhair.fragment.SettingTableFragment;
import jp.gartador.oakhair.fragment.StampFragment;
import jp.gartador.oakhair.fragment.TimelineDetailFragment;
import jp.gartador.oakhair.fragment.TimelineEditFragment;
import jp.gartador.oakhair.fragment.WebFragment;
import jp.gartador.oakhair.network.accessor.NetworkClient;

/**
 * This single activity hosts every screen in R.id.container. Fragments request navigation through
 * move_page with their own TAG and a child_tag naming the destination.
 */
public class RootActivityImpl extends FragmentActivity
        implements AbstractCommonFragment.OnCommonFragmentCallbackListener,
        NetworkClient.OnNetworkCallbackListener,
        BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener,
        iBeacon.OniBeaconListener {

    private FragmentManager manager;


    /**
     * This field is static, so it lives as long as the process and is shared by every instance of
     * this activity. The top-image route reads its image list from it.
     */
    public static AppData app_data = new AppData();

    /**
     * When false, the next move_page call is allowed to run; move_page sets it on entry.
     */
    private boolean isMove;

    /**
     * These are cached screens. Some routes reuse these instances and others replace them with new
     * ones, so a field does not necessarily hold the fragment currently shown.
     */
    private MemberFragment fragment_member;
    private HistoryFragment fragment_history;
    private NewsFragment fragment_news;
    private NewsDetailFragment fragment_news_detail;
    private CouponDetailFragment fragment_coupon_detail;
    private IntroduceFragment fragment_introduce;
    private SettingFragment fragment_setting;
    private StampFragment fragment_stamp;
    private TimelineEditFragment fragment_timeline_edit;
    private GuideFragment fragment_guide;

    private MemberFragment fragment_member_attr;

    /**
     * Each *_flg selects an external destination, and the matching *_address holds it. h2m is a
     * mail recipient; s2w, h2w and h2me are passed as MOVE_URL to a WebFragment. The flags are
     * public and the addresses private.
     */
    public boolean h2m_flg;
    private String h2m_address;

    public boolean s2w_flg;
    private String s2w_address;

    public boolean h2w_flg;
    private String h2w_address;

    public boolean h2me_flg;
    private String h2me_address;

    /**
     * This is set when the first-run guide route runs; nothing in move_page clears it.
     */
    public boolean isFirstGuide;

    // 呼び出し元のタグと遷移先タグから次の画面を決めてコンテナに表示する
    @Override
    public void move_page(final String TAG, final String child_tag, final Object obj) {

        // This is a re-entry guard. The first call sets isMove, and every later call does nothing
        // until isMove is false again. This method clears it only on the top-image paths that end
        // without a transition. Every route that navigates, and every TAG and child_tag pair that
        // matches nothing, leaves it set.
        if(!isMove){
            isMove = true;

            // This field is cleared on every call. Each route below that opens the timeline editor
            // therefore builds a new TimelineEditFragment, and the null check before creating one
            // never finds a cached instance.
            if(fragment_timeline_edit != null){
                fragment_timeline_edit = null;
            }

            // A footer call first returns to the top screen. It pops back to "fragment_top", or
            // calls move_end() when the top screen is already showing. It then still falls through
            // to the child_tag routing below.
            if(TAG.equals("FooterFragment")){
                int size = manager.getBackStackEntryCount();
                // The back-stack entry count is used as an index into the manager's fragment list.
                // This needs at least one back-stack entry, and it treats the fragment at index
                // count − 1 as the current screen. For example, with three entries the fragment at
                // index 2 is checked.
                Fragment fragment = manager.getFragments().get(size - 1);
                if(fragment != null){
                    String tag = fragment.getTag();
                    // getTag() returns null for a fragment added without a tag, so the fragment at
                    // that index must have been added with one.
                    if(!tag.equals("fragment_top")){
                        //不正画面に戻してしまった場合
                        getSupportFragmentManager().popBackStack("fragment_top", 0);
                    } else {
                        //トップ画面へ戻る
                        move_end();
                    }
                }
            }

            // Branch order decides the route. A child_tag listed in this first chain is handled
            // here, with slide animations, whatever TAG is. The TAG-specific blocks further down
            // only receive child_tags that none of these branches match, such as "move_homepage",
            // "move_top_image", "move_howto", "move_guide", "move_setting_detail" or
            // "move_timeline_editor".
            if(child_tag.equals("move_attr")){
                if(fragment_member_attr==null){
                    fragment_member_attr = new MemberFragment();
                }

                Bundle bundle = new Bundle();
                // The attribute route passes MEMBER_ID 3 and the member routes pass 1. Each uses
                // its own cached MemberFragment, so the two never share arguments.
                bundle.putInt("MEMBER_ID", 3);
                // The cached instance is reused across visits, so its arguments are replaced on
                // each visit rather than set once.
                fragment_member_attr.setArguments(bundle);
                fragment_member_attr.setOnCommonFragmentCallbackListener(RootActivityImpl.this);

                FragmentTransaction ft = manager.beginTransaction();
                // The four resources are, in order, enter, exit, pop-enter and pop-exit
                // animations; the pop pair plays when this entry is popped. Every first-group
                // route repeats this set, while the TAG-specific routes below commit without
                // custom animations.
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, fragment_member_attr, "fragment_member_attr")
                        .addToBackStack("fragment_member_attr")
                        .commit();
            }else if(child_tag.equals("move_home")){
                //トップ画面に戻る
                move_end();
                // move_end() is called before the pop is queued. The pop keeps the "fragment_top"
                // entry and removes only what lies above it.
                getSupportFragmentManager().popBackStack("fragment_top", 0);
            }else if(child_tag.equals("move_member")){

                if(fragment_member==null){
                    fragment_member = new MemberFragment();
                }

                Bundle bundle = new Bundle();
                bundle.putInt("MEMBER_ID", 1);
                fragment_member.setArguments(bundle);
                fragment_member.setOnCommonFragmentCallbackListener(RootActivityImpl.this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, fragment_member, "fragment_member")
                        .addToBackStack("fragment_member")
                        .commit();

            }else if(child_tag.equals("move_first_guide")){
                //チュートリアルに遷移する。
                //チュートリアルでは遷移したことを記録する。

                try {
                    // This blocks the calling thread for 200 ms before the guide transaction. An
                    // interrupt is only printed, and the transition still proceeds.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The settings route opens GuideFragment with GUIDE_ID 1 under tag
                // "fragment_guide" and leaves isFirstGuide unchanged.
                isFirstGuide = true;
                Bundle bundle = new Bundle();
                bundle.putInt("GUIDE_ID", 0);
                // This is always a new instance, kept in fragment_guide and tagged
                // "fragment_first_guide", so its back-stack entry differs from the one the
                // settings route pushes.
                fragment_guide = new GuideFragment();

                fragment_guide.setArguments(bundle);
                fragment_guide.setOnCommonFragmentCallbackListener(this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, fragment_guide, "fragment_first_guide")
                        .addToBackStack("fragment_first_guide")
                        .commit();

            }else if(child_tag.equals("move_stamp")){
                // When s2w_flg is set, the stamp entry opens s2w_address in a WebFragment instead
                // of the stamp list. The address is passed as is, so it has to be filled whenever
                // the flag is true.
                if(s2w_flg){
                    Bundle bundle = new Bundle();
                    bundle.putString("MOVE_URL", s2w_address);

                    WebFragment reserve = new WebFragment();
                    reserve.setArguments(bundle);
                    reserve.setOnCommonFragmentCallbackListener(this);

                    FragmentTransaction ft = manager.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                            R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter,
                            R.anim.fragment_slide_right_exit);
                    // Several routes push back-stack entries named "fragment_web". A pop by that
                    // name acts on the most recent one.
                    ft.replace(R.id.container, reserve, "fragment_web").addToBackStack("fragment_web")
                            .commit();
                }else{
                    //スタンプリスト
                    if(fragment_stamp==null){
                        fragment_stamp = new StampFragment();
                        fragment_stamp.setOnCommonFragmentCallbackListener(this);
                    }

                    FragmentTransaction ft = manager.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                            R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter,
                            R.anim.fragment_slide_right_exit);
                    ft.replace(R.id.container, fragment_stamp, "fragment_stamp").addToBackStack("fragment_stamp")
                            .commit();
                }

            }else if(child_tag.equals("move_history")){

                // The flags are checked in priority order: mail (h2m), then web page (h2w), then
                // menu list (h2me). The history screen opens only when none of them is set. For
                // example, with both h2m_flg and h2w_flg true, only the mail composer opens.
                if(h2m_flg){
                    // This hands off to another app through ACTION_SEND with the message/rfc822
                    // type and h2m_address as the single recipient. The fragment back stack is not
                    // touched.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    String[] addresses = { h2m_address };
                    intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                    startActivity(intent);
                } else if(h2w_flg){
                    Bundle bundle = new Bundle();
                    bundle.putString("MOVE_URL", h2w_address);

                    WebFragment reserve = new WebFragment();
                    reserve.setArguments(bundle);
                    reserve.setOnCommonFragmentCallbackListener(this);

                    FragmentTransaction ft = manager.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                            R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter,
                            R.anim.fragment_slide_right_exit);
                    ft.replace(R.id.container, reserve, "fragment_web").addToBackStack("fragment_web")
                            .commit();

                } else if (h2me_flg){
                    // When h2me_flg is set, the history entry opens the native menu list. The menu
                    // route uses the same flag to open h2me_address in a WebFragment instead.
                    MenuFragment news = new MenuFragment();
                    news.setOnCommonFragmentCallbackListener(this);

                    FragmentTransaction ft = manager.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                            R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter,
                            R.anim.fragment_slide_right_exit);
                    // The menu list is added without a fragment tag, and its back-stack entry is
                    // named after the caller's TAG. It can therefore be reached by
                    // popBackStack(TAG, …) but not by findFragmentByTag. The same holds for the
                    // other MenuFragment routes that call addToBackStack(TAG).
                    ft.replace(R.id.container, news)
                            .addToBackStack(TAG)
                            .commit();

                } else {

                    // HistoryFragment is cached and reused, and its listener is set on every
                    // visit. The news, stamp and introduce caches set the listener only when the
                    // instance is created.
                    if(fragment_history==null){
                        fragment_history = new HistoryFragment();
                    }
                    fragment_history.setOnCommonFragmentCallbackListener(this);

                    //マイページへ移動
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                            R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter,
                            R.anim.fragment_slide_right_exit);
                    ft.replace(R.id.container, fragment_history, "fragment_history")
                            .addToBackStack("fragment_history")
                            .commit();
                }
            }else if(child_tag.equals("move_timeline")) {
                if(fragment_timeline_edit == null){
                    fragment_timeline_edit = new TimelineEditFragment();
                    fragment_timeline_edit.setOnCommonFragmentCallbackListener(RootActivityImpl.this);
                }
                // obj is cast to Bundle here and on every route that forwards it. Callers must
                // pass a Bundle or null; any other type throws ClassCastException.
                fragment_timeline_edit.setArguments((Bundle) obj);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                        ft.replace(R.id.container, fragment_timeline_edit, "fragment_timeline")
                        .addToBackStack("fragment_timeline")
                        .commit();
            }else if(child_tag.equals("move_reserve")) {
                //予約スケジュール作成画面へ移動
                ReserveFragment reserve = new ReserveFragment();
                reserve.setArguments((Bundle) obj);
                reserve.setOnCommonFragmentCallbackListener(this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, reserve, "fragment_reserve").addToBackStack("fragment_reserve")
                        .commit();
            }else if(child_tag.equals("move_timeline_detail")) {
                TimelineDetailFragment reserve = new TimelineDetailFragment();
                reserve.setOnCommonFragmentCallbackListener(RootActivityImpl.this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, reserve, "fragment_timeline_detail")
                        .addToBackStack("fragment_timeline_detail")
                        .commit();

            }else if(child_tag.equals("move_news")) {
                //ニュース一覧画面へ移動

                if(fragment_news==null){
                    fragment_news = new NewsFragment();
                    fragment_news.setOnCommonFragmentCallbackListener(this);
                }

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, fragment_news, "fragment_news")
                        .addToBackStack("fragment_news")
                        .commit();

            }else if(child_tag.equals("move_news_detail")) {
                //ニュース詳細画面へ移動
                fragment_news_detail = new NewsDetailFragment();
                fragment_news_detail.setArguments((Bundle) obj);
                fragment_news_detail.setOnCommonFragmentCallbackListener(this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, fragment_news_detail, "fragment_news_detail")
                        .addToBackStack("fragment_news_detail")
                        .commit();

            }else if(child_tag.equals("move_web")) {
                // webViewWebFragmentに移動
                WebFragment reserve = new WebFragment();
                reserve.setArguments((Bundle) obj);
                reserve.setOnCommonFragmentCallbackListener(this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, reserve, "fragment_web").addToBackStack("fragment_web")
                        .commit();

            }else if(child_tag.equals("move_introduce")) {
                //「お友達にご紹介」の画面へ移動

                if(fragment_introduce==null){
                    fragment_introduce = new IntroduceFragment();
                    fragment_introduce.setOnCommonFragmentCallbackListener(this);
                }

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, fragment_introduce, "fragment_introduce")
                        .addToBackStack("fragment_introduce")
                        .commit();
            }else if(child_tag.equals("move_coupon")) {
                // クーポン一覧に移動
                CouponFragment reserve = new CouponFragment();
                reserve.setOnCommonFragmentCallbackListener(this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, reserve, "fragment_coupon").addToBackStack("fragment_coupon")
                        .commit();

            }else if(child_tag.equals("move_coupon_detail")) {
                // クーポン詳細に移動

                if(fragment_coupon_detail==null){
                    fragment_coupon_detail = new CouponDetailFragment();
                }

                // The cached coupon detail is reused, so its arguments are overwritten with the
                // caller's Bundle on each visit.
                fragment_coupon_detail.setArguments((Bundle) obj);
                fragment_coupon_detail.setOnCommonFragmentCallbackListener(this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, fragment_coupon_detail, "fragment_coupon_detail")
                        .addToBackStack("fragment_coupon_detail")
                        .commit();

            }else if(child_tag.equals("move_scratch")) {
                //使うボタン押下の後
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the main thread after the current call has returned. The
                        // pop of the topmost back-stack entry is queued first and the new coupon
                        // detail transaction second. The screen that sent "move_scratch" is
                        // replaced rather than stacked on.
                        manager.popBackStack();
                        //再びクーポン詳細に移動
                        CouponDetailFragment fragment_coupon_detail = new CouponDetailFragment();
                        fragment_coupon_detail.setArguments((Bundle) obj);
                        fragment_coupon_detail.setOnCommonFragmentCallbackListener(RootActivityImpl.this);

                        FragmentTransaction ft = manager.beginTransaction();
                        ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                                R.anim.fragment_slide_left_exit,
                                R.anim.fragment_slide_right_enter,
                                R.anim.fragment_slide_right_exit);
                        ft.replace(R.id.container, fragment_coupon_detail, "fragment_coupon_detail")
                                .addToBackStack("fragment_coupon_detail")
                                .commit();
                    }
                });

            }else if(child_tag.equals("move_access")) {
                // アクセス画面に移動
                Bundle bundle = new Bundle();
                // The access route always passes INFO_ID -1. The branch route forwards the
                // caller's Bundle to the same AccessFragment class under tag "fragment_branch".
                bundle.putInt("INFO_ID", -1);

                AccessFragment reserve = new AccessFragment();
                reserve.setArguments(bundle);
                reserve.setOnCommonFragmentCallbackListener(this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, reserve, "fragment_access").addToBackStack("fragment_access")
                        .commit();

            }else if(child_tag.equals("move_branch")) {
                //選択した相手先の詳細画面に移動
                AccessFragment reserve = new AccessFragment();
                reserve.setArguments((Bundle) obj);
                reserve.setOnCommonFragmentCallbackListener(this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, reserve, "fragment_branch").addToBackStack("fragment_branch")
                        .commit();

            }else if(child_tag.equals("move_menu")) {
                //メニューにする

                if(h2me_flg){
                    Bundle bundle = new Bundle();
                    // Here h2me_flg swaps the menu list for the web page at h2me_address, passed
                    // as MOVE_URL.
                    bundle.putString("MOVE_URL", h2me_address);

                    WebFragment reserve = new WebFragment();
                    reserve.setArguments(bundle);
                    reserve.setOnCommonFragmentCallbackListener(this);

                    FragmentTransaction ft = manager.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                            R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter,
                            R.anim.fragment_slide_right_exit);
                    ft.replace(R.id.container, reserve, "fragment_web").addToBackStack("fragment_web")
                            .commit();

                } else {

                    MenuFragment news = new MenuFragment();
                    news.setOnCommonFragmentCallbackListener(this);

                    FragmentTransaction ft = manager.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                            R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter,
                            R.anim.fragment_slide_right_exit);
                    ft.replace(R.id.container, news)
                            .addToBackStack(TAG)
                            .commit();

                }

            }else if(child_tag.equals("move_menu_detail")) {
                //メニュー詳細画面へ移動
                MenuDetailFragment reserve = new MenuDetailFragment();
                reserve.setArguments((Bundle) obj);
                reserve.setOnCommonFragmentCallbackListener(this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, reserve, "fragment_menu_detail").addToBackStack("fragment_menu_detail")
                        .commit();
            }else if(child_tag.equals("move_setting")) {
                //設定画面に移動
                fragment_setting = new SettingFragment();
                fragment_setting.setOnCommonFragmentCallbackListener(this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, fragment_setting, "fragment_setting").addToBackStack("fragment_setting")
                        .commit();
            }else if(child_tag.equals("move_faq")) {
                //FAQに飛ぶ
                Bundle bundle = new Bundle();
                // "move_faq" passes SETTING_ID 0 to SettingTableFragment. "move_timeline_howto"
                // passes SETTING_ID 1 to SettingDetailFragment, and the settings "move_howto"
                // route passes 1 to SettingTableFragment.
                bundle.putInt("SETTING_ID", 0);

                SettingTableFragment reserve = new SettingTableFragment();
                reserve.setArguments(bundle);
                reserve.setOnCommonFragmentCallbackListener(this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, reserve, "fragment_setting_table").addToBackStack("fragment_setting_table")
                        .commit();

            }else if(child_tag.equals("move_timeline_howto")) {
                //タイムライン詳細画面の説明に飛ぶ
                Bundle bundle = new Bundle();
                bundle.putInt("SETTING_ID", 1);

                SettingDetailFragment reserve = new SettingDetailFragment();
                reserve.setArguments(bundle);
                reserve.setOnCommonFragmentCallbackListener(this);

                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                ft.replace(R.id.container, reserve, "fragment_setting_detail").addToBackStack("fragment_setting_detail")
                        .commitAllowingStateLoss();

            }else if(TAG.equals("Drawer")){
                //ドロワーメニューからの遷移
                if(child_tag.equals("move_home")){

                    //トップ画面に戻る
                    move_end();
                    getSupportFragmentManager().popBackStack("fragment_top", 0);

                }else if(child_tag.equals("move_member")){

                    if(fragment_member==null){
                        fragment_member = new MemberFragment();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("MEMBER_ID", 1);
                    fragment_member.setArguments(bundle);
                    fragment_member.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_member, "fragment_member")
                            .addToBackStack("fragment_member")
                            .commit();

                }else if(child_tag.equals("move_stamp")) {
                    //スタンプリスト
                    fragment_stamp = new StampFragment();
                    fragment_stamp.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_stamp, "fragment_stamp")
                            .addToBackStack("fragment_stamp")
                            .commit();
                }else if(child_tag.equals("move_history")){

                    if(fragment_history==null){
                        fragment_history = new HistoryFragment();

                    }
                    fragment_history.setOnCommonFragmentCallbackListener(this);
                    //マイページへ移動
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_history, "fragment_history")
                            .addToBackStack("fragment_history")
                            .commit();

                }else if(child_tag.equals("move_news")){
                    //ニュース一覧画面へ移動

                    if(fragment_news==null){
                        fragment_news = new NewsFragment();
                        fragment_news.setOnCommonFragmentCallbackListener(this);
                    }

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_news, "fragment_news")
                            .addToBackStack("fragment_news")
                            .commit();
                }else if(child_tag.equals("move_introduce")){
                    //「お友達にご紹介」の画面へ移動
                    fragment_introduce = new IntroduceFragment();
                    fragment_introduce.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_introduce, "fragment_introduce")
                            .addToBackStack("fragment_introduce")
                            .commit();
                }else if(child_tag.equals("move_homepage")){
                    //オフィシャルホームページ に移動
                    WebFragment web = new WebFragment();
                    web.setOnCommonFragmentCallbackListener(this);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, web, "fragment_web")
                            .addToBackStack("fragment_web")
                            .commit();
                }else if(child_tag.equals("move_coupon")){
                    //クーポンに遷移

                    CouponFragment reserve = new CouponFragment();
                    reserve.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, reserve, "fragment_coupon")
                            .addToBackStack("fragment_coupon")
                            .commit();

                }else if(child_tag.equals("move_access")){
                    //アクセス・営業時間に遷移
                    Bundle bundle = new Bundle();
                    bundle.putInt("INFO_ID", -1);

                    AccessFragment reserve = new AccessFragment();
                    reserve.setArguments(bundle);
                    reserve.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, reserve, "fragment_access")
                            .addToBackStack("fragment_access")
                            .commit();

                }else if(child_tag.equals("move_menu")) {
                    //メニューに遷移
                    MenuFragment news = new MenuFragment();
                    news.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, news)
                            .addToBackStack(TAG)
                            .commit();

                } else if(child_tag.equals("move_setting")) {
                    //設定画面に移動
                    fragment_setting = new SettingFragment();
                    fragment_setting.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_setting, "fragment_setting")
                            .addToBackStack("fragment_setting")
                            .commit();

                } else if(child_tag.equals("move_timeline")) {
                    //タイムライン編集画面に遷移
                    fragment_timeline_edit = new TimelineEditFragment();
                    fragment_timeline_edit.setArguments((Bundle) obj);
                    fragment_timeline_edit.setOnCommonFragmentCallbackListener(this);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_timeline_edit, "fragment_timeline")
                            .addToBackStack("fragment_timeline")
                            .commit();
                }


            }else if(TAG.equals("NavigationFragment")){
                //ナビゲーションからの遷移
                if(child_tag.equals("move_member")) {

                    fragment_member = new MemberFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("MEMBER_ID", 1);
                    fragment_member.setArguments(bundle);
                    fragment_member.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_member, "fragment_member")
                            .addToBackStack("fragment_member")
                            .commit();

                } else if(child_tag.equals("move_timeline")) {
                    fragment_timeline_edit = new TimelineEditFragment();
                    fragment_timeline_edit.setArguments((Bundle) obj);
                    fragment_timeline_edit.setOnCommonFragmentCallbackListener(this);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_timeline_edit, "fragment_timeline")
                            .addToBackStack("fragment_timeline")
                            .commit();

                }

            }else if(TAG.equals("FooterFragment")){
                //共通Footerからの遷移

                int size = manager.getBackStackEntryCount();
                Fragment fragment = manager.getFragments().get(size - 1);
                if(fragment != null){
                    String tag = fragment.getTag();
                    if(!tag.equals("fragment_top")){
                        //不正画面に戻してしまった場合
                        getSupportFragmentManager().popBackStack("fragment_top", 0);
                    } else {
                        //トップ画面へ戻る
                        move_end();
                    }
                }

                if(child_tag.equals("move_coupon")) {
                    //クーポンに遷移
                    CouponFragment reserve = new CouponFragment();
                    reserve.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, reserve, "fragment_coupon")
                            .addToBackStack("fragment_coupon")
                            .commit();

                } else if(child_tag.equals("move_access")) {
                    //アクセス・営業時間に遷移
                    Bundle bundle = new Bundle();
                    bundle.putInt("INFO_ID", -1);

                    AccessFragment reserve = new AccessFragment();
                    reserve.setArguments(bundle);
                    reserve.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, reserve, "fragment_access")
                            .addToBackStack("fragment_access")
                            .commit();

                }else if(child_tag.equals("move_menu")) {
                    //メニューに遷移
                    MenuFragment news = new MenuFragment();
                    news.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, news)
                            .addToBackStack(TAG)
                            .commit();

                } else if(child_tag.equals("move_setting")) {
                    //設定画面に移動
                    fragment_setting = new SettingFragment();
                    fragment_setting.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_setting, "fragment_setting")
                            .addToBackStack("fragment_setting")
                            .commit();

                }
            } else if(TAG.equals("TopFragment")){
                //top画面からの遷移

                if(child_tag.equals("move_stamp")){
                    //スタンプリストに遷移
                    fragment_stamp = new StampFragment();
                    fragment_stamp.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_stamp, "fragment_stamp")
                            .addToBackStack("fragment_stamp")
                            .commit();

                }else if(child_tag.equals("move_history")){

                    if(fragment_history==null){
                        fragment_history = new HistoryFragment();
                    }

                    fragment_history.setOnCommonFragmentCallbackListener(this);

                    //マイページへ移動
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_history, "fragment_history")
                            .addToBackStack("fragment_history")
                            .commit();

                }else if(child_tag.equals("move_news")){
                    //ニュース一覧画面へ移動

                    if(fragment_news==null){
                        fragment_news = new NewsFragment();
                        fragment_news.setOnCommonFragmentCallbackListener(this);
                    }

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_news, "fragment_news")
                            .addToBackStack("fragment_news")
                            .commit();

                }else if(child_tag.equals("move_homepage")){
                    //オフィシャルホームページ に移動
                    WebFragment web = new WebFragment();
                    web.setOnCommonFragmentCallbackListener(this);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, web, "fragment_web")
                            .addToBackStack("fragment_web")
                            .commit();
                }else if(child_tag.equals("move_introduce")){
                    //「お友達にご紹介」の画面へ移動
                    if(fragment_introduce==null){
                        fragment_introduce = new IntroduceFragment();
                        fragment_introduce.setOnCommonFragmentCallbackListener(this);
                    }

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_introduce, "fragment_introduce")
                            .addToBackStack("fragment_introduce")
                            .commit();

                }

            }else if(TAG.equals("CustomPagerAdapter")) {
                // TOP画面のpagerView押下の画面遷移
                if (child_tag.equals("move_top_image")) {
                    // obj must be a String holding a decimal integer. Integer.valueOf throws
                    // NumberFormatException for anything else, including null.
                    String image_id = (String)obj;
                    int idx = Integer.valueOf(image_id);

                    String target = "";
                    String target_url = "";
                    // The loop has no break, so when several images share the ID the last match
                    // wins. For example, with entries of IDs 2, 5 and 5 and idx 5, the third
                    // entry's target and URL are used. With no match both strings stay empty, and
                    // the final else clears isMove.
                    for (AppData.TopImage image : app_data.getTop_Images_Data()) {
                        if (idx == image.getTop_Image_ID()) {
                            target = image.getImage_Target();
                            target_url = image.getImage_Target_Url();
                        }
                    }
                    // This is reached only when a matching image has a null target. An empty
                    // target left by no match passes this check. Returning here clears isMove but
                    // skips the log at the end of the method.
                    if(target==null){
                        isMove = false;
                        return;
                    }

                    // Targets are compared with these exact label strings from the image data. Any
                    // other wording falls through to the URL check.
                    if (target.equals("クーポン一覧表")) {
                        // クーポン一覧表
                        CouponFragment coupon = new CouponFragment();
                        coupon.setOnCommonFragmentCallbackListener(this);

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, coupon, "fragment_coupon")
                                .addToBackStack("fragment_coupon")
                                .commit();
                    } else if (target.equals("ニュース一覧表")) {
                        // ニュース一覧表
                        if (fragment_news == null) {
                            fragment_news = new NewsFragment();
                            fragment_news.setOnCommonFragmentCallbackListener(this);
                        }

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, fragment_news, "fragment_news")
                                .addToBackStack("fragment_news")
                                .commit();

                    }else if (target.equals("メニュー一覧表")){
                        //メニュー一覧表
                        MenuFragment coupon = new MenuFragment();
                        coupon.setOnCommonFragmentCallbackListener(this);

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, coupon, "fragment_menu")
                                .addToBackStack("fragment_menu")
                                .commit();
                    }else if (target.equals("お友達に紹介の最初の画面")){
                        //「お友達にご紹介」の画面
                        if (fragment_introduce == null) {
                            fragment_introduce = new IntroduceFragment();
                            fragment_introduce.setOnCommonFragmentCallbackListener(this);
                        }

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, fragment_introduce, "fragment_introduce")
                                .addToBackStack("fragment_introduce")
                                .commit();

                    }else if (target.equals("来店履歴の最初の画面")){
                        //履歴画面
                        if (fragment_history == null) {
                            fragment_history = new HistoryFragment();
                            fragment_history.setOnCommonFragmentCallbackListener(this);
                        }

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, fragment_history, "fragment_history")
                                .addToBackStack("fragment_history")
                                .commit();
                    } else if (target_url != null && !target_url.equals("")) {

                        // The "http" prefix test alone already accepts "https" URLs. Any other
                        // scheme, or a relative path, navigates nowhere and clears isMove.
                        if(target_url.startsWith("http") || target_url.startsWith("https")) {

                            Bundle bundle = new Bundle();
                            bundle.putString("MOVE_URL", target_url);

                            WebFragment coupon = new WebFragment();
                            coupon.setArguments(bundle);
                            coupon.setOnCommonFragmentCallbackListener(this);

                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, coupon, "fragment_web")
                                    .addToBackStack("fragment_web")
                                    .commit();
                        }else{
                            isMove = false;
                        }
                    } else{
                        isMove = false;
                    }
                }
            } else if (TAG.equals("StampFragment")){
                //スタンプリストからの遷移

            }else if(TAG.equals("HistoryFragment")){
                //マイページからの遷移ルート
                if(child_tag.equals("move_reserve")) {
                    //予約スケジュール作成画面へ移動
                    ReserveFragment reserve = new ReserveFragment();
                    reserve.setArguments((Bundle) obj);
                    reserve.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, reserve, "fragment_reserve")
                            .addToBackStack("fragment_reserve")
                            .commit();

                }else if(child_tag.equals("move_timeline_detail")) {
                    //タイムライン詳細画面へ移動
                    TimelineDetailFragment reserve = new TimelineDetailFragment();
                    reserve.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, reserve, "fragment_timeline_detail")
                            .addToBackStack("fragment_timeline_detail")
                            .commit();

                } else if(child_tag.equals("move_timeline")) {
                    //タイムライン編集画面へ移動
                    fragment_timeline_edit = new TimelineEditFragment();
                    fragment_timeline_edit.setArguments((Bundle) obj);
                    fragment_timeline_edit.setOnCommonFragmentCallbackListener(this);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_timeline_edit, "fragment_timeline")
                            .addToBackStack("fragment_timeline")
                            .commit();
                }

            }else if(TAG.equals("TimelineDetailFragment")){
                //タイムライン詳細画面からの遷移
                if(child_tag.equals("move_timeline_howto")) {
                    //タイムライン詳細画面の説明に飛ぶ
                    Bundle bundle = new Bundle();
                    bundle.putInt("SETTING_ID", 1);

                    SettingDetailFragment reserve = new SettingDetailFragment();
                    reserve.setArguments(bundle);
                    reserve.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, reserve, "fragment_setting_detail")
                            .addToBackStack("fragment_setting_detail")
                            .commitAllowingStateLoss();

                } else if(child_tag.equals("move_timeline_editor")) {
                    //編集ボタン押下
                    fragment_timeline_edit = new TimelineEditFragment();
                    fragment_timeline_edit.setArguments((Bundle) obj);
                    fragment_timeline_edit.setOnCommonFragmentCallbackListener(this);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_timeline_edit, "fragment_timeline")
                            .addToBackStack("fragment_timeline")
                            .commit();
                }

            }else if(TAG.equals("NewsFragment")){
                //お知らせ一覧からの遷移
                if(child_tag.equals("move_news_detail")) {
                    //ニュース詳細画面へ移動
                    fragment_news_detail = new NewsDetailFragment();
                    fragment_news_detail.setArguments((Bundle) obj);
                    fragment_news_detail.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_news_detail, "fragment_news_detail")
                            .addToBackStack("fragment_news_detail")
                            .commit();


                }
            }else if(TAG.equals("MenuFragment")){
                //メニュー一覧からの遷移

                if(child_tag.equals("move_menu_detail")) {
                    //Menu詳細画面へ移動
                    MenuDetailFragment reserve = new MenuDetailFragment();
                    reserve.setArguments((Bundle) obj);
                    reserve.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, reserve, "fragment_menu_detail")
                            .addToBackStack("fragment_menu_detail")
                            .commit();
                }

            }else if(TAG.equals("CouponFragment")){
                //クーポン一覧からの遷移

                if(child_tag.equals("move_coupon_detail")) {
                    // クーポン詳細移動

                    fragment_coupon_detail = new CouponDetailFragment();
                    fragment_coupon_detail.setArguments((Bundle) obj);
                    fragment_coupon_detail.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_coupon_detail, "fragment_coupon_detail")
                            .addToBackStack("fragment_coupon_detail")
                            .commit();
                }
            }else if(TAG.equals("AccessFragment")) {
                //アクセス画面からの遷移

                if (child_tag.equals("move_branch")) {
                    //詳細画面から、相手先詳細画面に変える
                    AccessFragment reserve = new AccessFragment();
                    reserve.setArguments((Bundle) obj);
                    reserve.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, reserve, "fragment_branch")
                            .addToBackStack("fragment_branch")
                            .commit();

                }
            }else if(TAG.equals("SettingFragment")){
                // 設定画面からの遷移
                if(child_tag.equals("move_faq")) {
                    //FAQに飛ぶ
                    Bundle bundle = new Bundle();
                    bundle.putInt("SETTING_ID", 0);

                    SettingTableFragment reserve = new SettingTableFragment();
                    reserve.setArguments(bundle);
                    reserve.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, reserve, "fragment_setting_table")
                            .addToBackStack("fragment_setting_table")
                            .commit();

                }else if(child_tag.equals("move_howto")) {
                    //ご利用ガイドに飛ぶ
                    Bundle bundle = new Bundle();
                    bundle.putInt("SETTING_ID", 1);

                    SettingTableFragment reserve = new SettingTableFragment();
                    reserve.setArguments(bundle);
                    reserve.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, reserve, "fragment_setting_table")
                            .addToBackStack("fragment_setting_table")
                            .commit();

                }else if(child_tag.equals("move_guide")) {
                    //チュートリアルに飛ぶ
                    Bundle bundle = new Bundle();
                    bundle.putInt("GUIDE_ID", 1);

                    GuideFragment guide = new GuideFragment();
                    guide.setArguments(bundle);
                    guide.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, guide, "fragment_guide")
                            .addToBackStack("fragment_guide")
                            .commit();

                }
            }else if(TAG.equals("SettingTableFragment")) {
                //FAQからの遷移

                if (child_tag.equals("move_setting_detail")) {
                    //設定詳細画面に飛ぶ
                    SettingDetailFragment reserve = new SettingDetailFragment();
                    reserve.setArguments((Bundle) obj);
                    reserve.setOnCommonFragmentCallbackListener(this);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, reserve, "fragment_setting_detail")
                            .addToBackStack("fragment_setting_detail")
                            .commit();
                }
            }

            // This logs the caller TAG once for each call that got past the guard, except the
            // early return in the top-image route.
            Log.d("RootActivity", TAG);
        }

    }

}
