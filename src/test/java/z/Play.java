package z;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Test helper: runs the MIDlet in MicroEmulator's Headless mode and presses its keys through the game screen. */
public class Play {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** Starts the MIDlet once in this JVM. */
	public static void launch() {
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "z.GameMIDlet"});
	}

	/** Starts the MIDlet once in this JVM and waits for the menu, skipping the logos or quitting a race. */
	public static void start() {
		// The MIDlet is launched once per JVM; later tests reuse the running instance.
		if (GameMIDlet.instance == null)
			launch();
		waitFor(() -> {
			// State 6 shows the logos; fire skips them.
			if (GameMIDlet.state == 6 && GameScreen.current != null)
				press(FIRE);
			// State 2 with a race running: pause, then the right soft key quits to the menu.
			if (GameMIDlet.state == 2 && GameScreen.current.race != null) {
				((GameMIDlet) GameMIDlet.instance).pauseApp();
				press(RIGHT_SOFT);
			}
			return GameMIDlet.state == 3 && GameMIDlet.menuLoaded;
		});
		// Gives the menu time to settle before keys are sent.
		sleep(400);
	}

	/** Waits up to a minute for a condition. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			// Fails the test instead of hanging when the condition never holds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	/** Presses and releases keys on the running screen, a few frames each. */
	public static void press(int... keys) {
		for (int key : keys) {
			GameScreen.current.keyPressed(key);
			// 150 ms each way lets the game loop see the key down, then up.
			sleep(150);
			GameScreen.current.keyReleased(key);
			sleep(150);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
