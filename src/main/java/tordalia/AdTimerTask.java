package tordalia;

import java.util.TimerTask;

/**
 * Repaints the menu while it is shown, so banners that arrived appear without a key press, and
 * asks for new ads on every 20th run.
 */
final class AdTimerTask extends TimerTask {
    private final MenuCanvas menu;
    private int runs;

    AdTimerTask(MenuCanvas menu) {
        this.menu = menu;
    }

    public final void run() {
        if (menu.isShown()) {
            menu.refresh();
        }
        runs++;
        // runs is already 1 at the first check, so the first reload comes on the 20th run.
        if (runs % 20 == 0) {
            menu.reloadAds();
        }
    }
}
