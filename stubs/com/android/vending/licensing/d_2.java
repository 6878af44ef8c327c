package com.android.vending.licensing;

import y0.LicenseResponse;

/**
 * Stand-in for Play licensing's LicenseCheckerCallback: a = dontAllow, b = allow,
 * c = applicationError; a_2 is the application error code.
 */
public interface d_2 {
	void a();

	void b(LicenseResponse response);

	void c(a_2 applicationError);

	enum a_2 {
	}
}
