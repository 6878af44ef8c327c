/*
 * Callbacks that ad managers fire on load, open, close, reward and error.
 */
package app.ads;

public interface AdEventListener {
  void onAdLoaded();
  void onAdOpened();
  void onAdClosed();
  void onAdRewarded();
  void onAdLoadFailed(int code);
  void onAdError(int code, String message);
}
