package t1;

/** Stand-in for Google Mobile Ads' RewardItem: a = type, b = amount. */
public class b_2 {
  public String a() {
    return "reward";
  }

  public int b() {
    return 1;
  }
}
