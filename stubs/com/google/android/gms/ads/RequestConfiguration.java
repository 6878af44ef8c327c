package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' request configuration: f = toBuilder; the builder's d sets the
 * under-age-of-consent tag (1 = under age, -1 = unspecified), a builds.
 */
public class RequestConfiguration {
  private final int tagForUnderAgeOfConsent;

  RequestConfiguration(int tagForUnderAgeOfConsent) {
    this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
  }

  public int getTagForUnderAgeOfConsent() {
    return tagForUnderAgeOfConsent;
  }

  public Builder f() {
    return new Builder(tagForUnderAgeOfConsent);
  }

  public static class Builder {
    private int tag;

    Builder(int tag) {
      this.tag = tag;
    }

    public Builder d(int tagForUnderAgeOfConsent) {
      tag = tagForUnderAgeOfConsent;
      return this;
    }

    public RequestConfiguration a() {
      return new RequestConfiguration(tag);
    }
  }
}
