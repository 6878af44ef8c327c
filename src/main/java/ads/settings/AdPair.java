/*
 * Pairs an nn0 with a vl0 in two final public fields; createDefault fills them with a new nn0 and
 * a new hm0.
 */
package ads.settings;

import com.google.android.gms.internal.ads.hm0;
import com.google.android.gms.internal.ads.nn0;
import com.google.android.gms.internal.ads.vl0;

public final class AdPair {
    public final nn0 primary;
    public final vl0 secondary;

    public AdPair(nn0 firstAd, vl0 secondAd) {
        this.primary = firstAd;
        this.secondary = secondAd;
    }

    public static AdPair createDefault() {
        return new AdPair(new nn0(), new hm0());
    }
}
