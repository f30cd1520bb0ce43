/*
 * Drives the player sprite and a pool of two reusable bullets: animate moves the player, fire
 * launches a free bullet, updateBullets moves bullets up and checkHits reports hits to the canvas.
 * load must run before createSprite, which must run before the other calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import tordalia.GameCanvas;
import tordalia.ImageScaler;

public final class Player {
	private int poolSize = 2;
	private BulletSprite bullets[] = new BulletSprite[poolSize];
	/**
	 * Pool slot the next fire will try; wraps to 0 after the last slot.
	 */
	private int nextIndex;

	private int[] shootFrames = { 4, 5, 4, 5 };
	private int[] leftFrames = { 0, 1, 2, 3 };
	private int[] rightFrames = { 6, 7, 8, 9 };

	private Image image;
	private Sprite sprite;
	private GameCanvas game;

	public Player(GameCanvas theGame) {
		game = theGame;
		for (int i = 0; i < poolSize; i++) {
			bullets[i] = new BulletSprite(game);
		}
	}

	public final void load() {
		try {
			// On a 240 by 320 screen a frame is 54 by 80, so the ten-frame strip is scaled to 540
			// by 80.
			int tWidth = (int) (game.screenWidth * 0.22916666666666663);
			int tHeight = (int) (game.screenHeight * 0.25);
			// the player image is a strip of 10 frames
			image = ImageScaler.scale(
					Image.createImage("/res/items/player/player.png"),
					tWidth * 10, tHeight);

			for (int i = 0; i < poolSize; i++) {
				bullets[i].loadBulletImage();
			}
		} catch (Exception ex) {
			System.out.println("Exception in loading Player " + ex);
		}
	}

	public final void hideBullets() {
		for (int i = 0; i < poolSize; i++) {
			bullets[i].getSprite().setVisible(false);
		}
		nextIndex = 0;
	}

	public final void createSprite() {
		sprite = new Sprite(Image.createImage(image), image.getWidth() / 10,
				image.getHeight());
		for (int i = 0; i < poolSize; i++) {
			bullets[i].createSprite();
		}
	}

	public final Sprite getSprite() {
		return sprite;
	}

	public final void fire() {
		// A bullet still in flight in the next slot blocks firing, so at most two bullets are
		// visible at once.
		if (!bullets[nextIndex].getSprite().isVisible()) {
			bullets[nextIndex].getSprite().setVisible(true);
			bullets[nextIndex].getSprite().setPosition(
					sprite.getX() + sprite.getWidth() / 4,
					sprite.getY() + sprite.getHeight() / 64);
			nextIndex++;
			if (nextIndex >= poolSize) {
				nextIndex = 0;
			}
		}
	}

	public final void updateBullets() {
		for (int i = 0; i < poolSize; i++) {
			if (bullets[i].getSprite().isVisible()) {
				// Each step moves a bullet up by a 21st of the screen height, 15 pixels on a
				// 320-pixel screen, and hides it once its top passes above the upper quarter, y
				// below 80.
				bullets[i].getSprite().move(0, -(game.screenHeight / 21));
				if (bullets[i].getSprite().getY() < (game.screenHeight / 4)) {
					bullets[i].getSprite().setVisible(false);
				}
			}
		}
	}

	public final void checkHits(EnemySprite[] enemies, int enemyCount) {
		for (int i = 0; i < poolSize; i++) {
			if (bullets[i].getSprite().isVisible()) {
				for (int j = 0; j < enemyCount; j++) {
					if (bullets[i].getSprite().collidesWith(
							enemies[j].getSprite(), true)) {
						bullets[i].getSprite().setVisible(false);
						game.hitEnemy(j);
					}
				}
			}
		}
	}

	public final void animate(int iterCount) {
		// Moves only on even iterations, by a 40th of the screen width (6 pixels at 240), and only
		// while the sprite stays inside the screen edges.
		if ((iterCount % 2) == 0) {
			if (GameCanvas.leftHeld && (sprite.getX() > 0)) {
				sprite.move(-(game.screenWidth / 40), 0);
				sprite.nextFrame();
				// Reaching frame 4 ends the step and returns to the shoot sequence.
				if (sprite.getFrame() == 4) {
					GameCanvas.leftHeld = false;
					sprite.setFrameSequence(shootFrames);
				}
			} else if (GameCanvas.rightHeld
					&& ((sprite.getX() + sprite.getWidth()) < game.screenWidth)) {
				sprite.move(game.screenWidth / 40, 0);
				sprite.nextFrame();
				if (sprite.getFrame() == 4) {
					GameCanvas.rightHeld = false;
					sprite.setFrameSequence(shootFrames);
				}
			}
		}
	}

	public final int[] getShootFrames() {
		return shootFrames;
	}

	public final int[] getLeftFrames() {
		return leftFrames;
	}

	public final int[] getRightFrames() {
		return rightFrames;
	}

	public final void paint(Graphics g) {
		// Bullets are painted first so the player is drawn over them.
		for (int i = 0; i < poolSize; i++)
			bullets[i].paint(g);
		sprite.paint(g);
	}
}
