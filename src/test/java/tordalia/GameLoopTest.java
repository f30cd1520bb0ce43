/*
 * These tests run the TordaLia MIDlet on its own timer through the Emulator helpers, which show
 * screens, wait for them to settle and read private fields by name. They cover three things: a
 * level that holds at its ready prompt until a key is pressed, resuming after pauseApp, and the
 * gun sound playing to its end.
 */
package tordalia;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.EnemySprite;
import unnamed.GunSound;

/** The game as it runs on its own timer: the loop, the gun sound and resuming. */
public class GameLoopTest {
    /**
     * All the tests share this one running MIDlet, so each test first moves to the screen it needs
     * instead of relying on where the last test left the game.
     */
    static TordaLia midlet;

    @BeforeClass
    public static void startGame() throws Exception {
        midlet = Emulator.startGame();
    }

    @Test
    public void showLevelWaitsOnReadyThenTheLoopRuns() throws Exception {
        midlet.showLevelMenu();
        Emulator.settle();
        midlet.showLevel(3);
        Emulator.settle();
        GameCanvas canvas = (GameCanvas) Emulator.current();
        assertEquals(3, TordaLia.ScreenNo);
        assertEquals(1400.0, Emulator.get(GameCanvas.class, "score"));
        assertEquals(10, Emulator.get(canvas, "shotDamage"));
        assertEquals(90, Emulator.get(canvas, "health"));
        assertTrue((Boolean) Emulator.get(canvas, "showReady"));
        // The pause gives a running loop time to advance tick. Without it, the zero check would
        // pass even if the loop ignored the ready prompt.
        Thread.sleep(300);
        assertEquals(0, Emulator.get(canvas, "tick"));
        // Key code -5, the code the menus treat as select, dismisses the ready prompt and lets the
        // loop start.
        canvas.keyPressed(-5);
        // The first enemy is read before the loop advances, so the visibility check below follows
        // this same object.
        EnemySprite first = ((EnemySprite[]) Emulator.get(canvas, "enemies"))[0];
        assertTrue(Emulator.waitFor(() -> (Integer) Emulator.get(canvas, "tick") >= 10));
        assertTrue(first.getSprite().isVisible());
    }

    @Test
    public void startAppAfterPauseAppReturnsToTheScreenScreenNoNames() throws Exception {
        midlet.showMainMenu();
        Emulator.settle();
        midlet.pauseApp();
        // ScreenNo names the main menu here, so startApp has to bring back the MenuCanvas.
        midlet.startApp();
        assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof MenuCanvas));
        midlet.showLevel(2);
        midlet.pauseApp();
        midlet.startApp();
        assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof GameCanvas));
        // A level resumes at level 1.
        assertEquals(1, Emulator.get(Emulator.current(), "level"));
    }

    @Test
    public void gunSoundPlaysTheWav() throws Exception {
        GunSound sound = new GunSound();
        java.util.List<String> events = new java.util.Vector<String>();
        ((Player) Emulator.get(sound, "player")).addPlayerListener((p, event, data) -> events.add(event));
        sound.play(1);
        // MicroEmulator reports the end of the clip it played.
        assertTrue(Emulator.waitFor(() -> events.contains(javax.microedition.media.PlayerListener.END_OF_MEDIA)));
    }
}
