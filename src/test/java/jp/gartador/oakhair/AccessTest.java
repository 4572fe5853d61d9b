/*
 * Robolectric tests that open the access screen through move_page as a freshly registered member.
 * They compare the shown texts with the test server's shop data. They also check the intents
 * started by the call, map and mail buttons, and that tapping a branch shows only that branch
 * until going back.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;

public class AccessTest extends AppTestBase {

    @Test
    public void accessShowsTheMainShopAndHandsOverToThePhoneMapAndMail() {
        // A new member is registered on the test server and the app is launched as that member.
        RootActivityImpl root = launchAs(createUser());
        root.move_page("Drawer", "move_access", null);
        device.settle();
        List<String> texts = device.texts();
        assertTrue(texts.contains("OAK HAIR 丸の内本店"));
        assertTrue(texts.contains("東京都千代田区丸の内1-9-1 オークビル2F"));
        assertTrue(texts.contains("10:00〜20:00（土日祝 9:00〜19:00）"));
        assertTrue(texts.contains("03-1234-5678"));
        assertTrue(texts.contains("info@oakhair.example"));

        device.tap("電話をかける");
        // getNextStartedActivity returns and removes the oldest started intent, so each tap's
        // intent is read right after the tap.
        Intent call = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:03-1234-5678", call.getDataString());
        device.tap("地図を見る");
        Intent map = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map button sends a geo URI with the same coordinates repeated, URL-encoded, as the
        // query and a zoom of 15.
        assertEquals("geo:35.681236,139.767125?q=35.681236%2C139.767125&z=15", map.getDataString());
        device.tap("メールを送る");
        Intent mail = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@oakhair.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aBranchOpensItsOwnPage() {
        RootActivityImpl root = launchAs(createUser());
        root.move_page("Drawer", "move_access", null);
        device.settle();
        device.tap("OAK HAIR 渋谷店");
        List<String> texts = device.texts();
        assertTrue(texts.contains("OAK HAIR 渋谷店"));
        // The branch page replaces the main shop's details instead of adding to them.
        assertFalse(texts.contains("OAK HAIR 丸の内本店"));
        assertTrue(texts.contains("東京都渋谷区道玄坂2-1-1 渋谷オークテラス3F"));
        assertTrue(texts.contains("03-2345-6789"));
        assertFalse(texts.contains("OAK HAIR 吉祥寺店"));
        device.tap("地図を見る");
        assertEquals("geo:35.658034,139.701636?q=35.658034%2C139.701636&z=15",
                shadowOf(root).getNextStartedActivity().getDataString());
        // Going back returns to the main shop's details.
        device.back();
        assertTrue(device.texts().contains("OAK HAIR 丸の内本店"));
    }
}
