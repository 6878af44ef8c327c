package consent;

/** Stand-in for Google's UMP ConsentRequestParameters: the under-age tag and debug settings. */
public class RequestParams {
  boolean tagForUnderAgeOfConsent;
  DebugSettings debugSettings;

  public static class Builder {
    private final RequestParams params = new RequestParams();

    public Builder setTagForUnderAgeOfConsent(boolean tag) {
      params.tagForUnderAgeOfConsent = tag;
      return this;
    }

    public Builder setConsentDebugSettings(DebugSettings settings) {
      params.debugSettings = settings;
      return this;
    }

    public RequestParams build() {
      return params;
    }
  }
}
