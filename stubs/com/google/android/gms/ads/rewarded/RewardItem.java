package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads' RewardItem. */
public class RewardItem {
  public String getType() {
    // Fixed, not the ad unit's configured reward.
    return "reward";
  }

  public int getAmount() {
    return 1;
  }
}
