/*
 * Drives the running MIDlet through its menu with Play's timed key presses, then checks the static
 * GameMIDlet fields that the menu sets. Each test starts from the title page. The MIDlet is
 * launched once per JVM, so values such as the saved name and the sound settings carry over from
 * test to test.
 */
package z;

import static org.junit.Assert.*;
import static z.Play.*;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	@Before
	public void toTheMenu() {
		start();
		// Back to the title page, where a test that stays in the menu leaves the main page.
		press(RIGHT_SOFT);
	}

	@Test
	public void cupAndBikeChoiceStartsTheRace() {
		// Set to a value the menu never picks, so reading 0 afterwards proves the menu wrote it.
		Race.circuitNumber = 5;
		// RIGHT moves to cup 1, which is locked, and the second RIGHT chooses bike 1.
		press(FIRE, FIRE, RIGHT, FIRE, RIGHT, FIRE);
		waitFor(() -> GameMIDlet.state == 2);
		assertEquals("cup 1 is locked: cup 0's first circuit", 0, Race.circuitNumber);
		assertEquals(1, Race.chosenBike);
		assertEquals(1, GameMIDlet.selectedId);
		assertEquals(0, Race.raceNumber);
		// The standings are eight pairs: even slots count 0..7 in order, and odd slots hold 0.
		for (int idx = 0; idx < 8; idx++) {
			assertEquals(idx, GameMIDlet.gameData[idx * 2]);
			assertEquals(0, GameMIDlet.gameData[idx * 2 + 1]);
		}
	}

	@Test
	public void multiTapNameIsKeptAndSaved() {
		press(FIRE, DOWN, DOWN, FIRE);
		assertTrue(GameMIDlet.textInputMode);
		// A second press of the same key moves on a letter, so '2','2' gives B.
		press('2', '2');
		assertEquals("B", GameMIDlet.typedText.toString());
		// Waiting past the multi-tap delay makes the next '2' start a new letter, A, and '3' then
		// gives D.
		sleep(600);
		press('2', '3');
		assertEquals("BAD", GameMIDlet.typedText.toString());
		GameScreen.current.keyPressed(-8);
		GameScreen.current.keyPressed('3');
		assertEquals("a delete ends the multi-tap", "BAD", GameMIDlet.typedText.toString());
		GameScreen.current.keyReleased('3');
		press(-8);
		assertEquals("BA", GameMIDlet.typedText.toString());
		// Each key 4..9 gives its first letter, and the name stops at eight characters, so the
		// last '4' and '5' add nothing.
		press('4', '5', '6', '7', '8', '9', '4', '5');
		assertEquals("BAGJMPTW", GameMIDlet.typedText.toString());
		press(LEFT_SOFT);
		assertFalse(GameMIDlet.textInputMode);
		// The name is cleared in memory and then read back, which proves it was written to the
		// store.
		GameMIDlet.hiScoreName.setLength(0);
		GameMIDlet.loadHiScores();
		assertEquals("BAGJMPTW", GameMIDlet.hiScoreName.toString());
	}

	@Test
	public void soundSettingsAreSavedAndReadBack() {
		press(FIRE, DOWN, FIRE, DOWN, FIRE);
		assertFalse(GameMIDlet.musicEnabled);
		SoundSettings.load(GameMIDlet.instance);
		assertTrue(SoundSettings.loadSetting(0));
		assertFalse(SoundSettings.loadSetting(1));
		press(UP, FIRE, DOWN, FIRE);
		SoundSettings.load(GameMIDlet.instance);
		assertFalse(SoundSettings.loadSetting(0));
		assertTrue(SoundSettings.loadSetting(1));
		assertTrue(GameMIDlet.musicEnabled);
	}
}
