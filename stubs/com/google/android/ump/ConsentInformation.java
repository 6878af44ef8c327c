package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's UMP ConsentInformation. Keeps the consent status in the app's preferences. An update answers on the main looper: it fails
 * without a network; else consent is required while not yet obtained for the EEA debug geography
 * or on a first run, and not required otherwise.
 */
public class ConsentInformation {
  public @interface ConsentStatus {
    int UNKNOWN = 0, NOT_REQUIRED = 1, REQUIRED = 2, OBTAINED = 3;
  }

  public interface OnConsentInfoUpdateSuccessListener {
    void onConsentInfoUpdateSuccess();
  }

  public interface OnConsentInfoUpdateFailureListener {
    void onConsentInfoUpdateFailure(FormError error);
  }

  private final SharedPreferences preferences;

  ConsentInformation(Context context) {
    preferences = context.getSharedPreferences("consent_sdk", Context.MODE_PRIVATE);
  }

  public int getConsentStatus() {
    return preferences.getInt("status", ConsentStatus.UNKNOWN);
  }

  void setConsentStatus(int status) {
    preferences.edit().putInt("status", status).commit();
  }

  public boolean isConsentFormAvailable() {
    return getConsentStatus() == ConsentStatus.REQUIRED;
  }

  public void reset() {
    setConsentStatus(ConsentStatus.UNKNOWN);
  }

  public void requestConsentInfoUpdate(Activity activity, final ConsentRequestParameters params,
      final OnConsentInfoUpdateSuccessListener success, final OnConsentInfoUpdateFailureListener failure) {
    ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    final boolean online = connectivity.getActiveNetworkInfo() != null;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (!online) {
          failure.onConsentInfoUpdateFailure(new FormError(FormError.ErrorCode.INTERNET_ERROR));
          return;
        }
        int status = getConsentStatus();
        if (status != ConsentStatus.OBTAINED) {
          boolean eea = params.debugSettings != null && params.debugSettings.geography
              == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
          // Outside the EEA debug geography, a first update stores REQUIRED and the next one
          // NOT_REQUIRED unless consent was given in between; reset starts this over. UMP decides
          // on its server instead.
          setConsentStatus(eea || status == ConsentStatus.UNKNOWN ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED);
        }
        success.onConsentInfoUpdateSuccess();
      }
    });
  }
}
