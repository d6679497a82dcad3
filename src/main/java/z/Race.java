package z;

/**
 * One race of GameMIDlet.slotCount riders on GameMIDlet.circuit. Rider n is the bike of id n; the
 * player rides the one of id GameMIDlet.selectedId.
 */
public class Race {
	/** Number of the race in the cup, 0 first. */
	public static int raceNumber;

	/** Chosen bike, 0..3. */
	public static int chosenBike;

	/** Circuit, an index into GameMIDlet.CIRCUIT_FILES. */
	public static int circuitNumber;

	/** Frames of the countdown. */
	public static final int COUNTDOWN_FRAMES = 60;

	/** Top speed of the player, and points by place. */
	public static final int TOP_SPEED = 200;
	public static final int[] POINTS = {10, 8, 6, 5, 4, 3, 2, 1};

	/** Phase: 0 countdown, 1 racing, 2 finished, 5 paused; and the phase a pause left. */
	public int phase, resumePhase;

	/** Frames of the countdown gone, and frames of the race (its time). */
	public int countdown, time;

	/** Distance ridden and speed of each rider, by id. */
	public int[] pos = new int[GameMIDlet.slotCount], speed = new int[GameMIDlet.slotCount];

	/** The player's lean: -1 left, 0 none, 1 right. */
	public int lean;

	/** The player's place at the finish, 1 first. */
	public int place;

	/** The player's distance / 8 at each frame, kept as the ghost; and the best ghost, or null. */
	public short[] positions = new short[512];
	/**
	 * Read from the static circuitNumber as the Race is built, so it must be set first.
	 */
	public short[] ghost = GameMIDlet.loadGhost(circuitNumber);

	/**
	 * Sets the phase; a pause (5) keeps the phase to resume.
	 */
	public void setPhase(int p_Phase) {
		// A second setPhase(5) during a pause leaves the kept phase as it was.
		if (phase != 5)
			resumePhase = phase;
		phase = p_Phase;
	}

	/**
	 * Runs one frame: the countdown, or every rider's ride and the player's finish.
	 */
	public void step() {
		// Racing begins on the frame the countdown reaches 60.
		if (phase == 0 && ++countdown >= COUNTDOWN_FRAMES)
			phase = 1;
		if (phase != 1)
			return;
		Circuit locCircuit = GameMIDlet.circuit;
		int locPlayer = GameMIDlet.selectedId;
		int locTurn = locCircuit.pieces[locCircuit.piece(pos[locPlayer])];

		// Slot 2 (right) wins when both lean slots are held.
		lean = GameMIDlet.keyDown[2] ? 1 : (GameMIDlet.keyDown[3] ? -1 : 0);
		for (int idx = 0; idx < pos.length; idx++) {
			// Rivals aim at 120 + 5 * id + 8 * level. Example: id 3 at level 2 aims at 151.
			int locTarget = 120 + idx * 5 + GameMIDlet.getLevel() * 8;

			if (idx == locPlayer) {
				// Slot 0 aims at top speed, slot 1 at 0; otherwise the player drifts down 1 a
				// frame.
				locTarget = GameMIDlet.keyDown[0] ? TOP_SPEED : (GameMIDlet.keyDown[1] ? 0 : speed[idx] - 1);
				// A turn taken without leaning to its side holds the bike to a speed the sharper
				// the turn, the lower.
				if (Circuit.TURNS[Math.abs(locTurn)] > 0 && lean * locTurn <= 0)
					locTarget = Math.min(locTarget, 180 - Circuit.TURNS[Math.abs(locTurn)] / 2);
			}
			// Speed rises at most 4 and falls at most 8 a frame, never below 0.
			speed[idx] = Math.max(0, (speed[idx] < locTarget) ? Math.min(locTarget, speed[idx] + 4) : Math.max(locTarget, speed[idx] - 8));
			pos[idx] += speed[idx];
		}
		if (time == positions.length) {
			// Doubles when full: 512, 1024, and so on.
			short[] locPositions = new short[time * 2];
			System.arraycopy(positions, 0, locPositions, 0, time);
			positions = locPositions;
		}
		// As a short this holds distances up to 262143.
		positions[time++] = (short) (pos[locPlayer] >> 3);
		// Only the player's finish ends the race.
		if (pos[locPlayer] >= locCircuit.laps * locCircuit.length)
			finish();
	}

	/**
	 * Place of a rider, 1 first, by the distance ridden.
	 */
	public int placeOf(int p_Id) {
		int locPlace = 1;

		for (int idx = 0; idx < pos.length; idx++)
			if (pos[idx] > pos[p_Id])
				locPlace++;
		return locPlace;
	}

	/**
	 * Ends the race: points by place into gameData, the standings sorted and saved, the record and
	 * the ghost kept when they are better.
	 */
	private void finish() {
		phase = 2;
		place = placeOf(GameMIDlet.selectedId);
		for (int idx = 0; idx < GameMIDlet.gameData.length; idx += 2)
			GameMIDlet.gameData[idx + 1] += POINTS[placeOf(GameMIDlet.gameData[idx]) - 1];
		// Sorted before saving, so the saved standings are in order.
		GameMIDlet.sortCars();
		GameMIDlet.saveGameData();
		// Times are in frames; fewer is better.
		if (time < GameMIDlet.hiTime) {
			GameMIDlet.hiTime = time;
			GameMIDlet.hiRank = (byte) place;
			GameMIDlet.saveHiScores();
		}
		// The ghost is handed to saveGhost on every finish.
		short[] locGhost = new short[time];
		System.arraycopy(positions, 0, locGhost, 0, time);
		GameMIDlet.saveGhost(circuitNumber, locGhost);
	}

	/**
	 * Last circuit of cup p_Cup, which holds circuits p_Cup * 3 up to it.
	 */
	public static int lastCircuit(int p_Cup) {
		// Cups hold three circuits; the last cup holds whatever circuits remain.
		return Math.min(p_Cup * 3 + 2, GameMIDlet.CIRCUIT_FILES.length - 1);
	}

	/**
	 * Sets up what follows the standings: the cup's next circuit (state stays 2), or at the cup's
	 * end state 4 when the player leads the standings, else 5.
	 */
	public void next() {
		// circuitNumber / 3 is the cup.
		if (circuitNumber < lastCircuit(circuitNumber / 3)) {
			raceNumber++;
			circuitNumber++;
		} else
			GameMIDlet.state = (GameMIDlet.gameData[0] == GameMIDlet.selectedId) ? 4 : 5;
	}
}
