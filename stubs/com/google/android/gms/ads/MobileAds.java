package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' entry point (not on Maven Central), under the names the app calls:
 * b = initialize, a = getRequestConfiguration, c = setRequestConfiguration.
 * Initialization completes on the main looper; nothing goes on the network.
 */
public class MobileAds {
  private static RequestConfiguration requestConfiguration = new RequestConfiguration(-1);

  public static void b(Context context, final g1.c_2 listener) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        listener.a(new g1.b_2());
      }
    });
  }

  public static RequestConfiguration a() {
    return requestConfiguration;
  }

  public static void c(RequestConfiguration configuration) {
    requestConfiguration = configuration;
  }
}
