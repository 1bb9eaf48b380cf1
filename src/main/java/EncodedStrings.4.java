// Byte tables decoded once, when the interface is first used.
public interface EncodedStrings {
	public static final byte[] DECODED_AT_165 =GameCanvas.decodeBytes(165, "");
	public static final byte[] DECODED_AT_170 =GameCanvas.decodeBytes(170, "");
	public static final byte[] DECODED_AT_178 =GameCanvas.decodeBytes(178, "");
	public static final byte[] DECODED_AT_183 =GameCanvas.decodeBytes(183, "");
	public static final byte[] DECODED_AT_192 =GameCanvas.decodeBytes(192, "");
	public static final byte[] DECODED_AT_206 =GameCanvas.decodeBytes(206, "");
	public static final byte[] DECODED_AT_224 =GameCanvas.decodeBytes(224, "");
	public static final byte[] DECODED_AT_233 =GameCanvas.decodeBytes(233, "");
}
