package t1;

/** Stand-in for Google Mobile Ads' RewardedAdLoadCallback: a = failed, b = loaded. */
public abstract class d_2 extends b1.d_2 {
}
