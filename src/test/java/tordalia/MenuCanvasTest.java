/*
 * These tests drive the one MenuCanvas the MIDlet shows through key codes and taps, then check its
 * state, the static selectedItem, painted pixels and the URLs it opened. The MIDlet and menu are
 * started once and shared. Before each test the MIDlet returns to the main menu and the opened-URL
 * list is cleared, so each test starts from row 1 with no URLs opened. Tests that change shared
 * settings, such as the ad loader's appId, set them back before they end.
 */
package tordalia;

import static org.junit.Assert.*;
import static tordalia.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AdServer;
import unnamed.SettingsStore;

public class MenuCanvasTest {
    /**
     * This is the click URL the ad server builds for aid tordalia: BASE + "Click?aid=" + aid.
     */
    static final String AD_URL = "http://api.adserver.example/Advertisement/1.1/Click?aid=tordalia";
    static TordaLia midlet;
    static MenuCanvas menu;

    @BeforeClass
    public static void start() throws Exception {
        midlet = startGame();
        // The MIDlet keeps this single canvas for every menu screen, so its state and panels carry
        // over from one test to the next.
        menu = (MenuCanvas) get(midlet, "menuCanvas");
    }

    @Before
    public void mainMenu() throws Exception {
        midlet.showMainMenu();
        settle();
        urls.clear();
    }

    /** The colour of one pixel of the menu as it paints now. */
    static int pixel(int x, int y) {
        // The image is 240x320, the size the menu lays out for. Painting into it lets a test read
        // colours without going through the display.
        Image screen = Image.createImage(240, 320);
        menu.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so the result can be compared with plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void selectionWrapsBothWays() {
        // Key -1 moves up and -2 moves down. From row 1 the first up reaches row 0, the top
        // banner, and the second up wraps to the last row, 6.
        menu.keyPressed(-1);
        assertEquals(0, MenuCanvas.selectedItem);
        menu.keyPressed(-1);
        assertEquals(6, MenuCanvas.selectedItem);
        menu.keyPressed(-2);
        assertEquals(0, MenuCanvas.selectedItem);
    }

    @Test
    public void rowsOpenTheirScreensBySelectOrTap() throws Exception {
        // Rows 1 to 4 lead to states LEVEL_MENU, 4, 2 and 3 in that order, so a row number is not
        // the same as its state number.
        int[] states = {menu.LEVEL_MENU, 4, 2, 3};
        for (int row = 1; row <= 4; row++) {
            // The setup method is called by hand so each row starts from a fresh main menu within
            // this single test.
            mainMenu();
            MenuCanvas.selectedItem = row;
            menu.keyPressed(-5);
            assertEquals(states[row - 1], menu.state);
        }
        // Rows start under the 35 px banner, 35 px apart: y 114 is row 3, Help, and y 143 row 4.
        mainMenu();
        // Worked through: 114 - 35 = 79, and 79 / 35 = 2 whole rows past row 1, which lands in row
        // 3.
        menu.pointerPressed(120, 114);
        assertEquals(3, MenuCanvas.selectedItem);
        assertEquals(2, menu.state);
        mainMenu();
        menu.pointerPressed(120, 143);
        assertEquals(3, menu.state);
    }

    @Test
    public void bannersShowTheServedAdAndOpenItsUrl() throws Exception {
        // Ads load in the background, so the test waits until the top banner carries the served
        // click URL.
        assertTrue(waitFor(() -> AD_URL.equals(MenuCanvas.topAdUrl)));
        // The server draws every banner 50 px high.
        assertEquals(50, MenuCanvas.topAdImage.getHeight());
        MenuCanvas.selectedItem = 0;
        menu.keyPressed(-5);
        assertTrue(opened(AD_URL));
        urls.clear();
        // y 310 lies in the bottom banner, so this tap should open the same ad as the top banner.
        menu.pointerPressed(120, 310);
        assertTrue(opened(AD_URL));
    }

    static boolean menuAskedForAds() {
        // The server records a POST as its request line followed by its form body. Only the menu's
        // loader sends aid=menucheck, because the test gives it that appId.
        return AdServer.requests.stream().anyMatch(r -> r.startsWith("POST ") && r.contains("aid=menucheck"));
    }

    @Test
    public void theAdTimerReloadsAdsOnEveryTwentiethRun() throws Exception {
        set(get(menu, "adLoader"), "appId", "menucheck");
        AdTimerTask task = new AdTimerTask(menu);
        // Nineteen runs must not reload the ads. The 300 ms sleep gives a wrongly started request
        // time to reach the server before the negative check, and the twentieth run must then send
        // one.
        for (int run = 0; run < 19; run++) {
            task.run();
        }
        Thread.sleep(300);
        assertFalse(menuAskedForAds());
        task.run();
        assertTrue(waitFor(() -> menuAskedForAds()));
        set(get(menu, "adLoader"), "appId", "tordalia");
    }

    @Test
    public void helpAndDisclaimerPanelsReturnByKeyOrExitIcon() throws Exception {
        for (int row = 2; row <= 3; row++) {
            MenuCanvas.selectedItem = row;
            menu.keyPressed(-5);
            // The red exit icon at the bottom right.
            assertEquals(0xC81E1E, pixel(235, 315));
            // Key -7 leaves the panel and returns to the main menu.
            menu.keyPressed(-7);
            assertEquals(menu.MAIN_MENU, menu.state);

            MenuCanvas.selectedItem = row;
            menu.keyPressed(-5);
            // A tap at the top left falls in the top banner, which still opens the ad while a
            // panel is open.
            menu.pointerPressed(10, 10);
            menu.pointerReleased(10, 10);
            assertTrue(opened(MenuCanvas.topAdUrl));
            menu.pointerPressed(235, 315);
            menu.pointerReleased(235, 315);
            assertEquals(menu.MAIN_MENU, menu.state);
        }
    }

    @Test
    public void aboutMovesItsSelectionAndTheButtonOpensTheSite() throws Exception {
        MenuCanvas.selectedItem = 4;
        menu.keyPressed(-5);
        AboutPanel about = (AboutPanel) get(menu, "aboutPanel");
        // With three items: up from 1 goes to 0, then up again wraps to 2. Two downs then go 2 to
        // 0 to 1, and select on item 1 opens the site.
        about.selection = 1;
        menu.keyPressed(-1);
        assertEquals(0, about.selection);
        menu.keyPressed(-1);
        assertEquals(2, about.selection);
        menu.keyPressed(-2);
        menu.keyPressed(-2);
        menu.keyPressed(-5);
        assertTrue(opened("http://www.studio.example/"));

        urls.clear();
        // This tap falls in the top banner. It moves the selection to 0 as well as opening the ad.
        menu.pointerPressed(120, 10);
        menu.pointerReleased(120, 10);
        assertEquals(0, about.selection);
        assertTrue(opened(MenuCanvas.topAdUrl));
        // The button sits directly above the bottom banner, so this is the y of its top edge.
        int buttonY = 320 - MenuCanvas.bannerHeight - about.buttonImage.getHeight();
        menu.pointerPressed(120, buttonY);
        menu.pointerReleased(120, buttonY);
        assertEquals(1, about.selection);
        assertTrue(opened("http://www.studio.example/"));
        menu.keyPressed(-7);
        assertEquals(menu.MAIN_MENU, menu.state);
    }

    @Test
    public void levelMenuStartsOpenLevelsAndRefusesLockedOnes() throws Exception {
        midlet.showLevelMenu();
        settle();
        // Level rows are 40 px apart: y 148 is row 3, and a tap below the last row selects nothing.
        menu.pointerPressed(120, 280);
        assertEquals(1, MenuCanvas.selectedItem);
        menu.pointerPressed(120, 148);
        assertEquals(3, MenuCanvas.selectedItem);
        MenuCanvas.selectedItem = 3;
        // Level 3 is locked, so select keeps the menu on screen and only switches ScreenNo to 5.
        menu.keyPressed(-5);
        settle();
        assertSame(menu, current());
        assertEquals(5, TordaLia.ScreenNo);

        MenuCanvas.selectedItem = 1;
        menu.keyPressed(-5);
        assertTrue(waitFor(() -> current() instanceof GameCanvas));
        assertEquals(1, get(current(), "level"));

        // A stored level3 entry, loaded again by loadLevelProgress, is what unlocks level 3 in the
        // menu.
        SettingsStore.write("level3", "1");
        GameCanvas.loadLevelProgress();
        midlet.showLevelMenu();
        settle();
        MenuCanvas.selectedItem = 3;
        menu.keyPressed(-5);
        assertTrue(waitFor(() -> current() instanceof GameCanvas));
        assertEquals(3, get(current(), "level"));

        midlet.showLevelMenu();
        settle();
        menu.keyPressed(-7);
        assertEquals(menu.MAIN_MENU, menu.state);
        midlet.showLevelMenu();
        // A tap on the bottom-right corner leaves the level menu, just as key -7 does.
        menu.pointerPressed(235, 315);
        assertEquals(menu.MAIN_MENU, menu.state);
    }

    @Test
    public void anotherSizeShowsTheNoticeAndBlocksInput() throws Exception {
        // At a landscape size the menu paints the 0x191919 notice and ignores both keys and taps,
        // so the selection stays at 1. Once the size is back to 240x320, down works again and
        // moves 1 to 2.
        menu.sizeChanged(320, 240);
        menu.keyPressed(-2);
        menu.pointerPressed(120, 114);
        assertEquals(1, MenuCanvas.selectedItem);
        assertEquals(0x191919, pixel(5, 5));
        menu.sizeChanged(240, 320);
        menu.keyPressed(-2);
        assertEquals(2, MenuCanvas.selectedItem);
    }
}
