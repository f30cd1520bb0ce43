/*
 * Holds one background image, loaded by number from the resource backgrounds folder and scaled to
 * the canvas screen size, and draws it at the top-left corner; load has to run before paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import tordalia.GameCanvas;
import tordalia.ImageScaler;

public final class Background {
	private Image background;
	private GameCanvas game;
	private int backgroundId;

	public Background(GameCanvas gm) {
		game = gm;
		backgroundId = 1;
	}

	public final void load(int backgroundChoice) {
		try {
			int tWidth = game.screenWidth;
			int tHeight = game.screenHeight;

			// Stored before the fallback below, so a choice of 3 is kept as 1.
			backgroundId = backgroundChoice;

			if (background != null) {
				background = null;
			}

			if (background == null) {
				// background 3 falls back to background 1
				if (backgroundId == 3) {
					backgroundId = 1;
				}
				background = ImageScaler.scale(Image
						.createImage("/res/items/backgrounds/" + backgroundId
								+ ".png"), tWidth, tHeight);
			}
		} catch (Exception ex) {
			System.out.println("Exception in loading Background " + ex);
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(background, 0, 0, 0);
	}
}
