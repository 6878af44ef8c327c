/*
 * Forwards p73 callbacks to the owning LatencyMonitor's reporter, turning each start time into
 * elapsed wall-clock milliseconds; b logs a success and a logs a failure with its key.
 */
package ads.settings;

import com.google.android.gms.internal.ads.p73;

final class LatencyListener implements p73 {
    final LatencyMonitor owner;

    LatencyListener(LatencyMonitor parent) {
        this.owner = parent;
    }

    @Override
    public final void b(int actionId, long startTime) {
        LatencyMonitor.reporter(this.owner).logSuccess(actionId, System.currentTimeMillis() - startTime);
    }

    @Override
    public final void a(int actionId, long startTime, String key) {
        LatencyMonitor.reporter(this.owner).logFailure(actionId, System.currentTimeMillis() - startTime, key);
    }

}
