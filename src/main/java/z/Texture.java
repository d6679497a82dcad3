package z;

import javax.microedition.lcdui.Image;

/**
 * Texture: its image and the flat colour the renderer paints with.
 */
public class Texture {
	/** The image. */
	public Image image;

	/** Colour of its top left pixel. */
	public int color;

	/**
	 * Reads a PNG.
	 */
	public Texture(byte[] p_Png) {
		int[] locPixel = new int[1];

		image = Image.createImage(p_Png, 0, p_Png.length);
		image.getRGB(locPixel, 0, 1, 0, 0, 1, 1);
		// Drops the alpha byte, leaving 0xRRGGBB; an opaque white pixel gives 0xFFFFFF.
		color = locPixel[0] & 0xFFFFFF;
	}
}
