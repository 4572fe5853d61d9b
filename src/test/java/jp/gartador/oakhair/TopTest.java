/*
 * Drives the top screen, header, footer, drawer, web page and guide through RootActivityImpl,
 * checking which fragment the container shows, the fragment back stack depth and the badges. Each
 * test calls member to launch as a new user, then taps drawer rows, pager pages or named views
 * through Device and settles. The helpers current, row, rowBadge, webUrl and backStack read state
 * through the activity in field a, and draw forces a frame so the drawer can finish sliding. On
 * the top screen the back stack holds 3 entries, and one screen opened over it makes 4.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import jp.gartador.oakhair.fragment.AccessFragment;
import jp.gartador.oakhair.fragment.CouponFragment;
import jp.gartador.oakhair.fragment.HistoryFragment;
import jp.gartador.oakhair.fragment.IntroduceFragment;
import jp.gartador.oakhair.fragment.MemberFragment;
import jp.gartador.oakhair.fragment.MenuFragment;
import jp.gartador.oakhair.fragment.NewsFragment;
import jp.gartador.oakhair.fragment.SettingFragment;
import jp.gartador.oakhair.fragment.StampFragment;
import jp.gartador.oakhair.fragment.TopFragment;
import jp.gartador.oakhair.fragment.WebFragment;

import org.junit.Test;

/** Top screen, header, footer, drawer, web page and guide, driven through RootActivityImpl. */
public class TopTest extends AppTestBase {

    /**
     * The activity under test, set by member or launchAs; each helper reads through it.
     */
    private RootActivityImpl a;

    private void member() {
        a = launchAs(createUser());
    }

    /** The screen shown in the container. */
    private Fragment current() {
        // Returns whichever fragment holds the container, which is the shown screen.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Draws a frame (Robolectric draws none by itself; the drawer slides while drawn). */
    private void draw() {
        // The bitmap is only a target for the draw; its pixels are never read.
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        device.settle();
    }

    private View row(int position) {
        ListView list = (ListView) a.findViewById(R.id.left_drawer);
        // getChildAt counts only laid-out rows, so this relies on all drawer rows being visible.
        return list.getChildAt(position);
    }

    private void tapRow(int position) {
        row(position).findViewById(R.id.drawer_button).performClick();
        device.settle();
    }

    /** A badge's text, "" when hidden. */
    private String badge(View v) {
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    private String rowBadge(int position) {
        return badge(row(position).findViewById(R.id.textView1));
    }

    private String webUrl() {
        // The URL last loaded into the current screen's web_view, as recorded by Robolectric's
        // shadow; it fails if the screen has no such view.
        return shadowOf((WebView) current().getView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private int backStack() {
        return a.getSupportFragmentManager().getBackStackEntryCount();
    }

    @Test
    public void eachDrawerRowOpensItsScreenAndTheShownOneDoesNothing() {
        member();
        // Indexed by drawer row, so row 0 is the top screen and row 8 the WEB row.
        Class<?>[] screens = {TopFragment.class, MemberFragment.class, StampFragment.class, HistoryFragment.class,
                NewsFragment.class, MenuFragment.class, IntroduceFragment.class, AccessFragment.class, WebFragment.class,
                CouponFragment.class, SettingFragment.class};
        // from the top screen (each screen sets its own pre_fragment when shown)
        for (int i = 1; i < screens.length; i++) {
            if (i == 8) {
                continue; // the WEB row: below
            }
            tapRow(i);
            Fragment shown = current();
            assertEquals(screens[i], shown.getClass());
            // Tapping the row of the screen already shown must keep the same instance and leave
            // the back stack at 4.
            tapRow(i);
            assertTrue("row " + i, shown == current() && backStack() == 4);
            // Row 0 returns to the top screen and drops the back stack to 3 before the next row is
            // tried.
            tapRow(0);
            assertEquals(TopFragment.class, current().getClass());
            assertEquals(3, backStack());
        }
        tapRow(0);
        assertEquals(3, backStack());

        // WEB with only the shop's phone number: asks to call
        tapRow(8);
        assertTrue(device.find("お店に電話をかけますか？03-1234-5678") != null);
        assertEquals(TopFragment.class, current().getClass());
    }

    @Test
    public void webRowOpensPaymentReservationOrShopPage() {
        // Each row gives two app settings as key and value pairs, then the URL the WEB row is
        // expected to load.
        String[][] apps = {
                {"payment_use", "1", "payment_url", "https://pay.oakhair.example/", "https://pay.oakhair.example/"},
                {"payment_use", "0", "reserve_url", "https://reserve.oakhair.example/", "https://reserve.oakhair.example/"},
                {"reserve_use", "0", "reserve_url", "", "https://oakhair.example/"},
        };
        for (String[] app : apps) {
            device.server.setApp(app[0], app[1]);
            device.server.setApp(app[2], app[3]);
            member();
            tapRow(8);
            assertEquals(WebFragment.class, current().getClass());
            assertEquals(app[4], webUrl());
            // The activity is destroyed so the next member launches a new one that reads the
            // changed settings.
            device.controller.pause().stop().destroy();
        }
    }

    @Test
    public void topImagesAndButtonsOpenTheirScreens() {
        member();
        ViewPager pager = (ViewPager) a.findViewById(R.id.top_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // One entry per pager page; null marks the tel: page, which opens nothing.
        Class<?>[] targets = {CouponFragment.class, NewsFragment.class, MenuFragment.class, WebFragment.class, null};
        for (int i = 0; i < targets.length; i++) {
            pager.setCurrentItem(i, false);
            device.settle();
            // Each page's clickable view is tagged by its page number counted from 1.
            pager.findViewWithTag(String.valueOf(i + 1)).performClick();
            device.settle();
            if (targets[i] == null) {
                // tel: is neither http nor https: nothing opens, and the screen still moves after it
                assertEquals(TopFragment.class, current().getClass());
                assertEquals(3, backStack());
                continue;
            }
            assertEquals(targets[i], current().getClass());
            if (i == 3) {
                assertEquals("https://oakhair.example/campaign", webUrl());
            }
            device.back();
            assertEquals(TopFragment.class, current().getClass());
        }

        // the seed's top right button has no button theme: it reads what it opens
        assertEquals("来店履歴", ((TextView) a.findViewById(R.id.top_right)).getText().toString());
        // Top screen buttons in order with the screen each opens; back returns to the top before
        // the next tap.
        String[] buttons = {"top_stamp", "top_right", "top_news", "top_introduce", "top_homepage"};
        Class<?>[] screens = {StampFragment.class, HistoryFragment.class, NewsFragment.class,
                IntroduceFragment.class, WebFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(device.tap(buttons[i]));
            assertEquals(screens[i], current().getClass());
            device.back();
        }
        device.tap("top_homepage");
        assertEquals("https://oakhair.example/", webUrl());
    }

    @Test
    public void headerAndFooterButtonsActAsTheirScreenSetThem() {
        member();
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        device.tap("nav_left");
        // A frame is drawn after each tap because the drawer state changes only while it is drawn.
        draw();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        device.tap("nav_left");
        draw();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        // top: right = member card
        assertEquals("会員証", ((TextView) a.findViewById(R.id.nav_right)).getText().toString());
        device.tap("nav_right");
        assertEquals(MemberFragment.class, current().getClass());
        device.back();

        // settings: footer marks it; right = home; its guide (GUIDE_ID 1): left = back
        device.tap("footer_setting");
        assertEquals(SettingFragment.class, current().getClass());
        assertTrue(a.findViewById(R.id.footer_setting).isSelected());
        device.tap("アプリガイド");
        assertEquals("戻る", ((TextView) a.findViewById(R.id.nav_left)).getText().toString());
        device.tap("nav_left");
        assertEquals(SettingFragment.class, current().getClass());
        device.tap("nav_right");
        assertEquals(TopFragment.class, current().getClass());
        assertFalse(a.findViewById(R.id.footer_setting).isSelected());

        // footer from another screen (the menu list, shown without a fragment tag)
        device.tap("footer_menu");
        assertEquals(MenuFragment.class, current().getClass());
        device.tap("footer_coupon");
        assertEquals(CouponFragment.class, current().getClass());
        device.tap("footer_access");
        assertEquals(AccessFragment.class, current().getClass());
        // Three footer moves in a row still leave one screen above the top, not a growing stack.
        assertEquals(4, backStack());

        // centre: reservation by phone here
        device.tap("footer_center");
        assertTrue(device.find("お店に電話をかけますか？03-1234-5678") != null);
    }

    @Test
    public void badgesShowUnreadAndGoWhenRead() {
        String id = createUser();
        device.server.handle("COUPON_ADD_REQUEST", "users_id=" + id + "&coupons_id=1");
        device.server.handle("COUPON_ADD_REQUEST", "users_id=" + id + "&coupons_id=2");
        // One stamp is added with no author, which is enough to make the stamp row show NEW.
        device.server.handle("STAMP_ADD_REQUEST", "users_id=" + id);
        device.server.handle("TIMELINE_ADD_REQUEST", "users_id=" + id + "&year=2026&month=1&date=2&content=cut");
        a = launchAs(id);
        assertEquals("NEW", rowBadge(2));
        assertEquals("NEW", rowBadge(3)); // one unread timeline entry shows as NEW
        int news = RootActivityImpl.user_data.getUnread_News_List().size();
        assertTrue(news > 1);
        // The news row shows the number of unread news, which must be more than 1 so the count is
        // seen to change.
        assertEquals(String.valueOf(news), rowBadge(4));
        assertEquals("2", rowBadge(9));
        assertEquals("2", badge(a.findViewById(R.id.footer_badge)));
        // The header badge adds unread news, one timeline entry and two coupons.
        assertEquals(String.valueOf(news + 1 + 2), badge(a.findViewById(R.id.nav_badge)));

        // Loops over a copy of the unread list, because each event is meant to remove an item from
        // it.
        for (Integer item : RootActivityImpl.user_data.getUnread_News_List().toArray(new Integer[0])) {
            Bundle b = new Bundle();
            b.putInt("NEWS_ID", item);
            a.send_event("NewsDetailFragment", "news_unread_update", b);
            device.settle();
        }
        assertEquals("", rowBadge(4));
        // With news read, the header badge is 1 timeline entry plus 2 coupons.
        assertEquals("3", badge(a.findViewById(R.id.nav_badge)));

        for (Integer item : RootActivityImpl.user_data.getUnread_Coupon_List().toArray(new Integer[0])) {
            Bundle b = new Bundle();
            b.putInt("COUPON_ID", item);
            a.send_event("CouponDetailFragment", "update_unread_coupon", b);
            device.settle();
        }
        assertEquals("", rowBadge(9));
        assertEquals("", badge(a.findViewById(R.id.footer_badge)));

        a.send_event("TimelineDetailFragment", "update_unread_timeline", new Bundle());
        device.settle();
        assertEquals("", rowBadge(3));
        // Once coupons and the timeline entry are read, nothing is left for the header badge.
        assertEquals("", badge(a.findViewById(R.id.nav_badge)));

        // Row 2 opens the stamp card; its badge clears only after the card is shown.
        tapRow(2); // the stamp card marks its stamps seen
        assertEquals("", rowBadge(2));
    }

    @Test
    public void firstRunGuideEndsOnTheHomeScreenAndBackThereEndsTheApp() {
        member();
        a.move_page("RootActivity", "move_first_guide", null);
        device.settle();
        // isFirstGuide is the flag that the first run guide is showing; it is cleared when the
        // guide ends with its start button.
        assertTrue(a.isFirstGuide);
        assertEquals("次へ", ((TextView) a.findViewById(R.id.guide_next)).getText().toString());
        device.tap("guide_next");
        device.tap("guide_next");
        device.tap("はじめる");
        assertFalse(a.isFirstGuide);
        assertEquals(TopFragment.class, current().getClass());
        // The footer is shown again once the guide gives way to the top screen.
        assertTrue(a.findViewById(R.id.footer_coupon).isShown());

        // another screen goes back to the top, the top screen ends the app
        tapRow(2);
        device.back();
        assertFalse(a.isFinishing());
        assertEquals(TopFragment.class, current().getClass());
        // Back on the top screen finishes the activity instead of popping the back stack.
        device.back();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOnTheFirstGuideEndsTheApp() {
        member();
        a.move_page("RootActivity", "move_first_guide", null);
        device.settle();
        device.back();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backHidesTheShownLinkPage() {
        member();
        device.tap("top_introduce");
        // Loads the given URL into the link page shown over the introduce screen.
        a.get_tw_token("https://twitter.example/oauth");
        device.settle();
        View link = a.findViewById(R.id.link_web);
        assertTrue(link.isShown());
        // Back only hides the link page; the introduce screen stays in the container.
        device.back();
        assertFalse(link.isShown());
        assertEquals(IntroduceFragment.class, current().getClass());
    }
}
