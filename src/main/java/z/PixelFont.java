package z;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pixel font: the glyphs of its characters side by side in one image.
 */
public class PixelFont {
	/** Characters, in the order of their glyphs. */
	private String chars;

	/** Glyph size. */
	public int width;
	public int height;

	/** The glyphs. */
	private Image glyphs;

	/**
	 * Reads a .nfont: the characters as UTF, a byte of width, a byte of height, then the PNG.
	 */
	public static PixelFont load(byte[] p_Data) {
		try {
			DataInputStream locStream = new DataInputStream(new ByteArrayInputStream(p_Data));
			PixelFont locFont = new PixelFont();

			locFont.chars = locStream.readUTF();
			locFont.width = locStream.readByte();
			locFont.height = locStream.readByte();
			// Everything after the height byte is the PNG.
			byte[] locPng = new byte[locStream.available()];
			locStream.readFully(locPng);
			locFont.glyphs = Image.createImage(locPng, 0, locPng.length);
			return locFont;
		} catch (Exception locEx) {
			locEx.printStackTrace();
			// Any read failure gives null.
			return null;
		}
	}

	/**
	 * Draws a string with its top left at (p_X, p_Y), or centred on p_X when p_Centre is set.
	 * Characters the font lacks are drawn as lower or upper case, else left blank.
	 */
	public void draw(Graphics p_G, String p_Text, int p_X, int p_Y, boolean p_Centre) {
		if (p_Centre)
			p_X -= p_Text.length() * width / 2;
		for (int idx = 0; idx < p_Text.length(); idx++) {
			char locChar = p_Text.charAt(idx);
			int locGlyph = chars.indexOf(locChar);

			if (locGlyph < 0)
				locGlyph = chars.indexOf(Character.toUpperCase(locChar));
			// A character with no glyph still takes its width, leaving a gap.
			if (locGlyph >= 0)
				p_G.drawRegion(glyphs, locGlyph * width, 0, width, height, 0, p_X + idx * width, p_Y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
