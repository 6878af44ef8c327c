package com.google.android.ump;

import android.content.Context;

/** Stand-in for Google's UMP ConsentDebugSettings: a debug geography for a test device. */
public class ConsentDebugSettings {
  public @interface DebugGeography {
    int DEBUG_GEOGRAPHY_DISABLED = 0, DEBUG_GEOGRAPHY_EEA = 1;
  }

  int geography;
  String testDeviceId;

  public static class Builder {
    private final ConsentDebugSettings settings = new ConsentDebugSettings();

    public Builder(Context context) {
    }

    public Builder setDebugGeography(int geography) {
      settings.geography = geography;
      return this;
    }

    public Builder addTestDeviceHashedId(String id) {
      // Keeps only the last id, where UMP keeps every one added.
      settings.testDeviceId = id;
      return this;
    }

    public ConsentDebugSettings build() {
      return settings;
    }
  }
}
