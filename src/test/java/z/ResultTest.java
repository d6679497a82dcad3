/*
 * Forces GameMIDlet.state to a result state from the menu: 4 after a victory, 5 after a defeat. It
 * dismisses the screen and then reads the level and cup bytes stored in the "gameData" record. The
 * tests check how victories unlock cups and levels, and that a defeat changes nothing.
 */
package z;

import static org.junit.Assert.*;
import static z.Play.*;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

public class ResultTest {
	@Before
	public void toTheMenu() {
		start();
	}

	/** Leaves the menu for a result screen, then presses a key on it. */
	private static void showResult(int state) {
		GameScreen menu = GameScreen.current;
		// The state is set directly rather than by racing. The wait ends only once a new screen
		// has loaded its result image.
		GameMIDlet.state = state;
		waitFor(() -> GameScreen.current != menu && GameMIDlet.resultImage != null);
		sleep(300);
		press(FIRE);
		waitFor(() -> GameMIDlet.state == 3);
		// start returns the MIDlet to the menu, so the next showResult or key press starts from
		// the same place.
		start();
	}

	/** The level and cup as saved: the last two bytes of the game data record. */
	private static byte[] savedLevelAndCup() throws Exception {
		DataInputStream record = GameMIDlet.openRecord("gameData");
		// The first 24 bytes come before the level and the cup.
		record.skipBytes(24);
		return new byte[] {record.readByte(), record.readByte()};
	}

	@Test
	public void victoryUnlocksTheNextCupAndLevelUpToTheLast() throws Exception {
		showResult(4);
		assertArrayEquals(new byte[] {1, 1}, savedLevelAndCup());
		assertEquals("loadGameData reads them back", 1, GameMIDlet.getCup());
		// RIGHT now moves to cup 1, which is unlocked, so its first circuit, 3, is chosen.
		press(FIRE, FIRE, RIGHT, FIRE, FIRE);
		waitFor(() -> GameMIDlet.state == 2);
		assertEquals("cup 1 can be picked: its first circuit", 3, Race.circuitNumber);
		start();
		// After four victories in all, the record holds level 3 and cup 2.
		for (int idx = 0; idx < 3; idx++)
			showResult(4);
		assertArrayEquals(new byte[] {3, 2}, savedLevelAndCup());
		assertEquals(3, GameMIDlet.getLevel());
		assertEquals(2, GameMIDlet.getCup());
	}

	@Test
	public void defeatLeavesTheUnlocksAsTheyWere() throws Exception {
		showResult(4);
		byte[] before = savedLevelAndCup();
		showResult(5);
		assertArrayEquals(before, savedLevelAndCup());
		assertEquals(before[1], GameMIDlet.getCup());
	}
}
