package app.ads;

import a1.k_2;
import a1.l_2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.consent.ConsentStore;

import com.google.ads.mediation.admob.AdMobAdapter;

public class InterstitialAdManager extends BaseAdManager {
  private b1.c_2 interstitialAd = null;
  private Activity activity2;
  private boolean isAdLoading;
  private boolean isAdLoaded;
  private String adUnitId;

  private AdEventListener listener;

  public InterstitialAdManager(Activity activity, String adUnitId) {
    super(activity);
    this.activity2 = activity;
    // This reads testMode, which the first super() call set synchronously before its posted
    // runnable.
    this.adUnitId = resolveAdUnitId(adUnitId);

    isAdLoaded = false;
    isAdLoading = false;
    // A null or empty id skips the initial load. isAdReady can still start one later.
    if ((this.adUnitId != null) && (!this.adUnitId.equals(""))) {
      // データのロード
      this.activity2.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          loadAd();
        }
      });
    }
  }

  private k_2 fullScreenCallback =
          new k_2() {
          @Override
          public void b() {
            super.b();
            // Closing clears the flag and starts the next load before telling the listener.
            isAdLoaded = false;
            loadAd();
            if (listener != null) {listener.onAdClosed();}
          }

          @Override
          public void c(a1.b_2 adError) {
            super.c(adError);
            // A show failure clears the flag but does not reload. The next isAdReady call starts
            // the load.
            isAdLoaded = false;
            notifyAdError(adError);
          }

          @Override
          public void d() {
            super.d();
          }

          @Override
          public void e() {
            super.e();
            if (listener != null) {listener.onAdOpened();}
          }
  };

  public void notifyAdError(a1.b_2 adError) {
    if (adError != null && listener != null) {
      listener.onAdError(adError.a(), adError.c());
    }
  }

  public void notifyLoadError(l_2 loadError) {
    if (loadError != null && listener != null) {
      listener.onAdError(loadError.a(), loadError.c());
    }
  }

  public void loadAd() {

    Log.d("AdReloaded","start");
    // Setting isAdLoading before the request keeps isAdReady from posting a second load.
    isAdLoading = true;

    BaseAdManager.initializeMobileAds(this.activity2);
    b1.a_2 adRequest = null;
    String language = ConsentStore.resolveConsentLanguage(activity2);
    String interstitialadconsent = ConsentStore.findConsentEntry(activity2, language);
    Log.d("interstitialad", "interstitialad language=" + language);
    Log.d("interstitialad", "interstitialad consent=" + interstitialadconsent);
    // When the consent entry lacks "adtargeting=true", the request carries npa=1 in the AdMob
    // adapter extras.
    if (interstitialadconsent.indexOf("adtargeting=true") <= -1) {
      Log.d("interstitialad", "adtargeting=false");
      Bundle bundle = new Bundle();
      bundle.putString("npa", "1");
      adRequest = (b1.a_2) new b1.a_2.a_3()
              .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
              .g();
    } else {
      adRequest = new b1.a_2.a_3()
              .g();
    }


    // This method,
    // called after a successful ad load,
    // passes the loaded InterstitialAd object.


    b1.c_2.f(
            this.activity2,
            adUnitId,
            adRequest,
            new b1.d_2() {
              @Override
              public void a(l_2 loadError) {
                // This gets called if the ad load fails.
                isAdLoading = false;
                notifyLoadError(loadError);
              }
              @Override
              public void b(Object loadedAd) {
                c((b1.c_2)loadedAd);
              }
              public void c(b1.c_2 interstitialAd2) {
                Log.d("AdReloaded","onAdLoaded");
                interstitialAd = interstitialAd2;
                isAdLoaded = true;
                isAdLoading = false;
                if (listener != null) {listener.onAdLoaded();}
                // Each newly loaded ad gets the shared full-screen callback.
                interstitialAd.c(fullScreenCallback);
              }
            });
  }

  /** Returns whether an ad is loaded; starts loading one if none is loaded or loading. */
  public boolean isAdReady() {
    // A reload is posted to the UI thread only when no ad is loaded and none is loading. The
    // return value still reflects the state before the load.
    if ((! isAdLoaded) && (! isAdLoading)) {
      this.activity2.runOnUiThread(new Runnable() {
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
    Boolean isTestMode = isTestMode();
    if (isTestMode) {
      // mode for test
      return "/6499/example/interstitial";
    } else {
      return adUnitId;
    }
  }

  public void show() {
    this.activity2.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Until the first load succeeds this does nothing. The field keeps its ad after showing
        // until a new load replaces it.
        if (interstitialAd != null) {
          interstitialAd.e(activity2);
        }
      }
    });
  }

}
