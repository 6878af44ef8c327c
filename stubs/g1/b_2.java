package g1;

/** Stand-in for Google Mobile Ads' InitializationStatus: the stand-in SDK is always ready. */
public class b_2 {
  @Override
  public String toString() {
    return "ready";
  }
}
