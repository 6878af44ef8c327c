/*
 * Wraps one rewarded ad unit: the constructor resolves the unit (a fixed test unit in test mode)
 * and always posts loadAd, which skips the request when the unit is null or empty.
 * rewardedLoadCallback stores the ad and attaches fullScreenCallback. That callback drops the ad
 * once it is shown and reloads after a dismissal, while the reward listener in show clears
 * isAdLoaded. A ready ad therefore needs both a stored ad and the loaded flag. Loads restart only
 * on a dismissal or through loadIfNotLoaded.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager extends BaseAdManager {
  private Activity activity;
  private String adUnitId;

  private RewardedAd rewardedAd = null;
  private boolean isAdLoading = false;
  /**
   * Public and shared with the callbacks; a reward, a dismissal, a failure or a new load clears
   * it.
   */
  public boolean isAdLoaded = false;

  private AdEventListener listener;



  public RewardedAdManager(Activity activity, String adUnitId) {
    super(activity);
    this.activity = activity;
    this.adUnitId = resolveAdUnitId(adUnitId);
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        loadAd();
      }
    });
  }

  /**
   * Serves both load and show failures, and reports only the code, through onAdLoadFailed.
   */
  private void notifyAdError(AdError adError) {
    final int code = adError.getCode();
    this.isAdLoaded = false;
    if (this.listener != null) {
      this.listener.onAdLoadFailed(code);
    }
  }

  /**
   * The flag is checked again on the UI thread, so a load that finishes between this check and the
   * posted task is not discarded by loadAd clearing the stored ad.
   */
  public void loadIfNotLoaded() {
    if (! this.isAdLoaded) {
      this.activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (! isAdLoaded) {
            loadAd();
          }
        }
      });
    }
  }

  public void loadAd() {
    // Resetting first means an empty unit leaves the manager with no ad and not loading.
    this.rewardedAd = null;
    this.isAdLoading = false;

    if ((this.adUnitId != null) && (!this.adUnitId.equals(""))) {

      this.isAdLoading = true;
      this.isAdLoaded = false;


      BaseAdManager.initializeMobileAds(this.activity);
      AdRequest adRequest = null;
      String language = ConsentStore.resolveConsentLanguage(activity);
      String interstitialadconsent = ConsentStore.findConsentEntry(activity, language);
      Log.d("createAndLoadRewardedAd", "createAndLoadRewardedAd language=" + language);
      Log.d("createAndLoadRewardedAd", "createAndLoadRewardedAd consent=" + interstitialadconsent);
      // Same consent rule as the interstitial manager: when the entry has no "adtargeting=true",
      // the request gets the npa=1 non-personalized extra.
      if (interstitialadconsent.indexOf("adtargeting=true") <= -1) {
        Log.d("createAndLoadRewardedAd", "adtargeting=false");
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
      // passes the loaded RewardedAd object.
      RewardedAd.load(
              this.activity,
              this.adUnitId,
              adRequest,
              this.rewardedLoadCallback);
    }
  }

  private RewardedAdLoadCallback rewardedLoadCallback =
          new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd loadedAd) {
              rewardedAd = loadedAd;
              isAdLoading = false;
              isAdLoaded = true;
              if (listener != null) {listener.onAdLoaded();}
              rewardedAd.setFullScreenContentCallback(fullScreenCallback);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
              // This gets called if the ad load fails.
              rewardedAd = null;
              isAdLoading = false;
              isAdLoaded = false;
              notifyAdError(loadError);
            }
          };

          private FullScreenContentCallback fullScreenCallback =
          new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              rewardedAd = null;
              isAdLoaded = false;
              loadAd(); // refresh load
              // onAdClosed runs after the reload has been requested, with isAdLoaded already
              // false.
              if (listener != null) {listener.onAdClosed();}
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              rewardedAd = null;
              isAdLoaded = false;
              notifyAdError(adError);
            }

            @Override
            public void onAdShowedFullScreenContent() {
              Log.d("TAG", "Ad was shown.");
              // Dropping the ad here makes isAdReady return false and show do nothing while the ad
              // is on screen; isAdLoaded stays true until a reward or a dismissal.
              rewardedAd = null;
              if (listener != null) {listener.onAdOpened();}

            }
          };

  /**
   * Returns whether a loaded rewarded ad is available.
   */
  public boolean isAdReady() {
    // Unlike the interstitial manager, this never starts a load. Example: after the ad is shown
    // rewardedAd is null, so it returns false even while isAdLoaded is true.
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
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (rewardedAd != null) {
          rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
              // Handle the reward.
              rewardItem.getAmount();
              rewardItem.getType();
              // Clearing the flag before onAdRewarded lets the listener already see the ad as
              // spent.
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
