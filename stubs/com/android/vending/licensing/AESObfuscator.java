/*
 * Stand-in for the Play licensing library's obfuscator: the library and its licence server (the
 * Play store) can't be had here. It holds nothing; the stand-in checker always refuses.
 */
package com.android.vending.licensing;

public class AESObfuscator {

	/**
	 * Ignores its arguments, unlike the library's, which builds a key.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
