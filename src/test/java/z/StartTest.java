/*
 * Checks that the MIDlet starts with its logos and reaches a loaded menu, and that the menu's Exit
 * ends it. NAME_ASCENDING runs the logos test first because it launches the MIDlet. The exit test
 * must run last, since nothing runs after the MIDlet ends.
 */
package z;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The logos come first; the menu's Exit, which ends the MIDlet, comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void logosLeadToTheMenuWithItsResources() {
		// Calls launch instead of start, since start would skip the logos before state 6 could be
		// seen.
		Play.launch();
		Play.waitFor(() -> GameMIDlet.state == 6 && GameMIDlet.logoZed != null);
		Play.waitFor(() -> GameMIDlet.state == 3 && GameMIDlet.menuLoaded && GameMIDlet.textLines != null);
		// By the time the menu is up, the logo image has been released.
		assertNull("logos unloaded", GameMIDlet.logo);
		assertEquals(4, GameMIDlet.menuBikes.length);
		assertNotNull(GameMIDlet.menuCircuit.pieces);
		assertNotNull(GameMIDlet.portada);
		assertEquals("PLAY", GameMIDlet.textLines[0]);
		assertEquals(11, GameMIDlet.menuTexts.length);
		// Menu circuit model slot 8 must match the straight model loaded on its own.
		assertArrayEquals("slot 8 is the straight piece", new Model(Resources.getInstance().loadBytes("straight.mdl"), null).vertices,
				GameMIDlet.menuCircuit.models[8].vertices);
		assertArrayEquals("a last line with no line end", new String[] {"A", "B"}, GameMIDlet.readLines("lines.txt"));
	}

	@Test
	public void menuExitEndsTheMidlet() {
		Play.start();
		// FIRE leaves the title page, and UP then selects Exit.
		Play.press(Play.FIRE, Play.UP, Play.FIRE);
		Play.waitFor(() -> GameMIDlet.state == 0);
	}
}
