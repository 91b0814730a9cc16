/*
 * Stand-in for the Play licensing library's policy: the library and its licence server (the
 * Play store) can't be had here. It holds nothing; the stand-in checker always refuses.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
