package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdLoadCallback. */
public abstract class AdLoadCallback<AdT> {
  public abstract void onAdFailedToLoad(LoadAdError loadError);

  public abstract void onAdLoaded(AdT loadedAd);
}
