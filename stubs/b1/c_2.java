package b1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd: f = load, c = setFullScreenContentCallback,
 * e = show. A load with a unit id succeeds on the main looper, without network, and keeps its
 * request; show puts up a plain full-screen placeholder that says it is an ad, and closing it
 * reports the dismissal.
 */
public class c_2 {
  /** The request of the latest load. */
  public static a_2 lastRequest;
  protected a1.k_2 callback;

  public static void f(Context context, String adUnitId, a_2 request, d_2 loadCallback) {
    load(adUnitId, request, new c_2(), loadCallback);
  }

  protected static void load(final String adUnitId, final a_2 request, final c_2 ad, final d_2 loadCallback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (adUnitId == null || adUnitId.isEmpty()) {
          loadCallback.a(new a1.l_2(1, "Invalid ad unit id"));
        } else {
          lastRequest = request;
          loadCallback.b(ad);
        }
      }
    });
  }

  public void c(a1.k_2 callback) {
    this.callback = callback;
  }

  public void e(Activity activity) {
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
          callback.b();
        }
      }
    });
    dialog.show();
    if (callback != null) {
      callback.e();
    }
  }
}
