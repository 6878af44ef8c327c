package com.android.billingclient.api;

/** Stand-in for Google Play Billing's BillingResult: b = response code (0 ok, 1 user canceled). */
public class BillingResult {
  private final int responseCode;

  BillingResult(int responseCode) {
    this.responseCode = responseCode;
  }

  public int b() {
    return responseCode;
  }
}
