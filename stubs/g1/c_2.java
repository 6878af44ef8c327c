package g1;

/** Stand-in for Google Mobile Ads' OnInitializationCompleteListener (a = onInitializationComplete). */
public interface c_2 {
  void a(b_2 initializationStatus);
}
