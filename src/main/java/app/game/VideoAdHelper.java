/*
 * Wraps a rewarded ad manager and mirrors its events into two public flags: loaded is true once an
 * ad arrives and false again after it opens, fails or rewards, and rewarded records a granted
 * reward. Callers poll these flags and request loading or showing through the helper.
 */
package app.game;

import android.app.Activity;

import app.ads.AdEventListener;
import app.ads.RewardedAdManager;

public class VideoAdHelper {

    public boolean rewarded = false;
    public boolean loaded = false;

    private RewardedAdManager ad = null;

    public VideoAdHelper(Activity activity, String adUnitId) {
        init(activity, adUnitId);
    }

    public boolean isAvailable() {
        if (ad == null) {
            return false;
        }
        return ad.isAdReady();
    }

    /**
     * Each call resets both flags, but the manager and its listener are created only on the first
     * call.
     */
    public void init(Activity activity, String adUnitId) {
        rewarded = false;
        loaded = false;
        if (ad != null) {
            return;
        }

        ad = new RewardedAdManager(activity, adUnitId);
        ad.setListener(new AdEventListener() {
            @Override
            public void onAdLoadFailed(int errorCode) {
                loaded = false;
            }

            @Override
            public void onAdLoaded() {
                loaded = true;
            }

            @Override
            public void onAdOpened() {
                loaded = false;
            }

            @Override
            public void onAdRewarded() {
                // Stays true until init or tryShow() clears it.
                rewarded = true;
                loaded = false;
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdError(int errorCode, String message) {

            }
        });
    }

    /**
     * Returns true only when a load was requested, that is, when no ad was ready.
     */
    public boolean loadIfNotReady() {
        if (isAvailable()) {
            return false;
        }
        ad.loadIfNotLoaded();
        return true;
    }

    public boolean tryShow() {
        // Because rewarded is cleared first, a reward from an earlier showing must be read before
        // this call.
        rewarded = false;
        loaded = false;

        if (!isAvailable()) {
            return false;
        }

        ad.show();
        return true;
    }
}
