package app.coroutines;

import e4.d0_2;

import lazyinit.k_2;
import lazyinit.l_2;

import m3.d_2;

import o3.g_2;

import u3.p_2;

/**
 * Runs a suspending function on the calling thread and resumes the completion with its result.
 */
public abstract class CoroutineInvoker {
  public static final void invokeAndResume(final p_2 block, final Object receiver, d_2 completion) {
    Object result;
    d_2 continuation = g_2.a(completion);
    try {
      m3.g_2 context = completion.getContext();
      // The context state is swapped in for the call and restored in finally, even when the block
      // throws.
      Object oldState = d0_2.c(context, null);
      try {
        result = ((p_2) v3.p_2.a(block, 2)).e(receiver, continuation);
      }
      finally {
        d0_2.a(context, oldState);
      }

    }
    catch (Throwable ex) {

      k_2.a_2 companion = k_2.e;
      // A throw from the block resumes the continuation with the failure instead of propagating to
      // the caller.
      continuation.f(k_2.a(l_2.a(ex)));
      return;
    }

    if (result == n3.b_2.c()) {
      // suspended; the continuation is resumed later
      return;
    }
    else {
      continuation.f(k_2.a(result));
    }

  }
}
