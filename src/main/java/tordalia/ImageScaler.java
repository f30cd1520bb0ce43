package tordalia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The home screen shown after the intro: any key or tap opens the main menu. It also scales
 * images and loads the icons the menus and the game share.
 */
public final class ImageScaler extends Canvas {
    /** Bottom-right icon of the menus and panels. */
    static Image exitImage;
    /** Bottom-right menu button of the game. */
    static Image menuButtonImage;
    /** Two-frame button at the bottom left of the game: frame 1 running, frame 0 paused. */
    static Sprite pauseButton;
    private TordaLia midlet;
    private Image backgroundImage;

    ImageScaler(TordaLia midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        int width = Layout.width;
        int height = Layout.height;
        try {
            backgroundImage = scale(Image.createImage("/res/background.png"), width, height);
            // An eighth of the width and a tenth of the height, e.g. 30 x 32 on 240 x 320.
            exitImage = scale(Image.createImage("/res/exit.png"), width / 8, height / 10);
            menuButtonImage = scale(Image.createImage("/res/menubutton.png"), width / 8, height / 10);
            // Two frames side by side, so twice the icon width. Sprite cuts the image into halves,
            // e.g. 60 -> two frames of 30.
            Image pauseImage = scale(Image.createImage("/res/pausebutton.png"), 2 * (width / 8), height / 10);
            pauseButton = new Sprite(pauseImage, pauseImage.getWidth() / 2, pauseImage.getHeight());
            // Places the button at the bottom left.
            pauseButton.setPosition(0, height - pauseButton.getHeight());
        } catch (Exception e) {
            // A failed load leaves that image and every later one null.
            System.out.println("Exception loading home screen " + e);
        }
    }

    /**
     * Returns the image resized to width x height, taking the nearest pixel.
     */
    public static Image scale(Image image, int width, int height) {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int[] source = new int[sourceWidth * sourceHeight];
        image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] target = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Integer division picks the nearest-lower source pixel. E.g. a 480-wide source scaled
            // to 240 reads source x 20 for target x 10.
            int row = (y * sourceHeight / height) * sourceWidth;
            for (int x = 0; x < width; x++) {
                target[y * width + x] = source[row + x * sourceWidth / width];
            }
        }
        // true keeps the alpha channel, so transparent parts stay transparent.
        return Image.createRGBImage(target, width, height, true);
    }

    protected final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Anchor 3 is HCENTER | VCENTER.
        g.drawImage(backgroundImage, getWidth() / 2, getHeight() / 2, 3);
        g.setColor(255, 255, 255);
        g.drawString("Press any key", getWidth() / 2, getHeight() - 40, 17);
    }

    protected final void keyPressed(int keyCode) {
        // Any key at all leads on.
        midlet.showMainMenu();
    }

    protected final void pointerPressed(int x, int y) {
        midlet.showMainMenu();
    }
}
