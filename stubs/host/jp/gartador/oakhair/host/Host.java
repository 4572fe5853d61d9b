/*
 * Host stand-in: the start of the app. It runs RootActivityImpl from its launcher intent in
 * Robolectric with the shop's server replacement, and does the device's part for a user at a
 * terminal: after each step it prints what the system reports (activities of other apps started,
 * new notifications, the app's end), saves the screen as target/host/step-N.png and prints the
 * visible texts and the clickable views; it reads commands from standard input (see README).
 * Its name matches none of surefire's test patterns, so `mvn test` never runs it.
 */
package jp.gartador.oakhair.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Host {

    private final Device device = new Device();
    private int step = 0;

    @Test
    public void run() throws Exception {
        device.startServer();
        try {
            device.launch();
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                String cmd = line.split(" ", 2)[0];
                String arg = line.contains(" ") ? line.split(" ", 2)[1] : "";
                if (cmd.equals("quit")) {
                    break;
                } else if (cmd.equals("tap")) {
                    if (!device.tap(arg)) {
                        System.out.println("no visible view: " + arg);
                    }
                } else if (cmd.equals("type") || cmd.equals("enter")) {
                    if (!device.type(null, arg, cmd.equals("enter"))) {
                        System.out.println("no text field");
                    }
                } else if (cmd.equals("pick")) {
                    if (!device.pick(new File(arg))) {
                        System.out.println("no image pick pending");
                    }
                } else if (cmd.equals("touch") && arg.split(" ").length == 2) {
                    String[] at = arg.split(" ");
                    device.finger(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[0]), Integer.parseInt(at[1]));
                } else if (cmd.equals("swipe") && arg.split(" ").length == 4) {
                    String[] at = arg.split(" ");
                    device.finger(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]), Integer.parseInt(at[3]));
                } else if (cmd.equals("back")) {
                    device.back();
                } else if (cmd.equals("home")) {
                    device.home();
                } else if (cmd.equals("launch")) {
                    device.launch();
                } else if (cmd.equals("notification")) {
                    if (!device.notification()) {
                        System.out.println("no notification");
                    }
                } else if (cmd.equals("alarm")) {
                    if (!device.alarm()) {
                        System.out.println("no alarm set");
                    }
                } else if (cmd.equals("wait")) {
                    device.settle();
                } else if (cmd.equals("beacon") && arg.split(" ").length == 4) {
                    String[] b = arg.split(" ");
                    device.beacon(b[0], Integer.parseInt(b[1]), Integer.parseInt(b[2]), Integer.parseInt(b[3]));
                } else if (cmd.equals("push")) {
                    device.push(arg);
                } else if (cmd.equals("server") && !arg.isEmpty()) {
                    // the shop's side: a request run on the server replacement (e.g. a stamp given in the shop)
                    System.out.print(device.server.handle(arg.split(" ", 2)[0], arg.contains(" ") ? arg.split(" ", 2)[1] : ""));
                    continue;
                } else {
                    System.out.println("commands: tap <text|id>, touch <x> <y>, swipe <x1> <y1> <x2> <y2>, type <text>,"
                            + " enter <text>, pick <png>, back, home, launch, wait, beacon <uuid> <major> <minor> <rssi>,"
                            + " push <message>, notification, alarm, server <TAG> <params>, quit");
                    continue;
                }
                show();
            }
        } finally {
            device.stopServer();
        }
    }

    private void show() throws Exception {
        for (String line : device.system()) {
            System.out.println(line);
        }
        File png = new File("target/host/step-" + (step++) + ".png");
        device.screenshot(png);
        System.out.println("== screen: " + png.getPath());
        System.out.println("texts: " + device.texts());
        System.out.println("clickable: " + device.clickables());
        System.out.println("> ");
        System.out.flush();
    }
}
