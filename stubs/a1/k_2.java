package a1;

/**
 * Stand-in for Google Mobile Ads' FullScreenContentCallback: b = dismissed, c = failed to show,
 * d = impression, e = shown.
 */
public class k_2 {
  public void b() {
  }

  public void c(b_2 adError) {
  }

  public void d() {
  }

  public void e() {
  }
}
