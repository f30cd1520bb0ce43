package tordalia;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A menu panel: its lines of text between the two banners, with the exit icon at the bottom
 * right. The right soft key (-7) or the exit icon returns to the main menu, and a tap on a banner
 * opens its URL.
 */
class TextPanel {
    final MenuCanvas menu;
    int panelWidth;
    int panelHeight;
    private final String[] lines;

    TextPanel(MenuCanvas menu, String[] lines) {
        this.menu = menu;
        this.lines = lines;
        panelWidth = menu.screenWidth;
        panelHeight = menu.screenHeight;
    }

    void paint(Graphics g) {
        Font font = Font.getDefaultFont();
        g.setFont(font);
        g.setColor(255, 255, 255);
        // The first line is 10 pixels below the top banner.
        int y = MenuCanvas.bannerHeight + 10;
        for (int i = 0; i < lines.length; i++) {
            // Anchor 17 centres each line horizontally, with its top at y.
            g.drawString(lines[i], panelWidth / 2, y, 17);
            y += font.getHeight();
        }
        // Anchor 20 is TOP | LEFT, so the icon's far corner meets the bottom-right corner.
        g.drawImage(ImageScaler.exitImage, panelWidth - ImageScaler.exitImage.getWidth(), panelHeight - ImageScaler.exitImage.getHeight(), 20);
    }

    void keyPressed(int keyCode) {
        if (keyCode == -7) {
            menu.midlet.showMainMenu();
        }
    }

    void pointerReleased(int x, int y) {
        // Checked first, so a tap on the icon never reaches the banner tests.
        if (onExitIcon(x, y)) {
            menu.midlet.showMainMenu();
        } else if (y < MenuCanvas.bannerHeight) {
            menu.midlet.openUrl(MenuCanvas.topAdUrl);
        } else if (y >= panelHeight - MenuCanvas.bannerHeight) {
            menu.midlet.openUrl(MenuCanvas.bottomAdUrl);
        }
    }

    final boolean onExitIcon(int x, int y) {
        // The comparisons are strict, so the icon's leftmost column and top row do not count as on
        // it.
        return x > panelWidth - ImageScaler.exitImage.getWidth() && y > panelHeight - ImageScaler.exitImage.getHeight();
    }
}
