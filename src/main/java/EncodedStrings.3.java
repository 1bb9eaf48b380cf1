public interface EncodedStrings {
    // Byte arrays decoded from encoded strings via GameCanvas.decodeBytes.
    byte[] primaryBytes =
            GameCanvas.decodeBytes(
                    121,
                    "");
    byte[] secondaryBytes =
            GameCanvas.decodeBytes(
                    125,
                    "");
    byte[] tertiaryBytes =
            GameCanvas.decodeBytes(
                    129,
                    "");
    byte[] quaternaryBytes =
            GameCanvas.decodeBytes(
                    133,
                    "");
    byte[] quinaryBytes =
            GameCanvas.decodeBytes(
                    137,
                    "");
    byte[] senaryBytes =
            GameCanvas.decodeBytes(
                    145,
                    "");
    byte[] septenaryBytes =
            GameCanvas.decodeBytes(
                    153,
                    "");
    byte[] octonaryBytes =
            GameCanvas.decodeBytes(
                    159,
                    "");
}
