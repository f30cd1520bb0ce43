package tordalia;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash shown for about two seconds at the start, and again at Exit.
 */
final class IntroScreen extends Canvas {
    private Image splashImage;

    IntroScreen() {
        setFullScreenMode(true);
        try {
            splashImage = ImageScaler.scale(Image.createImage("/res/splash.png"), getWidth(), getHeight());
        } catch (Exception e) {
            // splashImage stays null, and paint then draws only black.
            System.out.println("Exception loading splash " + e);
        }
    }

    /**
     * Arms the splash: after two seconds it resumes the MIDlet's screen when shown at the start
     * (true), or exits when shown at Exit (false).
     */
    final void show(final TordaLia midlet, final boolean start) {
        // Each call creates its own timer.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Cancelling from inside its only task ends the timer's thread once the task has
                // run.
                timer.cancel();
                if (start) {
                    midlet.resumeScreen();
                } else {
                    midlet.exitApp();
                }
            }
        }, 2000L);
    }

    protected final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (splashImage != null) {
            g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, 3);
        }
    }
}
