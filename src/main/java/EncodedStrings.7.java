// Constant tables unpacked at class load from packed string data.
public interface EncodedStrings {
   public static final byte[] glyphAdvancesEncoded = GameCanvas.decodeBytes(334,
         "");
   public static final byte[] glyphHeightEncoded = GameCanvas.decodeBytes(341,
         "");
   public static final byte[] maxGlyphAdvanceEncoded = GameCanvas.decodeBytes(345,
         "");
   public static final int[] stringTableEncoded = GameCanvas.decodeInts(359,
         "");
   public static final int[] languageIndexEncoded = GameCanvas.decodeInts(366,
         "");
   public static final byte[] languageForcedEncoded = GameCanvas.decodeBytes(377,
         "");
   public static final byte[] scoreThresholdsEncoded = GameCanvas.decodeBytes(386,
         "");
   public static final byte[] saveNamesEncoded = GameCanvas.decodeBytes(392,
         "");
}
