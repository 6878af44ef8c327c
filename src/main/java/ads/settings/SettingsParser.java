/*
 * Handles a settings response as an hk3 step. On success it stores appSettingsJson in the runtime
 * app settings, then records the outcome in the h23 preferences and passes their l() value to the
 * w23 listener. It returns an already-completed null result.
 */
package ads.settings;

import com.google.android.gms.internal.ads.bl3;
import com.google.android.gms.internal.ads.h23;
import com.google.android.gms.internal.ads.hk3;
import com.google.android.gms.internal.ads.w23;

import org.json.JSONException;
import org.json.JSONObject;

import async.FutureResult;

public final class SettingsParser implements hk3 {
    public final w23 listener;
    public final h23 preferences;

    public SettingsParser(w23 settingsLoader, h23 adPreferences) {
        this.listener = settingsLoader;
        this.preferences = adPreferences;
    }

    @Override
    public final FutureResult a(Object responseJson) throws JSONException {
        JSONObject responseObject = (JSONObject) responseJson;
        boolean isSuccessful = responseObject.optBoolean("isSuccessful", false);
        if (isSuccessful) {
            // getString throws JSONException when isSuccessful is true but this key is absent, so
            // neither the preferences nor the listener are updated in that case.
            String appSettingsJson = responseObject.getString("appSettingsJson");
            AdServices.runtime().appSettings().setAppSettingsJson(appSettingsJson);
        }
        this.preferences.t0(isSuccessful);
        this.listener.b(this.preferences.l());
        return bl3.h(null);
    }
}
