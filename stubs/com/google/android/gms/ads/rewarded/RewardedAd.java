package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Stand-in for Google Mobile Ads' RewardedAd. Loads and shows like the interstitial stand-in,
 * whose code it shares; closing the placeholder earns the reward, then reports the dismissal.
 */
public class RewardedAd extends InterstitialAd {
  public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
    load(adUnitId, request, new RewardedAd(), loadCallback);
  }

  public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
    showPlaceholder(activity, new Runnable() {
      @Override
      public void run() {
        // Paid even when the placeholder is closed at once; the SDK rewards only a watched ad.
        rewardListener.onUserEarnedReward(new RewardItem());
      }
    });
  }
}
