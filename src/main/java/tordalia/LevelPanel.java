/*
 * Builds the Disclaimer panel; TextPanel paints its five lines below the top banner and returns to
 * the main menu on exit.
 */
package tordalia;

/**
 * The Disclaimer panel.
 */
final class LevelPanel extends TextPanel {

    LevelPanel(MenuCanvas menu) {
        super(menu, new String[] {
            "DISCLAIMER",
            "This game is a work of fiction.",
            "Banners are served by a third",
            "party and may open a browser",
            "that uses network data."
        });
    }
}
