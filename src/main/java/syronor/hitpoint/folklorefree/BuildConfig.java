package syronor.hitpoint.folklorefree;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "syronor.hitpoint.folklorefree";
}
