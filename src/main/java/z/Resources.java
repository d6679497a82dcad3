package z;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Access to the resources at the root of the jar.
 */
public class Resources {
	/** The one instance. */
	private static Resources instance;

	/**
	 * Returns the one instance.
	 */
	public static Resources getInstance() {
		if (instance == null)
			instance = new Resources();
		return instance;
	}

	/**
	 * Loads a PNG image from its bytes, so it is found as soon as the MIDlet is built; null when
	 * it can't be read.
	 */
	public Image loadImage(String p_Name) {
		try {
			byte[] locData = loadBytes(p_Name);
			// A missing resource makes locData null; the exception is caught and null is returned.
			return Image.createImage(locData, 0, locData.length);
		} catch (Exception locEx) {
			locEx.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads all the bytes of a resource; null when it is missing.
	 */
	public byte[] loadBytes(String p_Name) {
		try {
			// The leading slash looks from the root of the jar rather than from package z.
			InputStream locStream = getClass().getResourceAsStream("/" + p_Name);
			ByteArrayOutputStream locOut = new ByteArrayOutputStream();
			int locChar;

			// Reads one byte at a time until the end of the stream.
			while ((locChar = locStream.read()) != -1)
				locOut.write(locChar);
			locStream.close();
			return locOut.toByteArray();
		} catch (Exception locEx) {
			// A missing resource gives a null stream, so read throws and null is returned.
			locEx.printStackTrace();
			return null;
		}
	}
}
