/**
 * Lookup tables decoded from packed data through GameCanvas.
 */
public interface EncodedStrings {
	static final int[] FIRST_INT_TABLE = GameCanvas.decodeInts(0, "");
	static final byte[] FIRST_BYTE_TABLE = GameCanvas.decodeBytes(17, "");
	static final byte[] SECOND_BYTE_TABLE = GameCanvas.decodeBytes(26, "");
	static final int[] SECOND_INT_TABLE = GameCanvas.decodeInts(34, "");
	static final int[] THIRD_INT_TABLE = GameCanvas.decodeInts(39, "");
	static final int[] FOURTH_INT_TABLE = GameCanvas.decodeInts(44, "");
	static final int[] FIFTH_INT_TABLE = GameCanvas.decodeInts(49, "");
	static final int[] SIXTH_INT_TABLE = GameCanvas.decodeInts(54, "");
}
