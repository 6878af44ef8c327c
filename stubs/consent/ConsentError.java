package consent;

/** Stand-in for Google's UMP FormError: 1 internal, 2 no internet, 3 invalid operation. */
public class ConsentError {
  static final int INTERNET_ERROR = 2, INVALID_OPERATION = 3;

  private final int code;

  ConsentError(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
