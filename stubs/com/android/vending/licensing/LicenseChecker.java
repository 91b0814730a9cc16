/*
 * Stand-in for the Play licensing library's checker: the library and its licence server (the
 * Play store) can't be had here. It always refuses: checkAccess answers dontAllow later, from
 * another thread, as the store's service answers.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Thread("license") {
			@Override
			public void run() {
				callback.dontAllow();
			}
		}.start();
	}

	public void onDestroy() {
	}
}
