package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd. A load with a unit id succeeds on the main looper, without network, and keeps its
 * request; show puts up a plain full-screen placeholder that says it is an ad, and closing it
 * reports the dismissal.
 */
public class InterstitialAd {
  /** The request of the latest load. */
  public static AdRequest lastRequest;
  protected FullScreenContentCallback callback;

  public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
    load(adUnitId, request, new InterstitialAd(), loadCallback);
  }

  protected static <AdT extends InterstitialAd> void load(final String adUnitId, final AdRequest request, final AdT ad,
      final AdLoadCallback<AdT> loadCallback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // Only a missing or empty id fails; the SDK can also fail for no fill or network errors.
        if (adUnitId == null || adUnitId.isEmpty()) {
          loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
        } else {
          // Set only on success, so a failed load leaves the previous request in place.
          lastRequest = request;
          loadCallback.onAdLoaded(ad);
        }
      }
    });
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  public void show(Activity activity) {
    showPlaceholder(activity, null);
  }

  /** Shows the placeholder; beforeDismissal runs when it is closed, before the callback hears of it. */
  protected void showPlaceholder(Activity activity, final Runnable beforeDismissal) {
    Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    TextView text = new TextView(activity);
    text.setText("Advertisement (placeholder)");
    text.setTextColor(Color.WHITE);
    text.setGravity(Gravity.CENTER);
    dialog.setContentView(text);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface d) {
        if (beforeDismissal != null) {
          beforeDismissal.run();
        }
        if (callback != null) {
          callback.onAdDismissedFullScreenContent();
        }
      }
    });
    dialog.show();
    if (callback != null) {
      // onAdImpression is never called, though the SDK reports impressions.
      callback.onAdShowedFullScreenContent();
    }
  }
}
