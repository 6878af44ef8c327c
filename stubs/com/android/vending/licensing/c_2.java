package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play licensing's LicenseChecker (f = checkAccess, m = onDestroy). There is no
 * licence server here: every check is refused (dontAllow), answering on the main looper.
 */
public class c_2 {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Ignores all three arguments; the key is never parsed.
	 */
	public c_2(Context context, h_2 policy, String publicKey) {
	}

	public void f(final d_2 callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.a();
			}
		});
	}

	public void m() {
		mainHandler.removeCallbacksAndMessages(null);
	}
}
