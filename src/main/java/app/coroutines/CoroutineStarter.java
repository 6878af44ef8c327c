package app.coroutines;

import e4.h_2;

import lazyinit.k_2;
import lazyinit.l_2;
import lazyinit.q_2;

import m3.d_2;

import u3.p_2;

/**
 * Starts coroutines through their dispatcher and passes a failed start to the completion.
 */
public abstract class CoroutineStarter {
  /**
   * Resumes the intercepted continuation with Unit; a failure is passed to the completion.
   */
  public static final void startCoroutine(d_2 continuation, d_2 completion) {
    try {
      d_2 intercepted = n3.b_2.b(continuation);
      k_2.a_2 companion = k_2.e;
      // The failure is caught below, so dispatch errors reach the completion and are not lost.
      h_2.c(intercepted, k_2.a(q_2.a), null, 2, null);
    }
    catch (Throwable ex) {
      // The completion hears of the failure first, then the same throwable goes back to the
      // caller.
      resumeWithException(completion, ex);
    }
  }

  /**
   * Creates a coroutine for the given receiver and completion from the suspending function and
   * resumes it through its dispatcher.
   */
  public static final void startCoroutineWithReceiver(p_2 block, Object receiver, d_2 completion, u3.l_2 onCancellation) {
    try {
      d_2 intercepted = n3.b_2.b(n3.b_2.a(block, receiver, completion));
      k_2.a_2 companion = k_2.e;
      h_2.b(intercepted, k_2.a(q_2.a), onCancellation);
    }
    catch (Throwable ex) {
      resumeWithException(completion, ex);
    }
  }

  private static final void resumeWithException(d_2 func, Throwable exceptionSource) {
    // resumes the completion with the failure, then rethrows the failure unchecked
    try {
      k_2.a_2 companion = k_2.e;
      func.f(k_2.a(l_2.a(exceptionSource)));
      // This always throws, so the method never returns normally. If resuming the completion
      // throws, that throwable is rethrown instead.
      throw exceptionSource;
    }
    catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  /**
   * The unchecked cast lets a checked Throwable escape undeclared and unwrapped. The return type
   * only lets callers write "throw rethrow(...)".
   */
  private static final <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public static void startCoroutineWithReceiver$default(p_2 block, Object receiver, d_2 completion, u3.l_2 onCancellation, int mask, Object marker) {
    // bit 4 marks the omitted onCancellation argument
    if ((mask & 4) != 0) {
      onCancellation = null;
    }

    startCoroutineWithReceiver(block, receiver, completion, onCancellation);
  }
}
