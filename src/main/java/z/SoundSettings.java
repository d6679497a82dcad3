package z;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.midlet.MIDlet;

/**
 * Sound settings, kept in the record store "soundData": setting 0 is the sound, 1 the music.
 */
public class SoundSettings {
	/** Setting 0 (sound) and setting 1 (music), as GameMIDlet keeps them. */
	public static boolean soundSetting;
	public static boolean musicSetting;

	/** Sound on. */
	public static boolean soundOn = true;

	/** Music on. */
	public static boolean musicOn = true;

	/** Saved settings, one byte each; on when never saved. */
	private static byte[] settings = {1, 1};

	/**
	 * Reads the saved settings.
	 */
	public static void load(MIDlet p_Midlet) {
		try {
			DataInputStream locStream = GameMIDlet.openRecord("soundData");

			// With no record, both settings stay on.
			if (locStream != null) {
				// Reads exactly two bytes; a shorter record throws, and the exception is printed.
				locStream.readFully(settings);
				locStream.close();
			}
		} catch (Exception locEx) {
			locEx.printStackTrace();
		}
	}

	/**
	 * Loads setting p_Setting into its flag and returns it.
	 */
	public static boolean loadSetting(int p_Setting) {
		// Any nonzero byte counts as on. Before load, this gives the defaults.
		boolean locOn = settings[p_Setting] != 0;

		if (p_Setting == 0)
			soundOn = locOn;
		else
			musicOn = locOn;
		return locOn;
	}

	/**
	 * Saves both flags.
	 */
	public static void save() {
		// The flags are copied into the bytes first, so the record always holds both, two bytes in
		// all.
		settings[0] = (byte) (soundOn ? 1 : 0);
		settings[1] = (byte) (musicOn ? 1 : 0);
		ByteArrayOutputStream locStream = new ByteArrayOutputStream();
		locStream.write(settings, 0, 2);
		GameMIDlet.saveRecord("soundData", locStream);
	}
}
