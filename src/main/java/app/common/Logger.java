/*
 * Gives a tag-and-message logging hook whose empty body drops every message.
 */
package app.common;

public abstract class Logger {
    public static void logMessage(String tag, String message) {
    }
}
