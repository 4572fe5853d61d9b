/*
 * Host stand-in: the device's part for runs of the app under Robolectric (its host). It starts the
 * shop's server replacement, launches RootActivityImpl from its launcher intent, lets the main
 * looper run until the app is quiet, finds, taps and types into the views of every window, presses
 * back and draws the windows into a PNG. Host (the start) and the tests drive the app through it.
 */
package jp.gartador.oakhair.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.gartador.oakhair.R;
import jp.gartador.oakhair.RootActivityImpl;
import jp.gartador.oakhair.server.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class Device {

    public ShopServer server;
    public ActivityController<RootActivityImpl> controller;
    public RootActivityImpl activity;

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

    /** Starts the app as its launcher does and waits until it is quiet. */
    public RootActivityImpl launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(RootActivityImpl.class, intent).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs the main looper (and its clock) until nothing has happened for a while. */
    public void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quiet = start;
        while (System.currentTimeMillis() - quiet < 900 && System.currentTimeMillis() - start < 30000) {
            if (!main.isIdle()) {
                main.idle();
                quiet = System.currentTimeMillis();
            }
            main.idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The window roots, bottom first (the activity, then dialogs). */
    public List<View> windows() {
        List<View> roots = new ArrayList<View>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isShown()) {
                roots.add(v);
            }
        }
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
        List<View> all = new ArrayList<View>();
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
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
        View v = find(target);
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
                c.performClick();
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

    /** Presses the back key on the topmost window. */
    public void back() {
        List<View> roots = windows();
        View top = roots.get(roots.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Draws every window (dialogs placed by their gravity, with their dim) into one PNG. */
    public void screenshot(File file) throws Exception {
        Activity a = activity;
        int w = a.getResources().getDisplayMetrics().widthPixels;
        int h = a.getResources().getDisplayMetrics().heightPixels;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        boolean first = true;
        for (View root : windows()) {
            clearDisappearing(root);
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            int x = 0, y = 0;
            if (!first && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                Rect out = new Rect();
                Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, root.getWidth(), root.getHeight(),
                        new Rect(0, 0, w, h), out);
                x = out.left;
                y = out.top;
            }
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
            first = false;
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
