package z;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen: the logos, the menu, the race and the victory and defeat screens, by the state
 * it is made in.
 */
public class GameScreen extends Canvas {
	/** The screen now running. */
	public static GameScreen current;

	/** Race paused. */
	public static boolean paused;

	/** When the screen started. */
	public long startTime;

	/** The race on this screen. */
	public Race race;

	/** Milliseconds of a frame. */
	public static final int FRAME_MS = 50;

	/** Lines of textLines: the menu's words. */
	private static final int PLAY = 0, SOUND = 4, ON = 6, RECORD = 8, PRESS_FIRE = 9, OK = 10, BACK = 11, CUP = 12, BIKE = 13, LAP = 14, PAUSE = 15, STANDINGS = 16, WON = 17;

	/** State shown, menu page, item chosen on it, cup and bike chosen, frames shown. */
	private int screen, page, item, cup, bike, frames;

	/** Set when the screen ends. */
	private boolean done;

	/**
	 * Makes the screen of the current state and readies what it shows.
	 */
	public GameScreen() {
		setFullScreenMode(true);
		// The state and the page are taken once, here. The loop ends as soon as GameMIDlet.state
		// moves away from the state saved here.
		current = this;
		screen = GameMIDlet.state;
		page = Util.page;
		// The menu reloads the saved data and both text files every time it is built.
		if (screen == 3) {
			GameMIDlet.loadGameData();
			GameMIDlet.textLines = GameMIDlet.readLines("menu.txt");
			GameMIDlet.menuTexts = GameMIDlet.readLines("cups.txt");
		}
		if (screen == 2) {
			paused = false;
			Renderer.setSky(GameMIDlet.skybox);
			// The Race is made last because its fields read GameMIDlet.slotCount and the ghost of
			// Race.circuitNumber as it is built.
			race = new Race();
		}
	}

	/**
	 * Runs the screen frame by frame until it ends, having set the next state: when the state
	 * changes, or when done is set.
	 */
	public void loop() {
		while (!done && GameMIDlet.state == screen) {
			GameMIDlet.updateKeyHeld();
			if (screen == 6)
				logos();
			else if (screen == 3)
				menu();
			else if (screen == 2)
				race();
			else if (screen == 4 && frames == 0) {
				GameMIDlet.unlockCup();
				GameMIDlet.unlockLevel();
				GameMIDlet.saveGameData();
			} else if (anyKey())
				GameMIDlet.state = 3;
			// frames drives the menu animations and the one-off save above.
			frames++;
			repaint();
			// Waits for paint, so each frame draws the state this frame left.
			serviceRepaints();
			try {
				// An interrupt only cuts this frame short.
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException locEx) {
			}
		}
	}

	/**
	 * Hands a key press to GameMIDlet.
	 */
	protected void keyPressed(int p_Key) {
		GameMIDlet.onKey(p_Key, code(p_Key), true);
	}

	/**
	 * Hands a key release to GameMIDlet.
	 */
	protected void keyReleased(int p_Key) {
		GameMIDlet.onKey(p_Key, code(p_Key), false);
	}

	/**
	 * The code onKey takes: the key itself for the soft keys and '9', else its game action.
	 */
	private int code(int p_Key) {
		return (p_Key == -6 || p_Key == -7 || p_Key == KEY_NUM9) ? p_Key : getGameAction(p_Key);
	}

	/**
	 * Whether key slot p_Key was pressed since the last frame.
	 */
	private static boolean held(int p_Key) {
		return GameMIDlet.keyHeld[p_Key] > 0;
	}

	/**
	 * Whether any key slot was pressed since the last frame.
	 */
	private static boolean anyKey() {
		for (int idx = 0; idx < 8; idx++)
			if (held(idx))
				return true;
		return false;
	}

	/**
	 * Logos: logoZed, then logo, about 2 s each; a key skips.
	 */
	private void logos() {
		if (anyKey() || System.currentTimeMillis() - startTime > 2000) {
			startTime = System.currentTimeMillis();
			// Compares the page before the increment, so the screen ends after the second logo
			// when it starts at page 0.
			done = page++ == 1;
		}
	}

	/**
	 * Menu pages: 0 title, 1 main, 2 options, 3 name, 4 cup, 5 bike. The right soft key goes
	 * back a page.
	 */
	private void menu() {
		// Name entry reads only slots 5 and 6, so arrows don't move items while typing. Slot 5
		// keeps and saves the name; slot 6 leaves without saving.
		if (page == 3) {
			if (held(5)) {
				GameMIDlet.hiScoreName.setLength(0);
				GameMIDlet.hiScoreName.append(GameMIDlet.typedText.toString());
				GameMIDlet.saveHiScores();
			}
			if (held(5) || held(6)) {
				GameMIDlet.textInputMode = false;
				page = 1;
			}
			return;
		}
		if (held(6) && page > 0) {
			// Back from 5 goes to 4, from 1 to 0, and from 2, 3 or 4 to 1.
			page = (page == 5) ? 4 : (page == 1 ? 0 : 1);
			item = 0;
			return;
		}
		// +1 for slot 2, -1 for slot 3, 0 when both or neither.
		int locSide = (held(2) ? 1 : 0) - (held(3) ? 1 : 0);

		// Page 1 has four items; every other page has two.
		item = Util.mod(item + (held(1) ? 1 : 0) - (held(0) ? 1 : 0), page == 1 ? 4 : 2);
		if (page == 4)
			cup = Math.max(0, Math.min(GameMIDlet.getCup(), cup + locSide));
		if (page == 5)
			bike = Util.mod(bike + locSide, 4);
		if (!held(4))
			return;
		if (page == 0)
			page = 1;
		else if (page == 1 && item == 3)
			GameMIDlet.state = 0;
		else if (page == 1) {
			// Items 0, 1 and 2 open the cup, options and name pages. Item 3 was handled just
			// above.
			page = new int[] {4, 2, 3}[item];
			item = 0;
			GameMIDlet.textInputMode = page == 3;
			// Every page change refills the typed text from the saved name.
			GameMIDlet.typedText.setLength(0);
			GameMIDlet.typedText.append(GameMIDlet.hiScoreName.toString());
		} else if (page == 2) {
			if (item == 0)
				GameMIDlet.soundEnabled = SoundSettings.soundOn = !SoundSettings.soundOn;
			else if (GameMIDlet.musicEnabled = SoundSettings.musicOn = !SoundSettings.musicOn)
				Util.playMusic(GameMIDlet.soundIds[0]);
			else
				Sound.getInstance().stop(GameMIDlet.soundIds[0]);
			// Saved on every toggle.
			SoundSettings.save();
		} else if (page == 4) {
			page = 5;
			bike = 0;
		} else {
			Race.chosenBike = bike;
			GameMIDlet.selectedId = (byte) bike;
			// A cup starts at its first circuit, cup * 3.
			Race.circuitNumber = cup * 3;
			Race.raceNumber = 0;
			// The standings restart: gameData holds one pair per slot, its rider id and its
			// points, here id idx with 0 points.
			for (int idx = 0; idx < GameMIDlet.slotCount; idx++) {
				GameMIDlet.gameData[idx * 2] = (byte) idx;
				GameMIDlet.gameData[idx * 2 + 1] = 0;
			}
			GameMIDlet.state = 2;
		}
	}

	/**
	 * Race: a frame of the ride; the standings wait for fire; a pause waits for fire to resume or
	 * the right soft key to quit to the menu.
	 */
	private void race() {
		if (paused) {
			// While paused the race doesn't step; fire restores the phase kept when the pause
			// began.
			if (held(4)) {
				paused = false;
				race.setPhase(race.resumePhase);
			} else if (held(6))
				GameMIDlet.state = 3;
		} else if (race.phase == 2) {
			if (held(4)) {
				race.next();
				// done ends this loop even when next() leaves the state at 2.
				done = true;
			}
		} else
			race.step();
	}

	/**
	 * Draws the screen of its state.
	 */
	protected void paint(Graphics p_G) {
		p_G.setColor(0x000000);
		// The whole screen is cleared every frame.
		p_G.fillRect(0, 0, getWidth(), getHeight());
		if (screen == 6)
			centre(p_G, page == 0 ? GameMIDlet.logoZed : GameMIDlet.logo, getHeight() / 2);
		else if (screen == 3)
			paintMenu(p_G);
		else if (screen == 2)
			paintRace(p_G);
		else {
			centre(p_G, GameMIDlet.resultImage, getHeight() / 2);
			// State 4 shows line WON and state 5 the line after it.
			write(p_G, GameMIDlet.textLines[WON + screen - 4], getHeight() / 4);
		}
	}

	/**
	 * Draws an image centred across the screen, its middle at p_Y.
	 */
	private void centre(Graphics p_G, Image p_Image, int p_Y) {
		p_G.drawImage(p_Image, getWidth() / 2, p_Y, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Writes a line centred across the screen with the pixel font.
	 */
	private void write(Graphics p_G, String p_Text, int p_Y) {
		GameMIDlet.font.draw(p_G, p_Text, getWidth() / 2, p_Y, true);
	}

	/**
	 * A time in frames as minutes, seconds and tenths.
	 */
	private static String clock(int p_Frames) {
		// Two 50 ms frames make a tenth. Example: 1234 frames are 617 tenths, shown as "1:01.7".
		// Seconds always take two digits.
		int locTenths = p_Frames * FRAME_MS / 100;

		return locTenths / 600 + ":" + locTenths / 100 % 6 + locTenths / 10 % 10 + "." + locTenths % 10;
	}

	/**
	 * Draws the menu page over its backdrop, with the soft keys' words.
	 */
	private void paintMenu(Graphics p_G) {
		String[] locWords = GameMIDlet.textLines;
		int locWidth = getWidth(), locHeight = getHeight(), locLine = GameMIDlet.font.height + 4;

		p_G.drawImage(GameMIDlet.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (page == 0) {
			centre(p_G, GameMIDlet.portada, locHeight / 2 - 10);
			write(p_G, locWords[PRESS_FIRE], locHeight - 44);
			if (GameMIDlet.version != null)
				write(p_G, GameMIDlet.version, locHeight - 30);
			return;
		}
		for (int idx = 0; idx < locWidth; idx += 20)
			p_G.drawImage(GameMIDlet.stripeImage, idx, 40, Graphics.TOP | Graphics.LEFT);
		p_G.drawImage(GameMIDlet.upFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
		p_G.drawImage(GameMIDlet.downFrame, 0, locHeight, Graphics.BOTTOM | Graphics.LEFT);
		p_G.drawImage(GameMIDlet.tramaImage, 0, 60, Graphics.TOP | Graphics.LEFT);
		GameMIDlet.font.draw(p_G, locWords[OK], 4, locHeight - locLine, false);
		// Right-aligned 4 px from the edge, as every glyph has the font's fixed width.
		GameMIDlet.font.draw(p_G, locWords[BACK], locWidth - 4 - locWords[BACK].length() * GameMIDlet.font.width, locHeight - locLine, false);
		if (page == 1) {
			write(p_G, locWords[RECORD], locHeight - 4 * locLine);
			// hiTime at Integer.MAX_VALUE means no record yet, shown as "-".
			write(p_G, GameMIDlet.hiScoreName + " " + (GameMIDlet.hiTime == Integer.MAX_VALUE ? "-" : clock(GameMIDlet.hiTime)), locHeight - 3 * locLine);
		}
		if (page == 1 || page == 2)
			for (int idx = 0; idx < (page == 1 ? 4 : 2); idx++)
				write(p_G, (idx == item ? "> " : "") + locWords[(page == 1 ? PLAY : SOUND) + idx] + (page == 1 ? "" : " " + locWords[ON + ((idx == 0 ? SoundSettings.soundOn : SoundSettings.musicOn) ? 0 : 1)]), 64 + idx * locLine);
		if (page == 3)
			write(p_G, GameMIDlet.typedText + "_", 80);
		if (page == 4) {
			write(p_G, "< " + locWords[CUP] + " " + (cup + 1) + " >", 24);
			write(p_G, GameMIDlet.menuTexts[cup], 24 + locLine);
			p_G.drawImage(GameMIDlet.flagsImage, 4, 24, Graphics.TOP | Graphics.LEFT);
			p_G.drawImage(GameMIDlet.mapImage, locWidth - 4, 24, Graphics.TOP | Graphics.RIGHT);
			for (int idx = cup * 3; idx <= Race.lastCircuit(cup); idx++)
				write(p_G, GameMIDlet.menuTexts[3 + idx], 150 + (idx - cup * 3) * locLine);
			Circuit locCircuit = GameMIDlet.menuCircuit;
			// The preview moves 120 units a frame, so a piece of 4096 takes about 34 frames.
			locCircuit.locate(frames * 120);
			// The preview is drawn into a 90 px strip 56 px down. The translation and clip are
			// undone below, before anything else is drawn.
			p_G.translate(0, 56);
			p_G.setClip(0, 0, locWidth, 90);
			Renderer.camera(locCircuit.x, 400, locCircuit.z, locCircuit.angle, locWidth, 90);
			// From six pieces ahead back to the current one, so nearer pieces cover farther ones.
			for (int idx = 6; idx >= 0; idx--)
				paintPiece(p_G, locCircuit, locCircuit.piece(frames * 120) + idx);
			p_G.translate(0, -56);
			p_G.setClip(0, 0, locWidth, locHeight);
		}
		if (page == 5) {
			write(p_G, "< " + locWords[BIKE] + " " + (bike + 1) + " >", 24);
			Renderer.camera(0, 700, -2000, 0, locWidth, locHeight);
			// The bike turns 0.1 radian a frame.
			Renderer.draw(p_G, GameMIDlet.menuBikes[bike], 0, 0, frames * 0.1);
		}
	}

	/**
	 * Draws piece p_Piece of a circuit, laps counted, along its middle heading.
	 */
	private static void paintPiece(Graphics p_G, Circuit p_Circuit, int p_Piece) {
		// Brings indices past the last piece or below 0 back into the circuit.
		int locPiece = Util.mod(p_Piece, p_Circuit.pieces.length);

		// Drawn at the piece start along its middle heading, matching the straight line that
		// locate lays.
		Renderer.draw(p_G, p_Circuit.models[Math.abs(p_Circuit.pieces[locPiece])], p_Circuit.startX[locPiece], p_Circuit.startZ[locPiece], p_Circuit.startAngle[locPiece] + p_Circuit.turn(locPiece) / 2);
	}

	/**
	 * Draws a rider's bike at distance p_Pos in its lane.
	 */
	private static void paintBike(Graphics p_G, Model p_Bike, int p_Pos, int p_Lane) {
		Circuit locCircuit = GameMIDlet.circuit;

		locCircuit.locate(p_Pos);
		Renderer.draw(p_G, p_Bike, locCircuit.x + (int) (Math.cos(locCircuit.angle) * p_Lane), locCircuit.z - (int) (Math.sin(locCircuit.angle) * p_Lane), locCircuit.angle);
	}

	/**
	 * Draws the race: the sky, the ground of the turn, the pieces ahead, the bikes and the ghost
	 * far to near, the HUD; the countdown, the pause or the standings over it.
	 */
	private void paintRace(Graphics p_G) {
		Circuit locCircuit = GameMIDlet.circuit;
		int locWidth = getWidth(), locHeight = getHeight(), locPlayer = GameMIDlet.selectedId;
		int locPos = race.pos[locPlayer];
		int locType = locCircuit.pieces[locCircuit.piece(locPos)];
		String[] locWords = GameMIDlet.textLines;

		locCircuit.locate(locPos);
		// The camera sits 900 units behind the player, 450 up.
		Renderer.camera(locCircuit.x - (int) (Math.sin(locCircuit.angle) * 900), 450, locCircuit.z - (int) (Math.cos(locCircuit.angle) * 900), locCircuit.angle, locWidth, locHeight);
		Renderer.drawSky(p_G);
		// Tile 0 is for straights and gentle right turns. Add 1 for a left turn and 2 for a turn
		// of 60 degrees or more.
		p_G.drawImage(GameMIDlet.tileImages[(locType < 0 ? 1 : 0) + (Circuit.TURNS[Math.abs(locType)] >= 60 ? 2 : 0)], 0, locHeight / 2, Graphics.TOP | Graphics.LEFT);
		// From six pieces ahead to one behind, farthest first.
		for (int idx = 6; idx >= -1; idx--)
			paintPiece(p_G, locCircuit, locCircuit.piece(locPos) + idx);
		// Far to near: the rider furthest on is drawn first. The last slot is the ghost, in the
		// player's lane.
		int locGhost = GameMIDlet.slotCount;
		int[] locDistances = new int[locGhost + 1];
		System.arraycopy(race.pos, 0, locDistances, 0, locGhost);
		// The ghost keeps distance / 8, so the shift gives it back to within 7 units. Past its end
		// the ghost stays at its last entry; with no ghost, or at time 0, it isn't drawn.
		locDistances[locGhost] = (race.ghost == null || race.time == 0) ? Integer.MIN_VALUE : race.ghost[Math.min(race.time, race.ghost.length) - 1] << 3;
		// Each round picks the farthest entry not yet drawn, the lowest index on ties, then marks
		// it drawn with MIN_VALUE.
		for (int locCount = 0; locCount <= locGhost; locCount++) {
			int locNext = 0;
			for (int idx = 1; idx <= locGhost; idx++)
				if (locDistances[idx] > locDistances[locNext])
					locNext = idx;
			if (locDistances[locNext] == Integer.MIN_VALUE)
				break;
			// Rivals ride fixed lanes of (2 * id - 7) * 70: id 0 at -490, id 7 at 490. The player
			// rides at lean * 150 and the ghost at 0.
			paintBike(p_G, locNext == locGhost ? GameMIDlet.bike00 : (locNext == locPlayer ? GameMIDlet.playerBike : GameMIDlet.bikes[locNext % 4]), locDistances[locNext], locNext == locGhost ? 0 : (locNext == locPlayer ? race.lean * 150 : (locNext * 2 - 7) * 70));
			locDistances[locNext] = Integer.MIN_VALUE;
		}
		p_G.drawImage(GameMIDlet.displayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		p_G.drawImage(GameMIDlet.dialsImage, 0, locHeight, Graphics.BOTTOM | Graphics.LEFT);
		GameMIDlet.fontGrd.draw(p_G, race.placeOf(locPlayer) + "/" + GameMIDlet.slotCount, 4, 2, false);
		GameMIDlet.font.draw(p_G, locWords[LAP], locWidth / 2 - 10, 2, false);
		// Capped so the finishing frame, past the last lap, still shows laps / laps.
		GameMIDlet.fontPqn.draw(p_G, Math.min(locCircuit.laps, locPos / locCircuit.length + 1) + "/" + locCircuit.laps, locWidth / 2 - 10, 4 + GameMIDlet.font.height, false);
		// Right-aligned with room for six glyphs.
		GameMIDlet.fontPqn.draw(p_G, clock(race.time), locWidth - 4 - 6 * GameMIDlet.fontPqn.width, 2, false);
		GameMIDlet.fontNormal.draw(p_G, "" + race.speed[locPlayer], locWidth / 2, locHeight - GameMIDlet.fontNormal.height - 6, true);
		if (race.phase == 0)
			GameMIDlet.fontGrd.draw(p_G, "" + (3 - race.countdown * 3 / Race.COUNTDOWN_FRAMES), locWidth / 2, locHeight / 3, true);
		else if (race.time < 20)
			centre(p_G, GameMIDlet.goImage, locHeight / 3);
		if (paused)
			write(p_G, locWords[PAUSE], locHeight / 3);
		if (race.phase != 2)
			return;
		p_G.setColor(0x000000);
		p_G.fillRect(0, 16, locWidth, locHeight - 32);
		write(p_G, locWords[STANDINGS], 20);
		for (int idx = 0; idx < GameMIDlet.slotCount; idx++) {
			// Rows follow gameData order; each pair is a rider id and its points.
			int locId = GameMIDlet.gameData[idx * 2];
			String locName = (locId == locPlayer) ? "> " + GameMIDlet.hiScoreName : locWords[BIKE] + " " + (locId + 1);
			GameMIDlet.font.draw(p_G, (idx + 1) + " " + locName, 8, 36 + idx * 12, false);
			GameMIDlet.font.draw(p_G, "" + GameMIDlet.gameData[idx * 2 + 1], locWidth - 28, 36 + idx * 12, false);
		}
		// The cup's circuits, with a tick on each one up to the current circuit.
		for (int idx = Race.circuitNumber / 3 * 3; idx <= Race.lastCircuit(Race.circuitNumber / 3); idx++) {
			int locY = 140 + (idx % 3) * 12;
			if (idx <= Race.circuitNumber)
				p_G.drawImage(GameMIDlet.ticksImage, 8, locY, Graphics.TOP | Graphics.LEFT);
			GameMIDlet.font.draw(p_G, GameMIDlet.menuTexts[3 + idx], 22, locY, false);
		}
	}
}
