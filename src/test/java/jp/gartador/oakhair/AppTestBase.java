package jp.gartador.oakhair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jp.gartador.oakhair.common.cache.MemoryCache;
import jp.gartador.oakhair.host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        device.startServer();
    }

    @After
    public void stopServer() {
        device.stopServer();
    }
}
