/*
 * Shared base for the ad managers. The first manager constructed reads a test-mode flag from the
 * app's manifest metadata. On the UI thread it then applies the consent-based request
 * configuration and starts Mobile Ads initialization. Test mode and the initialized flag are
 * static, so every later manager reuses them. Subclasses call isTestMode after super() to pick
 * their ad unit, and call initializeMobileAds before each load so the consent setting is applied
 * again.
 */
package app.ads;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import app.consent.ConsentStore;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public abstract class BaseAdManager {
  private Activity activity;

  private static boolean testMode = false;
  private static boolean  initialized = false;
  /**
   * Points at the most recently constructed manager of either subclass; every construction
   * overwrites it.
   */
  public static BaseAdManager instance = null;

  public BaseAdManager(Activity activity) {
    instance = this;
    if (!BaseAdManager.initialized) {
      Log.d("exampleAdMobinitialize","init");
      this.activity = activity;
      try {
        // Any failure here, including an absent metadata bundle, falls to the catch and leaves
        // test mode off.
        ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = app.metaData;
        BaseAdManager.testMode = bundle.getBoolean("syronorAdMobTestMode",false);
      } catch (Exception e) {
        BaseAdManager.testMode = false;
      }

      this.activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          BaseAdManager.initialized = true;

          // Consent settings are applied before the MobileAds.initialize call.
          BaseAdManager.initializeMobileAds(activity);
          MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
              Log.d("initMobileAds","initMobileAds setting=" + initializationStatus.toString());
            }
          });
        }
      });
    }
  }

  public static void initializeMobileAds(Activity activity) {
    String language = ConsentStore.resolveConsentLanguage(activity);
    String interstitialadconsent = ConsentStore.findConsentEntry(activity, language);
    Log.d("initMobileAds", "initMobileAds language=" + language);
    Log.d("initMobileAds", "initMobileAds consent=" + interstitialadconsent);
    // The under-age tag is applied when the consent entry lacks "age=true"; this method only ever
    // sets the tag and never clears it.
    if (interstitialadconsent.indexOf("age=true") <= -1) {
      Log.d("initMobileAds", "initMobileAds TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE");
      MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration()
              .toBuilder()
              .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
              .build());
    }
  }


  public boolean isTestMode() {
    return BaseAdManager.testMode;
  }
}
