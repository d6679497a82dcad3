package z;

/**
 * Helpers shared by the screens.
 */
public class i {
	/** Page the next screen opens on. */
	public static int page;

	/**
	 * Texture file of a name.
	 */
	public static String b(String p_Name) {
		return p_Name + ".png";
	}

	/**
	 * Model file of a name.
	 */
	public static String a_5(String p_Name) {
		return p_Name + ".mdl";
	}

	/**
	 * p_Value modulo p_Count, always in 0..p_Count-1.
	 */
	public static int a(int p_Value, int p_Count) {
		return ((p_Value % p_Count) + p_Count) % p_Count;
	}

	/**
	 * Chooses the page the next screen opens on and clears the keys.
	 */
	public static void c_2(int p_Page) {
		page = p_Page;
		GameMIDlet.resetKeys();
	}

	/**
	 * Plays a sound when the music is on.
	 */
	public static void a_4(int p_Id) {
		if (GameMIDlet.musicEnabled)
			e.a().play(p_Id);
	}
}
