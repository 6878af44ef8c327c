/*
 * Robolectric tests that run the consent flow against a local publisher server started before each
 * test. The consent screen fetches the consent and privacy policy pages, stores them and their
 * versions in ConsentStore, and shows the consent page in a WebView. The page's script bridge then
 * stores the answer and starts the ad consent screen or the start screen, or just closes. start()
 * and await() run the main looper until the screen settles, bridge() calls the bridge as the
 * page's script would, and next() reads which activity was started. ConsentStore is the state that
 * carries from one activity to the next within a test, so several tests first build it up with
 * agreed().
 */
package game.syronor.eula2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.ads.ResourceIds;
import app.consent.ConsentStore;
import app.consent.EulaDialog;
import courseconsent.ConsentViewIds;
import game.syronor.message.umpMessageActivity;
import syronor.hitpoint.folklorefree.SyronorAuthActivity;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentScreensTest {
  private static final String UMP = umpMessageActivity.class.getName();
  /**
   * The version string the test server's fetch leaves stored, with one entry per language; the
   * consent and privacy policy versions both equal it after a first start.
   */
  private static final String VERSIONS = "1_en,1_ja";
  private static final String START = SyronorAuthActivity.class.getName();

  @Before
  public void setUp() throws Exception {
    // Every consent screen fetches from this server, so it must be up before any activity is
    // built.
    server.PublisherServer.start();
  }

  /**
   * Allows at most 500 rounds of a 10 ms sleep, about 5 seconds, before the last assertion fails
   * the test.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      // The sleep gives other threads time to finish their work, and idle() then runs whatever
      // they posted to the main looper, such as fetch results.
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  /** Starts the consent screen and waits until its fetches have ended in a page, a dialog or an exit. */
  private static ConsentActivity start(Intent intent) throws InterruptedException {
    // setup() takes the activity through create, start and resume, so its fetches have begun when
    // this returns.
    ConsentActivity a = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
    // The screen has settled in one of three ways: it finished (it went on or exited), it holds an
    // error dialog, or its WebView is visible with a page.
    await(() -> a.isFinishing() || a.alertDialog != null || page(a).getVisibility() == View.VISIBLE);
    return a;
  }

  private static ConsentActivity start() throws InterruptedException {
    return start(null);
  }

  private static WebView page(Activity a) {
    return a.findViewById(R.id.consent_webview);
  }

  /** Calls the consent page's bridge as the page's script does. */
  private static void bridge(ConsentActivity a, String method, String detail) throws Exception {
    // The bridge object is the one the activity registered on the WebView under this name; the
    // stored page calls it under the same name.
    Object bridge = shadowOf(page(a)).getJavascriptInterface("syronorEulaAndroid");
    Method m = bridge.getClass().getMethod(method, String.class);
    // getMethod finds only a public method taking one String; setAccessible lets the call go
    // through even when the bridge's class is not public.
    m.setAccessible(true);
    m.invoke(bridge, detail);
  }

  private static String next(Activity a) {
    // getNextStartedActivity removes the intent it returns, so a second call yields the next start
    // or null; null means nothing was started.
    Intent intent = shadowOf(a).getNextStartedActivity();
    return intent == null ? null : intent.getComponent().getClassName();
  }

  /**
   * Leaves a stored consent with current versions and pages, the starting point for the tests that
   * follow.
   */
  private static Activity agreed() throws Exception {
    ConsentActivity a = start();
    bridge(a, "Agree", "agree=true,adtargeting=true,age=true");
    assertEquals(UMP, next(a));
    return a;
  }

  @Test
  public void firstStartFetchesAndStoresBothPagesAndShowsTheConsentPage() throws Exception {
    ConsentActivity a = start();
    assertEquals(VERSIONS, ConsentStore.getConsentVersion(a));
    assertEquals(VERSIONS, ConsentStore.getPrivacyPolicyVersion(a));
    String consentPage = ConsentStore.getConsentHtml(a, "en");
    // The stored page runs whole from its first marker to its last one, so it was stored complete.
    assertTrue(consentPage.startsWith("<!--eula_agreement_confirmation_en.html-->"));
    assertTrue(consentPage.trim().endsWith("<!--end-->"));
    assertTrue(consentPage.contains("syronorEulaAndroid.Agree("));
    assertTrue(ConsentStore.getConsentHtml(a, "ja").contains("同意する"));
    assertTrue(ConsentStore.getPrivacyPolicyHtml(a, "en").startsWith("<!--eula_en.html-->"));
    assertTrue(ConsentStore.getPrivacyPolicyHtml(a, "ja").contains("プライバシーポリシー"));
    // The WebView is loaded with exactly the stored HTML, not with a fresh copy.
    assertEquals(consentPage, shadowOf(page(a)).getLastLoadDataWithBaseURL().data);
    assertFalse(a.isFinishing());
  }

  @Test
  public void agreeStoresTheConsentAndStartsTheAdConsentScreenUnlessItIsSkipped() throws Exception {
    Activity a = agreed();
    // An entry is the language, a colon and the detail string exactly as the page passed it.
    assertEquals("en:agree=true,adtargeting=true,age=true", ConsentStore.findConsentEntry(a, "en"));
    assertTrue(a.isFinishing());

    // Without a stored status the second start shows the page again instead of going on.
    ConsentStore.clearConsentStatus(a);
    ConsentActivity b = start();
    // FundingChoicesSkip=true in the detail skips the ad consent screen and goes straight to the
    // start screen.
    bridge(b, "Agree", "agree=true,FundingChoicesSkip=true");
    assertEquals(START, next(b));
    assertTrue(b.isFinishing());
  }

  @Test
  public void disagreeCloses() throws Exception {
    ConsentActivity a = start();
    bridge(a, "Disagree", "");
    assertTrue(a.isFinishing());
    assertNull(next(a));
    // Disagree stores no status at all; it leaves an empty string.
    assertEquals("", ConsentStore.getConsentStatus(a));
  }

  @Test
  public void secondStartWithCurrentVersionsKeepsTheStoredPagesAndGoesOn() throws Exception {
    Activity a = agreed();
    // Overwriting the stored page with a marker shows whether the second start replaces it.
    new ConsentStore(a).saveConsentHtml("kept", "en");
    ConsentActivity b = start();
    assertEquals("kept", ConsentStore.getConsentHtml(b, "en"));
    assertEquals(VERSIONS, ConsentStore.getConsentVersion(b));
    // With a stored consent and matching versions, the screen shows no page and goes straight on
    // to the ad consent screen.
    assertEquals(UMP, next(b));
  }

  @Test
  public void newPolicyVersionResetsTheConsent() throws Exception {
    Activity a = agreed();
    // An older policy version makes the fetched one count as new.
    new ConsentStore(a).savePrivacyPolicyVersion("0_en,0_ja");
    // The reset flag is cleared first so the later check shows that this start set it.
    ConsentStore.clearConsentReset(a);
    ConsentActivity b = start();
    assertEquals("", ConsentStore.findConsentEntry(b, "en"));
    assertEquals(VERSIONS, ConsentStore.getPrivacyPolicyVersion(b));
    assertTrue(ConsentStore.isConsentReset(b));
    assertEquals(View.VISIBLE, page(b).getVisibility());
    // The consent page is shown again and nothing is started until the user answers.
    assertNull(next(b));
  }

  @Test
  public void privacyPolicyScreenShowsTheStoredPolicyAndCloseReturns() throws Exception {
    ConsentActivity a = start();
    // The bridge opens the privacy policy screen; the captured intent is then used to build it.
    bridge(a, "Viewprivacypolicy", "");
    Intent intent = shadowOf(a).getNextStartedActivity();
    EulaActivity2 policy = Robolectric.buildActivity(EulaActivity2.class, intent).setup().get();
    WebView view = policy.findViewById(R.id.eula_webview);
    assertEquals(ConsentStore.getPrivacyPolicyHtml(a, "en"), shadowOf(view).getLastLoadDataWithBaseURL().data);

    policy.findViewById(R.id.eula_bt_close).performClick();
    Intent back = shadowOf(policy).getNextStartedActivity();
    assertEquals(ConsentActivity.class.getName(), back.getComponent().getClassName());
    // FLAG_ACTIVITY_CLEAR_TOP returns to the consent screen already in the task instead of
    // stacking a new one.
    assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    assertTrue(policy.isFinishing());

    // restored after the process was restarted, the opener is no longer known
    EulaActivity2.targetActivity = null;
    // Built from the same intent, the screen still shows the policy; with no opener left, close
    // only finishes and starts nothing.
    EulaActivity2 restored = Robolectric.buildActivity(EulaActivity2.class, intent).setup().get();
    restored.findViewById(R.id.eula_bt_close).performClick();
    assertNull(next(restored));
    assertTrue(restored.isFinishing());
  }

  @Test
  public void consentEntriesAreFoundAndReplacedByTheirWholeKey() {
    // A plain activity serves only as a context, so ConsentStore is tested without the consent
    // screen.
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    ConsentStore store = new ConsentStore(a);
    store.saveConsent("en-GB", "agree=true");
    // Keys are matched whole: an entry stored under en-GB does not count as a consent for en.
    assertFalse(store.hasConsent("en"));
    assertEquals("", ConsentStore.findConsentEntry(a, "en"));
    store.saveConsent("en", "agree=false");
    assertEquals("en-GB:agree=true", store.findEntry("en-GB"));
    store.removeConsent("en");
    // Saving en-GB and then en gives two entries; removing en leaves only en-GB's, followed by a
    // '#' in the stored status.
    assertEquals("en-GB:agree=true#", ConsentStore.getConsentStatus(a));
  }

  @Test
  public void privacyMenuOpensThePolicyAndItsResetDialogRestartsTheConsentInResetMode() throws Exception {
    // agreed() leaves a stored policy and a consent that the reset below can clear.
    agreed();
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // Any activity can host the menu; the shadow's latest dialog is the menu it just showed.
    ConsentActivity.showSecondDialog(host);
    Dialog menu = ShadowDialog.getLatestDialog();
    menu.findViewById(ConsentViewIds.privacyPolicyButton).performClick();
    Intent policy = shadowOf(host).getNextStartedActivity();
    assertEquals(EulaActivity2.class.getName(), policy.getComponent().getClassName());
    // The intent carries the stored policy HTML itself under this extra.
    assertEquals(ConsentStore.getPrivacyPolicyHtml(host, "en"), policy.getStringExtra("SYRONOR_PRIVACY_POLICY"));
    // Choosing an item closes the menu, so the menu is shown again for the next choice.
    assertFalse(menu.isShowing());

    ConsentActivity.showSecondDialog(host);
    ShadowDialog.getLatestDialog().findViewById(ConsentViewIds.consentButton).performClick();
    AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(host.getString(R.string.notice_message), shadowOf(notice).getMessage().toString());
    // Confirming the notice clears the consent, marks a reset and restarts the consent screen with
    // the SYRONOR_RESET extra.
    notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Runs what the click posted before its effects are checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("", ConsentStore.getConsentStatus(host));
    assertTrue(ConsentStore.isConsentReset(host));
    Intent restart = shadowOf(host).getNextStartedActivity();
    assertTrue(restart.getBooleanExtra("SYRONOR_RESET", false));

    ConsentActivity again = start(restart);
    bridge(again, "Agree", "agree=true");
    // In reset mode Agree passes SYRONOR_UMP_RESET on to the ad consent screen so that it asks
    // again.
    assertTrue(shadowOf(again).getNextStartedActivity().getBooleanExtra("SYRONOR_UMP_RESET", false));
  }

  @Test
  public void privacyMenuOpensAgainAfterItWasClosed() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    EulaDialog menu = new EulaDialog(host);
    menu.show();
    // Close and then show again must show the same dialog object once more.
    menu.view.findViewById(ConsentViewIds.closeButton).performClick();
    menu.show();
    assertTrue(menu.dialog.isShowing());
  }

  @Test
  public void unreachableServerShowsTheStoredPagesOrElseTheErrorDialog() throws Exception {
    // every request goes through a proxy port that nothing listens on
    int closed;
    // Port 0 lets the system pick a free port; once the socket is closed, nothing listens there,
    // so every connection is refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      closed = socket.getLocalPort();
    }
    // An empty exclusion list sends requests for localhost through the proxy as well, where by
    // default they would bypass it.
    System.setProperty("http.nonProxyHosts", "");
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(closed));
    try {
      ConsentActivity a = start();
      // Nothing is stored yet, so the failed fetch leaves only the error dialog.
      assertTrue(a.alertDialog.isShowing());
      assertEquals(a.getString(R.string.error_message), shadowOf(a.alertDialog).getMessage().toString());
      // The dialog's positive button exits the screen.
      a.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(a.isFinishing());

      // Stores a version and both pages as an earlier successful fetch would have, so the next
      // start has something to fall back on.
      ConsentStore store = new ConsentStore(a);
      store.saveConsentVersion("1_en");
      store.saveConsentHtml("stored page", "en");
      store.savePrivacyPolicyHtml("stored policy", "en");
      // The second start fails to fetch the same way but shows the stored page.
      assertEquals("stored page", shadowOf(page(start())).getLastLoadDataWithBaseURL().data);
    } finally {
      // Clearing the properties in finally keeps later tests on direct connections even when an
      // assertion fails.
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      System.clearProperty("http.nonProxyHosts");
    }
  }

  @Test
  public void adConsentFormIsShownWhenRequiredThenTheStartScreenStarts() throws Exception {
    umpMessageActivity a = Robolectric.buildActivity(umpMessageActivity.class).setup().get();
    // Idling lets the consent information update finish, after which the form shows as an alert
    // dialog.
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(form.isShowing());
    form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent = shadowOf(a).getNextStartedActivity();
    assertEquals(START, intent.getComponent().getClassName());
    // The start screen is started with FLAG_ACTIVITY_NO_HISTORY, and the ad consent screen
    // finishes.
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    assertTrue(a.isFinishing());

    // once obtained, a start goes on without the form, and a consent reset asks again
    umpMessageActivity b = Robolectric.buildActivity(umpMessageActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(START, next(b));
    // A consent reset makes the next ad consent screen show the form even though consent was
    // obtained.
    ConsentStore.markConsentReset(b);
    umpMessageActivity c = Robolectric.buildActivity(umpMessageActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    // The screen clears the reset flag when it asks again, shows no failure dialog and starts
    // nothing while the form is open.
    assertFalse(ConsentStore.isConsentReset(c));
    assertNull(c.dialog);
    assertNull(next(c));
  }

  @Test
  public void failedAdConsentUpdateOffersToExit() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // With no active network the consent information update fails.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    umpMessageActivity a = Robolectric.buildActivity(umpMessageActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The failure dialog uses the ad-failed message as its title, and its positive button exits
    // without starting anything.
    assertEquals(a.getString(ResourceIds.adFailedMessageId), shadowOf(a.dialog).getTitle().toString());
    a.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(a.isFinishing());
    assertNull(next(a));
  }
}
