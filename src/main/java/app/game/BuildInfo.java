/*
 * Holds global build values: a static enabled flag and a build-time label.
 */
package app.game;

public abstract class BuildInfo {
    public static boolean enabled;
    public static String buildTime = "2024/04/01 16:10";
}
