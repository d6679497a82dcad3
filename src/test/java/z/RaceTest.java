/*
 * Mixes whole races, driven by keys on the running MIDlet, with direct checks of Race, Circuit and
 * ghost storage. startRace goes from the menu to a race on cup 0's first circuit. The other tests
 * build a Circuit or Race themselves, or call the save and load methods directly.
 */
package z;

import static org.junit.Assert.*;
import static z.Play.*;

import org.junit.Before;
import org.junit.Test;

public class RaceTest {
	@Before
	public void toTheMenu() {
		start();
	}

	/** Starts a race on cup 0's first circuit with bike 0 and waits for its screen. */
	private static Race startRace() {
		press(FIRE, FIRE, FIRE, FIRE);
		waitFor(() -> GameScreen.current != null && GameScreen.current.race != null);
		return GameScreen.current.race;
	}

	@Test
	public void heldKeysWinTheRaceAndLeadToTheNextCircuit() {
		Race race = startRace();
		GameScreen screen = GameScreen.current;
		screen.keyPressed(UP);
		int lean = 0;
		// Phase 2 ends the loop. Until then UP stays held, and the bike leans into each turning
		// piece under the player.
		while (race.phase != 2) {
			int piece = GameMIDlet.circuit.pieces[GameMIDlet.circuit.piece(race.pos[0])];
			// A piece whose TURNS entry is 0 counts as straight. Otherwise the sign of the piece
			// gives the side, with positive meaning RIGHT.
			int side = Circuit.TURNS[Math.abs(piece)] == 0 ? 0 : Integer.signum(piece);
			// Keys change only when the side changes. The old lean is released before the new one
			// is held.
			if (side != lean) {
				if (lean != 0)
					screen.keyReleased(lean > 0 ? RIGHT : LEFT);
				if (side != 0)
					screen.keyPressed(side > 0 ? RIGHT : LEFT);
				lean = side;
			}
			sleep(10);
		}
		screen.keyReleased(UP);
		assertEquals(1, race.place);
		// Eight pairs: the winner, rider 0, gets 10; the second slot gets 8; slot 15, the value of
		// the eighth pair, gets 1.
		assertEquals("the player leads the standings", 0, GameMIDlet.gameData[0]);
		assertEquals(10, GameMIDlet.gameData[1]);
		assertEquals(8, GameMIDlet.gameData[3]);
		assertEquals(1, GameMIDlet.gameData[15]);
		assertEquals(race.time, GameMIDlet.hiTime);
		assertEquals(1, GameMIDlet.hiRank);
		assertEquals(race.time, GameMIDlet.loadGhostTime(0));
		// The in-memory value is zeroed and then reloaded, which shows the standings were written
		// to the store.
		GameMIDlet.gameData[1] = 0;
		GameMIDlet.loadGameData();
		assertEquals("standings saved", 10, GameMIDlet.gameData[1]);

		// FIRE on the result screen loads the next circuit, so the test waits for a new screen
		// that has a race.
		press(FIRE);
		waitFor(() -> GameScreen.current != screen && GameScreen.current.race != null);
		assertEquals(2, GameMIDlet.state);
		assertEquals(1, Race.raceNumber);
		assertEquals(1, Race.circuitNumber);
		assertEquals("circuito1.ci has 3 laps", 3, GameMIDlet.circuit.laps);
		assertNull("no ghost yet on circuit 1", GameScreen.current.race.ghost);
	}

	@Test
	public void pauseStopsTheClockAndFireResumesIt() {
		Race race = startRace();
		waitFor(() -> race.time > 5);
		((GameMIDlet) GameMIDlet.instance).pauseApp();
		assertTrue(GameScreen.paused);
		assertEquals(5, race.phase);
		int time = race.time;
		sleep(500);
		assertEquals(time, race.time);
		press(FIRE);
		assertFalse(GameScreen.paused);
		assertEquals(1, race.phase);
		assertTrue(race.time > time);
	}

	@Test
	public void turnTakenFastWithoutLeaningIsSlower() {
		// The circuit is loaded directly, with no menu, so each run starts from the same state.
		GameMIDlet.circuit = new Circuit(null);
		GameMIDlet.circuit.load(Resources.getInstance().loadBytes("circuito0.ci"));
		GameMIDlet.selectedId = 0;
		int[] ridden = new int[2];
		for (int lean = 0; lean < 2; lean++) {
			Race race = new Race();
			race.setPhase(1);
			// Each run starts at the start of piece 2, at top speed, with UP held. Only the second
			// run also holds key 2.
			race.pos[0] = 2 * Circuit.PIECE_LENGTH;
			race.speed[0] = Race.TOP_SPEED;
			GameMIDlet.keyDown[0] = true;
			GameMIDlet.keyDown[2] = lean == 1;
			for (int frame = 0; frame < 15; frame++)
				race.step();
			ridden[lean] = race.pos[0];
		}
		// The keys are cleared so that held keys don't leak into later tests.
		GameMIDlet.resetKeys();
		assertTrue("circuit 0's third piece turns right", GameMIDlet.circuit.turn(2) > 0);
		assertTrue(ridden[0] < ridden[1]);
	}

	@Test
	public void circuitFileGivesLapsAndPieces() {
		Circuit circuit = new Circuit(null);
		circuit.load(Resources.getInstance().loadBytes("circuito1.ci"));
		assertEquals(3, circuit.laps);
		assertArrayEquals(new byte[] {8, 8, 9, 7, 8, 9}, circuit.pieces);
		assertEquals(6 * Circuit.PIECE_LENGTH, circuit.length);
		// Two full laps plus 2 pieces plus 5 lands on piece index 2, showing that positions wrap
		// by circuit length.
		assertEquals(2, circuit.piece(circuit.length * 2 + 2 * Circuit.PIECE_LENGTH + 5));
	}

	@Test
	public void ghostIsKeptOnlyWhenNotSlower() {
		// The ghost time is the array's length. The 120-frame ghost is slower than the saved 100
		// and is dropped, while the 3-frame one replaces it.
		GameMIDlet.saveGhost(7, new short[100]);
		GameMIDlet.saveGhost(7, new short[120]);
		assertEquals(100, GameMIDlet.loadGhostTime(7));
		GameMIDlet.saveGhost(7, new short[] {1, 2, 3});
		assertArrayEquals(new short[] {1, 2, 3}, GameMIDlet.loadGhost(7));
	}
}
