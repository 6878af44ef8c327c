package app.resourceids;

/**
 * Holds two view identifiers as public static, non-final ints.
 */
public abstract class ViewIds {
	public static int viewId1 = 2131296393;
	public static int viewId2 = 2131296394;
}
