/*
 * Holds three drawable resource identifiers as public static, non-final ints.
 */
package app.resourceids;

public abstract class DrawableIds {
	public static int drawableId1 = 2131230799;
	public static int drawableId2 = 2131230800;
	public static int drawableId3 = 2131230801;
}
