/*
 * Holds a compile time string and a debug flag as static fields.
 */
package syronor.hitpoint.folklorefree;

public class HpLib_compileTime {
    public static String compile_time = "2017/10/26 14:14";
    public static boolean debug_flg = false;
}
