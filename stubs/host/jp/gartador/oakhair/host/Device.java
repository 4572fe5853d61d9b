/*
 * Host stand-in: the device's part for runs of the app under Robolectric (its host). It starts the
 * shop's server replacement, launches RootActivityImpl from its launcher intent, lets the main
 * looper run until the app is quiet, finds, taps, touches and types into the views of every window,
 * presses back and home and draws the windows into a PNG. Its radio, push service and alarm clock
 * deliver iBeacon advertisements, push messages and the app's alarms to the app; as the system it
 * runs the activities the app starts, reports other apps' activities and new notifications, and
 * opens a notification. Host (the start) and the tests drive the app through it.
 */
package jp.gartador.oakhair.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.beacon.service.iBeaconService;
import jp.gartador.oakhair.beacon.service.iBeaconServiceInterface;
import jp.gartador.oakhair.server.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

public class Device {

    public ShopServer server;
    public ActivityController<RootActivityImpl> controller;
    public RootActivityImpl activity;
    private iBeaconService beaconService;

    /** The app's running activities (bottom first) and their states; home: the app is in the background. */
    private static final int STOPPED = 0, PAUSED = 1, RESUMED = 2;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final Map<Activity, Integer> states = new HashMap<Activity, Integer>();
    private boolean home;
    /** The notifications reported so far, and the latest of them. */
    private final Set<Notification> seen = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
    private Notification latest;

    /** Starts the server replacement from its seed on the port of the app's server_url setting. */
    public ShopServer startServer() throws Exception {
        server = new ShopServer(new File("stubs/server/shop.xml"));
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        return server;
    }

    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The launcher icon: brings the app back from the background, or starts RootActivityImpl from
     * its launcher intent when none runs; waits until the app is quiet.
     */
    public RootActivityImpl launch() {
        for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(stack)) {
            if (c.get().isDestroyed()) {
                stack.remove(c);
            }
        }
        home = false;
        if (stack.isEmpty()) {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            bluetooth();
            controller = Robolectric.buildActivity(RootActivityImpl.class, intent).setup();
            activity = controller.get();
            stack.add(controller);
            states.put(activity, RESUMED);
        }
        arrange();
        settle();
        return activity;
    }

    /** A configuration change: the app's top activity is recreated from its saved state, as the system does. */
    public void recreate() {
        states.remove(controller.get());
        controller.recreate();
        activity = controller.get();
        states.put(activity, RESUMED);
        settle();
    }

    /** The home key: the app goes to the background (its activities pause and stop). */
    public void home() {
        home = true;
        arrange();
        settle();
    }

    /**
     * Brings each activity to its state: the top one resumed, those that show through translucent
     * ones above it paused, the others (all of them at home) stopped. The leaving ones go first.
     */
    private void arrange() {
        int[] to = new int[stack.size()];
        boolean shown = !home;
        for (int i = stack.size() - 1; i >= 0; i--) {
            to[i] = !shown ? STOPPED : (i == stack.size() - 1) ? RESUMED : PAUSED;
            TypedArray theme = stack.get(i).get().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
            shown = shown && theme.getBoolean(0, false);
            theme.recycle();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            lower(stack.get(i), to[i]);
        }
        for (int i = 0; i < stack.size(); i++) {
            ActivityController<? extends Activity> c = stack.get(i);
            int state = states.get(c.get());
            if (state == STOPPED && to[i] > STOPPED) {
                c.restart();
            }
            if (state < RESUMED && to[i] == RESUMED) {
                c.resume();
            }
            states.put(c.get(), Math.max(state, to[i]));
        }
    }

    /**
     * The system's part after a step: finished activities close (the one below comes back), the
     * activities the app started run (another app's are only reported), and the notifications
     * newly posted are reported. Returns the report.
     */
    public List<String> system() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> out = new ArrayList<String>();
        for (boolean busy = true; busy; ) {
            busy = false;
            for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(stack)) {
                if (c.get().isFinishing()) {
                    close(c);
                    busy = true;
                    if (stack.isEmpty()) {
                        out.add("app ended");
                    }
                }
            }
            arrange();
            List<Intent> started = new ArrayList<Intent>();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, intent);
            }
            for (Intent intent : started) {
                busy = true;
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(intent);
                } else {
                    out.add("started: " + intent.getAction() + " " + intent.getData() + " " + extras(intent));
                }
            }
            if (busy) {
                settle();
            }
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if (seen.add(n)) {
                latest = n;
                out.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return out;
    }

    private static String extras(Intent intent) {
        List<String> out = new ArrayList<String>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                out.add(key + "=" + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
            }
        }
        return out.toString();
    }

    /**
     * Runs an activity of the app as its task does: the app comes to the front; an activity that
     * runs already and is single top (by the manifest or the intent) or cleared to gets the intent
     * (the ones above it close), else a new one is created on top.
     */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        home = false;
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            int at = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass().getName().equals(info.name)) {
                    at = i;
                }
            }
            if (at >= 0 && (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE
                    || (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0)) {
                while (stack.size() > at + 1) {
                    close(stack.get(stack.size() - 1));
                }
                ActivityController<? extends Activity> c = stack.get(at);
                if (states.get(c.get()) == STOPPED) {
                    c.restart();
                }
                lower(c, PAUSED);
                states.put(c.get(), PAUSED);
                c.newIntent(intent);
            } else {
                if (!stack.isEmpty()) {
                    lower(stack.get(stack.size() - 1), PAUSED);
                }
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(info.name), intent).setup();
                stack.add(c);
                states.put(c.get(), RESUMED);
                if (c.get() instanceof RootActivityImpl) {
                    controller = (ActivityController<RootActivityImpl>) c;
                    activity = controller.get();
                }
            }
            arrange();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Pauses, or pauses and stops, the activity down to the state. */
    private void lower(ActivityController<? extends Activity> c, int to) {
        int state = states.get(c.get());
        if (state == RESUMED && to < RESUMED) {
            c.pause();
        }
        if (state >= PAUSED && to == STOPPED) {
            c.stop();
        }
        states.put(c.get(), Math.min(state, to));
    }

    private void close(ActivityController<? extends Activity> c) {
        lower(c, STOPPED);
        c.destroy();
        stack.remove(c);
        states.remove(c.get());
    }

    /** Opens the latest notification as a tap in the notification shade does (its content intent is sent). */
    public boolean notification() {
        if (latest == null || latest.contentIntent == null) {
            return false;
        }
        try {
            latest.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
        settle();
        return true;
    }

    /** The clock reaches the next alarm that the app set, and its intent is delivered; false when none is set. */
    public boolean alarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) {
            return false;
        }
        long wait = next.triggerAtTime - System.currentTimeMillis();
        if (wait > 0) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(wait));
        }
        alarms.fireAlarm(next);
        settle();
        return true;
    }

    /** Bluetooth LE on and enabled; the app's bind to its own iBeaconService reaches a running one. */
    private void bluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        if (beaconService == null) {
            beaconService = Robolectric.buildService(iBeaconService.class).create().get();
            Intent bind = new Intent(app, iBeaconService.class).setAction(iBeaconServiceInterface.class.getName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, iBeaconService.class), beaconService.onBind(bind));
        }
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter();
    }

    /**
     * An iBeacon advertisement (measured power -59 dBm) received with rssi by the running LE scan, as
     * the radio reports it; waits for the scan (the service scans 2 s of every 7 s).
     */
    public void beacon(String uuid, int major, int minor, int rssi) {
        byte[] record = new byte[31];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) -59;
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<BluetoothAdapter.LeScanCallback>();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try {
                scans = new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter()).getLeScanCallbacks());
            } catch (java.util.ConcurrentModificationException e) {
                continue;
            }
            if (!scans.isEmpty()) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(adapter().getRemoteDevice("00:11:22:33:44:55"), rssi, record);
        }
        settle();
        runServices();
    }

    /** A push message as the push service delivers it (to the app's GcmBroadcastReceiver). */
    public void push(String message) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(app.getPackageName());
        intent.putExtra("message", message);
        app.sendBroadcast(intent);
        settle();
        runServices();
    }

    /**
     * Runs the services the app started (its bind to the running iBeaconService aside), as the
     * system does, until each stops itself.
     */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(iBeaconService.class.getName())) {
                continue;
            }
            try {
                Class<? extends Service> type =
                        (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                ServiceController<? extends Service> service =
                        Robolectric.buildService(type, started).create().startCommand(0, 1);
                long end = System.currentTimeMillis() + 10000;
                while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
                service.destroy();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            settle();
        }
    }

    /**
     * Runs the main looper (and its clock) until nothing has happened for a while and no thread is
     * running the app's or the server's code (a request, an image fetch, a screen's layout delay).
     */
    public void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quiet = start;
        int calm = 0;
        // quiet for 300 ms and for 10 looks in a row (a busy machine may stall this thread itself)
        while ((calm < 10 || System.currentTimeMillis() - quiet < 300) && System.currentTimeMillis() - start < 30000) {
            if (!main.isIdle() || appThreadBusy()) {
                main.idle();
                quiet = System.currentTimeMillis();
                calm = 0;
            } else {
                calm++;
            }
            main.idleFor(Duration.ofMillis(100));
            frame();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Whether another thread is in the app's or the server's code (the beacon scan loop never ends: not counted). */
    private static boolean appThreadBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : t.getValue()) {
                String c = frame.getClassName();
                if (c.startsWith("jp.gartador.oakhair.") && !c.startsWith("jp.gartador.oakhair.host.")
                        && !c.startsWith(iBeaconService.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws every window once, as the display would: view animations and scrolls (a wheel's or a
     * pager's step) advance (and end) only when drawn. A recording of the screen's size leaves no
     * view outside the canvas, so none is skipped, and paints no pixels.
     */
    private void frame() {
        Picture picture = new Picture();
        Canvas scratch = picture.beginRecording(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels);
        for (View root : windows()) {
            root.draw(scratch);
        }
        picture.endRecording();
    }

    /**
     * The shown windows, bottom first, as the window manager stacks them: by the activities' order,
     * each activity's own window below its dialogs; those of stopped or closed activities are hidden.
     */
    public List<View> windows() {
        List<View> roots = new ArrayList<View>();
        final Map<View, Integer> rank = new HashMap<View, Integer>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            Activity owner = null;
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getWindow().getDecorView() == v) {
                    owner = c.get();
                }
            }
            for (Context c = v.getContext(); owner == null && c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
                owner = (c instanceof Activity) ? (Activity) c : null;
            }
            boolean base = v.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            int at = stack.size();
            for (int i = 0; i < stack.size(); i++) {
                at = (stack.get(i).get() == owner) ? i : at;
            }
            boolean hidden = (at < stack.size()) ? states.get(owner) == STOPPED : owner != null && owner.isDestroyed();
            if (v.isShown() && !hidden) {
                roots.add(v);
                rank.put(v, at * 2 + (base ? 0 : 1));
            }
        }
        Collections.sort(roots, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return rank.get(a) - rank.get(b);
            }
        });
        return roots;
    }

    /** Visible texts of all windows, top window last. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        for (View root : windows()) {
            collect(root, out, false);
        }
        return out;
    }

    /** Visible clickable views (by text or id name). */
    public List<String> clickables() {
        List<String> out = new ArrayList<String>();
        for (View root : windows()) {
            collect(root, out, true);
        }
        return out;
    }

    private void collect(View v, List<String> out, boolean clickable) {
        if (!v.isShown()) {
            return;
        }
        if (!clickable && v instanceof WebView) {
            out.add("web: " + shadowOf((WebView) v).getLastLoadedUrl());
        }
        if (clickable ? (v.isClickable() && v.isEnabled()) : v instanceof TextView) {
            String label = label(v);
            if (label != null && !label.isEmpty()) {
                out.add(label);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out, clickable);
            }
        }
    }

    private static String label(View v) {
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                return t.toString();
            }
            if (v instanceof EditText && ((EditText) v).getHint() != null) {
                return ((EditText) v).getHint().toString();
            }
        }
        return idName(v);
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The topmost visible view whose text (or hint) or id name is the target, else one whose text contains it. */
    public View find(String target) {
        return find(target, false);
    }

    /** As find; only the topmost window takes taps (a dialog in front keeps them from the screen behind). */
    private View find(String target, boolean topOnly) {
        List<View> all = new ArrayList<View>();
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= (topOnly ? roots.size() - 1 : 0); i--) {
            gather(roots.get(i), all);
        }
        for (View v : all) {
            if (target.equals(label(v)) || target.equals(idName(v))) {
                return v;
            }
        }
        for (View v : all) {
            String l = label(v);
            if (l != null && l.contains(target)) {
                return v;
            }
        }
        return null;
    }

    private void gather(View v, List<View> out) {
        if (!v.isShown()) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                gather(g.getChildAt(i), out);
            }
        }
    }

    /** Taps the view: its own click, else that of a clickable parent or of the list row it stands in. */
    public boolean tap(String target) {
        View v = find(target, true);
        if (v == null) {
            return false;
        }
        for (View c = v; c != null; c = (c.getParent() instanceof View) ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView && !c.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (c.isClickable() || c.hasOnClickListeners()) {
                // as on a screen, a disabled view takes the tap and does nothing
                if (c.isEnabled()) {
                    c.performClick();
                }
                break;
            }
        }
        settle();
        return true;
    }

    /** Types into the named field (or the focused or first field), and presses Enter if asked. */
    public boolean type(String target, String text, boolean enter) {
        View v = (target != null) ? find(target) : null;
        if (!(v instanceof EditText)) {
            v = null;
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0 && v == null; i--) {
                List<View> all = new ArrayList<View>();
                gather(roots.get(i), all);
                // the list runs from the last view drawn: its last field is the first one on the screen
                for (View c : all) {
                    if (c instanceof EditText && (v == null || !v.isFocused())) {
                        v = c;
                    }
                }
            }
        }
        if (v == null) {
            return false;
        }
        EditText edit = (EditText) v;
        edit.requestFocus();
        edit.setText(text);
        if (enter) {
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        settle();
        return true;
    }

    /** Presses the back key on the topmost window (none of the app's on the home screen). */
    public void back() {
        List<View> roots = windows();
        if (!roots.isEmpty()) {
            View top = roots.get(roots.size() - 1);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** Answers the app's pending image pick (the gallery) with the PNG file; false when none is pending. */
    public boolean pick(File png) {
        ShadowActivity.IntentForResult pending = shadowOf(activity).getNextStartedActivityForResult();
        if (pending == null) {
            return false;
        }
        shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png.getAbsoluteFile())));
        settle();
        return true;
    }

    /** Where the window stands on the screen: activities' windows fill it, dialogs are placed by their gravity. */
    private Rect place(View root) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        Rect out = new Rect(0, 0, root.getWidth(), root.getHeight());
        if (lp.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
            Gravity.apply(lp.gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : lp.gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, root.getResources().getDisplayMetrics().widthPixels,
                            root.getResources().getDisplayMetrics().heightPixels), out);
        }
        return out;
    }

    /**
     * A finger on the screen at the screenshot's pixels, dispatched to the topmost window as touch
     * events with their times: down at the first point, ten moves to the second within 100 ms (none
     * when they are the same), up there.
     */
    public void finger(int x1, int y1, int x2, int y2) {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            return;
        }
        View top = roots.get(roots.size() - 1);
        Rect place = place(top);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long down = SystemClock.uptimeMillis();
        int moves = (x1 == x2 && y1 == y2) ? 0 : 10;
        touch(top, down, MotionEvent.ACTION_DOWN, x1 - place.left, y1 - place.top);
        for (int i = 1; i <= moves; i++) {
            main.idleFor(Duration.ofMillis(10));
            touch(top, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / moves - place.left,
                    y1 + (y2 - y1) * i / moves - place.top);
        }
        main.idleFor(Duration.ofMillis(50));
        touch(top, down, MotionEvent.ACTION_UP, x2 - place.left, y2 - place.top);
        settle();
    }

    private static void touch(View root, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws every window (dialogs placed by their gravity, with their dim) into one PNG. */
    public void screenshot(File file) throws Exception {
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        for (View root : windows()) {
            clearDisappearing(root);
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (lp.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect place = place(root);
            canvas.save();
            canvas.translate(place.left, place.top);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Robolectric runs view animations apart from drawing, so a container never drops a screen that
     * slid out from its disappearing views, and would draw it over the new screen: those go first.
     */
    private void clearDisappearing(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            g.clearDisappearingChildren();
            for (int i = 0; i < g.getChildCount(); i++) {
                clearDisappearing(g.getChildAt(i));
            }
        }
    }
}
