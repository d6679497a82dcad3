package z;

/**
 * Helpers shared by the screens.
 */
public class Util {
	/** Page the next screen opens on. */
	public static int page;

	/**
	 * Texture file of a name.
	 */
	public static String textureFile(String p_Name) {
		return p_Name + ".png";
	}

	/**
	 * Model file of a name.
	 */
	public static String modelFile(String p_Name) {
		return p_Name + ".mdl";
	}

	/**
	 * p_Value modulo p_Count, always in 0..p_Count-1.
	 */
	public static int mod(int p_Value, int p_Count) {
		// Java's % keeps the dividend's sign, so adding p_Count lifts negatives: mod(-1, 8) is 7.
		// p_Count must be positive.
		return ((p_Value % p_Count) + p_Count) % p_Count;
	}

	/**
	 * Chooses the page the next screen opens on and clears the keys.
	 */
	public static void startScreen(int p_Page) {
		page = p_Page;
		GameMIDlet.resetKeys();
	}

	/**
	 * Plays a sound when the music is on.
	 */
	public static void playMusic(int p_Id) {
		if (GameMIDlet.musicEnabled)
			Sound.getInstance().play(p_Id);
	}
}
