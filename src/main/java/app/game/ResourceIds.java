/*
 * Holds resource ids as public static fields that other game code reads by name. No field is
 * final, so code can swap an id at runtime, and later readers see the new value.
 */
package app.game;

import syronor.hitpoint.folklorefree.R;

public abstract class ResourceIds {
    /**
     * The Big ids are integer literals rather than R references, so they stay fixed when the
     * generated resource table is rebuilt and must be kept equal to it by hand.
     */
    public static int resIdBigA = 2131230871;
    public static int resIdBigB = 2131230872;
    public static int resIdBigC = 2131230873;
    public static int resIdBigD = 2131230874;
    public static int resIdBigE = 2131230875;
    public static int resIdBigF = 2131230876;
    public static int resIdBigG = 2131230895;
    public static int resIdBigH = 2131230896;
    public static int resIdBigI = 2131230898;
    public static int resIdBigJ = 2131230899;
    public static int resIdBigK = 2131230900;
    public static int resIdBigL = 2131230908;
    public static int resIdBigM = 2131230915;
    public static int resIdBigN = 2131230916;

    /**
     * The Small ids follow the same rule as the Big ones: they are literals that are not checked
     * against R.
     */
    public static int resIdSmallA = 2131230802;
    public static int resIdSmallB = 2131230803;
    public static int resIdSmallC = 2131230804;
    public static int resIdSmallD = 2131230805;
    public static int resIdSmallE = 2131230806;
    public static int resIdSmallF = 2131230807;
    public static int resIdSmallG = 2131230808;
    public static int resIdSmallH = 2131230809;
    public static int resIdSmallI = 2131230810;
    public static int resIdSmallJ = 2131230811;
    public static int resIdSmallK = 2131230812;
    public static int resIdSmallL = 2131230813;
    public static int resIdSmallM = 2131230814;
    public static int resIdSmallN = 2131230815;
    public static int resIdSmallO = 2131230816;
    public static int resIdSmallP = 2131230817;
    public static int resIdSmallQ = 2131230818;
    public static int resIdSmallR = 2131230819;
    public static int resIdSmallS = 2131230820;
    public static int resIdSmallT = 2131230852;
    public static int resIdSmallU = 2131230860;
    public static int resIdSmallV = 2131230861;
    public static int resIdSmallW = 2131230862;
    public static int resIdSmallX = 2131230863;
    public static int resIdSmallY = 2131230864;
    public static int resIdSmallZ = 2131230865;

    /**
     * Tap-effect images per effect kind, read by ParticleEffect: a dot, and a sheet of six square
     * frames.
     */
    public static int dotKind10 = R.drawable.tap_dot_10;
    /**
     * Unlike the literals above, these read R.drawable when the class loads, so they follow the
     * generated resource table.
     */
    public static int dotKind30 = R.drawable.tap_dot_30;
    public static int dotKind50 = R.drawable.tap_dot_50;
    public static int dotKind70 = R.drawable.tap_dot_70;
    public static int dotKind90 = R.drawable.tap_dot_90;
    public static int sheetKind10 = R.drawable.tap_sheet_10;
    public static int sheetKind30 = R.drawable.tap_sheet_30;
    public static int sheetKind50 = R.drawable.tap_sheet_50;
    public static int sheetKind70 = R.drawable.tap_sheet_70;
    public static int sheetKind90 = R.drawable.tap_sheet_90;
}
