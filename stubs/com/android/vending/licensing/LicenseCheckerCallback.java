/*
 * Stand-in for the Play licensing library's callback interface: the library and its licence
 * server (the Play store) can't be had here. Only the members that drisk calls.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	/**
	 * Empty here; the library's enum has error constants.
	 */
	public enum ApplicationErrorCode {
	}

	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);
}
