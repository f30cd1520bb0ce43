package tordalia;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AdListener;
import unnamed.AdLoader;

/**
 * The full-screen ad GameCanvas shows between a run's end and what follows. While adBanner is
 * set, the end of a run switches GameCanvas to STATE_AD, where this paints and takes input.
 */
final class AdSource implements AdListener {
    static Image adBanner;
    private final TordaLia midlet;
    private final AdLoader adLoader;
    /**
     * Stays empty until the first ad with an image arrives.
     */
    private String clickUrl = "";
    private int width;
    private int height;

    AdSource(TordaLia midlet) {
        this.midlet = midlet;
        adLoader = new AdLoader(midlet, TordaLia.appId, Layout.width, Layout.height, this, "Other", "false");
    }

    /**
     * Sets the size ads are scaled to, then starts asking for them every 10 seconds.
     */
    final void layout(int width, int height) {
        this.width = width;
        this.height = height;
        // Each call starts one more refresh thread.
        new Thread(new AdsRefreshTask(this)).start();
    }

    final void refresh() {
        adLoader.loadAds();
    }

    /**
     * An answer with an image makes it the next ad; an answer with no ad changes nothing.
     */
    public final void adsReceived(Vector vector) {
        // Element 0 is the image and element 1 the click URL. An empty answer or a null image
        // keeps the current ad and URL.
        if (vector.size() > 0 && vector.elementAt(0) != null) {
            clickUrl = (String) vector.elementAt(1);
            // adBanner is set last, so the ad can only show once its click URL is in place.
            adBanner = ImageScaler.scale((Image) vector.elementAt(0), width, height);
        }
    }

    /**
     * An error keeps whatever ad is already held.
     */
    public final void adsReceivedError(int code) {
    }

    final void paint(Graphics g) {
        // Anchor 20 is TOP | LEFT.
        g.drawImage(adBanner, 0, 0, 20);
        g.drawImage(ImageScaler.exitImage, width - ImageScaler.exitImage.getWidth(), 0, 20);
    }

    final void keyPressed(int keyCode) {
        if (keyCode == -5) {
            midlet.openUrl(clickUrl);
        } else if (keyCode == -7) {
            close();
        }
    }

    final void pointerReleased(int x, int y) {
        // This area matches the exit icon drawn at the top right. A tap anywhere else opens the
        // ad.
        if (x > width - ImageScaler.exitImage.getWidth() && y < ImageScaler.exitImage.getHeight()) {
            close();
        } else {
            midlet.openUrl(clickUrl);
        }
    }

    private void close() {
        // With no banner, the next run ends without an ad until a new one arrives.
        adBanner = null;
        GameCanvas.state = GameCanvas.STATE_PLAY;
    }
}
