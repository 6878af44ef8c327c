/*
 * Wraps one interstitial ad unit: the constructor resolves the unit (a fixed test unit in test
 * mode) and posts a first load to the UI thread. loadAd builds a consent-dependent request and
 * stores the ad it gets back. The loaded and loading flags drive isAdReady, which starts a new
 * load whenever neither is set. The full-screen callback attached to each loaded ad reloads after
 * a dismissal. Results reach the single AdEventListener set through setListener; events that
 * arrive before a listener is set are dropped.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.consent.ConsentStore;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager extends BaseAdManager {
  private InterstitialAd interstitialAd = null;
  private Activity activity;
  private boolean isAdLoading;
  private boolean isAdLoaded;
  private String adUnitId;

  private AdEventListener listener;

  public InterstitialAdManager(Activity activity, String adUnitId) {
    super(activity);
    this.activity = activity;
    // Runs after super(), so it sees the static test-mode flag read when the first manager was
    // built.
    this.adUnitId = resolveAdUnitId(adUnitId);

    isAdLoaded = false;
    isAdLoading = false;
    // With a null or empty unit the constructor posts no load and both flags stay false.
    if ((this.adUnitId != null) && (!this.adUnitId.equals(""))) {
      // データのロード
      this.activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          loadAd();
        }
      });
    }
  }

  /**
   * Attached to each ad in onAdLoaded. A dismissal clears the loaded flag and starts the next load
   * before reporting the close. A show failure reports the error without reloading, which leaves
   * isAdReady to start the retry.
   */
  private FullScreenContentCallback fullScreenCallback =
          new FullScreenContentCallback() {
          @Override
          public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            isAdLoaded = false;
            loadAd();
            if (listener != null) {listener.onAdClosed();}
          }

          @Override
          public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            isAdLoaded = false;
            notifyAdError(adError);
          }

          @Override
          public void onAdImpression() {
            super.onAdImpression();
          }

          @Override
          public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            if (listener != null) {listener.onAdOpened();}
          }
  };

  /**
   * Load and show failures both reach the listener through onAdError with the SDK's code and
   * message; this class never calls onAdLoadFailed.
   */
  public void notifyAdError(AdError adError) {
    if (adError != null && listener != null) {
      listener.onAdError(adError.getCode(), adError.getMessage());
    }
  }

  public void notifyLoadError(LoadAdError loadError) {
    if (loadError != null && listener != null) {
      listener.onAdError(loadError.getCode(), loadError.getMessage());
    }
  }

  public void loadAd() {

    Log.d("AdReloaded","start");
    // Set before the request is built so that isAdReady does not post a second load meanwhile.
    isAdLoading = true;

    BaseAdManager.initializeMobileAds(this.activity);
    AdRequest adRequest = null;
    String language = ConsentStore.resolveConsentLanguage(activity);
    String interstitialadconsent = ConsentStore.findConsentEntry(activity, language);
    Log.d("interstitialad", "interstitialad language=" + language);
    Log.d("interstitialad", "interstitialad consent=" + interstitialadconsent);
    // Without "adtargeting=true" in the consent entry, the request carries the AdMob extra npa=1,
    // which asks for non-personalized ads.
    if (interstitialadconsent.indexOf("adtargeting=true") <= -1) {
      Log.d("interstitialad", "adtargeting=false");
      Bundle bundle = new Bundle();
      bundle.putString("npa", "1");
      adRequest = new AdRequest.Builder()
              .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
              .build();
    } else {
      adRequest = new AdRequest.Builder()
              .build();
    }


    // This method,
    // called after a successful ad load,
    // passes the loaded InterstitialAd object.


    InterstitialAd.load(
            this.activity,
            adUnitId,
            adRequest,
            new InterstitialAdLoadCallback() {
              // A failure clears only the loading flag, so the next isAdReady call posts a retry.
              @Override
              public void onAdFailedToLoad(LoadAdError loadError) {
                // This gets called if the ad load fails.
                isAdLoading = false;
                notifyLoadError(loadError);
              }
              @Override
              public void onAdLoaded(InterstitialAd loadedAd) {
                Log.d("AdReloaded","onAdLoaded");
                interstitialAd = loadedAd;
                isAdLoaded = true;
                isAdLoading = false;
                if (listener != null) {listener.onAdLoaded();}
                interstitialAd.setFullScreenContentCallback(fullScreenCallback);
              }
            });
  }

  /** Returns whether an ad is loaded; starts loading one if none is loaded or loading. */
  public boolean isAdReady() {
    // Example: after a failed load both flags are false, so this call posts loadAd and returns
    // false; once onAdLoaded has run, later calls return true.
    if ((! isAdLoaded) && (! isAdLoading)) {
      this.activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          loadAd();
        }
    });
    }
    return isAdLoaded;
  }

  public void setListener(AdEventListener listener) {
    this.listener = listener;
  }

  /** Uses the test ad unit in test mode. */
  public String resolveAdUnitId(String adUnitId) {
    if (isTestMode()) {
      // mode for test
      return "/6499/example/interstitial";
    } else {
      return adUnitId;
    }
  }

  public void show() {
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Does nothing until a first ad has loaded; the loaded flag is not consulted.
        if (interstitialAd != null) {
          interstitialAd.show(activity);
        }
      }
    });
  }

}
