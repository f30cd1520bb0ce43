package tordalia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import stubs.AdServer;

/** Starts a MIDlet headless in MicroEmulator, with the ad stand-in behind the JVM's proxy setting. */
public final class Emulator {
    /** The URLs the MIDlet handed to platformRequest, in order. */
    public static final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * MicroEmulator's message for a platformRequest. The URL follows this text.
     */
    private static final String PREFIX = "MIDlet requests that the device handle the following URL: ";

    public static MIDlet start(String midletClass) throws Exception {
        // The returned port becomes the HTTP proxy, so the MIDlet's ad requests reach AdServer.
        int port = AdServer.start(0);
        // Set before the MIDlet starts, so its very first ad request already goes through the
        // proxy.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Registered before start, so no URL opened during startup is missed.
        Message.addListener((level, title, text, throwable) -> {
            if (text != null && text.startsWith(PREFIX)) {
                urls.add(text.substring(PREFIX.length()));
            }
        });
        // A 240 x 320 device. The tests rely on this size for ad and tap coordinates.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
            midletClass, "--propertiesjad", "TordaLia.jad"});
        // If no MIDlet becomes current within 10 s, the result is null.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null);
        return MIDletBridge.getCurrentMIDlet();
    }

    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Waits until the display has delivered the events posted so far, such as hide and show. */
    public static void settle() throws Exception {
        // callSerially runs after the events already queued, so the count-down marks them as
        // delivered.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        done.await();
    }

    /** Waits up to 10 s for the condition; false when it never held. */
    public static boolean waitFor(Condition condition) throws Exception {
        // 200 tries, 50 ms apart, is 10 s.
        for (int i = 0; i < 200; i++) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits for the URL to be handed to the platform. */
    public static boolean opened(String url) throws Exception {
        return waitFor(() -> urls.contains(url));
    }

    /** Starts TordaLia and waits through its intro to the home screen. */
    public static TordaLia startGame() throws Exception {
        TordaLia midlet = (TordaLia) start("tordalia.TordaLia");
        if (!waitFor(() -> current() instanceof ImageScaler)) {
            throw new AssertionError("the intro did not lead to the home screen");
        }
        return midlet;
    }

    /** Reads a field, private ones included; a Class target reads a static field. */
    public static Object get(Object target, String name) throws Exception {
        // A Class target reads a static field, with a null receiver.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    private static java.lang.reflect.Field field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the class itself, not at its superclasses.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Stops the game's own timer, so a test steps the game itself. */
    public static GameCanvas stopGameTimer(TordaLia midlet) throws Exception {
        GameCanvas canvas = (GameCanvas) get(midlet, "levelScreen");
        ((java.util.Timer) get(canvas, "timer")).cancel();
        return canvas;
    }

    /**
     * Starts level n from the level menu, as a player does, and clears its ready image with
     * select; its first enemy comes in the middle. (MicroEmulator ends a switch from the game to
     * the game itself with the game hidden, which pauses it.)
     */
    public static void play(TordaLia midlet, GameCanvas canvas, int level) throws Exception {
        // Going through the level menu first makes showLevel a switch away from the menu, not from
        // the game to itself.
        midlet.showLevelMenu();
        settle();
        midlet.showLevel(level);
        set(canvas, "spawnIndex", 0);
        // The show event posts the hide of the screen before it: one settle for each.
        settle();
        // The second settle is for the hide event.
        settle();
        // Select clears the level's ready image.
        canvas.keyPressed(-5);
    }

    private static javax.microedition.lcdui.Graphics screen;

    /** Runs n turns of the game loop: a step of the game, then a paint. */
    public static void step(GameCanvas canvas, int n) {
        if (screen == null) {
            // An offscreen 240 x 320 image to paint into, created once and reused.
            screen = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        }
        for (int i = 0; i < n; i++) {
            // The same order as Obstacle: a step of the game, then a paint.
            canvas.updateGame();
            canvas.paint(screen);
        }
    }

    /** Runs the loop until the condition holds, at most 2000 turns; false when it never held. */
    public static boolean stepUntil(GameCanvas canvas, Condition condition) throws Exception {
        // The condition is checked before the first step, so one that already holds needs no
        // steps.
        for (int i = 0; i < 2000; i++) {
            if (condition.holds()) {
                return true;
            }
            step(canvas, 1);
        }
        return false;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
