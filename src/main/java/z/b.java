package z;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Access to the resources at the root of the jar.
 */
public class b {
	/** The one instance. */
	private static b instance;

	/**
	 * Returns the one instance.
	 */
	public static b a() {
		if (instance == null)
			instance = new b();
		return instance;
	}

	/**
	 * Loads a PNG image from its bytes, so it is found as soon as the MIDlet is built; null when
	 * it can't be read.
	 */
	public Image a(String p_Name) {
		try {
			byte[] locData = a_2(p_Name);
			return Image.createImage(locData, 0, locData.length);
		} catch (Exception locEx) {
			locEx.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads all the bytes of a resource; null when it is missing.
	 */
	public byte[] a_2(String p_Name) {
		try {
			InputStream locStream = getClass().getResourceAsStream("/" + p_Name);
			ByteArrayOutputStream locOut = new ByteArrayOutputStream();
			int locChar;

			while ((locChar = locStream.read()) != -1)
				locOut.write(locChar);
			locStream.close();
			return locOut.toByteArray();
		} catch (Exception locEx) {
			locEx.printStackTrace();
			return null;
		}
	}
}
