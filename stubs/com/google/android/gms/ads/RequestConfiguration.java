package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' request configuration: the under-age-of-consent tag. */
public class RequestConfiguration {
  public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1;
  public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

  private final int tagForUnderAgeOfConsent;

  RequestConfiguration(int tagForUnderAgeOfConsent) {
    this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
  }

  public int getTagForUnderAgeOfConsent() {
    return tagForUnderAgeOfConsent;
  }

  public Builder toBuilder() {
    return new Builder(tagForUnderAgeOfConsent);
  }

  public static class Builder {
    private int tag;

    Builder(int tag) {
      this.tag = tag;
    }

    public Builder setTagForUnderAgeOfConsent(int tagForUnderAgeOfConsent) {
      tag = tagForUnderAgeOfConsent;
      return this;
    }

    public RequestConfiguration build() {
      return new RequestConfiguration(tag);
    }
  }
}
