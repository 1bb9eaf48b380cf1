public interface EncodedStrings {
    byte[] encodedFirst = GameCanvas.decodeBytes(296, "");
    byte[] encodedSecond = GameCanvas.decodeBytes(300, "");
    byte[] encodedThird = GameCanvas.decodeBytes(305, "");
    byte[] encodedFourth = GameCanvas.decodeBytes(311, "");
    byte[] constantBytes = {20};

    byte[] encodedFifth = GameCanvas.decodeBytes(315, "");
    byte[] encodedSixth = GameCanvas.decodeBytes(323, "");
    byte[] encodedSeventh = GameCanvas.decodeBytes(329, "");
}
