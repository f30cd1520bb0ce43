/*
 * Runs the MIDlet: it reads JAD properties, builds every screen once, and switches the Display
 * between them. The static ScreenNo tells startApp and resumeScreen what to show: 1 is the main
 * menu, 2 the level screen, 3 a level, and 0 the intro screen at start. The menu switches also
 * reset the menu canvas's state and its static selectedItem to 1.
 */
package tordalia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TordaLia extends MIDlet{
    private IntroScreen introScreen;
    private ImageScaler homeScreen;
    private MenuCanvas menuCanvas;
    private GameCanvas levelScreen;
    /**
     * Set in the constructor so other code can reach the running MIDlet.
     */
    public static TordaLia instance;
    public static  int ScreenNo = 0;
    static String appId="";
     public static String isSoundOn="";
	 public static String exclusionSet  = "";
   
    public TordaLia() {
        // Read application properties from the JAD
        appId=getAppProperty("App-ID");
        // getAppProperty returns null when an attribute is absent.
        isSoundOn = getAppProperty("IsSoundOn");
		exclusionSet = getAppProperty("exclusionset");
        instance = this;
        ScreenNo = 0;
        introScreen = new IntroScreen();
        homeScreen = new ImageScaler(this);
        // Built after appId is read, because MenuCanvas passes TordaLia.appId to its ad loader.
        menuCanvas = new MenuCanvas(this);
        levelScreen = new GameCanvas(this);
       
    }

    protected final void resumeScreen() {
        // Any value other than 1, 2 or 3, including 0 and 5, shows homeScreen. Value 3 always
        // resumes at level 1, because the chosen level number is not kept.
        if (ScreenNo ==1) {
            showMainMenu();
        } else if (ScreenNo == 2) {
            showLevelScreen();
        } else if (ScreenNo == 3) {
            showLevel(1);
        } else {
            Display.getDisplay(this).setCurrent(homeScreen);
        }
    }

    public void constructorMainApp() {
       
        
    }

    public void startApp() {
        // ScreenNo 0 shows the intro with true. A value of 5 matches no branch here, so no screen
        // is set.
        if (ScreenNo == 0) {
            introScreen.show(this, true);
            Display.getDisplay(this).setCurrent(introScreen);
        } else if (ScreenNo == 1) {
            showMainMenu();
        } else if (ScreenNo == 2) {
            showLevelScreen();
        } else if (ScreenNo == 3) {
            System.out.println("level No    ");
            showLevel(1);
        }
    }

    private void showLevelScreen() {
        Display.getDisplay(this).setCurrent(levelScreen);
    }

    final void exitApp() {
        // notifyDestroyed does not call destroyApp, so destroyApp is called first by hand.
        destroyApp(false);
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    final void showMainMenu() {
        ScreenNo = 1;
        menuCanvas.state = menuCanvas.MAIN_MENU;
        // selectedItem is static, so this writes the shared field.
        menuCanvas.selectedItem = 1;
        Display.getDisplay(this).setCurrent(menuCanvas);
    }

    final void showLevelMenu() {
        ScreenNo = 5;
        menuCanvas.state = menuCanvas.LEVEL_MENU;
        menuCanvas.selectedItem = 1;
        Display.getDisplay(this).setCurrent(menuCanvas);
    }

    final void showLevel(int levelNo) {
        ScreenNo = 3;
        levelScreen.startLevel(levelNo);
        // GameCanvas.state is static, so this sets the play state on the shared canvas.
        GameCanvas.state = GameCanvas.STATE_PLAY;
        Display.getDisplay(this).setCurrent(levelScreen);
    }

    public void openUrl(String url) {
        System.out.println("oepn URL" + url);
        // Any failure from platformRequest is ignored after the URL is logged.
        try {
            platformRequest(url);
        } catch (Exception e) {
        }
    }
}
