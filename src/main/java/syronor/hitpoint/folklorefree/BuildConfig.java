package syronor.hitpoint.folklorefree;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
