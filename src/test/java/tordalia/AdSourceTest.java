package tordalia;

import static org.junit.Assert.*;
import static tordalia.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The full-screen ad between a run's end and what follows; the test with no ad runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdSourceTest {
    static TordaLia midlet;
    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        midlet = startGame();
        // With the game's timer stopped, the test steps the game itself.
        canvas = stopGameTimer(midlet);
    }

    /** Plays level 1 until the third enemy hit crashes it. */
    static void crash() throws Exception {
        play(midlet, canvas, 1);
        // Fails if no crash comes within 2000 turns.
        assertTrue(stepUntil(canvas, () -> (Boolean) get(canvas, "crashed")));
    }

    @Test
    public void aCrashShowsTheReadyAdThenTheHighScore() throws Exception {
        // The ad asked for when the game was built.
        assertTrue(waitFor(() -> AdSource.adBanner != null));
        crash();
        assertTrue(stepUntil(canvas, () -> GameCanvas.state == GameCanvas.STATE_AD));
        // The ad comes before the high-score screen.
        assertFalse((Boolean) get(GameCanvas.class, "gameEnded"));
        // Scaled to the emulated 240 x 320 screen.
        assertEquals(240, AdSource.adBanner.getWidth());
        assertEquals(320, AdSource.adBanner.getHeight());
        // A few paints with the ad showing before any input.
        step(canvas, 3);
        canvas.keyPressed(-5);
        assertTrue(opened("http://api.adserver.example/Advertisement/1.1/Click?aid=tordalia"));
        // The right soft key closes the ad.
        canvas.keyPressed(-7);
        assertNull(AdSource.adBanner);
        assertEquals(GameCanvas.STATE_PLAY, GameCanvas.state);
        // One more step after the close reaches the high score.
        step(canvas, 1);
        assertTrue((Boolean) get(GameCanvas.class, "gameEnded"));
    }

    @Test
    public void withNoAdTheCrashGoesStraightToTheHighScore() throws Exception {
        // The ad service answers this game's refreshes with no ad from here on.
        set(get(get(canvas, "adSource"), "adLoader"), "appId", "");
        // Clears any ad received earlier, which would otherwise still show.
        AdSource.adBanner = null;
        crash();
        assertTrue(stepUntil(canvas, () -> {
            // Every turn checks that the state never became STATE_AD.
            assertEquals(GameCanvas.STATE_PLAY, GameCanvas.state);
            return (Boolean) get(GameCanvas.class, "gameEnded");
        }));
    }
}
