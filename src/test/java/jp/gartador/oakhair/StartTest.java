/*
 * Checks the app's start-up path through Device: a launcher start completes the first server
 * requests, a return from the background reloads data and manages the wake lock, and destroying
 * the activity detaches its top fragment.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class StartTest extends AppTestBase {

    @Test
    public void launcherStartReachesTheFirstServerRequest() {
        device.launch();
        // BASE_REQUEST's reply (theme names) has been parsed, and the chain went on to the app data
        assertEquals("wood", RootActivityImpl.base_data.getThema_Name(1));
        // The stamp type is set only after the chain of requests goes past BASE_REQUEST to the app
        // data.
        assertEquals("5×5", RootActivityImpl.stamp_data.getStamp_Type());
    }

    @Test
    public void returningFromTheBackgroundReloadsTheData() {
        String id = createUser();
        launchAs(id);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        device.home();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());   // no wake lock kept in the background
        // The stamp is added while the app is in the background; the size of 1 shows it was
        // fetched again on return.
        device.server.handle("STAMP_ADD_REQUEST", "users_id=" + id + "&author=normal");
        device.launch();
        assertEquals(1, RootActivityImpl.stamp_data.getStamp_Dat_Size());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void closingTheAppEndsItsScreens() {
        launchAs(createUser());
        // The top fragment is kept before destruction, so its detached state can still be checked
        // afterwards.
        Fragment top = device.activity.getSupportFragmentManager().findFragmentByTag("fragment_top");
        device.controller.pause().stop().destroy();
        assertNull(top.getActivity());
    }
}
