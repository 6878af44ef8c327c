/*
 * Robolectric tests of the point wallet BillingManager2 and the shop activity it opens. Most tests
 * start the shop the way the game does: a BillingManager2 call starts an activity, start builds
 * SyronorBillingBaseActivity from that intent, the age check is answered, and the test waits for
 * the item adapter. Store and server replies come from other threads and are posted back, so every
 * check goes through await. calls records the BillingListener callbacks in order.
 */
package game.syronor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shop.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
  private static final String[] ALL = {"point_100", "point_500", "point_1200", "supporter_pack"};
  private Application app;
  private final List<String> calls = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    // Started first so that it is running before any wallet or shop is created.
    server.PublisherServer.start();
    app = RuntimeEnvironment.getApplication();
    // Each callback appends a short tag, so a test can assert which callbacks ran and in what
    // order, for example complete then notpaid.
    BillingManager2.setListener(new BillingManager2.BillingListener() {
      public void onComplete() { calls.add("complete"); }
      public void onPending(String message) { calls.add("pending"); }
      public void onNotPaid() { calls.add("notpaid"); }
      public void onError(String message) { calls.add("error " + message); }
    });
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // Idles once before the first check, so await(() -> true) just runs the queued main-thread
    // work. Otherwise it retries every 10 ms and fails with "timed out" after 10 s.
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) {
        return;
      }
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  private SyronorBillingBaseActivity start() {
    // getNextStartedActivity removes the intent it returns, so each launch is consumed by one
    // start call; calling start without a launch passes a null intent.
    return Robolectric.buildActivity(SyronorBillingBaseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
  }

  private static ListView ageList() throws InterruptedException {
    // Other dialogs can be showing, so the wait looks for the one that holds the age list.
    await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(ViewIds.ageCheckList) != null);
    return ShadowDialog.getLatestDialog().findViewById(ViewIds.ageCheckList);
  }

  /** Opens the shop for these items, answers the age check with this bracket and waits for the list. */
  private SyronorBillingBaseActivity openShop(BillingManager2 wallet, String[] ids, int bracket) throws InterruptedException {
    wallet.launchPurchase(ids);
    final SyronorBillingBaseActivity shop = start();
    // The bracket is used as both position and id. In the order the age-check test shows, 0 is
    // Under 16, 1 is 16 to 19, and 2 is 20 or older with no limit.
    ageList().performItemClick(null, bracket, bracket);
    await(() -> shop.adapter != null);
    return shop;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /** name price points of each listed item, then the footer. */
  private static List<String> rows(SyronorBillingBaseActivity shop) {
    List<String> rows = new ArrayList<>();
    ListView list = shop.findViewById(ViewIds.list);
    for (int i = 0; i < shop.adapter.getCount(); i++) {
      View row = shop.adapter.getView(i, null, list);
      // The footer is the row without a price view. Item rows join name, price and points with
      // spaces, so an item with empty points text ends in a space.
      rows.add(row.findViewById(ViewIds.price) == null ? "footer" : text(row, ViewIds.name) + " " + text(row, ViewIds.price) + " " + text(row, ViewIds.points));
    }
    return rows;
  }

  private static void click(int button) throws InterruptedException {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    // The click's handling is posted to the main looper, and one idle runs it.
    await(() -> true);
  }

  /** The message of the alert dialog that comes up (not a spinner). */
  private static String alert() throws InterruptedException {
    // ProgressDialog is a subclass of AlertDialog, so spinners must be excluded explicitly.
    await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
        && ShadowDialog.getLatestDialog().isShowing());
    return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
  }

  private static Dialog progress() {
    // Returns null when no spinner is showing, which tests use to prove that loading ended.
    return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing()).findFirst().orElse(null);
  }

  @Test
  public void walletSpendsRestoresKeepsEntitlementsAndRefusesATamperedStore() {
    BillingManager2 wallet = new BillingManager2(app, 0, 13000, false, true);
    wallet.setPointNow(1000);
    // spendPoints and restorePoints return the new balance: 1000 - 300 = 700, then 700 + 100 =
    // 800.
    assertEquals(700, wallet.spendPoints(300));
    assertEquals(800, wallet.restorePoints(100));
    BillingManager2.addEntitledItems(new String[] {"supporter_pack"}, app);
    assertTrue(BillingManager2.getEntitledItems(app).contains("supporter_pack"));
    assertEquals(800, wallet.getPointNow());

    // A balance written straight into the wallet's preferences, bypassing its setters, is refused:
    // the balance reads 0, spending gives 0 and the entitlements read null.
    app.getSharedPreferences("SyronorBilling", Context.MODE_PRIVATE).edit().putInt("POINT_NOW", 99999).commit();
    assertEquals(0, wallet.getPointNow());
    assertEquals(0, wallet.spendPoints(10));
    assertNull(BillingManager2.getEntitledItems(app));
  }

  @Test
  public void shopListsTheItemsWithTheStandInsPrices() throws Exception {
    SyronorBillingBaseActivity shop = openShop(new BillingManager2(app, 0, 13000, false, true), new String[] {"point_100", "point_500", "supporter_pack"}, 2);
    assertEquals(List.of("100 Points ¥120 100 pt", "500 Points ¥490 500 pt", "Supporter Pack ¥360 ", "footer"), rows(shop));
    assertEquals(List.of("complete"), calls);
    assertNull(progress());
  }

  @Test
  public void shopHidesItemsOverThePointAndMonthlyCapsAndOwnedOneTimeItems() throws Exception {
    BillingManager2 wallet = new BillingManager2(app, 0, 13000, false, true);
    wallet.setPointNow(11900);
    BillingManager2.updateServerMonth(new java.util.Date(), app);
    BillingManager2.setMonthlyPoint(4600, app);
    BillingManager2.addEntitledItems(new String[] {"supporter_pack"}, app);
    // Worked numbers: 11900 + 500 = 12400 stays within 13000, while 11900 + 1200 = 13100 does not.
    // For the month, 4600 + 100 = 4700 fits the 5000 of bracket 0, while 4600 + 500 = 5100 does
    // not. supporter_pack is hidden as an entitled one-time item.
    SyronorBillingBaseActivity shop = openShop(wallet, ALL, 0);
    assertEquals(5000, BillingManager2.getMonthlyLimit(app));
    // point_500 passes the point cap but not the monthly cap; point_1200 passes neither
    assertEquals(List.of("100 Points ¥120 100 pt", "footer"), rows(shop));
    assertEquals("11900 pt", shop.getSupportActionBar().getTitle());
  }

  @Test
  public void ageCheckShowsTheServersBracketsAndStoresTheChosenLimit() throws Exception {
    new BillingManager2(app, 0, 13000, false, true).launchPurchase(ALL);
    final SyronorBillingBaseActivity shop = start();
    ListView brackets = ageList();
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < brackets.getAdapter().getCount(); i++) {
      View row = brackets.getAdapter().getView(i, null, brackets);
      shown.add(text(row, ViewIds.ageText) + " / " + text(row, ViewIds.limitText));
    }
    assertEquals(List.of("Under 16 / Up to 5000 pt a month", "16 to 19 / Up to 10000 pt a month", "20 or older / No limit"), shown);

    // The chosen limit is stored as soon as a bracket is tapped, before the next dialog is
    // confirmed.
    brackets.performItemClick(null, 1, 1);
    await(() -> true);
    assertEquals(10000, BillingManager2.getMonthlyLimit(app));
    click(DialogInterface.BUTTON_POSITIVE);
    await(() -> shop.adapter != null);
    assertFalse(shop.isFinishing());
  }

  @Test
  public void confirmedPurchaseAnswersUnpaidAndReturnsToTheList() throws Exception {
    SyronorBillingBaseActivity shop = openShop(new BillingManager2(app, 0, 13000, false, true), ALL, 2);
    ListView list = shop.findViewById(ViewIds.list);
    // Position 0 is point_100; the click opens a confirmation dialog.
    list.performItemClick(null, 0, 0);
    await(() -> true);
    click(DialogInterface.BUTTON_POSITIVE);
    assertNull(progress());
    assertFalse(shop.busy);
    assertFalse(shop.isFinishing());
    // Still five rows, four items and the footer, and the balance stays 0 because nothing was
    // paid.
    assertEquals(5, shop.adapter.getCount());
    assertEquals(0, shop.billing.getPointNow());
  }

  @Test
  public void paidPurchaseWithoutAValidSignatureIsRefused() throws Exception {
    SyronorBillingBaseActivity shop = openShop(new BillingManager2(app, 0, 13000, false, true), ALL, 2);
    // A static switch on the billing client for a paid purchase, so the flow goes on past payment.
    BillingClient.userPays = true;
    ((ListView) shop.findViewById(ViewIds.list)).performItemClick(null, 1, 1);
    await(() -> true);
    click(DialogInterface.BUTTON_POSITIVE);
    // The refusal alert carries ERR on a line of its own, and neither the balance nor the monthly
    // total changes.
    assertTrue(alert().contains("\nERR\n"));
    assertEquals(0, shop.billing.getPointNow());
    assertEquals(0, BillingManager2.getMonthlyPoint(app));
    assertNull(progress());
  }

  @Test
  public void restoreViaLaunchBillingFindsNothingPaidAndCloses() throws Exception {
    new BillingManager2(app, 0, 13000, false, true).launchBilling();
    final SyronorBillingBaseActivity shop = start();
    // launchBilling opens the shop without an age check. With nothing paid it alerts not_paid, and
    // the negative button closes the shop before any list is built.
    assertEquals(app.getString(syronor.hitpoint.folklorefree.R.string.shop_not_paid), alert());
    click(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(shop.isFinishing());
    assertNull(shop.adapter);
    assertEquals(List.of("complete", "notpaid"), calls);
  }

  @Test
  public void footerOpensTheLegalNoticeOverlay() throws Exception {
    final SyronorBillingBaseActivity shop = openShop(new BillingManager2(app, 0, 13000, false, true), ALL, 2);
    ((ListView) shop.findViewById(ViewIds.list)).performItemClick(null, 4, 4);
    final ViewGroup container = shop.findViewById(ViewIds.container);
    await(() -> container.getChildAt(container.getChildCount() - 1) instanceof ViewGroup
        && ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0) instanceof WebView);
    ViewGroup overlay = (ViewGroup) container.getChildAt(container.getChildCount() - 1);
    assertEquals("https://www.game-publisher.example/asct/asct.html", shadowOf((WebView) overlay.getChildAt(0)).getLastLoadedUrl());
    assertEquals("Legal notice", shop.getSupportActionBar().getTitle());

    // Back hides the overlay instead of finishing the shop.
    shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    await(() -> true);
    assertEquals(View.GONE, overlay.getVisibility());
    assertFalse(shop.isFinishing());
  }

  @Test
  public void secondStoreListsItsItemsFromTheServer() throws Exception {
    // Market 2 selects ActivityBilling, which lists all four items with prices that differ from
    // the first store's.
    SyronorBillingBaseActivity shop = openShop(new BillingManager2(app, 2, 13000, false, true), ALL, 2);
    assertTrue(shop.handler instanceof ActivityBilling);
    assertEquals(List.of("100 Points ¥110 100 pt", "500 Points ¥450 500 pt", "1200 Points ¥900 1200 pt", "Supporter Pack ¥330 ", "footer"), rows(shop));
  }
}
