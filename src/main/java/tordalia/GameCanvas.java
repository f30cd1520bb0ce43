/*
 * Runs a one-screen shooting game on a full-screen MIDP canvas. The constructor loads scaled
 * artwork, builds the player, five enemy slots and the sound, then schedules an Obstacle task
 * built from this canvas to run every 50 ms. startLevel resets the per-level state. updateGame
 * spawns, animates and scores enemies, fires the player's shots and applies enemy bullet hits.
 * paint draws by state and also runs the crash and level-up countdowns through the shared tick
 * counter. Key and pointer handlers change static flags (gameActive, shooting, leftHeld,
 * rightHeld), pause, sound and lane selection, so other classes can read the public ones.
 */
package tordalia;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Background;
import unnamed.BackgroundView;
import unnamed.EnemySprite;
import unnamed.GameOverImage;
import unnamed.GunSound;
import unnamed.Player;
import unnamed.SettingsStore;

/**
 * One instance serves as the play screen. Most game flags are static, so they are shared with
 * every other instance and with the classes that read the public ones.
 */
public final class GameCanvas extends Canvas {
    /**
     * Created once in the constructor and never rescheduled afterwards.
     */
    private Timer timer;
    /**
     * Height of the strip at the bottom kept for the bottom ad image. It sets both the ground line
     * (screenHeight minus it) and the vertical position of the ad images.
     */
    private static int bottomMargin = 0;
    /**
     * Both entries start true, so the lane range is firstLane 0 to lastLane 2 unless other code
     * changes them.
     */
    private static boolean[] optionFlags = { true, true };
    /**
     * These state values are plain ints and not constants. paint draws the game for STATE_PLAY,
     * hands off to adSource for STATE_AD, and leaves a blank white screen for any other value.
     */
    public static int STATE_PLAY = 1;
    private static int STATE_PAUSE = 2;
    public static int STATE_AD = 3;
    public static int state = STATE_PLAY;
    /**
     * Static, so it survives between startLevel calls. Kills raise it in steps of 20.0, and the
     * level-unlock tests in updateGame compare it exactly.
     */
    private static double score;
    /**
     * Holds the last value read from or written to the "highscore" setting by updateHighscore.
     */
    private static double highScore = 0.0;
    /**
     * Master run flag. updateGame, toggleSound, keyReleased and the pointer move and sound taps
     * all do nothing while it is false.
     */
    public static boolean gameActive;
    public int screenHeight;
    public int screenWidth;
    /**
     * currentLane moves between firstLane and lastLane with the up and down keys. Lane 1
     * (homeLane) is normal play, homeLane + 1 highlights the bottom ad, and lane 0 lets fire open
     * the top link once the game has ended.
     */
    private int firstLane;
    private int lastLane;
    private int homeLane;
    private int currentLane;
    private boolean sizeSupported;
    private Font scoreFont;
    /**
     * Number of enemy slots. It sizes the three parallel enemy arrays below, and every per-enemy
     * loop runs up to it.
     */
    private int itemCount;
    private TordaLia midlet;
    private Background background;
    private Player player;
    private BackgroundView backgroundView;
    private EnemySprite[] enemies;
    /**
     * Remaining health per slot, in pixels, because paint draws it directly as the health bar
     * width.
     */
    private int[] enemyHealth;
    /**
     * Set by hitEnemy and cleared when the death animation ends in updateGame. While it is set,
     * the slot is dying and cannot be killed again.
     */
    private boolean[] enemyKilled;
    private GameOverImage gameOverImage;
    private AdSource adSource;
    private GunSound soundPlayer;
    /**
     * Frame counter used by updateGame for animation, shooting and spawn timing, and by paint for
     * the end-of-crash and level-up countdowns. Several paths reset it.
     */
    private int tick;
    /**
     * health starts at 3 * screenWidth / 8 and each enemy bullet removes hitDamage = screenWidth /
     * 8. At width 240 that is 90 then 60 then 30 then 0, so the third hit drops it below 30 and
     * crashes.
     */
    private int health;
    private int hitDamage;
    private int groundY;
    /**
     * Round-robin index of the slot the next spawn uses. It wraps from itemCount - 1 back to 0.
     */
    private int spawnIndex;
    private int shotDamage;
    private int level;
    /**
     * crashed, levelStarting and gameEnded each stop updateGame and make paint draw their overlay
     * screens.
     */
    private boolean crashed;
    private boolean paused;
    private boolean showReady;
    private boolean levelStarting;
    private Image scoreLabel;
    private Image pauseImage;
    private Image soundIcon;
    private Image highscoreImage;
    private Image levelImage;
    public Sprite soundButton;
    private Font hudFont;
    public static Image readyImage;
    /**
     * Set when an enemy spawns and cleared when a dying enemy is removed, so only one spawn
     * happens per kill. A spawn is also forced whenever tick is a multiple of 1100.
     */
    private static boolean spawnLocked;
    public static boolean playerHit;
    /**
     * True from shoot() until the shoot animation reaches its firing frame in updateGame. While it
     * is set, further shoot requests are ignored.
     */
    private static boolean shooting;
    public static boolean leftHeld;
    public static boolean rightHeld;
    private static boolean gameEnded;

    /**
     * Order matters here: adSource must exist before loadImages calls its layout, and loadImages
     * must run before createSprite and the soundButton, because it loads the images they use.
     */
    GameCanvas(final TordaLia midlet) {
        this.screenHeight = Layout.height;
        this.screenWidth = Layout.width;
        this.homeLane = 1;
        this.currentLane = 1;
        this.sizeSupported = true;
        this.scoreFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.itemCount = 5;
        this.enemies = new EnemySprite[this.itemCount];
        this.enemyHealth = new int[this.itemCount];
        this.enemyKilled = new boolean[this.itemCount];
        this.setFullScreenMode(true);
        this.midlet = midlet;
        // Screens up to 320 px tall keep a 35 px ad strip and taller ones keep 50 px. For example,
        // 320 gives 35 and 400 gives 50.
        if (this.screenHeight <= 320) {
            GameCanvas.bottomMargin = 35;
        }
        else {
            GameCanvas.bottomMargin = 50;
        }
        // A small plain font on screens up to 240 px tall, otherwise a large italic font. It is
        // used for the in-game score.
        if (this.screenHeight <= 240) {
            this.hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        else {
            this.hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE);
        }
        this.adSource = new AdSource(this.midlet);
        this.background = new Background(this);
        this.player = new Player(this);
        this.backgroundView = new BackgroundView(this);
        // Each slot gets its own EnemySprite so that each enemy's position, animation and bullet
        // are separate.
        for (int index = 0; index < this.itemCount; ++index) {
            this.enemies[index] = new EnemySprite(this);
        }
        this.gameOverImage = new GameOverImage(this);
        this.soundPlayer = new GunSound();
        // Lane selection range depends on which optional bars are enabled
        if (GameCanvas.optionFlags[0]) {
            this.firstLane = 0;
        }
        else {
            this.firstLane = 1;
        }
        if (GameCanvas.optionFlags[1]) {
            this.lastLane = this.homeLane + 1;
        }
        else {
            this.lastLane = this.homeLane;
        }
        this.loadImages();
        this.player.createSprite();
        this.backgroundView.createSprite();
        // The sound icon is scaled to twice its frame width, so the Sprite cuts it into two
        // side-by-side frames. Frame 0 means sound on and toggleSound flips to frame 1.
        this.soundButton = new Sprite(this.soundIcon, this.soundIcon.getWidth() / 2, this.soundIcon.getHeight());
        // Puts the button in the top-right corner with a 5 px gap from the edge, at one sixteenth
        // of the screen height. At 240x320 its top is at y = 20.
        this.soundButton.setPosition(this.screenWidth - this.soundButton.getWidth() - 5, this.screenHeight / 16);
        if (this.timer == null) {
            this.timer = new Timer();
            // First run after 100 ms, then repeated about every 50 ms. The Timer's own thread runs
            // these, not the UI thread.
            this.timer.schedule(new Obstacle(this), 100L, 50L);
        }
    }

    /**
     * Must run before play starts, because it sets groundY, shotDamage, hitDamage and health. It
     * leaves the game waiting on the ready screen with gameActive false.
     */
    public final void startLevel(final int levelNumber) {
        // Ground line for the player's feet. For example, 320 - 35 = 285.
        this.groundY = this.screenHeight - GameCanvas.bottomMargin;
        // Frame 1 is the running state, since togglePause treats frame 1 as "not paused".
        ImageScaler.pauseButton.setFrame(1);
        this.currentLane = 1;
        // The ready overlay blocks updateGame until fire or a tap clears it and sets gameActive.
        this.showReady = true;
        GameCanvas.gameActive = false;
        this.paused = false;
        this.crashed = false;
        this.levelStarting = false;
        GameCanvas.playerHit = false;
        GameCanvas.rightHeld = false;
        GameCanvas.leftHeld = false;
        GameCanvas.shooting = false;
        GameCanvas.gameEnded = false;
        GameCanvas.score = 0.0;
        try {
            // Each level starts with the score needed to unlock it
            if (levelNumber == 1) {
                GameCanvas.score = 0.0;
            }
            else {
                // Level 2 starts at 600, level 3 at 1400, level 4 at 2200 and level 5 at 3000.
                // These are the thresholds updateGame tests. Level 1 needs 30 kills of 20 points
                // to reach 600, and each later level needs 40 more kills.
                GameCanvas.score = 600 + (levelNumber - 2) * 800;
            }
            this.level = levelNumber;
            this.background.load(this.level);
            for (int i = 0; i < this.itemCount; ++i) {
                // Levels 1 and 2 load enemy type 1 and every higher level loads type 2.
                if (this.level == 1 || this.level == 2) {
                    this.enemies[i].loadEnemy(1);
                }
                else {
                    this.enemies[i].loadEnemy(2);
                }
            }
            // shotDamage is what hitEnemy removes per hit. At width 240 a spawn sets an enemy's
            // health to 30, so one hit empties it at level 1 (shotDamage 30) and five hits at level
            // 5 (shotDamage 6).
            this.shotDamage = this.screenWidth / 8 / levelNumber;
            this.soundButton.setFrame(0);
            this.tick = 0;
            this.hitDamage = this.screenWidth / 8;
            this.health = 3 * this.screenWidth / 8;
            // Every slot starts hidden and not dying, with its bullet parked at the origin and
            // hidden. This keeps enemies left over from the previous level from being drawn or
            // hitting the player.
            for (int j = 0; j < this.itemCount; ++j) {
                this.enemyKilled[j] = false;
                this.enemies[j].getSprite().setVisible(false);
                this.enemies[j].getBullet().getSprite().setPosition(0, 0);
                this.enemies[j].hideBullet();
            }
            // Centres the player horizontally with its bottom edge on groundY.
            this.player.getSprite().setPosition((this.screenWidth - this.player.getSprite().getWidth()) / 2, this.groundY - this.player.getSprite().getHeight());
            // backgroundView centred, its middle at the player's top plus screenHeight/24. updateGame
            // aims enemies at a quarter of the way down it.
            this.backgroundView.getSprite().setPosition((this.screenWidth - this.backgroundView.getSprite().getWidth()) / 2, this.groundY - this.player.getSprite().getHeight() - this.backgroundView.getSprite().getHeight() / 2 + this.screenHeight / 24);
            this.player.hideBullets();
            // Unlocked so that the first updateGame call spawns an enemy right away.
            GameCanvas.spawnLocked = false;
        }
        catch (Exception e) {
            // Any failure part-way through is only printed, so the level can start with the state
            // only partly reset.
            System.out.println("Exception in setGame Initials  : :  " + e);
        }
    }

    /**
     * Any size other than the fixed Layout dimensions, such as after a rotation, marks the screen
     * unsupported. paint then shows only the warning and key input is ignored until the size
     * matches again.
     */
    protected final void sizeChanged(final int width, final int height) {
        if (this.getWidth() == Layout.width && this.getHeight() == Layout.height) {
            this.sizeSupported = true;
        }
        else {
            this.sizeSupported = false;
        }
    }

    protected final void paint(final Graphics g) {
        // Anchor 17 is HCENTER | TOP, so each warning line is centred on the canvas width.
        // Clearing gameActive also stops updateGame.
        if (!this.sizeSupported) {
            GameCanvas.gameActive = false;
            final Graphics warning = g;
            final GameCanvas warningCanvas = this;
            final int width = warningCanvas.getWidth();
            final int height = warningCanvas.getHeight();
            warning.setColor(25, 25, 25);
            warning.fillRect(0, 0, width, height);
            warning.setColor(255, 255, 255);
            warning.drawString("screen orientation change", width / 2, 55, 17);
            warning.drawString("is not supported", width / 2, 75, 17);
            warning.drawString("Please switch back to", width / 2, 95, 17);
            warning.drawString("previous screen orientation", width / 2, 115, 17);
            return;
        }
        g.setColor(25, 25, 25);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 255);
        // The white fill covers the dark fill just drawn, so the visible base colour during play
        // is white under the background.
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (GameCanvas.state == GameCanvas.STATE_PLAY) {
            final Graphics game = g;
            final GameCanvas gameCanvas = this;
            game.setColor(255, 255, 255);
            game.fillRect(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
            // Drawing order sets what covers what: background, then enemies with their bullets and
            // health bars, then backgroundView, then the player, then the HUD and overlays on top.
            gameCanvas.background.paint(game);
            for (int index = 0; index < gameCanvas.itemCount; ++index) {
                gameCanvas.enemies[index].paint(game);
                gameCanvas.enemies[index].getBullet().paint(game);
                if (gameCanvas.enemies[index].getSprite().isVisible()) {
                    // Health bar above each visible enemy
                    final EnemySprite enemy = gameCanvas.enemies[index];
                    final int idx = index;
                    final EnemySprite barEnemy = enemy;
                    final Graphics barGraphics = game;
                    final GameCanvas barCanvas = gameCanvas;
                    barGraphics.setColor(255, 255, 0);
                    // The bar width is the remaining health, and the outline width screenWidth/8
                    // is the value set at spawn, so the bar shrinks from full to empty. Its height
                    // is 3 px on a 320-high screen.
                    barGraphics.fillRect(barEnemy.getSprite().getX() + barEnemy.getSprite().getWidth() / 4, barEnemy.getSprite().getY(), barCanvas.enemyHealth[idx], barCanvas.screenHeight / 106);
                    barGraphics.setColor(255, 0, 0);
                    barGraphics.drawRect(barEnemy.getSprite().getX() + barEnemy.getSprite().getWidth() / 4, barEnemy.getSprite().getY(), barCanvas.screenWidth / 8, barCanvas.screenHeight / 106);
                    barGraphics.setColor(0, 0, 0);
                }
            }
            gameCanvas.backgroundView.paint(game);
            gameCanvas.player.paint(game);
            final Graphics healthGraphics = game;
            final GameCanvas healthCanvas = gameCanvas;
            healthGraphics.setColor(255, 255, 0);
            // The fill width is health doubled, so the full 3 * width / 8 fills the 3 * width / 4
            // outline. At width 240, 90 gives 180 px, and each hit removes 60 px.
            healthGraphics.fillRect(healthCanvas.screenWidth / 8, healthCanvas.screenHeight / 32, healthCanvas.health << 1, healthCanvas.screenHeight / 64);
            healthGraphics.setColor(255, 0, 0);
            healthGraphics.drawRect(healthCanvas.screenWidth / 8, healthCanvas.screenHeight / 32, 3 * healthCanvas.screenWidth / 4, healthCanvas.screenHeight / 64);
            healthGraphics.setColor(0, 0, 0);
            if (gameCanvas.paused) {
                final Graphics pauseGraphics = game;
                final GameCanvas pauseCanvas = gameCanvas;
                // Draws the pause art centred over the game while paused, with its top-left corner
                // placed by arithmetic.
                pauseGraphics.drawImage(pauseCanvas.pauseImage, pauseCanvas.screenWidth / 2 - pauseCanvas.pauseImage.getWidth() / 2, pauseCanvas.screenHeight / 2 - pauseCanvas.pauseImage.getHeight() / 2, 0);
            }
            if (gameCanvas.showReady) {
                final Graphics readyGraphics = game;
                final GameCanvas readyCanvas = gameCanvas;
                // Anchor 3 is HCENTER | VCENTER, so the ready art is centred on the screen.
                readyGraphics.drawImage(GameCanvas.readyImage, readyCanvas.screenWidth / 2, readyCanvas.screenHeight / 2, 3);
            }
            final Graphics overlayGraphics = game;
            final GameCanvas overlayCanvas = gameCanvas;
            // updateGame stops once crashed is set and leaves tick at 1 after the crash hit, so
            // only this branch advances tick. The game-over image shows for each paint until tick
            // reaches 40.
            if (gameCanvas.crashed) {
                // When AdSource.adBanner is set, the end of the countdown switches to STATE_AD.
                // Otherwise it clears crashed and raises gameEnded for the high-score screen.
                if (overlayCanvas.tick % 40 == 0) {
                    if (AdSource.adBanner != null) {
                        GameCanvas.gameActive = false;
                        GameCanvas.state = GameCanvas.STATE_AD;
                    }
                    else {
                        overlayCanvas.tick = 0;
                        GameCanvas.gameActive = false;
                        if (overlayCanvas.crashed) {
                            overlayCanvas.crashed = false;
                            GameCanvas.gameEnded = true;
                            updateHighscore();
                        }
                    }
                }
                else {
                    if (overlayCanvas.crashed) {
                        final Graphics gameOverGraphics = overlayGraphics;
                        final GameCanvas gameOverCanvas = overlayCanvas;
                        gameOverGraphics.drawImage(gameOverCanvas.gameOverImage.getGameOverImage(), gameOverCanvas.getWidth() / 2 - gameOverCanvas.gameOverImage.getGameOverImage().getWidth() / 2, gameOverCanvas.screenHeight / 2 - gameOverCanvas.gameOverImage.getGameOverImage().getHeight() / 2, 0);
                    }
                    ++overlayCanvas.tick;
                }
            }
            // This shares tick with the crash countdown. The unlock in updateGame sets tick to 1,
            // so the level image shows until the 60th count, and then control goes to the ad state
            // or the level menu.
            if (overlayCanvas.levelStarting) {
                if (overlayCanvas.tick % 60 == 0) {
                    if (AdSource.adBanner != null) {
                        GameCanvas.gameActive = false;
                        GameCanvas.state = GameCanvas.STATE_AD;
                    }
                    else {
                        overlayCanvas.tick = 0;
                        GameCanvas.gameActive = false;
                        if (overlayCanvas.levelStarting) {
                            overlayCanvas.levelStarting = false;
                            GameCanvas.gameActive = false;
                            overlayCanvas.midlet.showLevelMenu();
                        }
                    }
                }
                else {
                    if (overlayCanvas.levelStarting) {
                        final Graphics levelGraphics = overlayGraphics;
                        final GameCanvas levelCanvas = overlayCanvas;
                        levelGraphics.drawImage(levelCanvas.levelImage, levelCanvas.screenWidth / 2, levelCanvas.screenHeight / 2, 3);
                    }
                    ++overlayCanvas.tick;
                }
            }
            // The end screen covers everything with black and the high-score art. Both values are
            // placed at points scaled from a 240x320 layout; at width 480 the text is centred at x
            // = 324. The gun sound is stopped on every repaint here.
            if (GameCanvas.gameEnded) {
                gameCanvas.soundPlayer.stop(1);
                final Graphics highscoreGraphics = game;
                final GameCanvas highscoreCanvas = gameCanvas;
                highscoreGraphics.setColor(0, 0, 0);
                highscoreGraphics.fillRect(0, 0, highscoreCanvas.getWidth(), highscoreCanvas.getHeight());
                highscoreGraphics.drawImage(highscoreCanvas.highscoreImage, highscoreCanvas.screenWidth / 2 - highscoreCanvas.highscoreImage.getWidth() / 2, highscoreCanvas.screenHeight / 2 - highscoreCanvas.highscoreImage.getHeight() / 2, 0);
                highscoreGraphics.setFont(highscoreCanvas.scoreFont);
                // Appending a double prints the decimal form, for example "600.0", while the
                // in-game HUD casts to int.
                highscoreGraphics.drawString(new StringBuffer().append("").append(GameCanvas.score).toString(), 162 * highscoreCanvas.screenWidth / 240, 117 * highscoreCanvas.screenHeight / 320, 17);
                highscoreGraphics.drawString(new StringBuffer().append("").append(GameCanvas.highScore).toString(), 162 * highscoreCanvas.screenWidth / 240, 173 * highscoreCanvas.screenHeight / 320, 17);
                highscoreCanvas.drawMenuButton(highscoreGraphics);
            }
            gameCanvas.drawAds(game);
            // The HUD shows during live play or while paused, but never over the ready, level-up
            // or end screens.
            if ((GameCanvas.gameActive && !GameCanvas.gameEnded && !gameCanvas.levelStarting && !gameCanvas.showReady) || (gameCanvas.paused && !GameCanvas.gameEnded && !gameCanvas.showReady)) {
                gameCanvas.drawMenuButton(game);
                ImageScaler.pauseButton.paint(game);
                gameCanvas.soundButton.paint(game);
                final Graphics scoreGraphics = game;
                final GameCanvas scoreCanvas = gameCanvas;
                scoreGraphics.drawImage(scoreCanvas.scoreLabel, scoreCanvas.screenWidth / 2 - scoreCanvas.scoreLabel.getWidth() / 2, scoreCanvas.screenHeight / 16, 0);
                game.setFont(gameCanvas.hudFont);
                game.setColor(255, 255, 255);
                // Screens 400 px or taller put the score at 22/320 of the height, and smaller ones
                // at 20/320. At 480 tall, that is y = 33.
                if (gameCanvas.screenHeight >= 400) {
                    game.drawString(new StringBuffer().append((int)GameCanvas.score).append("").toString(), gameCanvas.screenWidth / 2, 22 * gameCanvas.screenHeight / 320, 17);
                }
                else {
                    game.drawString(new StringBuffer().append((int)GameCanvas.score).append("").toString(), gameCanvas.screenWidth / 2, 20 * gameCanvas.screenHeight / 320, 17);
                }
            }
            if (GameCanvas.gameEnded) {
                gameCanvas.drawMenuButton(game);
            }
        }
        else if (GameCanvas.state == GameCanvas.STATE_AD) {
            // The ad screen takes over the whole display, and the game layers are not drawn.
            this.adSource.paint(g);
        }
    }

    /**
     * Compares the static score with the stored best and writes it back when the score is at least
     * as high or the stored value is zero. If the stored text does not parse, highScore keeps its
     * earlier value and is then used in the comparison.
     */
    static void updateHighscore() {
        final String past = SettingsStore.read("highscore");
        if (past.length() == 0) {
            GameCanvas.highScore = 0.0;
        }
        else {
            try {
                GameCanvas.highScore = Double.parseDouble(past);
            }
            catch (NumberFormatException ex) {}
        }
        // For example, a stored 1400.0 and a score of 600 keep 1400 and write nothing, while a
        // score of 1400 rewrites the same value.
        if (GameCanvas.highScore <= GameCanvas.score || GameCanvas.highScore == 0.0) {
            GameCanvas.highScore = GameCanvas.score;
            SettingsStore.write("highscore", new StringBuffer().append("").append(GameCanvas.highScore).toString());
        }
    }

    /**
     * Maps the stored flags level2 to level5 onto MenuCanvas.levelSprites[0] to [3]. Any non-empty
     * value shows frame 1 and a missing or empty value shows frame 0. It is called after each
     * unlock write so the menu matches the store.
     */
    public static void loadLevelProgress() {
        final String level2Flag = SettingsStore.read("level2");
        if (level2Flag != null && level2Flag.length() != 0) {
            MenuCanvas.levelSprites[0].setFrame(1);
        }
        else {
            MenuCanvas.levelSprites[0].setFrame(0);
        }
        final String level3Flag = SettingsStore.read("level3");
        if (level3Flag != null && level3Flag.length() != 0) {
            MenuCanvas.levelSprites[1].setFrame(1);
        }
        else {
            MenuCanvas.levelSprites[1].setFrame(0);
        }
        final String level4Flag = SettingsStore.read("level4");
        if (level4Flag != null && level4Flag.length() != 0) {
            MenuCanvas.levelSprites[2].setFrame(1);
        }
        else {
            MenuCanvas.levelSprites[2].setFrame(0);
        }
        final String level5Flag = SettingsStore.read("level5");
        if (level5Flag != null && level5Flag.length() != 0) {
            MenuCanvas.levelSprites[3].setFrame(1);
        }
        else {
            MenuCanvas.levelSprites[3].setFrame(0);
        }
    }

    private void drawMenuButton(final Graphics graphics) {
        // Anchor 20 is TOP | LEFT, so the button sits flush in the bottom-right corner.
        // pointerPressed tests the same rectangle.
        graphics.drawImage(ImageScaler.menuButtonImage, this.screenWidth - ImageScaler.menuButtonImage.getWidth(), this.screenHeight - ImageScaler.menuButtonImage.getHeight(), 20);
    }

    public final void updateGame() {
        // Nothing moves unless the game is live and no crash, pause, ready, end or level-up screen
        // is showing. This is also why tick stops advancing here during those screens.
        if (!GameCanvas.gameActive || this.crashed || this.paused || this.showReady || GameCanvas.gameEnded || this.levelStarting) {
            return;
        }
        this.player.animate(this.tick);
        // The forced spawn also triggers whenever tick is 0, and several paths reset tick to 0.
        if (!GameCanvas.spawnLocked || this.tick % 1100 == 0) {
            GameCanvas.spawnLocked = true;
            this.enemies[this.spawnIndex].positionEnemy(this.spawnIndex, this.enemyKilled[this.spawnIndex]);
            // Full health equals screenWidth / 8, the same as the outline width paint draws, so a
            // fresh bar fills it exactly.
            this.enemyHealth[this.spawnIndex] = this.screenWidth / 8;
            ++this.spawnIndex;
            if (this.spawnIndex >= this.itemCount) {
                this.spawnIndex = 0;
            }
        }
        for (int index = 0; index < this.itemCount; ++index) {
            this.enemies[index].update(this.backgroundView.getSprite().getY() + this.backgroundView.getSprite().getHeight() / 4, this.soundPlayer, this.enemyKilled[index]);
            // Enemy frames advance, and dead enemies are cleared, only on every fourth tick. A
            // slot is removed when it is dying and its three-frame sequence has reached its last
            // frame, index 2.
            if (this.tick % 4 == 0) {
                if (this.enemies[index].getSprite().getFrameSequenceLength() == 3 && this.enemyKilled[index] && this.enemies[index].getSprite().getFrame() == 2) {
                    this.enemies[index].getSprite().setFrame(0);
                    GameCanvas.spawnLocked = false;
                    this.enemies[index].getSprite().setVisible(false);
                    // Each finished kill adds 20. Clearing spawnLocked just above lets the next
                    // spawn happen on the following tick.
                    this.score += 20.0;
                    this.enemyKilled[index] = false;
                    // Reaching a level's score threshold unlocks the next level
                    // Exact double equality works only because score moves in steps of 20.0 from a
                    // multiple of 20. Any other step or start value could jump past a threshold,
                    // and that unlock would never fire. The level == test stops level 5, which
                    // starts at 3000, from matching the level-4 branch.
                    if (GameCanvas.score == 3000.0 && this.level == 4) {
                        // Each unlock stores the flag, refreshes the menu sprites, bumps level and
                        // starts paint's 60-count level-up countdown from tick 1. It does not
                        // reload the background or enemies.
                        SettingsStore.write("level5", "1");
                        loadLevelProgress();
                        this.levelStarting = true;
                        this.level = 5;
                        this.tick = 1;
                    }
                    else if (GameCanvas.score == 2200.0 && this.level == 3) {
                        SettingsStore.write("level4", "1");
                        loadLevelProgress();
                        this.levelStarting = true;
                        this.level = 4;
                        this.tick = 1;
                    }
                    else if (GameCanvas.score == 1400.0 && this.level == 2) {
                        SettingsStore.write("level3", "1");
                        loadLevelProgress();
                        this.levelStarting = true;
                        this.level = 3;
                        this.tick = 1;
                    }
                    else if (GameCanvas.score == 600.0 && this.level == 1) {
                        SettingsStore.write("level2", "1");
                        loadLevelProgress();
                        this.levelStarting = true;
                        this.level = 2;
                        this.tick = 1;
                    }
                }
                this.enemies[index].nextFrame();
            }
        }
        this.player.updateBullets();
        // While shooting, the player's shoot sequence advances one frame per tick, so the shot
        // leaves on the tick after the sequence reaches frame 3.
        if (GameCanvas.shooting) {
            // The shot fires when the shoot animation reaches frame 3, not when the key is
            // released; the sprite then goes back to frame 0.
            if (this.player.getSprite().getFrame() == 3) {
                this.player.getSprite().setFrame(0);
                GameCanvas.shooting = false;
                this.player.fire();
                // The gun sound plays only while soundButton shows frame 0. toggleSound flips it,
                // and startLevel resets it to 0.
                if (this.soundButton.getFrame() == 0 && GameCanvas.gameActive && !this.paused) {
                    this.soundPlayer.play(1);
                }
            }
            this.player.getSprite().nextFrame();
        }
        try {
            // Player bullets against enemies are delegated to Player.checkHits, which is given the
            // enemy array and slot count.
            this.player.checkHits(this.enemies, this.itemCount);
            for (int index2 = 0; index2 < this.itemCount; ++index2) {
                // A hit needs a visible bullet, no earlier hit still blocking, and a pixel-level
                // collision (the true argument) with the player sprite.
                if (this.enemies[index2].getBullet().getSprite().isVisible() && !GameCanvas.playerHit && this.enemies[index2].getBullet().getSprite().collidesWith(this.player.getSprite(), true)) {
                    this.health -= this.hitDamage;
                    if (this.health < this.hitDamage) {
                        this.crashed = true;
                        this.pauseSound();
                    }
                    // Moves the bullet 20 px down, off the player.
                    this.enemies[index2].getBullet().getSprite().move(0, 20);
                    // Restarts tick so the crash countdown in paint starts from here. The ++tick
                    // at the end leaves it at 1.
                    this.tick = 0;
                    // Blocks any further bullet damage until something clears it; startLevel does.
                    GameCanvas.playerHit = true;
                }
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("Exception in checkCollision ").append(ex).toString());
        }
        // Runs even when collision checking threw.
        ++this.tick;
    }

    /**
     * Takes one shot's damage for a slot index from 0 to itemCount - 1. Only the first time health
     * reaches zero does it start the death sequence, which updateGame then finishes and scores.
     */
    public final void hitEnemy(final int enemyIndex) {
        this.enemyHealth[enemyIndex] -= this.shotDamage;
        // Clamped to 0 the first time it runs out, so the bar is never given a negative width.
        // enemyKilled then marks the enemy for its death animation in updateGame.
        if (this.enemyHealth[enemyIndex] <= 0 && !this.enemyKilled[enemyIndex]) {
            this.enemyHealth[enemyIndex] = 0;
            this.enemies[enemyIndex].getSprite().setFrameSequence(this.enemies[enemyIndex].getDeadFrames());
            this.enemyKilled[enemyIndex] = true;
        }
    }

    /**
     * Sizes are fractions of the screen. At 240x320, the score label is 70x20, the sound strip
     * 52x25, the pause art 205x69 and the level art 223x97. All of these loads share one try, so
     * an IOException skips everything after it.
     */
    private void loadImages() {
        try {
            this.highscoreImage = ImageScaler.scale(Image.createImage("/res/items/score/highscore.png"), this.screenWidth, this.screenHeight);
            this.scoreLabel = ImageScaler.scale(Image.createImage("/res/items/score/score.png"), (int)(this.screenWidth * 0.2916666666666667), (int)(this.screenHeight * 0.0625));
            // The cast comes before doubling, so the width is always even and the two Sprite
            // frames split it exactly.
            this.soundIcon = ImageScaler.scale(Image.createImage("/res/items/score/sound.png"), 2 * (int)(this.screenWidth * 0.10833333333333334), (int)(this.screenHeight * 0.078125));
            this.pauseImage = ImageScaler.scale(Image.createImage("/res/items/score/pause.png"), (int)(this.screenWidth * 0.8541666666666666), (int)(this.screenHeight * 0.215625));
            GameCanvas.readyImage = ImageScaler.scale(Image.createImage("/res/items/score/ready.png"), this.screenWidth, this.screenHeight);
            this.levelImage = ImageScaler.scale(Image.createImage("/res/items/score/level.png"), (int)(this.screenWidth * 0.9291666666666667), (int)(this.screenHeight * 0.303125));
            this.adSource.layout(this.screenWidth, this.screenHeight);
            this.player.load();
            this.backgroundView.loadBackground();
            for (int index = 0; index < this.itemCount; ++index) {
                this.enemies[index].initBullet();
            }
            this.gameOverImage.loadGameOverImage();
        }
        catch (IOException ex) {
            System.out.println(new StringBuffer().append("Exception loadImage--MyGameCanvas ").append(ex).toString());
        }
    }

    /**
     * The whole method is skipped while the size is unsupported. Keys 52 and 54 are the characters
     * 4 and 6, 102 and 104 are f and h, 42 is * and 117 is u. The negative codes are the device's
     * fire, soft and direction keys.
     */
    protected final void keyPressed(final int keyCode) {
        if (this.sizeSupported) {
            if (GameCanvas.state == GameCanvas.STATE_PLAY) {
                switch (keyCode) {
                    case -5: {
                        // Fire opens the top link only on lane 0 after the game has ended, and the
                        // bottom link on the ad lane. Otherwise it dismisses the ready screen and
                        // starts play.
                        if (this.currentLane == 0 && GameCanvas.gameEnded) {
                            this.openHomepage();
                            break;
                        }
                        if (this.currentLane == this.homeLane + 1) {
                            this.openMoreGames();
                            break;
                        }
                        if (this.showReady) {
                            this.showReady = false;
                            GameCanvas.gameActive = true;
                        }
                        if (this.showReady) {
                            this.shoot();
                            break;
                        }
                        break;
                    }
                    case -7: {
                        // The right soft key leaves for the level menu and stops the gun sound.
                        this.midlet.showLevelMenu();
                        this.pauseSound();
                        break;
                    }
                    case -6: {
                        // The left soft key toggles pause through the pause button frame.
                        this.togglePause();
                        break;
                    }
                    case -3:
                    case 52:
                    case 102: {
                        this.moveLeft();
                        break;
                    }
                    case -4:
                    case 54:
                    case 104: {
                        this.moveRight();
                        break;
                    }
                    case 42:
                    case 117: {
                        this.toggleSound();
                        break;
                    }
                    case -1: {
                        // Up moves one lane, makes the game live only on the home lane, and wraps
                        // below firstLane to lastLane. From lane 0 it goes to -1 and wraps to 2
                        // with gameActive already false. Arriving on lane 1 while not paused sets
                        // paused.
                        --this.currentLane;
                        if (this.currentLane != this.homeLane) {
                            GameCanvas.gameActive = false;
                        }
                        if (this.currentLane == this.homeLane) {
                            GameCanvas.gameActive = true;
                        }
                        if (this.currentLane < this.firstLane) {
                            this.currentLane = this.lastLane;
                        }
                        if (this.currentLane == 1 && !this.paused) {
                            this.paused = true;
                            break;
                        }
                        break;
                    }
                    case -2: {
                        // Down works the same way in the other direction, wrapping above lastLane
                        // to firstLane. Unlike up, it does not set paused while the ready screen
                        // shows.
                        ++this.currentLane;
                        if (this.currentLane != this.homeLane) {
                            GameCanvas.gameActive = false;
                        }
                        if (this.currentLane == this.homeLane) {
                            GameCanvas.gameActive = true;
                        }
                        if (this.currentLane > this.lastLane) {
                            this.currentLane = this.firstLane;
                        }
                        if (this.currentLane == 1 && !this.paused && !this.showReady) {
                            this.paused = true;
                            break;
                        }
                        break;
                    }
                }
            }
            else {
                // On any state other than play, keys go to the ad screen.
                this.adSource.keyPressed(keyCode);
            }
            // Repaints after every handled key so the lane highlight and overlays update at once.
            this.repaint();
        }
    }

    protected final void keyReleased(final int keyCode) {
        // Releases count only on a supported screen with the game live. Releasing a left or right
        // key stops the walk.
        if (this.sizeSupported && GameCanvas.gameActive) {
            switch (keyCode) {
                case -3:
                case -4:
                case 52:
                case 54:
                case 102:
                case 104: {
                    this.stopMoving();
                    break;
                }
                // Releasing 5 (53) or 'g' starts the shot. Releases count only while gameActive.
                case 53:
                case 103: {
                    this.shoot();
                    break;
                }
            }
        }
    }

    /**
     * A 2 px green line just above the bottom strip marks the selected ad lane. The bottom image
     * uses anchor 17 (HCENTER | TOP) to fill the strip. On the end screen, the top image uses
     * anchor 36 (BOTTOM | LEFT) to end at y = bottomMargin.
     */
    private void drawAds(final Graphics graphics) {
        try {
            if (this.currentLane == this.homeLane + 1) {
                graphics.setColor(0, 255, 0);
                graphics.fillRect(0, this.screenHeight - 2 - GameCanvas.bottomMargin, this.screenWidth, 2);
            }
            if (GameCanvas.gameEnded) {
                graphics.drawImage(MenuCanvas.topAdImage, this.getWidth() / 2 - MenuCanvas.topAdImage.getWidth() / 2, GameCanvas.bottomMargin, 36);
            }
            graphics.drawImage(MenuCanvas.bottomAdImage, this.screenWidth / 2, this.screenHeight - GameCanvas.bottomMargin, 17);
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("Exception drawAdd with GameCanvas : ").append(ex).toString());
        }
    }

    private void pauseSound() {
        // Stops sound id 1, the same id the gun shot plays.
        this.soundPlayer.stop(1);
    }

    protected final void pointerPressed(final int x, final int y) {
        // The menu-button corner is tested first, and it works even while the game is not live.
        if (x > this.screenWidth - ImageScaler.menuButtonImage.getWidth() && y > this.screenHeight - ImageScaler.menuButtonImage.getHeight()) {
            this.midlet.showLevelMenu();
            this.soundPlayer.stop(1);
        }
        else if (GameCanvas.gameActive && !this.levelStarting) {
            // The sound hit area runs from the button's left edge to the right edge of the screen,
            // within the button's height.
            if (x >= this.soundButton.getX() && x <= this.screenWidth && y >= this.soundButton.getY() && y <= this.soundButton.getY() + this.soundButton.getHeight()) {
                this.toggleSound();
                return;
            }
            // Side taps move the player only inside the band from a third of the height down to
            // the ground line. Taps on the player itself shoot on release.
            if (x > 0 && x < this.player.getSprite().getX() && y < this.screenHeight - GameCanvas.bottomMargin && y > this.screenHeight / 3) {
                this.moveLeft();
            }
            else if (x > this.player.getSprite().getX() + this.player.getSprite().getWidth() && y < this.screenHeight - GameCanvas.bottomMargin && y > this.screenHeight / 3) {
                this.moveRight();
            }
        }
    }

    /**
     * The sequence is swapped only on a change of direction, so repeated presses do not restart
     * the walk animation from its first frame.
     */
    private void moveLeft() {
        if (!GameCanvas.leftHeld) {
            GameCanvas.leftHeld = true;
            GameCanvas.rightHeld = false;
            this.player.getSprite().setFrameSequence(this.player.getLeftFrames());
        }
    }

    private void moveRight() {
        if (!GameCanvas.rightHeld) {
            GameCanvas.rightHeld = true;
            GameCanvas.leftHeld = false;
            this.player.getSprite().setFrameSequence(this.player.getRightFrames());
        }
    }

    /**
     * Restarts the shoot sequence at frame 0. updateGame then steps it until frame 3 and fires.
     */
    private void shoot() {
        if (!GameCanvas.shooting) {
            GameCanvas.shooting = true;
            this.player.getSprite().setFrameSequence(this.player.getShootFrames());
            this.player.getSprite().setFrame(0);
        }
    }

    /**
     * Puts the shoot sequence back as the idle pose, but only if a direction was held.
     */
    private void stopMoving() {
        if (GameCanvas.leftHeld || GameCanvas.rightHeld) {
            GameCanvas.leftHeld = false;
            GameCanvas.rightHeld = false;
            this.player.getSprite().setFrameSequence(this.player.getShootFrames());
        }
    }

    /**
     * Tests run in a fixed order: the pause button at the bottom left, the top strip once the game
     * has ended, the bottom ad strip, the player sprite to shoot, and last a tap anywhere to
     * dismiss the ready screen. A tap on the player while ready shoots instead of dismissing.
     */
    protected final void pointerReleased(final int x, final int y) {
        if (this.sizeSupported) {
            if (GameCanvas.state == GameCanvas.STATE_PLAY || GameCanvas.state == GameCanvas.STATE_PAUSE) {
                if (x < ImageScaler.pauseButton.getWidth() + 3 && y > this.screenHeight - ImageScaler.pauseButton.getHeight()) {
                    this.togglePause();
                }
                else if (y <= GameCanvas.bottomMargin && GameCanvas.gameEnded) {
                    this.currentLane = 0;
                    this.openHomepage();
                }
                else if (y >= this.screenHeight - MenuCanvas.bottomAdImage.getHeight()) {
                    this.currentLane = this.homeLane + 1;
                    this.openMoreGames();
                }
                else if (x >= this.player.getSprite().getX() && x <= this.player.getSprite().getX() + this.player.getSprite().getWidth() && y >= this.player.getSprite().getY() && y <= this.player.getSprite().getY() + this.player.getSprite().getHeight()) {
                    this.shoot();
                }
                else if (this.showReady && x >= 0 && x < this.screenWidth) {
                    this.showReady = false;
                    GameCanvas.gameActive = true;
                }
            }
            else if (GameCanvas.state == GameCanvas.STATE_AD) {
                this.adSource.pointerReleased(x, y);
            }
        }
        // Runs on every release, even on an unsupported screen, so no walk stays held after a
        // lifted finger.
        this.stopMoving();
    }

    private void toggleSound() {
        if (GameCanvas.gameActive) {
            // The sound sprite has two frames, so nextFrame flips between on (0) and off (1).
            this.soundButton.nextFrame();
        }
    }

    private void togglePause() {
        // The pause button frame is the source of truth. Frame 1 (running) pauses, and frame 0
        // resumes and sends the lane selection back home.
        if (ImageScaler.pauseButton.getFrame() == 1) {
            ImageScaler.pauseButton.setFrame(0);
            this.paused = true;
            GameCanvas.gameActive = false;
        }
        else if (ImageScaler.pauseButton.getFrame() == 0) {
            ImageScaler.pauseButton.setFrame(1);
            this.paused = false;
            GameCanvas.gameActive = true;
            this.currentLane = 1;
        }
    }

    protected final void hideNotify() {
        // When the platform hides the canvas, play stops and the gun sound is cut.
        GameCanvas.gameActive = false;
        this.pauseSound();
    }

    protected final void showNotify() {
        // Coming back makes the game live again unless it crashed or ended. updateGame still holds
        // back for pause, ready or level-up on their own flags.
        if (!this.crashed && !GameCanvas.gameEnded) {
            GameCanvas.gameActive = true;
        }
    }

    private void openMoreGames() {
        // Pauses first, so the game is still paused when the user returns from the browser.
        // Request failures are ignored.
        this.paused = true;
        GameCanvas.gameActive = false;
        ImageScaler.pauseButton.setFrame(0);
        try {
            this.midlet.platformRequest(MenuCanvas.bottomAdUrl);
        }
        catch (Exception ex) {}
    }

    private void openHomepage() {
        // Pauses the same way before asking the platform to open the top link, and ignores any
        // failure.
        this.paused = true;
        GameCanvas.gameActive = false;
        ImageScaler.pauseButton.setFrame(0);
        try {
            this.midlet.platformRequest(MenuCanvas.topAdUrl);
        }
        catch (Exception ex) {}
    }
}
