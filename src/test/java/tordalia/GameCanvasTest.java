/*
 * Tests gameplay on one GameCanvas that the class-wide setup starts once, with its timer cancelled
 * and no ad pending, so each test advances the loop itself through Emulator's step and stepUntil.
 * midlet and canvas are shared by all tests, and every test but the high-score one begins a level
 * with play. The small readers fetch private fields by reflection. Saved settings live in the
 * record store and outlive a test, so the tests that check the high score write it before reading
 * it.
 */
package tordalia;

import static org.junit.Assert.*;
import static tordalia.Emulator.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.EnemySprite;
import unnamed.SettingsStore;

/** Gameplay, stepped by the test: the game's own timer is stopped. */
public class GameCanvasTest {
    static TordaLia midlet;
    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        midlet = startGame();
        // With the timer cancelled, updateGame and paint run only when a test calls step or
        // stepUntil, so each turn is under the test's control.
        canvas = stopGameTimer(midlet);
        // No interstitial here: the ad service answers this game's refreshes with no ad.
        set(get(get(canvas, "adSource"), "adLoader"), "appId", "");
        // adBanner is static and may already hold the banner fetched at startup; clearing it keeps
        // the end of a run in STATE_PLAY.
        AdSource.adBanner = null;
    }

    static double score() throws Exception {
        return (Double) get(GameCanvas.class, "score");
    }

    static Sprite player() throws Exception {
        return ((unnamed.Player) get(canvas, "player")).getSprite();
    }

    /** The slot of the enemy spawned last. */
    static int spawned() throws Exception {
        // Adding 4 before taking mod 5 steps back one of five slots with wrap-around: spawnIndex 0
        // gives slot 4, spawnIndex 3 gives slot 2.
        return ((Integer) get(canvas, "spawnIndex") + 4) % 5;
    }

    /** Empties the last spawned enemy's health as player bullets do, one call per hit; returns the hits. */
    static int kill() throws Exception {
        int enemy = spawned();
        int hits = 0;
        // Stops on the slot's killed flag, so the returned count includes the finishing hit.
        while (!((boolean[]) get(canvas, "enemyKilled"))[enemy]) {
            canvas.hitEnemy(enemy);
            hits++;
        }
        return hits;
    }

    @Test
    public void playerMovesWhileHeldAndShotsKill() throws Exception {
        play(midlet, canvas, 1);
        step(canvas, 1);
        int x = player().getX();
        // 52 is the key code of 4, which moves left; the flag stays set while held, so four steps
        // move the sprite.
        canvas.keyPressed(52);
        step(canvas, 4);
        assertTrue(player().getX() < x);
        canvas.keyReleased(52);
        assertFalse(GameCanvas.leftHeld);
        // A press near the right edge of the 240-wide screen holds right, and its release drops
        // the hold.
        canvas.pointerPressed(235, 200);
        assertTrue(GameCanvas.rightHeld);
        canvas.pointerReleased(235, 200);
        assertFalse(GameCanvas.rightHeld);

        int slot = spawned();
        EnemySprite enemy = ((EnemySprite[]) get(canvas, "enemies"))[slot];
        assertTrue(enemy.getSprite().isVisible());
        // Releasing 5 shoots.
        assertTrue(stepUntil(canvas, () -> {
            if (((int[]) get(canvas, "enemyHealth"))[slot] == 0) {
                return true;
            }
            // 53 is the key code of 5; the release is repeated each turn until that enemy's health
            // reaches 0.
            canvas.keyReleased(53);
            return false;
        }));
        // The score is counted in later steps, so the loop runs until it reaches 20.0, what this
        // one level 1 kill gives.
        assertTrue(stepUntil(canvas, () -> score() == 20.0));
        assertFalse(enemy.getSprite().isVisible());

        canvas.pointerReleased(player().getX() + 5, player().getY() + 5);
        assertTrue((Boolean) get(GameCanvas.class, "shooting"));
    }

    @Test
    public void oneHitEmptiesTheCooldownAtLevelOneAndFiveAtLevelFive() throws Exception {
        play(midlet, canvas, 1);
        step(canvas, 1);
        assertEquals(1, kill());
        play(midlet, canvas, 5);
        step(canvas, 1);
        assertEquals(5, kill());
        // The last hit overshoots, and the bar is clamped at zero.
        assertEquals(0, ((int[]) get(canvas, "enemyHealth"))[spawned()]);
    }

    @Test
    public void theThirdHitEndsTheRunAndTheScoreIsSaved() throws Exception {
        play(midlet, canvas, 1);
        set(GameCanvas.class, "score", 140.0);
        // Clears the saved high score, so the "140.0" read back later can only come from this run.
        SettingsStore.write("highscore", "");
        // Health passes through 30 with the run still going; stepping on, a further hit sets
        // crashed and health 0.
        assertTrue(stepUntil(canvas, () -> (Integer) get(canvas, "health") == 30));
        assertFalse((Boolean) get(canvas, "crashed"));
        assertTrue(stepUntil(canvas, () -> (Boolean) get(canvas, "crashed")));
        assertEquals(0, get(canvas, "health"));
        // The game-over image, then the high-score screen.
        assertTrue(stepUntil(canvas, () -> (Boolean) get(GameCanvas.class, "gameEnded")));
        assertEquals(140.0, get(GameCanvas.class, "highScore"));
        assertEquals("140.0", SettingsStore.read("highscore"));
        // After game over the top strip is the homepage link.
        canvas.pointerReleased(120, 10);
        assertTrue(opened(MenuCanvas.topAdUrl));
    }

    @Test
    public void highScoreKeptWhenBeatenOrTiedNotWhenLower() throws Exception {
        SettingsStore.write("highscore", "500.0");
        set(GameCanvas.class, "score", 300.0);
        // 300 is below the saved 500, so neither the record nor highScore changes.
        GameCanvas.updateHighscore();
        assertEquals("500.0", SettingsStore.read("highscore"));
        assertEquals(500.0, get(GameCanvas.class, "highScore"));
        set(GameCanvas.class, "score", 500.0);
        // A tie keeps 500; only 520, above it, is written back.
        GameCanvas.updateHighscore();
        assertEquals(500.0, get(GameCanvas.class, "highScore"));
        set(GameCanvas.class, "score", 520.0);
        GameCanvas.updateHighscore();
        assertEquals("520.0", SettingsStore.read("highscore"));
    }

    @Test
    public void reachingTheThresholdUnlocksTheNextLevel() throws Exception {
        // Unlock score for levels 1 to 4; each pass sets the score 20 below it so one kill reaches
        // it, e.g. 580 + 20 = 600.
        int[] thresholds = {600, 1400, 2200, 3000};
        for (int level = 1; level <= 4; level++) {
            play(midlet, canvas, level);
            step(canvas, 1);
            set(GameCanvas.class, "score", thresholds[level - 1] - 20.0);
            kill();
            assertTrue(stepUntil(canvas, () -> (Boolean) get(canvas, "levelStarting")));
            // Passing level n saves "1" under level n+1, e.g. level2 after level 1.
            assertEquals("1", SettingsStore.read("level" + (level + 1)));
            assertEquals(1, MenuCanvas.levelSprites[level - 1].getFrame());
        }
        // The level image, then the level menu, where level 5 is open.
        assertTrue(waitFor(() -> {
            // Each check steps the loop once more, through the level image, until the display
            // switches to the menu.
            step(canvas, 1);
            return Emulator.current() instanceof MenuCanvas;
        }));
        MenuCanvas menu = (MenuCanvas) Emulator.current();
        assertEquals(menu.LEVEL_MENU, menu.state);
        MenuCanvas.selectedItem = 5;
        menu.keyPressed(-5);
        assertTrue(waitFor(() -> Emulator.current() == canvas));
        assertEquals(5, get(canvas, "level"));

        // After a restart the saved flags open the levels again.
        MenuCanvas.levelSprites[0].setFrame(0);
        // With frame 0 forced just before, only the saved flags can turn the first sprite back to
        // frame 1.
        GameCanvas.loadLevelProgress();
        assertEquals(1, MenuCanvas.levelSprites[0].getFrame());

        // Level 5 starts at 3000, which is not level 4's unlock.
        play(midlet, canvas, 5);
        step(canvas, 1);
        set(GameCanvas.class, "score", 2980.0);
        // 2980 + 20 = 3000 equals level 4's unlock, yet at level 5 no level start follows.
        kill();
        assertTrue(stepUntil(canvas, () -> score() == 3000.0));
        assertFalse((Boolean) get(canvas, "levelStarting"));
    }

    @Test
    public void pauseStopsTheLoopUntilResumed() throws Exception {
        play(midlet, canvas, 1);
        step(canvas, 2);
        // -6 is the left soft key, which pauses: the button shows frame 0 and tick stops across
        // five steps.
        canvas.keyPressed(-6);
        assertEquals(0, ImageScaler.pauseButton.getFrame());
        Object tick = get(canvas, "tick");
        step(canvas, 5);
        assertEquals(tick, get(canvas, "tick"));
        canvas.keyPressed(-6);
        assertEquals(1, ImageScaler.pauseButton.getFrame());
        step(canvas, 5);
        assertNotEquals(tick, get(canvas, "tick"));
        // The pause button at the bottom left.
        canvas.pointerReleased(5, 315);
        // The tap at (5, 315) falls in the pause sprite, which sits at the bottom left with its
        // bottom on the screen's edge.
        assertTrue((Boolean) get(canvas, "paused"));
        assertFalse(GameCanvas.gameActive);
    }

    @Test
    public void linksSoundAndMenu() throws Exception {
        play(midlet, canvas, 1);
        // * and u, or a tap on the sound button, turn the gun sound off and on.
        canvas.keyPressed(42);
        // 42 is the code of *, 117 of u; each, like the tap below, flips the sound button's frame.
        assertEquals(1, canvas.soundButton.getFrame());
        canvas.keyPressed(117);
        assertEquals(0, canvas.soundButton.getFrame());
        canvas.pointerPressed(canvas.soundButton.getX() + 2, canvas.soundButton.getY() + 2);
        assertEquals(1, canvas.soundButton.getFrame());

        // -2 then select (-5) opens bottomAdUrl and leaves the game paused.
        canvas.keyPressed(-2);
        canvas.keyPressed(-5);
        assertTrue(opened(MenuCanvas.bottomAdUrl));
        assertTrue((Boolean) get(canvas, "paused"));
        canvas.keyPressed(-6);
        canvas.keyPressed(-1);
        assertFalse(GameCanvas.gameActive);
        canvas.keyPressed(-2);
        assertTrue((Boolean) get(canvas, "paused"));

        canvas.keyPressed(-7);
        assertTrue(waitFor(() -> Emulator.current() instanceof MenuCanvas));
        play(midlet, canvas, 1);
        canvas.pointerPressed(235, 315);
        assertTrue(waitFor(() -> Emulator.current() instanceof MenuCanvas));
        assertEquals(5, TordaLia.ScreenNo);
    }

    @Test
    public void thePoolHoldsTwoBullets() throws Exception {
        play(midlet, canvas, 1);
        unnamed.Player shooter = (unnamed.Player) get(canvas, "player");
        Object[] bullets = (Object[]) get(shooter, "bullets");
        shooter.fire();
        // Moving the first bullet once gives it a y that a reused slot would reset, which the
        // final check detects.
        shooter.updateBullets();
        Sprite first = ((unnamed.BulletSprite) bullets[0]).getSprite();
        int y = first.getY();
        shooter.fire();
        shooter.fire();
        assertTrue(((unnamed.BulletSprite) bullets[1]).getSprite().isVisible());
        // The third shot finds the first bullet still in flight and is dropped.
        assertEquals(y, first.getY());
    }
}
