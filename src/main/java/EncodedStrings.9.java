// Byte constants decoded from the packed string table by index.
public interface EncodedStrings {
    byte[] encodedConstantAt596  = StringTable.decodeBytes(596,
            "");
    byte[] encodedConstantAt606 = StringTable.decodeBytes(606,
            "");
    byte[] encodedConstantAt617 = StringTable.decodeBytes(617,
            "");
    byte[] encodedConstantAt621 = StringTable.decodeBytes(621,
            "");
    byte[] encodedConstantAt627 = StringTable.decodeBytes(627,
            "");
    byte[] encodedConstantAt640 = StringTable.decodeBytes(640,
            "");
    byte[] encodedConstantAt644 = StringTable.decodeBytes(644,
            "");
    byte[] encodedConstantAt654 = StringTable.decodeBytes(654,
            "");
}
