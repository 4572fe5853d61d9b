package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherStartReachesTheFirstServerRequest() {
        device.launch();
        // BASE_REQUEST's reply (theme names) has been parsed, and the chain went on to the app data
        assertEquals("wood", RootActivityImpl.base_data.getThema_Name(1));
        assertEquals("5×5", RootActivityImpl.stamp_data.getStamp_Type());
    }

    @Test
    public void returningFromTheBackgroundReloadsTheData() {
        String id = createUser();
        launchAs(id);
        device.home();
        device.server.handle("STAMP_ADD_REQUEST", "users_id=" + id + "&author=normal");
        device.launch();
        assertEquals(1, RootActivityImpl.stamp_data.getStamp_Dat_Size());
    }
}
