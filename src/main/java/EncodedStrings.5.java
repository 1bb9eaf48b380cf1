public interface EncodedStrings {

     byte[] encodedPrefix = GameCanvas.decodeBytes(239,
            "");
     byte[] encodedSuffix = GameCanvas.decodeBytes(245,
            "");
     byte[] encodedHeader = GameCanvas.decodeBytes(249,
            "");
     byte[] encodedFooter = GameCanvas.decodeBytes(267,
            "");
     byte[] encodedBody = GameCanvas.decodeBytes(281,
            "");
     byte[] encodedMarker = GameCanvas.decodeBytes(284,
            "");
     byte[] encodedSeparator = GameCanvas.decodeBytes(287,
            "");
     byte[] encodedTrailer = GameCanvas.decodeBytes(292,
            "");
}
