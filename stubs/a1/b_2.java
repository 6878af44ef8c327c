package a1;

/** Stand-in for Google Mobile Ads' AdError: a = code, c = message. */
public class b_2 {
  private final int code;
  private final String message;

  public b_2(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int a() {
    return code;
  }

  public String c() {
    return message;
  }
}
