package tordalia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen Canvas that is never shown; its size is the screen size Layout keeps.
 */
final class ScreenSetup extends Canvas {

    ScreenSetup() {
        // Full-screen mode is set before the size is read, so the size covers the whole screen.
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
    }
}
