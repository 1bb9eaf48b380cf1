/**
 * Lookup tables decoded from packed data through GameCanvas.
 */
public interface EncodedStrings {
    String DATA = "\u000bJCGLQV[`ejoE????\u0007F?@?@?@?\u0007<?@@<??\u0002AII?\u0002AHH?\u0002ALL?\u0002AKK?\u0002AOO?\u0002A???\u0002ADD??????\u0002A???\u0002ADD?\u001eDIKSNS:@@S8@@I4@????????????\u0002AST\u0002AUV\u0002AIJ\u0002AWX\u0002AYZ\u0002AKL\u0004CC]^_??\u0004CD`ab??\u0004C?@AB\u0004C?@AB?????\u0006EBAEDGG\u0003B?A=\u0007F?@ABCDE\u0005DFGHIJ???????\u0006EKLMNOP??????????\u0005D?@ABC??\u0004CDEFG\u0004C?@AB\u0002A?@\u0005DQRSTU???????????\u0004CVWXY????????\u0004;G\u0004;I\u0003BZ[Z\u0002A^_\u0002Abc\u0003B\\]\\\u0003B`a`?\u0002Ade\n<V<W;X?\u0004@D<E?\u0002A???\u0003B@AB??\u0002ArH\u000e<?<@<A:B?????\u0004C\u00a3\u00d5\u0107\u00d5?\u000b8?C\u0233?\u0427\u0107???\u000b:?@S:???\u0003BstE?\u0016IS]@ggqg{g{7SC]gg{????????????????????????????????????????????????????????????????????????????????????\u0006ESTCCUV??\u0006EDEFGHI?\n<O<P;Q\n<R<m;n\u0007FJKLMNML???????????????\u0006Ebcdefg????????\u0004C?@A@\u0013<B<C<D<E<F<G@H???????\u0006EIJKLMN??\u0007FOPQRQPO??\u0002AAC\u0006<g<{?\u0008GCDEFGHHC???\u0002AHC\u0006E>>?@@???\u0014<@<A<B;C9D@?\u0004C@ABC\u000bJ?@ABCDEFWHI\u0003BuvF\u0005Dghijk\u0005DClmno\u0003BIwx\u0004CXYZY\u0006Ehijklh\u0006Eopqrst\u0016I\u00a3\u00a3?\u016b\u016b\u0233\u016b\u0427\u0233\u035f7\u00a3<\u0233@\u0427\u0016I?<:9:<?=<=3?\u0009H?@>A=B<C;\u0007F?@>A=A=\u0005D?@>@>\u0002AII\u0002A??\u0002ADD\u0002AKK\u0002AOO\u0007F?@?@?@?\u0007<?@@<?\u0002A??\u0002ADD\u0004CC]^_\u0004CD`ab\u0004C?@AB\u0004C?@AB\u0003B?A=\u0007F?@ABCDE\u0005DFGHIJ\u0006EKLMNOP\u0005D?@ABC\u0004C?@AB\u0002A?@\u0005DQRSTU\u0004CVWXY\u0004;G\u0004;I\u0004@D<E\u0003B@AB\u0002ArH\u000e<?<@<A:B\u0004C\u00a3\u00d5\u0107\u00d5\u000b8?C\u0233?\u0427\u0107\u000b:?@S:?\u0003BstE\u0016IS]@ggqg{g{7SC]gg{\u0006Ebcdefg\u0006<g<{";
	static final int[] hintTriggerColumns = GameCanvas.decodeInts(0, DATA);
	static final byte[] FIRST_BYTE_TABLE = GameCanvas.decodeBytes(17, DATA);
	static final byte[] SECOND_BYTE_TABLE = GameCanvas.decodeBytes(26, DATA);
	static final int[] SECOND_INT_TABLE = GameCanvas.decodeInts(34, DATA);
	static final int[] THIRD_INT_TABLE = GameCanvas.decodeInts(39, DATA);
	static final int[] FOURTH_INT_TABLE = GameCanvas.decodeInts(44, DATA);
	static final int[] FIFTH_INT_TABLE = GameCanvas.decodeInts(49, DATA);
	static final int[] SIXTH_INT_TABLE = GameCanvas.decodeInts(54, DATA);
    int[] wallTileMin = GameCanvas.decodeInts(59,
    DATA);
    int[] wallTileMax = GameCanvas.decodeInts(64,
    DATA);
    int[] blockingTiles = GameCanvas.decodeInts(667,
    DATA);
    int[] intTableFourth = GameCanvas.decodeInts(74,
    DATA);
    int[] intTableFifth = GameCanvas.decodeInts(79,
    DATA);
    int[] hitDamage = GameCanvas.decodeInts(84,
    DATA);
    byte[] projectile6Frames = GameCanvas.decodeBytes(113,
    DATA);
    byte[] projectile7Frames = GameCanvas.decodeBytes(117,
    DATA);
    // Byte arrays decoded from encoded strings via GameCanvas.decodeBytes.
    byte[] projectile3Frames =
            GameCanvas.decodeBytes(
                    121,
                    DATA);
    byte[] horizontalProjectileFrames =
            GameCanvas.decodeBytes(
                    125,
                    DATA);
    byte[] verticalProjectileFrames =
            GameCanvas.decodeBytes(
                    129,
                    DATA);
    byte[] projectile3EndFrames =
            GameCanvas.decodeBytes(
                    133,
                    DATA);
    byte[] quinaryBytes =
            GameCanvas.decodeBytes(
                    137,
                    DATA);
    byte[] senaryBytes =
            GameCanvas.decodeBytes(
                    145,
                    DATA);
    byte[] septenaryBytes =
            GameCanvas.decodeBytes(
                    153,
                    DATA);
    byte[] octonaryBytes =
            GameCanvas.decodeBytes(
                    159,
                    DATA);
// Byte tables decoded once, when the interface is first used.
	public static final byte[] objectFrames =GameCanvas.decodeBytes(673, DATA);
	public static final byte[] fireCooldown =GameCanvas.decodeBytes(170, DATA);
	public static final byte[] DECODED_AT_178 =GameCanvas.decodeBytes(178, DATA);
	public static final byte[] DECODED_AT_183 =GameCanvas.decodeBytes(183, DATA);
	public static final byte[] DECODED_AT_192 =GameCanvas.decodeBytes(192, DATA);
	public static final byte[] DECODED_AT_206 =GameCanvas.decodeBytes(206, DATA);
	public static final byte[] DECODED_AT_224 =GameCanvas.decodeBytes(224, DATA);
	public static final byte[] landingEffectFrames =GameCanvas.decodeBytes(233, DATA);

     byte[] encodedPrefix = GameCanvas.decodeBytes(239,
            DATA);
     byte[] encodedSuffix = GameCanvas.decodeBytes(245,
            DATA);
     byte[] encodedHeader = GameCanvas.decodeBytes(249,
            DATA);
     byte[] encodedFooter = GameCanvas.decodeBytes(267,
            DATA);
     byte[] encodedBody = GameCanvas.decodeBytes(281,
            DATA);
     byte[] encodedMarker = GameCanvas.decodeBytes(284,
            DATA);
     byte[] standShotFrames = GameCanvas.decodeBytes(287,
            DATA);
     byte[] jumpShotFrames = GameCanvas.decodeBytes(292,
            DATA);
    byte[] crouchShotFrames = GameCanvas.decodeBytes(296, DATA);
    byte[] standUpShotFrames = GameCanvas.decodeBytes(300, DATA);
    byte[] jumpUpShotFrames = GameCanvas.decodeBytes(305, DATA);
    byte[] knifeFrames = GameCanvas.decodeBytes(311, DATA);
    byte[] grenadeThrowFrames = {20};

    byte[] playerDeathFrames = GameCanvas.decodeBytes(315, DATA);
    byte[] encodedSixth = GameCanvas.decodeBytes(323, DATA);
    byte[] standFrameByMode = GameCanvas.decodeBytes(329, DATA);
// Constant tables unpacked at class load from packed string data.
   public static final byte[] glyphAdvancesEncoded = GameCanvas.decodeBytes(334,
         DATA);
   public static final byte[] glyphHeightEncoded = GameCanvas.decodeBytes(341,
         DATA);
   public static final byte[] maxGlyphAdvanceEncoded = GameCanvas.decodeBytes(345,
         DATA);
   public static final int[] stringTableEncoded = GameCanvas.decodeInts(359,
         DATA);
   public static final int[] languageIndexEncoded = GameCanvas.decodeInts(366,
         DATA);
   public static final byte[] languageForcedEncoded = GameCanvas.decodeBytes(377,
         DATA);
   public static final byte[] scoreThresholdsEncoded = GameCanvas.decodeBytes(386,
         DATA);
   public static final byte[] saveNamesEncoded = GameCanvas.decodeBytes(392,
         DATA);
    public final byte[] soldierDeathFrames = GameCanvas.decodeBytes(0x01ef, DATA);

    public final byte[] stepFrames = GameCanvas.decodeBytes(0x01f9, DATA);

    public final byte[] encodedBlock3 = GameCanvas.decodeBytes(0x0202, DATA);

    public final byte[] encodedBlock4 = GameCanvas.decodeBytes(0x0209, DATA);

    public final byte[] soldierMeleeFrames = GameCanvas.decodeBytes(0x0210, DATA);

    public final byte[] blk6 = GameCanvas.decodeBytes(0x0228, DATA);

    public final byte[] prisonerIdleFrames = GameCanvas.decodeBytes(0x0238, DATA);

    public final byte[] prisonerFreedFrames = GameCanvas.decodeBytes(0x023e, DATA);

// Byte constants decoded from the packed string table by index.
    byte[] prisonerExitFrames  = GameCanvas.decodeBytes(596,
            DATA);
    byte[] prisonerBonusFrames = GameCanvas.decodeBytes(606,
            DATA);
    byte[] kind5ShootFrames = GameCanvas.decodeBytes(617,
            DATA);
    byte[] encodedConstantAt621 = GameCanvas.decodeBytes(621,
            DATA);
    byte[] kind7ShootFrames = GameCanvas.decodeBytes(627,
            DATA);
    byte[] kind7GuardFrames = GameCanvas.decodeBytes(640,
            DATA);
    byte[] kind9HoverOffsets = GameCanvas.decodeBytes(644,
            DATA);
    byte[] kind9AttackFrames = GameCanvas.decodeBytes(654,
            DATA);
    byte[] item7IdleFrames = GameCanvas.decodeBytes(686, DATA);
    byte[] collectFrames = GameCanvas.decodeBytes(691, DATA);
    byte[] crateOpenFrames = GameCanvas.decodeBytes(698, DATA);
    byte[] object10Frames = GameCanvas.decodeBytes(705, DATA);
    byte[] soldierFleeStartFrames = GameCanvas.decodeBytes(710, DATA);
    byte[] soldierShootFrames = GameCanvas.decodeBytes(716, DATA);
    byte[] soldierProjectile3DeathFrames = GameCanvas.decodeBytes(724, DATA);
    int[] scoreByType = GameCanvas.decodeInts(732, DATA);
    byte[] scorePopupYOffsets = GameCanvas.decodeBytes(750, DATA);
    byte[] shakeOffsets0 = GameCanvas.decodeBytes(764, DATA);
    byte[] shakeOffsets1 = GameCanvas.decodeBytes(775, DATA);
    byte[] shakeOffsets2 = GameCanvas.decodeBytes(784, DATA);
    int[] solidTileLimit = GameCanvas.decodeInts(791, DATA);
    int[] ladderTileMin = GameCanvas.decodeInts(795, DATA);
    int[] ladderTileMax = GameCanvas.decodeInts(799, DATA);
    int[] foregroundTileMinByBank = GameCanvas.decodeInts(803, DATA);
    int[] foregroundTileMaxByBank = GameCanvas.decodeInts(807, DATA);
    byte[] levelBanks = GameCanvas.decodeBytes(811, DATA);
    byte[] levelModes = GameCanvas.decodeBytes(820, DATA);
    int[] solidTileMin = GameCanvas.decodeInts(827, DATA);
    int[] solidTileMax = GameCanvas.decodeInts(831, DATA);
    byte[] projectile4Frames = GameCanvas.decodeBytes(835, DATA);
    byte[] projectile5Frames = GameCanvas.decodeBytes(841, DATA);
    byte[] projectile8Frames = GameCanvas.decodeBytes(847, DATA);
    byte[] projectile15Frames = GameCanvas.decodeBytes(853, DATA);
    byte[] spreadOffsets = GameCanvas.decodeBytes(859, DATA);
    byte[] effect0Frames = GameCanvas.decodeBytes(864, DATA);
    byte[] effect1Frames = GameCanvas.decodeBytes(873, DATA);
    byte[] effect2Frames = GameCanvas.decodeBytes(880, DATA);
    byte[] effect3Frames = GameCanvas.decodeBytes(888, DATA);
    byte[] effect5Frames = GameCanvas.decodeBytes(895, DATA);
    byte[] effect6Frames = GameCanvas.decodeBytes(901, DATA);
    byte[] effect7Frames = GameCanvas.decodeBytes(905, DATA);
    byte[] effect8Frames = GameCanvas.decodeBytes(912, DATA);
    byte[] effect11Frames = GameCanvas.decodeBytes(918, DATA);
    byte[] effect12Frames = GameCanvas.decodeBytes(921, DATA);
    byte[] tankFireFrames = GameCanvas.decodeBytes(924, DATA);
    byte[] turretFireFrames = GameCanvas.decodeBytes(929, DATA);
    byte[] item9IdleFrames = GameCanvas.decodeBytes(934, DATA);
    byte[] kind18FireFrames = GameCanvas.decodeBytes(938, DATA);
    int[] scoreBySoldierVariant = GameCanvas.decodeInts(947, DATA);
    int[] scoreByItem = GameCanvas.decodeInts(953, DATA);
    byte[] itemTimePercent = GameCanvas.decodeBytes(961, DATA);
    byte[] item6IdleFrames = GameCanvas.decodeBytes(968, DATA);
    byte[] healthByType = GameCanvas.decodeBytes(973, DATA);
    byte[] soldierFleeFrames = GameCanvas.decodeBytes(992, DATA);
    byte[] blockHealthByType = GameCanvas.decodeBytes(1000, DATA);
}
