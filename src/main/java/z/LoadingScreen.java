package z;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Loading screen: a progress bar.
 */
public class LoadingScreen extends Canvas {
	/** Progress, 0 to 100. */
	public int progress;

	/**
	 * Makes the screen full-screen.
	 */
	public LoadingScreen() {
		setFullScreenMode(true);
	}

	/**
	 * Draws the bar.
	 */
	protected void paint(Graphics p_G) {
		int locWidth = getWidth() - 20;

		p_G.setColor(0x000000);
		p_G.fillRect(0, 0, getWidth(), getHeight());
		p_G.setColor(0xFFFFFF);
		p_G.drawRect(10, getHeight() / 2 - 5, locWidth, 10);
		// Multiplied before dividing, so the bar grows at every percent. Example: a 200 px bar at
		// 50 fills 100 px.
		p_G.fillRect(10, getHeight() / 2 - 5, locWidth * progress / 100, 10);
	}
}
