public interface EncodedStrings {
    int[] intTableFirst = GameCanvas.decodeInts(59,
    "");
    int[] intTableSecond = GameCanvas.decodeInts(64,
    "");
    int[] intTableThird = GameCanvas.decodeInts(69,
    "");
    int[] intTableFourth = GameCanvas.decodeInts(74,
    "");
    int[] intTableFifth = GameCanvas.decodeInts(79,
    "");
    int[] intTableSixth = GameCanvas.decodeInts(84,
    "");
    byte[] byteTableFirst = GameCanvas.decodeBytes(113,
    "");
    byte[] byteTableSecond = GameCanvas.decodeBytes(117,
    "");
}
