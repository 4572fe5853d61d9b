package jp.gartador.oakhair;

import android.content.Context;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.lang.reflect.Modifier;

import jp.gartador.oakhair.common.cache.MemoryCache;
import jp.gartador.oakhair.host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in Robolectric against the shop's server replacement, started fresh for each test.
 * The app's shared static data is reset first, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppTestBase {

    protected final Device device = new Device();

    @Before
    public void startServer() throws Exception {
        resetApp();
        device.startServer();
    }

    /** The app's shared static data as a new process has it. */
    private static void resetApp() throws Exception {
        for (Field f : RootActivityImpl.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                Object fresh = null;
                try {
                    fresh = f.getType().getConstructor().newInstance();
                } catch (NoSuchMethodException e) {
                    // built by the activity with its context
                }
                f.set(null, fresh);
            }
        }
        MemoryCache.clear();
    }

    @After
    public void stopServer() {
        device.stopServer();
    }

    /** A member registered on the server (as the registration chain leaves one); returns the id. */
    protected String createUser() {
        String reply = device.server.handle("USER_REGIST", "apps_id=1");
        String id = reply.replaceAll("(?s).*<id>(\\d+)</id>.*", "$1");
        device.server.handle("USER_UPDATE_REQUEST", "id=" + id + "&TRANSFER_CODE=TC" + id + "&USER_NUMBER=" + id
                + "&push_message_on_flag=1&device_type=android&push_message_badge=0");
        return id;
    }

    /** Starts the app as that member on this device; today's start-up ad counts as seen. */
    protected RootActivityImpl launchAs(String id) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.pref_key) + "_" + app.getString(R.string.pallet_app_id),
                Context.MODE_PRIVATE).edit()
                .putString("USERS_ID", id)
                .putString("INSTALL_TAG", "INSTALL_END")
                .putString("DIALOG_AD_DATE", new SimpleDateFormat("yyyy/MM/dd").format(new Date()))
                .commit();
        return device.launch();
    }

    /** Closes the app and starts it again as that member (a new process; the server keeps its data). */
    protected RootActivityImpl restartAs(String id) throws Exception {
        device.controller.pause().stop().destroy();
        resetApp();
        return launchAs(id);
    }
}
