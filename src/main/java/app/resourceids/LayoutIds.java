package app.resourceids;

/**
 * Holds one layout resource identifier as a public static, non-final int.
 */
public abstract class LayoutIds {
	public static int layoutId1 = 2131492914;
}
