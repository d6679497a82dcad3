package z;

/**
 * Transform of a model: a scale, then a move. 1024 is 1.0.
 */
public class Transform {
	/** Move. */
	public int x, y, z;

	/** Scale. */
	public int scaleX = 1024, scaleY = 1024, scaleZ = 1024;

	/**
	 * Sets the move.
	 */
	public void move(int p_X, int p_Y, int p_Z) {
		x = p_X;
		y = p_Y;
		z = p_Z;
	}

	/**
	 * Sets the scale.
	 */
	public void scale(int p_X, int p_Y, int p_Z) {
		// Scales are in 1/1024 units: 2048 doubles that axis, 512 halves it.
		scaleX = p_X;
		scaleY = p_Y;
		scaleZ = p_Z;
	}
}
