package z;

import javax.microedition.lcdui.Graphics;

/**
 * Renderer: draws models under a camera in perspective, as flat-coloured filled triangles.
 * The caller draws them far to near.
 */
public class Renderer {
	/** Nearest depth drawn. */
	private static final int NEAR = 64;

	/** Sky model. */
	private static Model sky;

	/** Camera: place, heading, and the screen's centre and focal length. */
	private static int cameraX, cameraY, cameraZ, centreX, centreY, focal;
	private static double cameraSin, cameraCos;

	/**
	 * Sets the sky model; null clears it.
	 */
	public static void setSky(Model p_Sky) {
		sky = p_Sky;
	}

	/**
	 * Places the camera, looking along p_Angle, over a screen of the given size.
	 */
	public static void camera(int p_X, int p_Y, int p_Z, double p_Angle, int p_Width, int p_Height) {
		cameraX = p_X;
		cameraY = p_Y;
		cameraZ = p_Z;
		cameraSin = Math.sin(p_Angle);
		cameraCos = Math.cos(p_Angle);
		centreX = p_Width / 2;
		centreY = p_Height / 2;
		// Focal length is three quarters of the width: 180 on a 240 px screen.
		focal = p_Width * 3 / 4;
	}

	/**
	 * Draws the sky model, where it stands.
	 */
	public static void drawSky(Graphics p_G) {
		if (sky != null)
			draw(p_G, sky, 0, 0, 0);
	}

	/**
	 * Draws a model at (p_X, p_Z) turned to p_Angle. Triangles behind the camera or facing away
	 * from it are left out.
	 */
	public static void draw(Graphics p_G, Model p_Model, int p_X, int p_Z, double p_Angle) {
		Transform locM = p_Model.transform;
		int locCount = p_Model.vertices.length / 3;
		int[] locScreen = new int[locCount * 2];
		boolean[] locBehind = new boolean[locCount];
		double locSin = Math.sin(p_Angle), locCos = Math.cos(p_Angle);

		for (int idx = 0; idx < locCount; idx++) {
			// Model scales are in 1024ths, so 1024 keeps the size.
			double locX = p_Model.vertices[idx * 3] * locM.scaleX / 1024.0 + locM.x;
			// Height is measured from the camera; the model's position adds no height.
			double locY = p_Model.vertices[idx * 3 + 1] * locM.scaleY / 1024.0 + locM.y - cameraY;
			double locZ = p_Model.vertices[idx * 3 + 2] * locM.scaleZ / 1024.0 + locM.z;
			// The model is turned by p_Angle about y, placed at (p_X, p_Z), then taken relative to
			// the camera.
			double locWorldX = p_X + locX * locCos + locZ * locSin - cameraX;
			double locWorldZ = p_Z - locX * locSin + locZ * locCos - cameraZ;
			// Depth runs along the camera heading. Heading 0 looks along +z, as in Circuit.
			double locDepth = locWorldX * cameraSin + locWorldZ * cameraCos;

			// A vertex nearer than 64 drops every triangle that uses it; nothing is clipped. This
			// keeps the divisions below away from near-zero depth.
			locBehind[idx] = locDepth < NEAR;
			if (!locBehind[idx]) {
				locScreen[idx * 2] = centreX + (int) ((locWorldX * cameraCos - locWorldZ * cameraSin) * focal / locDepth);
				// Screen y grows downward, hence the minus.
				locScreen[idx * 2 + 1] = centreY - (int) (locY * focal / locDepth);
			}
		}
		for (int idx = 0; idx < p_Model.colors.length; idx++) {
			int locA = p_Model.triangles[idx * 3], locB = p_Model.triangles[idx * 3 + 1], locC = p_Model.triangles[idx * 3 + 2];

			if (locBehind[locA] || locBehind[locB] || locBehind[locC])
				continue;
			int locAx = locScreen[locA * 2], locAy = locScreen[locA * 2 + 1];
			int locBx = locScreen[locB * 2], locBy = locScreen[locB * 2 + 1];
			int locCx = locScreen[locC * 2], locCy = locScreen[locC * 2 + 1];

			// A non-positive signed area means the triangle faces away or is flat. Models must
			// keep their winding consistent for this test.
			if ((locBx - locAx) * (locCy - locAy) - (locBy - locAy) * (locCx - locAx) <= 0)
				continue;
			p_G.setColor(p_Model.colors[idx]);
			p_G.fillTriangle(locAx, locAy, locBx, locBy, locCx, locCy);
		}
	}
}
