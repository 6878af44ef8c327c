package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing's Purchase: a = original JSON, b and f = product ids,
 * c = purchase state (1 purchased), d = purchase token, e = signature, g = acknowledged.
 */
public class Purchase {
  private final String productId;
  private final String token;
  boolean acknowledged;

  Purchase(String productId, String token) {
    this.productId = productId;
    this.token = token;
  }

  public String a() {
    return "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}";
  }

  public List b() {
    return Collections.singletonList(productId);
  }

  public int c() {
    // Always purchased; Play Billing can also report a pending purchase.
    return 1;
  }

  public String d() {
    return token;
  }

  /** No key is made here: the signature is Base64 text, but no RSA signature of a(). */
  public String e() {
    return android.util.Base64.encodeToString(token.getBytes(), android.util.Base64.NO_WRAP);
  }

  public List f() {
    return b();
  }

  public boolean g() {
    return acknowledged;
  }
}
