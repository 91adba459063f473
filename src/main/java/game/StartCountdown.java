package game;

/**
 * Restarts the canvas's frame count for the get-ready screen, so that a touch starts play only
 * after processInput's 15 frames.
 */
public final class StartCountdown extends Thread {
	private CowsAndBullsCanvas canvas;

	public StartCountdown(CowsAndBullsCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		canvas.frameCounter = 0;
	}
}
