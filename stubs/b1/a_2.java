package b1;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Mobile Ads' AdRequest; a_3 is its builder (g = build). */
public class a_2 {
  private final Map<Class<?>, Bundle> networkExtras;

  a_2(Map<Class<?>, Bundle> networkExtras) {
    this.networkExtras = networkExtras;
  }

  public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
    return networkExtras.get(adapterClass);
  }

  public static class a_3 {
    private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

    public a_3 addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
      networkExtras.put(adapterClass, extras);
      return this;
    }

    public a_2 g() {
      return new a_2(networkExtras);
    }
  }
}
