/*
 * Wraps one interstitial ad manager so that callers can check whether an ad is ready and show it
 * only then.
 */
package app.game;

import android.app.Activity;

import app.ads.InterstitialAdManager;

public class AdHelper {

    private InterstitialAdManager ad = null;

    public AdHelper(Activity activity, String adUnitId) {
        init(activity, adUnitId);
    }

    public boolean isAvailable() {
        if (ad == null) {
            return false;
        }
        return ad.isAdReady();
    }

    /**
     * Creates the manager only once, so later calls keep the first activity and ad unit id.
     */
    public void init(Activity activity, String adUnitId) {
        if (ad != null) {
            return;
        }
        ad = new InterstitialAdManager(activity, adUnitId);
    }

    public boolean tryShow() {
        if (!isAvailable()) {
            return false;
        }

        ad.show();
        return true;
    }
}
