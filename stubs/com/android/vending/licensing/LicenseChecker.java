/*
 * Stand-in for the Play licensing library's checker: the library and its licence server (the
 * Play store) can't be had here. It always refuses: checkAccess answers dontAllow later, from
 * another thread, after the moment a round trip to the store's service takes.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	private static final long ROUND_TRIP_MILLIS = 2000;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Thread("license") {
			@Override
			public void run() {
				try {
					Thread.sleep(ROUND_TRIP_MILLIS);
				} catch (InterruptedException e) {
				}
				// Always dontAllow here; the library's checker asks the Play service.
				callback.dontAllow();
			}
		}.start();
	}

	public void onDestroy() {
	}
}
