package z;

/**
 * Circuit: its piece models, its laps and the pieces in order, laid one after another.
 */
public class Circuit {
	/** Length of every piece. */
	public static final int PIECE_LENGTH = 4096;

	/** Turn of each piece model in degrees, by index; the pieces of the .ci turn right when positive. */
	public static final int[] TURNS = {0, 0, 15, 30, 45, 60, 90, 0, 0, 180, 180, 180};

	/** Piece models, 1..11; 0 is empty. */
	public Model[] models;

	/** Laps of a race. */
	public int laps;

	/** Pieces in order: model index, negative for a left-hand turn. */
	public byte[] pieces;

	/** Start of each piece, and its heading in radians. */
	public int[] startX, startZ;
	public double[] startAngle;

	/** Length of a lap. */
	public int length;

	/** Position and heading found by locate. */
	public int x, z;
	public double angle;

	/**
	 * Keeps the piece models.
	 */
	public Circuit(Model[] p_Models) {
		models = p_Models;
	}

	/**
	 * Reads a .ci: a byte of laps, then a byte a piece; lays the pieces from the origin.
	 */
	public void load(byte[] p_Data) {
		laps = p_Data[0];
		pieces = new byte[p_Data.length - 1];
		System.arraycopy(p_Data, 1, pieces, 0, pieces.length);
		length = pieces.length * PIECE_LENGTH;
		startX = new int[pieces.length];
		startZ = new int[pieces.length];
		startAngle = new double[pieces.length];
		// Piece 0 starts at the origin heading 0, as the arrays are new. Each later start is read
		// from the last unit of the piece before it, whose entries the previous pass has already
		// filled.
		for (int idx = 1; idx < pieces.length; idx++) {
			locate(idx * PIECE_LENGTH - 1);
			startX[idx] = x;
			startZ[idx] = z;
			// Set after locate, which reads only the entries of piece idx - 1.
			startAngle[idx] = startAngle[idx - 1] + turn(idx - 1);
		}
	}

	/**
	 * Turn of piece p_Piece in radians, negative to the left.
	 */
	public double turn(int p_Piece) {
		int locType = pieces[p_Piece];

		return (locType < 0 ? -1 : 1) * Math.toRadians(TURNS[Math.abs(locType)]);
	}

	/**
	 * Index of the piece at distance p_Pos, laps counted.
	 */
	public int piece(int p_Pos) {
		// Example: p_Pos 9000 lies in piece 2, as 9000 / 4096 is 2.
		return Util.mod(p_Pos / PIECE_LENGTH, pieces.length);
	}

	/**
	 * Sets x, z and angle to the place at distance p_Pos: each piece runs straight along its
	 * middle heading, and the heading turns along the piece.
	 */
	public void locate(int p_Pos) {
		int locPiece = piece(p_Pos);
		int locAlong = Util.mod(p_Pos, PIECE_LENGTH);
		// The piece is laid as a straight line along its middle heading. A 90 degree piece
		// starting at heading 0 runs along 45 degrees.
		double locMiddle = startAngle[locPiece] + turn(locPiece) / 2;

		x = startX[locPiece] + (int) (Math.sin(locMiddle) * locAlong);
		z = startZ[locPiece] + (int) (Math.cos(locMiddle) * locAlong);
		// The heading grows evenly along the piece. Halfway along that 90 degree piece it is the
		// start heading plus 45 degrees.
		angle = startAngle[locPiece] + turn(locPiece) * locAlong / PIECE_LENGTH;
	}
}
