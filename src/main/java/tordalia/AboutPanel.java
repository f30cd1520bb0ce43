package tordalia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The About panel, with a button to the studio's site. selection is 0 for the top banner, 1 for
 * the button and 2 for the bottom banner; select, like a tap, acts on it.
 */
final class AboutPanel extends TextPanel {
    /**
     * Starts on the button (1). Selection 0 is the top banner and 2 the bottom banner.
     */
    int selection = 1;
    Image buttonImage;

    AboutPanel(MenuCanvas menu) {
        super(menu, new String[] {
            "ABOUT",
            "TordaLia",
            "Version 1.0",
            "More games on our site:"
        });
        try {
            // Half the panel's width and a tenth of its height, e.g. 120 x 32 on a 240 x 320
            // screen.
            buttonImage = ImageScaler.scale(Image.createImage("/res/menu/1.png"), panelWidth / 2, panelHeight / 10);
        } catch (Exception e) {
            System.out.println("Exception loading About button " + e);
        }
    }

    final void paint(Graphics g) {
        super.paint(g);
        int buttonY = buttonTop();
        // Anchor 17 is HCENTER | TOP: the button is centred across the panel, with its top at
        // buttonY.
        g.drawImage(buttonImage, panelWidth / 2, buttonY, 17);
        g.setColor(246, 234, 46);
        if (selection == 0) {
            // A 2-pixel bar just under the top banner marks it as selected.
            g.fillRect(0, MenuCanvas.bannerHeight, panelWidth, 2);
        } else if (selection == 1) {
            // drawRect covers width + 1 pixels, so this outline sits one pixel outside the image
            // on every side.
            g.drawRect((panelWidth - buttonImage.getWidth()) / 2 - 1, buttonY - 1, buttonImage.getWidth() + 1, buttonImage.getHeight() + 1);
        } else {
            // The same bar, placed just above the bottom banner.
            g.fillRect(0, panelHeight - 2 - MenuCanvas.bannerHeight, panelWidth, 2);
        }
        g.setColor(255, 255, 255);
        // The label sits 2 pixels below the button's top edge.
        g.drawString("Visit", panelWidth / 2, buttonY + 2, 17);
    }

    final void keyPressed(int keyCode) {
        if (keyCode == -1) {
            // Up (-1) steps back with wrap-around. Adding 2 modulo 3 subtracts 1 without going
            // negative, e.g. 0 -> 2.
            selection = (selection + 2) % 3;
        } else if (keyCode == -2) {
            // Down (-2) steps forward with wrap-around, e.g. 2 -> 0.
            selection = (selection + 1) % 3;
        } else if (keyCode == -5) {
            if (selection == 0) {
                menu.midlet.openUrl(MenuCanvas.topAdUrl);
            } else if (selection == 1) {
                menu.midlet.openUrl("http://www.studio.example/");
            } else {
                menu.midlet.openUrl(MenuCanvas.bottomAdUrl);
            }
        } else {
            // All other keys, the right soft key among them, go to TextPanel.
            super.keyPressed(keyCode);
        }
    }

    /**
     * MenuCanvas.pointerPressed has set selection from the tap; a release on a banner or the
     * button acts on it.
     */
    final void pointerReleased(int x, int y) {
        // The exit icon lies in the bottom strip that the next test also covers, so it is checked
        // first.
        if (onExitIcon(x, y)) {
            super.pointerReleased(x, y);
        } else if (y < MenuCanvas.bannerHeight || y >= buttonTop()) {
            keyPressed(-5);
        }
    }

    private int buttonTop() {
        // Leaves 5 pixels between the button's bottom and the bottom banner.
        return panelHeight - MenuCanvas.bannerHeight - (buttonImage.getHeight() + 5);
    }
}
