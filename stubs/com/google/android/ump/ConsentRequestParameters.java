package com.google.android.ump;

/** Stand-in for Google's UMP ConsentRequestParameters: the under-age tag and debug settings. */
public class ConsentRequestParameters {
  boolean tagForUnderAgeOfConsent;
  ConsentDebugSettings debugSettings;

  public static class Builder {
    private final ConsentRequestParameters params = new ConsentRequestParameters();

    public Builder setTagForUnderAgeOfConsent(boolean tag) {
      params.tagForUnderAgeOfConsent = tag;
      return this;
    }

    public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
      params.debugSettings = settings;
      return this;
    }

    public ConsentRequestParameters build() {
      return params;
    }
  }
}
