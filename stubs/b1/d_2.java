package b1;

/** Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: a = failed, b = loaded. */
public abstract class d_2 {
  public abstract void a(a1.l_2 loadError);

  public abstract void b(Object loadedAd);
}
