/*
 * Runs the app's first start through its outcomes: plain registration, a returning member's full
 * load, takeover by transfer code, a friend's member number, repeated unknown numbers, attribute
 * and favourite entry, maintenance and an unreachable server. Each test first sets server options
 * or rows, launches, then waits with bounded settle loops until a text or fragment tag appears. It
 * then checks device.server's tables, the activity's static data lists and the shared preferences
 * the app writes.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The jobs of start-up and member registration, run through RootActivityImpl against the server replacement. */
public class RegistrationTest extends AppTestBase {

    private SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        // The preference file name joins two string resources with an underscore; it has to be the
        // file the app writes, since INSTALL_TAG, USERS_ID and INVITE_FAILE are read back from it.
        return app.getSharedPreferences(app.getString(R.string.pref_key) + "_" + app.getString(R.string.pallet_app_id),
                Context.MODE_PRIVATE);
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lets the app run until the text shows (the server answers on other threads). */
    private void waitFor(String text) {
        // At most 20 settle rounds are tried; if the text never shows, the assertion fails with
        // the current screen texts rather than leaving the test waiting.
        for (int i = 0; i < 20 && !device.texts().contains(text); i++) {
            device.settle();
        }
        assertTrue(text + " in " + device.texts(), device.texts().contains(text));
    }

    private boolean hasFragment(String tag) {
        return device.activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * The same bounded wait as waitFor, keyed on a tag in the support fragment manager.
     */
    private void waitForFragment(String tag) {
        for (int i = 0; i < 20 && !hasFragment(tag); i++) {
            device.settle();
        }
        assertTrue(tag, hasFragment(tag));
    }

    private List<Map<String, String>> rowsOf(String table, String usersId) {
        List<Map<String, String>> rows = device.server.rows(table);
        // Keeps only rows whose users_id equals the given id; a row with no users_id is dropped,
        // since equals on null is false.
        rows.removeIf(r -> !usersId.equals(r.get("users_id")));
        return rows;
    }

    private void chooseAttributes() {
        // Each pair is a row label and then the value to pick from the choices that tap opens, so
        // the second tap relies on the first having shown them.
        for (String[] pick : new String[][] {{"性別", "男性"}, {"年齢", "30代"}, {"ご職業", "学生"}, {"来店のきっかけ", "通りがかり"}}) {
            device.tap(pick[0]);
            device.tap(pick[1]);
        }
    }

    @Test
    public void firstStartRegistersTheMemberAndTakesTheFirstGuide() {
        // With attr_use and favorite_use off, the register button leads straight to the first
        // guide; with them on, it opens the attribute page first, as the other tests show.
        device.server.setApp("attr_use", "0");
        device.server.setApp("favorite_use", "0");
        device.launch();
        waitFor(string(R.string.member_regist_title));

        device.tap(string(R.string.member_regist_button));
        waitForFragment("fragment_first_guide");

        String id = RootActivityImpl.user_data.getUser_ID();
        assertEquals(1, device.server.rows("users").size());
        assertEquals(id, device.server.rows("users").get(0).get("id"));
        // A new member's USER_NUMBER is its id.
        assertEquals(id, device.server.rows("users").get(0).get("USER_NUMBER"));
        List<Map<String, String>> stamps = rowsOf("stamps", id);
        assertEquals(1, stamps.size());
        assertEquals("install", stamps.get(0).get("author"));
        assertEquals(string(R.string.install_mes), rowsOf("timeline", id).get(0).get("content"));
        // INSTALL_END is stored once registration completes, and USERS_ID holds the new id.
        assertEquals("INSTALL_END", prefs().getString("INSTALL_TAG", ""));
        assertEquals(id, prefs().getString("USERS_ID", ""));
    }

    @Test
    public void startAgainLoadsTheWholeChainAndShowsTheMemberPage() {
        String id = createUser();
        // One row is seeded for each kind of data loaded at start, so each loaded list can be
        // checked for exactly one entry; the reserve is in 2099 so it stays a coming one.
        device.server.handle("STAMP_ADD_REQUEST", "users_id=" + id + "&author=install");
        device.server.handle("TIMELINE_ADD_REQUEST", "users_id=" + id + "&year=2026&month=1&date=2&content=cut");
        device.server.handle("RESERVE_ADD_REQUEST", "users_id=" + id + "&year=2099&month=1&date=2&start=10:00&content=cut");
        device.server.handle("COUPON_ADD_REQUEST", "users_id=" + id + "&coupons_id=1");
        device.server.handle("FAVORITE_REGIST_REQUEST", "users_id=" + id + "&shops_id=2");
        launchAs(id);
        waitForFragment("fragment_top");

        // The transfer code is expected as TC followed by the id, the same form the takeover test
        // types.
        assertEquals("TC" + id, RootActivityImpl.user_data.getTransfer_Code());
        assertEquals(1, RootActivityImpl.stamp_data.getStamp_Dat_Size());
        assertEquals(1, RootActivityImpl.timeline_list.getTimeline_Data().size());
        assertEquals(1, RootActivityImpl.reserve_list.getReserve_Data_List().size());
        assertEquals(1, RootActivityImpl.coupon_list.getCoupon_Data_List().size());
        assertTrue(RootActivityImpl.favorite_list.isFavorite(2));
        assertFalse(RootActivityImpl.news_list.getNews_Data_List().isEmpty());
        assertFalse(RootActivityImpl.menu_list.getMenu_Data_List().isEmpty());
        // No fragment_member means a known member skips the registration page.
        assertNull(device.activity.getSupportFragmentManager().findFragmentByTag("fragment_member"));
        assertTrue(((ListView) device.activity.findViewById(R.id.left_drawer)).getAdapter().getCount() > 0);

        // 会員証: member number and transfer code
        device.activity.move_page("TopFragment", "move_member", null);
        // The member page shows the number zero-padded to seven digits, so id 42 would show as
        // 0000042.
        waitFor(String.format("%07d", Long.parseLong(id)));
        assertTrue(device.texts().contains("TC" + id));
    }

    @Test
    public void transferCodeTakesOverTheAccountAndAWrongOneShowsTheError() {
        String id = createUser();
        device.server.handle("USER_UPDATE_REQUEST", "id=" + id + "&gender=女性&age=20代&property_param1=会社員&property_param2=ホームページ");
        device.server.handle("FAVORITE_REGIST_REQUEST", "users_id=" + id + "&shops_id=1");
        device.launch();
        waitFor(string(R.string.member_regist_title));

        device.type(string(R.string.member_transfer_hint), "WRONGCODE", false);
        device.tap(string(R.string.member_regist_button));
        waitFor(string(R.string.dialog_transfer_error));
        device.tap(string(R.string.dialog_button_close));

        // The field is now found by the text it holds, WRONGCODE, since its hint no longer shows.
        device.type("WRONGCODE", "TC" + id, false);
        device.tap(string(R.string.member_regist_button));
        // attributes are on: the page shows the member's values for a check
        waitFor(string(R.string.member_attr_title));
        // 女性 comes from the update seeded before launch, so the page shows the stored values of
        // the member taken over.
        assertTrue(device.texts().contains("女性"));
        device.tap(string(R.string.member_regist_button));
        waitForFragment("fragment_first_guide");

        // Takeover adds no users row: the member created first is reused, and its single favourite
        // stays single.
        assertEquals(1, device.server.rows("users").size());
        assertEquals(id, RootActivityImpl.user_data.getUser_ID());
        assertEquals(id, prefs().getString("USERS_ID", ""));
        assertEquals("INSTALL_END", prefs().getString("INSTALL_TAG", ""));
        assertEquals("1", rowsOf("favorites", id).get(0).get("shops_id"));
        assertEquals(1, rowsOf("favorites", id).size());
    }

    @Test
    public void friendsMemberNumberGivesBothTheIntroduceStamp() {
        device.server.setApp("attr_use", "0");
        device.server.setApp("favorite_use", "0");
        String friend = createUser();
        device.launch();
        waitFor(string(R.string.member_regist_title));

        device.type(string(R.string.member_invite_hint), friend, false);
        device.tap(string(R.string.member_regist_button));
        waitForFragment("fragment_first_guide");

        // The new member must get its own id, not the friend's.
        String id = RootActivityImpl.user_data.getUser_ID();
        assertFalse(id.equals(friend));
        List<Map<String, String>> mine = rowsOf("stamps", id);
        assertEquals(2, mine.size());
        // The new member ends with two stamps, the second being introduce, and the friend ends
        // with exactly one, also introduce.
        assertEquals("introduce", mine.get(1).get("author"));
        List<Map<String, String>> theirs = rowsOf("stamps", friend);
        assertEquals(1, theirs.size());
        assertEquals("introduce", theirs.get(0).get("author"));
    }

    @Test
    public void unknownMemberNumberShowsNotFoundAndFiveFailuresLockTheInvite() {
        device.launch();
        waitFor(string(R.string.member_regist_title));
        device.type(string(R.string.member_invite_hint), "9999999", false);
        // INVITE_FAILE counts failures: after the i-th not-found dialog is closed it holds i, from
        // 1 to 5.
        for (int i = 1; i <= 5; i++) {
            device.tap(string(R.string.member_regist_button));
            waitFor(string(R.string.dialog_invite_notfound));
            device.tap(string(R.string.dialog_button_close));
            assertEquals(i, prefs().getInt("INVITE_FAILE", 0));
        }
        // With five failures stored, the next tap shows the dialog_invite_enabled message instead
        // of not-found.
        device.tap(string(R.string.member_regist_button));
        waitFor(string(R.string.dialog_invite_enabled));
        // the invite field is cleared and nobody was registered
        assertNotNull(device.find(string(R.string.member_invite_hint)));
        assertTrue(device.server.rows("users").isEmpty());
    }

    @Test
    public void attributesAndFavouritesEnteredAtRegistrationReachTheServer() {
        device.launch();
        waitFor(string(R.string.member_regist_title));
        device.tap(string(R.string.member_regist_button));
        waitFor(string(R.string.member_attr_title));

        // Registering with no attribute chosen shows dialog_attribute_notenter and creates no
        // users row.
        device.tap(string(R.string.member_regist_button));
        waitFor(string(R.string.dialog_attribute_notenter));
        device.tap(string(R.string.dialog_button_close));
        assertTrue(device.server.rows("users").isEmpty());

        chooseAttributes();
        // Tapping the shop name marks it as a favourite; the test expects it stored as shops_id 2.
        device.tap("OAK HAIR 渋谷店");
        device.tap(string(R.string.member_regist_button));
        waitForFragment("fragment_first_guide");

        Map<String, String> user = device.server.rows("users").get(0);
        assertEquals("男性", user.get("gender"));
        assertEquals("30代", user.get("age"));
        assertEquals("学生", user.get("property_param1"));
        assertEquals("通りがかり", user.get("property_param2"));
        List<Map<String, String>> favorites = rowsOf("favorites", user.get("id"));
        assertEquals(1, favorites.size());
        assertEquals("2", favorites.get(0).get("shops_id"));
        assertEquals("INSTALL_END", prefs().getString("INSTALL_TAG", ""));
    }

    @Test
    public void maintenanceShowsTheNoticeAndStopsTheChain() {
        device.server.setMaintenance(true);
        device.launch();
        // The expected notice is read from the server's maintenance table, so the test matches
        // whatever text that row holds.
        waitFor(device.server.rows("maintenance").get(0).get("text"));
        assertNull(device.activity.getSupportFragmentManager().findFragmentByTag("fragment_member"));
        // The theme name stays empty, so theme data was not loaded once maintenance was reported.
        assertEquals("", RootActivityImpl.base_data.getThema_Name(1));
    }

    @Test
    public void serverDownShowsTheStartUpErrorAlert() {
        // The server is stopped before launch, so the start-up requests cannot reach it.
        device.stopServer();
        device.launch();
        waitFor(string(R.string.dialog_error_mes));
        assertNull(device.activity.getSupportFragmentManager().findFragmentByTag("fragment_member"));
    }
}
