public interface EncodedStrings {
    public final byte[] blk1 = GameCanvas.decodeBytes(0x01ef, "");

    public final byte[] blk2 = GameCanvas.decodeBytes(0x01f9, "");

    public final byte[] blk3 = GameCanvas.decodeBytes(0x0202, "");

    public final byte[] blk4 = GameCanvas.decodeBytes(0x0209, "");

    public final byte[] blk5 = GameCanvas.decodeBytes(0x0210, "");

    public final byte[] blk6 = GameCanvas.decodeBytes(0x0228, "");

    public final byte[] blk7 = GameCanvas.decodeBytes(0x0238, "");

    public final byte[] blk8 = GameCanvas.decodeBytes(0x023e, "");

}
