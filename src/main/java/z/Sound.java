package z;

import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sounds, played through MMAPI.
 */
public class Sound {
	/** The one instance. */
	private static Sound instance;

	/** Players by id. */
	private Vector players = new Vector();

	/**
	 * Returns the one instance.
	 */
	public static Sound getInstance() {
		if (instance == null)
			instance = new Sound();
		return instance;
	}

	/**
	 * Makes a MIDI player of a resource and returns its id, -1 when none can be made.
	 */
	public int load(String p_Name) {
		try {
			// Resources are read from the jar root and always as MIDI.
			Player locPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + p_Name), "audio/midi");
			locPlayer.realize();
			// A loop count of -1 repeats for ever, so every sound plays until stopped.
			locPlayer.setLoopCount(-1);
			players.addElement(locPlayer);
			// Ids are Vector positions. A failed load adds nothing, so the ids stay contiguous.
			return players.size() - 1;
		} catch (Exception locEx) {
			return -1;
		}
	}

	/**
	 * Starts a sound.
	 */
	public void play(int p_Id) {
		try {
			// Id -1 from a failed load is ignored.
			if (p_Id >= 0)
				((Player) players.elementAt(p_Id)).start();
		} catch (Exception locEx) {
			locEx.printStackTrace();
		}
	}

	/**
	 * Stops a sound.
	 */
	public void stop(int p_Id) {
		try {
			// Id -1 is ignored here too.
			if (p_Id >= 0)
				((Player) players.elementAt(p_Id)).stop();
		} catch (Exception locEx) {
			locEx.printStackTrace();
		}
	}
}
