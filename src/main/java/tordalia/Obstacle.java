package tordalia;

import java.util.TimerTask;

/**
 * The game loop: each run advances the game one step and repaints it.
 */
final class Obstacle extends TimerTask {
    private final GameCanvas canvas;

    Obstacle(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // The step comes before the repaint, so each frame shows the state just computed.
        canvas.updateGame();
        canvas.repaint();
    }
}
