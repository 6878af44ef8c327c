/*
 * Reads the current locale from the application context's resource configuration.
 */
package app.common;

import android.app.Activity;

import java.util.Locale;

public abstract class LocaleUtil {
    public static Locale getLocale(Activity activity) {
        return activity.getApplicationContext().getResources().getConfiguration().locale;
    }
}
