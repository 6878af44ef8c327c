package com.google.android.ump;

/** Stand-in for Google's UMP FormError. */
public class FormError {
  public @interface ErrorCode {
    int INTERNAL_ERROR = 1, INTERNET_ERROR = 2, INVALID_OPERATION = 3;
  }

  private final int code;

  FormError(int code) {
    this.code = code;
  }

  public int getErrorCode() {
    return code;
  }
}
