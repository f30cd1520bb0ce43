/*
 * Draws and drives the menu screen: a main menu and a level menu of five image rows between a top
 * and a bottom ad banner, plus three panels that it hands painting and input to. The int field
 * state picks the screen, and the static selectedItem picks the focus: 0 is the top banner, 1 to 5
 * are the rows and 6 is the bottom banner. The key and pointer handlers change state or
 * selectedItem, act on key code -5, and then call refresh to repaint at once. Ad images and URLs
 * arrive through the AdListener callbacks into static fields, and fall back to a default image and
 * URL. The constructor must load the images before it reads item heights and builds the lock
 * sprites, and a lock sprite on frame 1 marks a level as open.
 */
package tordalia;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.AdListener;
import unnamed.AdLoader;

public final class MenuCanvas
        extends Canvas
        implements AdListener {

    /**
     * MAIN_MENU to LEVEL_MENU are per-instance state codes, set to 1 through 5 by the constructor.
     * state holds one of them, and TordaLia writes it directly.
     */
    int MAIN_MENU;
    private int HELP_STATE;
    private int ABOUT_STATE;
    private int DISCLAIMER_STATE;
    int LEVEL_MENU;
    private Timer timer;
    int state;
    int screenHeight;
    int screenWidth;
    private int itemHeight;
    private int itemGap;
    private int mainItemCount;
    private int levelItemCount;
    private int itemX;
    private int itemY;
    /**
     * Static, so the selection is shared by every instance. TordaLia resets it to 1 whenever it
     * switches menus.
     */
    static int selectedItem = 1;
    /**
     * Whether the top banner (index 0) and the bottom banner (index 1) can take focus; the
     * constructor turns these into minIndex and maxIndex.
     */
    private boolean itemEnabled[];
    /**
     * Static ad slots shared across the program: adsReceived and adsReceivedError write them, and
     * paint and the two open methods read them.
     */
    public static String topAdUrl = "";
    public static String bottomAdUrl = "";
    public static Image topAdImage = null;
    public static Image bottomAdImage = null;
    Image defaultAdImage;
    /**
     * Height reserved for each banner: 35 on screens up to 320 pixels high, 50 above that. Rows
     * start at this y, and the bottom banner starts at screenHeight minus it.
     */
    public static int bannerHeight = 0;
    private AdLoader adLoader;
    /**
     * Wrap limits for selectedItem under the up and down keys. With both banners enabled they are
     * 0 and mainItemCount + 1, and the level menu uses the same limits.
     */
    private int minIndex;
    private int maxIndex;
    private Image mainImages[];
    private Image highlightImages[];
    private Image levelImages[];
    private Image levelSelectedImages[];
    private Image levelHighlightImages[];
    /**
     * Scratch index naming which level picture loadImages reads for the current row.
     */
    private int levelImageIndex;
    TordaLia midlet;
    private final AdsPanel adsPanel;
    private final AboutPanel aboutPanel;
    private final LevelPanel levelPanel;
    private IntroScreen introScreen;
    private boolean orientationOk;
    private Font menuFont;
    /**
     * Row labels, indexed by selectedItem - 1; the order matches the selectedItem cases in
     * keyPressed.
     */
    private String[][] mainItems =
    {
        {
            "Start", "Disclaimer", "Help", "About", "Exit"
        }
    };
    private String[][] levelItems =
    {
        {
            "Beginner", "Intermediate", "Proficient", "Advanced", "Expert"
        }
    };
    private static Image backgroundImage;

    public MenuCanvas(TordaLia midlet1) {
        MAIN_MENU = 1;
        HELP_STATE = 2;
        ABOUT_STATE = 3;
        DISCLAIMER_STATE = 4;
        LEVEL_MENU = 5;
        state = MAIN_MENU;
        screenHeight = Layout.height;
        screenWidth = Layout.width;
        // Placeholder only; the constructor replaces it with the loaded menu image height after
        // loadImages.
        itemHeight = 30;
        // The level menu's rows are spaced by the item height plus this gap, 1/64 of the height.
        itemGap = screenHeight / 64;
        mainItemCount = 5;
        levelItemCount = 5;
        itemEnabled = (new boolean[]
                {
                    true, true
                });
        adLoader = null;
        mainImages = new Image[mainItemCount];
        // highlightImages is sized by levelItemCount but is also indexed by main menu rows, so the
        // two counts must stay equal.
        highlightImages = new Image[levelItemCount];
        levelImages = new Image[levelItemCount];
        levelSelectedImages = new Image[levelItemCount];
        levelHighlightImages = new Image[levelItemCount];
        // In MIDP, face 32 is FACE_MONOSPACE, style 1 is bold and style 2 italic, and sizes 0 and
        // 16 are medium and large. Both branches below replace this first font.
        menuFont = Font.getFont(32, 1, 0);
        // Allocated here because loadImages fills it and createLockSprites reads it.
        lockImages = new Image[4];
        setFullScreenMode(true);
        if (screenHeight <= 320) {
            bannerHeight = 35;
            menuFont = Font.getFont(32, 2, 0);
        } else {
            bannerHeight = 50;
            menuFont = Font.getFont(32, 2, 16);
        }
        orientationOk = true;
        new ScreenSetup();
        introScreen = new IntroScreen();
        midlet = midlet1;
        adsPanel = new AdsPanel(this);
        aboutPanel = new AboutPanel(this);
        levelPanel = new LevelPanel(this);
        // The loader reports back through adsReceived or adsReceivedError on this object, and
        // TordaLia.appId must already be read at this point.
        adLoader = new AdLoader(midlet, TordaLia.appId, getWidth(), getHeight(),
                this, "Other", "false");
        adLoader.loadAds();
        // Order matters: loadImages fills mainImages and lockImages, which createLockSprites and
        // the itemHeight line below depend on.
        loadImages();
        createLockSprites();
        topAdImage = defaultAdImage;
        bottomAdImage = defaultAdImage;
        bottomAdUrl = "http://www.studio.example/";
        topAdUrl = "http://www.studio.example/";
        // Row pitch comes from the scaled image, which is 0.109375 of the screen height; on a
        // 320-pixel screen that is 35.
        itemHeight = mainImages[0].getHeight();
        // 5/16 of the width, e.g. 75 on a 240-wide screen; rows are drawn centred on this x.
        itemX = (screenWidth / 4) + (screenWidth / 16);
        itemY = bannerHeight;
        if (timer == null) {
            timer = new Timer();
            // First run after 5 seconds, then every half second.
            timer.schedule(new AdTimerTask(this), 5000L, 500L);
        }
        // With both banners enabled, focus wraps over 0 to 6 in either menu.
        if (itemEnabled[0]) {
            minIndex = 0;
        } else {
            minIndex = 1;
        }
        if (itemEnabled[1]) {
            maxIndex = mainItemCount + 1;
        } else {
            maxIndex = mainItemCount;
        }
    }
    private Image lockImages[];
    public static Sprite levelSprites[] = new Sprite[4];

    /**
     * Only levelItemCount - 1 locks exist, one for each level after the first. levelSprites has 4
     * slots.
     */
    private void createLockSprites() {
        for (int i = 0; i < levelItemCount; i++) {
            if (i < levelItemCount - 1) {
                // The lock image is scaled to twice a whole number in width, so half its width
                // gives two equal frames, as Sprite requires. paint and keyPressed read frame 1 as
                // unlocked.
                levelSprites[i] = new Sprite(lockImages[i], lockImages[i].getWidth() / 2, lockImages[i].getHeight());
            }

        }
        // Runs only after every lock sprite exists.
        GameCanvas.loadLevelProgress();
    }

    public final void reloadAds() {
        adLoader.loadAds();
    }

    public final void adsReceived(Vector vector) {
        // Element 0 is taken as the image and element 1 as the URL, and both banners show the same
        // ad.
        topAdImage = (Image) vector.elementAt(0);
        topAdUrl = (String) vector.elementAt(1);
        bottomAdImage = (Image) vector.elementAt(0);
        bottomAdUrl = (String) vector.elementAt(1);
        // A null image brings back the default image and its URL for that banner.
        if (topAdImage == null) {
            topAdImage = defaultAdImage;
            topAdUrl = "http://www.studio.example/";
        }
        if (bottomAdImage == null) {
            bottomAdImage = defaultAdImage;
            bottomAdUrl = "http://www.studio.example/";
        }
    }

    public final void adsReceivedError(int i) {
        try {
            // Any load failure restores the default image and URL on both banners.
            topAdImage = defaultAdImage;
            bottomAdImage = defaultAdImage;
            topAdUrl = "http://www.studio.example/";
            bottomAdUrl = "http://www.studio.example/";
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected final void sizeChanged(int i, int j) {
        // Only the exact size from Layout counts as the supported orientation. Any other size
        // makes paint show a notice, and the input handlers then return at once.
        if (i == Layout.width && j == Layout.height) {
            orientationOk = true;
        } else {
            orientationOk = false;
        }
    }

    private void loadImages() {
        try {
            // All images load inside one try, so a failure skips every load after it, and the
            // error is only printed.
            defaultAdImage = ImageScaler.scale(Image.createImage("/res/add.png"), screenWidth, 25);
            Image image = ImageScaler.scale(Image.createImage("/res/menu/1.png"), (int) (0.45833333333333331D * (double) screenWidth), (int) (0.10937500000000000D * (double) screenHeight));
            Image image1 = ImageScaler.scale(Image.createImage("/res/menu/1s.png"), (int) (0.45833333333333331D * (double) screenWidth), (int) (0.10937500000000000D * (double) screenHeight));
            for (int i = 0; i < mainItemCount; i++) {
                mainImages[i] = image;
            }

            for (int j = 0; j < levelItemCount; j++) {
                levelImageIndex = j;
                // Row 2 loads picture 0.png into levelImages, the look used for a locked row; the
                // other rows load their own index.
                if (j == 2) {
                    levelImageIndex = 0;
                }
                highlightImages[j] = image1;
                if (j < levelItemCount - 1) {
                    lockImages[j] = ImageScaler.scale(Image.createImage("/res/lock.png"), 2 * (int) (0.091666666666666660D * (double) screenWidth), (int) (0.071875000000000000D * (double) screenHeight));
                }
                levelImages[j] = ImageScaler.scale(Image.createImage((new StringBuffer()).append("/res/menu/level/").append(levelImageIndex).append(".png").toString()), (int) (0.4166666666666667D * (double) screenWidth), (int) (0.10937500000000000D * (double) screenHeight));
                // The unlocked picture for each row is sel_ plus the row index.
                levelSelectedImages[j] = ImageScaler.scale(Image.createImage((new StringBuffer()).append("/res/menu/level/").append("sel_").append(j).append(".png").toString()), (int) (0.4166666666666667D * (double) screenWidth), (int) (0.10937500000000000D * (double) screenHeight));
                levelHighlightImages[j] = ImageScaler.scale(Image.createImage("/res/menu/1s.png"), (int) (0.45833333333333331D * (double) screenWidth), (int) (0.10937500000000000D * (double) screenHeight));
            }

            backgroundImage = ImageScaler.scale(Image.createImage("/res/background.png"), screenWidth, screenHeight);
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
    }

    public final void paint(Graphics g) {
        String at[] = null;
        // While the size differs from Layout, only this notice is drawn.
        if (!orientationOk) {
            int k1 = getWidth();
            int k = getHeight();
            g.setColor(25, 25, 25);
            g.fillRect(0, 0, k1, k);
            g.setColor(255, 255, 255);
            g.drawString("screen orientation change", k1 / 2, 55, 17);
            g.drawString("is not supported", k1 / 2, 75, 17);
            g.drawString("Please switch back to", k1 / 2, 95, 17);
            g.drawString("previous screen orientation", k1 / 2, 115, 17);
            return;
        }
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Anchor 3 centres the background. Below, 17 is TOP|HCENTER and 33 is BOTTOM|HCENTER.
        g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, 3);
        try {
            // A 2-pixel yellow bar marks banner focus. It sits at bannerHeight for the top banner
            // (selectedItem 0), and just above the bottom banner when selectedItem is the row
            // count + 1.
            if (selectedItem == 0) {
                g.setColor(246, 234, 46);
                g.fillRect(0, bannerHeight, screenWidth, 2);
            }
            if (state == MAIN_MENU) {
                if (selectedItem == mainItemCount + 1) {
                    g.setColor(246, 234, 46);
                    g.fillRect(0, (screenHeight - 2) - bannerHeight, screenWidth, 2);
                }
            } else if (state == LEVEL_MENU && selectedItem == levelItemCount + 1) {
                g.setColor(246, 234, 46);
                g.fillRect(0, (screenHeight - 2) - bannerHeight, screenWidth, 2);
            }

            // The bottom ad hangs down from screenHeight - bannerHeight, and the top ad sits up
            // against bannerHeight. Any exception from these draws is dropped, so the rows still
            // paint.
            g.drawImage(bottomAdImage, screenWidth / 2, screenHeight - bannerHeight, 17);
            g.drawImage(topAdImage, screenWidth / 2, bannerHeight, 33);
        } catch (Exception ex) {
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (state == MAIN_MENU) {
            at = mainItems[0];
            int i1 = 0;
            // Rows run down from itemY, itemHeight apart. selectedItem is one more than the row
            // index, and the highlight image is drawn over the base image.
            for (int i = itemY; i1 < mainItemCount; i1++) {
                g.setColor(255, 255, 255);
                g.drawImage(mainImages[i1], itemX, i, 17);
                if (selectedItem == i1 + 1) {
                    g.setColor(255, 255, 94);
                    g.drawImage(highlightImages[i1], itemX, i, 17);
                }
                g.setFont(menuFont);
                // Centres the label in the row by adding half the image height and subtracting
                // half the font height.
                g.drawString(at[i1], itemX, i + mainImages[0].getHeight() / 2 - menuFont.getHeight() / 2, 17);
                i += itemHeight;
            }

        } else if (state == HELP_STATE) {
            adsPanel.paint(g);
        } else if (state == ABOUT_STATE) {
            aboutPanel.paint(g);
        } else if (state == DISCLAIMER_STATE) {
            levelPanel.paint(g);
        } else if (state == LEVEL_MENU) {
            at = levelItems[0];
            int j1 = 0;
            // Level rows are spaced by the item height plus itemGap.
            for (int j = itemY; j1 < levelItemCount; j = (j + itemHeight) + itemGap) {
                // Row 0 always shows as unlocked; row n shows as unlocked when lock sprite n - 1
                // is on frame 1.
                if (j1 == 0) {
                    g.drawImage(levelSelectedImages[j1], itemX, j, 17);
                } else {
                    if (levelSprites[j1 - 1].getFrame() == 1) {
                        g.drawImage(levelSelectedImages[j1], itemX, j, 17);
                    } else {
                        g.drawImage(levelImages[j1], itemX, j, 17);
                    }
                }
                if (selectedItem == j1 + 1) {
                    g.drawImage(highlightImages[j1], itemX, j, 17);
                }
                g.setFont(menuFont);
                g.setColor(255, 255, 255);
                // Labels sit to the right of the picture at 2 * itemX + width / 8, e.g. 180 on a
                // 240-wide screen.
                g.drawString((new StringBuffer()).append("").append(at[j1]).toString(), 2 * itemX + screenWidth / 8, j + mainImages[0].getHeight() / 2 - menuFont.getHeight() / 2, 17);
                j1++;
            }
            // Exit icon in the bottom-right corner (anchor 20 is TOP|LEFT); pointerPressed maps
            // taps there to key -7.
            g.drawImage(ImageScaler.exitImage, screenWidth - ImageScaler.exitImage.getWidth(), screenHeight - ImageScaler.exitImage.getHeight(), 20);
        }
    }

    public final void refresh() {
        // serviceRepaints blocks until the pending paint has run, so the screen matches state
        // before the handler returns.
        repaint();
        serviceRepaints();
    }

    protected final void keyPressed(int i) {
        if (!orientationOk) {
            return;
        }
        // In either menu, -7 returns to the main menu, -5 acts on selectedItem, and -2 and -1 step
        // it down and up.
        if (state == MAIN_MENU || state == LEVEL_MENU) {
            switch (i) {
                default:
                    break;
                case -7:
                    midlet.showMainMenu();
                    break;
                case -5:
                    if (state == MAIN_MENU) {
                        // The cases follow the mainItems order; 0 and 6 are the two banners.
                        if (selectedItem == 0) {
                            openTopAdUrl();
                        } else if (selectedItem == 1) {
                            state = LEVEL_MENU;
                        } else if (selectedItem == 2) {
                            state = DISCLAIMER_STATE;
                        } else if (selectedItem == 3) {
                            state = HELP_STATE;
                        } else if (selectedItem == 4) {
                            state = ABOUT_STATE;
                        } else if (selectedItem == 5) {
                            // Row 5 leaves the menu for the intro screen, passing false where
                            // startApp passes true.
                            introScreen.show(midlet, false);
                            Display.getDisplay(midlet).setCurrent(introScreen);
                        } else if (selectedItem == 6) {
                            openBottomAdUrl();
                        }
                    } else if (state == LEVEL_MENU) {
                        // The banner codes are checked before the rows, so selectedItem 6 never
                        // reaches the lock lookup. That lookup indexes levelSprites at
                        // selectedItem - 2; for example, level 3 checks sprite 1.
                        if (selectedItem == 0) {
                            openTopAdUrl();
                        } else if (selectedItem == 6) {
                            openBottomAdUrl();
                        } else if (selectedItem == 1 || levelSprites[selectedItem - 2].getFrame() == 1) {
                            // Levels after the first open only once the previous level's lock is released
                            int j = selectedItem;
                            midlet.showLevel(j);
                        }
                    }
                    break;
                case -2:
                    // Going past maxIndex wraps to minIndex, e.g. from the bottom banner at 6 back
                    // to the top banner at 0.
                    selectedItem++;
                    if (selectedItem > maxIndex) {
                        selectedItem = minIndex;
                    }
                    break;
                case -1:
                    // Going below minIndex wraps to maxIndex, e.g. from 0 to 6.
                    selectedItem--;
                    if (selectedItem < minIndex) {
                        selectedItem = maxIndex;
                    }
                    break;
            }


        } else if (state == HELP_STATE) {
            // Panel states hand keys to the matching panel; the repaint below runs either way.
            adsPanel.keyPressed(i);
        } else if (state == ABOUT_STATE) {
            aboutPanel.keyPressed(i);
        } else if (state == DISCLAIMER_STATE) {
            levelPanel.keyPressed(i);
        }
        refresh();
    }

    private void openBottomAdUrl() {
        try {
            midlet.platformRequest(bottomAdUrl);
        } catch (Exception e) {
            System.out.println("Add");
        }
    }

    private void openTopAdUrl() {
        try {
            midlet.platformRequest(topAdUrl);
        } catch (Exception e) {
            System.out.println("Add");
        }
    }

    protected final void pointerPressed(int k, int i) {
        if (!orientationOk) {
            return;
        }
        if (state == MAIN_MENU || state == LEVEL_MENU) {
            // The exit corner is checked first, then the banners, then the rows.
            if (k > screenWidth - ImageScaler.exitImage.getWidth() && i > screenHeight - ImageScaler.exitImage.getHeight()) {
                keyPressed(-7);
            } else if (i < bannerHeight) {
                // A tap sets focus and then sends -5, so a single press opens the banner or row.
                selectedItem = 0;
                keyPressed(-5);
            } else if (i >= screenHeight - bannerHeight) {
                if (state == MAIN_MENU) {
                    selectedItem = mainItemCount + 1;
                } else if (state == LEVEL_MENU) {
                    selectedItem = levelItemCount + 1;
                }
                keyPressed(-5);
            } else {
                // Maps a tap to a row using the pitch the rows are drawn at: the item height, plus
                // itemGap in the level menu. For example, with itemY 35 and height 35, a tap at
                // y 110 on the main menu gives 75 / 35 = 2, so row 3. A tap below the last row
                // selects nothing.
                int row = ((i - itemY) / (state == MAIN_MENU ? itemHeight : itemHeight + itemGap)) + 1;
                if (row <= (state == MAIN_MENU ? mainItemCount : levelItemCount)) {
                    selectedItem = row;
                    keyPressed(-5);
                }
            }
        } else if (state == HELP_STATE) {
            // In the help and disclaimer states a press only logs; the release is passed to the
            // panel.
            if (i < bannerHeight) {
                System.out.println("Top ADS");
            } else if (i >= adsPanel.panelHeight - bannerHeight && k < adsPanel.panelWidth - ImageScaler.exitImage.getWidth()) {
                System.out.println("Bottum ADS");
            }
        } else if (state == ABOUT_STATE) {
            if (i < bannerHeight) {
                // The top banner gives selection 0, the bottom banner outside the exit corner
                // gives 2, and the band of button height plus 5 just above the bottom banner gives
                // 1.
                aboutPanel.selection = 0;
            } else if (i > aboutPanel.panelHeight - bannerHeight && k < aboutPanel.panelWidth - ImageScaler.exitImage.getWidth()) {
                aboutPanel.selection = 2;
            } else if (i >= aboutPanel.panelHeight - bannerHeight - (aboutPanel.buttonImage.getHeight() + 5) && i < aboutPanel.panelHeight - bannerHeight) {
                aboutPanel.selection = 1;
            }
        } else if (state == DISCLAIMER_STATE) {
            if (i < bannerHeight) {
                System.out.println("Top ADS");
            } else if (i >= levelPanel.panelHeight - bannerHeight && k < levelPanel.panelWidth - ImageScaler.exitImage.getWidth()) {
                System.out.println("Bottom ADS");
            }
        }
        refresh();
    }

    protected final void pointerReleased(int i, int j) {
        if (!orientationOk) {
            return;
        }
        if (state == HELP_STATE) {
            // The menus act on press, while the panels receive the release.
            adsPanel.pointerReleased(i, j);
        } else if (state == ABOUT_STATE) {
            aboutPanel.pointerReleased(i, j);
        } else if (state == DISCLAIMER_STATE) {
            levelPanel.pointerReleased(i, j);
        }
        refresh();
    }

    protected final void pointerDragged(int i, int j) {
        if (!orientationOk) {
            return;
        } else {
            // A drag changes nothing; it only triggers a repaint.
            refresh();
            return;
        }
    }
}
