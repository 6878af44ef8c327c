package app.ads;

import a1.k_2;
import a1.l_2;
import a1.o_2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.consent.ConsentStore;

import com.google.ads.mediation.admob.AdMobAdapter;

public class RewardedAdManager extends BaseAdManager {
  private Activity activity3;
  private String adUnitId;

  private t1.c_2 rewardedAd = null;
  private boolean isAdLoading = false;
  public boolean isAdLoaded = false;

  private AdEventListener listener;



  /**
   * A load is always posted here; loadAd itself skips a null or empty id.
   */
  public RewardedAdManager(Activity activity3, String adUnitId) {
    super(activity3);
    this.activity3 = activity3;
    this.adUnitId = resolveAdUnitId(adUnitId);
    this.activity3.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        loadAd();
      }
    });
  }

  /**
   * Used for both load and show failures. It clears isAdLoaded without reloading, so
   * loadIfNotLoaded must start the next load.
   */
  private void notifyAdError(a1.b_2 adError2) {
    final int code = adError2.a();
    this.isAdLoaded = false;
    if (this.listener != null) {
      this.listener.onAdLoadFailed(code);
    }
  }

  public void loadIfNotLoaded() {
    if (! this.isAdLoaded) {
      this.activity3.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The flag is checked again on the UI thread because it can change between posting and
          // running.
          if (! isAdLoaded) {
            loadAd();
          }
        }
      });
    }
  }

  public void loadAd() {
    // Clearing first means a skipped load leaves no ad and isAdLoading false.
    this.rewardedAd = null;
    this.isAdLoading = false;

    final String adUnitId2 = this.adUnitId;
    if ((adUnitId2 != null) && (!adUnitId2.equals(""))) {

      this.isAdLoading = true;
      this.isAdLoaded = false;


      BaseAdManager.initializeMobileAds(this.activity3);
      b1.a_2 adRequest = null;
      String language = ConsentStore.resolveConsentLanguage(activity3);
      String interstitialadconsent = ConsentStore.findConsentEntry(activity3, language);
      Log.d("createAndLoadRewardedAd", "createAndLoadRewardedAd language=" + language);
      Log.d("createAndLoadRewardedAd", "createAndLoadRewardedAd consent=" + interstitialadconsent);
      if (interstitialadconsent.indexOf("adtargeting=true") <= -1) {
        Log.d("createAndLoadRewardedAd", "adtargeting=false");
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
      // passes the loaded RewardedAd object.
      t1.c_2.c(
              this.activity3,
              this.adUnitId,
              adRequest,
              this.rewardedLoadCallback);
    }
  }

  private t1.d_2 rewardedLoadCallback =
          new t1.d_2() {
            public void c(t1.c_2 rAd) {
              rewardedAd = rAd;
              isAdLoading = false;
              isAdLoaded = true;
              if (listener != null) {listener.onAdLoaded();}
              // The full-screen callback is attached to each newly loaded ad before it can be
              // shown.
              rewardedAd.d(fullScreenCallback);
            }

            @Override
            public void a(l_2 loadError) {
              // This gets called if the ad load fails.
              rewardedAd = null;
              isAdLoading = false;
              isAdLoaded = false;
              // Load errors take the same path as show errors, so the listener gets onAdLoadFailed
              // for both.
              notifyAdError(loadError);
            }

            @Override
            public void b(Object loadedAd) {
              c((t1.c_2)loadedAd);
            }
          };

          private k_2 fullScreenCallback =
          new k_2() {
            @Override
            public void b() {
              rewardedAd = null;
              isAdLoaded = false;
              // Closing drops the ad and starts the next load before telling the listener.
              loadAd(); // refresh load
              if (listener != null) {listener.onAdClosed();}
            }

            @Override
            public void c(a1.b_2 adError) {
              rewardedAd = null;
              isAdLoaded = false;
              notifyAdError(adError);
            }

            @Override
            public void e() {
              Log.d("TAG", "Ad was shown.");
              // The ad is dropped as soon as it shows, so isAdReady returns false and show cannot
              // reuse it, even while isAdLoaded is still true.
              rewardedAd = null;
              if (listener != null) {listener.onAdOpened();}

            }
          };

  /**
   * Returns whether a loaded rewarded ad is available.
   */
  public boolean isAdReady() {
    // Both the ad and the flag must be set, because the shown callback clears only the ad.
    if (this.rewardedAd != null) {
      return this.isAdLoaded;
    } else {
      return false;
    }
  }

  public void setListener(AdEventListener listener) {
    this.listener = listener;
  }

  public String resolveAdUnitId(String adUnitId) {
    if (isTestMode()) {
      // mode for test
      return "/6499/example/rewarded";
    } else {
      return adUnitId;
    }
  }

  public void show() {
    this.activity3.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (rewardedAd != null) {
          rewardedAd.e(activity3, new o_2() {
            @Override
            public void a(t1.b_2 rewardItem) {
              // Handle the reward.
              rewardItem.b();
              rewardItem.a();
              // A reward only clears the flag; the reload waits for the close callback.
              isAdLoaded = false;
              if (listener != null) {listener.onAdRewarded();}
            }
          });
        } else {
          Log.d("TAG", "The rewarded ad wasn't ready yet.");
        }
      }
    });
  }
}
