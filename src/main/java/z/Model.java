package z;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * 3D model: vertices, triangles and a flat colour for each triangle.
 */
public class Model {
	/** Vertices, x y z each. */
	public short[] vertices;

	/** Triangles, three vertex indices each. */
	public short[] triangles;

	/** Colour of each triangle, shaded by how it faces. */
	public int[] colors;

	/** Transform. */
	public Transform transform = new Transform();

	/**
	 * Reads a .mdl and colours it with the first frame's colour, grey without frames.
	 */
	public Model(byte[] p_Mdl, Texture[] p_Frames) {
		// Only the first frame's colour is used; a non-null p_Frames needs at least one entry.
		int locColor = (p_Frames == null) ? 0x909090 : p_Frames[0].color;

		try {
			DataInputStream locStream = new DataInputStream(new ByteArrayInputStream(p_Mdl));

			// A short count, then three shorts for each vertex; the triangles follow the same
			// layout.
			vertices = new short[locStream.readShort() * 3];
			for (int idx = 0; idx < vertices.length; idx++)
				vertices[idx] = locStream.readShort();
			triangles = new short[locStream.readShort() * 3];
			for (int idx = 0; idx < triangles.length; idx++)
				triangles[idx] = locStream.readShort();
		} catch (Exception locEx) {
			locEx.printStackTrace();
		}
		colors = new int[triangles.length / 3];
		for (int idx = 0; idx < colors.length; idx++)
			colors[idx] = shade(locColor, idx * 3);
	}

	/**
	 * Lights a colour by the normal of the triangle at p_First: tops brightest.
	 */
	private int shade(int p_Color, int p_First) {
		double[] locEdges = new double[6];

		// Entries 0-2 are B - A and entries 3-5 are C - A. idx / 3 picks the vertex and idx % 3
		// the axis.
		for (int idx = 0; idx < 6; idx++)
			locEdges[idx] = vertices[triangles[p_First + 1 + idx / 3] * 3 + idx % 3] - vertices[triangles[p_First] * 3 + idx % 3];
		// The cross product of the two edges gives the triangle's normal.
		double locX = locEdges[1] * locEdges[5] - locEdges[2] * locEdges[4];
		double locY = locEdges[2] * locEdges[3] - locEdges[0] * locEdges[5];
		double locZ = locEdges[0] * locEdges[4] - locEdges[1] * locEdges[3];
		// Base 0.55, up to 0.45 more as the normal points along y, and up to 0.15 more as it
		// points along x. A flat top gives 1.0 and a wall facing x about 0.70. The +1 keeps a zero
		// normal from dividing by 0.
		double locLight = 0.55 + 0.45 * Math.abs(locY) / Math.sqrt(locX * locX + locY * locY + locZ * locZ + 1) + 0.15 * Math.abs(locX) / Math.sqrt(locX * locX + locZ * locZ + 1);
		int locRet = 0;

		// Each 8-bit channel is scaled and capped at 255 on its own; bits above 24 are dropped.
		for (int locShift = 0; locShift < 24; locShift += 8)
			locRet |= Math.min(255, (int) (((p_Color >> locShift) & 0xFF) * locLight)) << locShift;
		return locRet;
	}
}
