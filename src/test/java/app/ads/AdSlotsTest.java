/*
 * Robolectric tests for the ad slots. Each test builds a helper or manager, idles the main looper
 * so that posted loads and callbacks run, then checks availability, showing, reloading, rewards,
 * listener events, and how stored consent shapes the ad request. InterstitialAd.lastRequest
 * exposes the latest request, and the shown ad is the latest dialog.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.consent.ConsentStore;
import app.game.AdHelper;
import app.game.VideoAdHelper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The under-age tag lives in a process-wide MobileAds configuration that the consent tests
    // change, so it is reset to unspecified (-1) before each test.
    MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
        .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED).build());
  }

  /**
   * detail is a comma list of consent flags; which flags are present decides the request tags
   * checked below.
   */
  private void storeConsent(String detail) {
    ConsentStore store = new ConsentStore(activity);
    store.saveConsentVersion("1_en");
    store.saveConsent("en", detail);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void interstitialSlotLoadsShowsAndLoadsAgainAfterDismissal() {
    AdHelper slot = new AdHelper(activity, "interstitial-1");
    idle();
    assertTrue(slot.isAvailable());

    assertTrue(slot.tryShow());
    idle();
    Dialog ad = ShadowDialog.getLatestDialog();
    assertTrue(ad.isShowing());

    // Cleared so that a non-null request after dismissal proves the slot loaded again.
    InterstitialAd.lastRequest = null;
    ad.dismiss();
    idle();
    assertNotNull(InterstitialAd.lastRequest);
    assertTrue(slot.isAvailable());
  }

  @Test
  public void interstitialManagerReportsItsEventsToItsListener() {
    final List<String> events = new ArrayList<>();
    InterstitialAdManager ad = new InterstitialAdManager(activity, "interstitial-3");
    ad.setListener(new AdEventListener() {
      public void onAdLoaded() { events.add("loaded"); }
      public void onAdOpened() { events.add("opened"); }
      public void onAdClosed() { events.add("closed"); }
      public void onAdRewarded() { events.add("rewarded"); }
      public void onAdLoadFailed(int code) { events.add("failed"); }
      public void onAdError(int code, String message) { events.add("error"); }
    });
    idle();
    ad.show();
    idle();
    ShadowDialog.getLatestDialog().dismiss();
    idle();
    // The second loaded is the reload after closing; an interstitial never reports rewarded.
    assertEquals(List.of("loaded", "opened", "closed", "loaded"), events);
  }

  @Test
  public void slotWithoutUnitIdStaysUnavailable() {
    AdHelper slot = new AdHelper(activity, "");
    idle();
    assertFalse(slot.isAvailable());
    assertFalse(slot.tryShow());
  }

  @Test
  public void rewardedSlotIsRewardedWhenItsAdCloses() {
    VideoAdHelper slot = new VideoAdHelper(activity, "rewarded-1");
    idle();
    assertTrue(slot.loaded);
    // Already loaded, so no new load starts.
    assertFalse(slot.loadIfNotReady());

    assertTrue(slot.tryShow());
    idle();
    // Showing alone grants nothing; the reward is set when the ad's dialog closes.
    assertFalse(slot.rewarded);
    ShadowDialog.getLatestDialog().dismiss();
    idle();
    assertTrue(slot.rewarded);
  }

  @Test
  public void consentWithoutTargetingOrAgeTagsTheRequest() {
    storeConsent("agree=true");
    new AdHelper(activity, "interstitial-2");
    idle();
    // Without the targeting flag the request carries npa=1, and without the age flag the tag
    // becomes 1 (under the age of consent).
    assertEquals("1", InterstitialAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    assertEquals(1, MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
  }

  @Test
  public void consentWithTargetingAndAgeLeavesTheRequestUntagged() {
    storeConsent("agree=true,adtargeting=true,age=true");
    new VideoAdHelper(activity, "rewarded-2");
    idle();
    // With both flags there are no AdMob extras, and the tag keeps the -1 set in setUp.
    assertNull(InterstitialAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class));
    assertEquals(-1, MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
  }
}
