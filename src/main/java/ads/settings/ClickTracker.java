package ads.settings;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.he0;
import com.google.android.gms.internal.ads.rh0;

import java.util.Collections;
import java.util.List;

import util.AdUtil;

/** Reports navigations to the ad manager or to the configured click URLs. */
public final class ClickTracker {
    private final Context arm;
    private boolean armed;
    private final rh0 adManager;
    private final he0 config;

    public ClickTracker(Context context, rh0 adManager, he0 config) {
        this.arm = context;
        this.adManager = adManager;
        this.config = config != null ? config : new he0(false, Collections.emptyList());
    }

    /** @return Whether the click tracker is enabled. */
    private final boolean isEnabled() {
        rh0 adManager = this.adManager;
        // Enabled if adManager exists and a().j is true, or if config.e is true.
        return (adManager != null && adManager.a().j) || config.e;
    }

    /**
     * Arms the click tracker.
     */
    public final void arm() {
        this.armed = true;
    }

    /** Sends a navigation event to the ad manager, or pings the configured URLs. */
    public final void trackNavigation(String url) {
        // When an ad manager is present it receives every navigation and the config URLs are not
        // pinged. A null url is sent as an empty string.
        if (isEnabled()) {
            if (url == null) {
                url = "";
            }
            rh0 adManager = this.adManager;
            if (adManager != null) {
                adManager.c(url, null, 3);
                return;
            }
            he0 config = this.config;
            if (!config.e || config.f == null) {
                return;
            }
            // In each non-empty URL, {NAVIGATION_URL} is replaced with the encoded url, so "a b"
            // becomes "a%20b". Empty entries are skipped.
            for (String navigationUrl : (List<String>) config.f) {
                if (!TextUtils.isEmpty(navigationUrl)) {
                    String replace = navigationUrl.replace("{NAVIGATION_URL}", Uri.encode(url));
                    Context context = arm;
                    AdServices.utilities();
                    AdUtil.pingUrl(context, "", replace);
                }
            }
        }
    }

    /** @return Whether tracking is disabled or the click tracker is armed. */
    public final boolean isArmed() {
        // True whenever tracking is disabled, even if arm() was never called.
        return !isEnabled() || this.armed;
    }
}
