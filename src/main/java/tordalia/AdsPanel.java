/*
 * Builds the Help panel: TextPanel paints these eight lines between the banners and handles the
 * exit icon, right soft key and banner taps.
 */
package tordalia;

/**
 * The Help panel.
 */
final class AdsPanel extends TextPanel {

    AdsPanel(MenuCanvas menu) {
        super(menu, new String[] {
            "HELP",
            "4 / 6 or left / right: move",
            "5 or tap the player: shoot",
            "Left soft key: pause",
            "*: sound on or off",
            "Right soft key: menu",
            "Three hits end the run.",
            "Score to open the next level."
        });
    }
}
