package t1;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' RewardedAd: c = load, d = setFullScreenContentCallback,
 * e = show. Loads and shows like the interstitial stand-in; closing the placeholder earns the
 * reward, then reports the dismissal.
 */
public class c_2 extends b1.c_2 {
  public static void c(Context context, String adUnitId, b1.a_2 request, d_2 loadCallback) {
    load(adUnitId, request, new c_2(), loadCallback);
  }

  public void d(a1.k_2 callback) {
    c(callback);
  }

  public void e(Activity activity, final a1.o_2 rewardListener) {
    showPlaceholder(activity, new Runnable() {
      @Override
      public void run() {
        rewardListener.a(new b_2());
      }
    });
  }
}
