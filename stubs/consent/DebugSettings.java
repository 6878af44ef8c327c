package consent;

import android.content.Context;

/** Stand-in for Google's UMP ConsentDebugSettings: a debug geography (1 EEA) for a test device. */
public class DebugSettings {
  static final int GEOGRAPHY_EEA = 1;

  int geography;
  String testDeviceId;

  public static class Builder {
    private final DebugSettings settings = new DebugSettings();

    public Builder(Context context) {
    }

    public Builder setGeography(int geography) {
      settings.geography = geography;
      return this;
    }

    public Builder setTestDeviceId(String id) {
      settings.testDeviceId = id;
      return this;
    }

    public DebugSettings build() {
      return settings;
    }
  }
}
