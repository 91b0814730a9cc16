package com.game.drisk.ui.menu;

import android.app.Activity;
import android.os.Bundle;

import com.game.drisk.R;

/**
 * Shows the help screen, answering the "com.game.drisk.HELP" intent.
 */
public class HelpActivity extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Activity throws when onCreate returns without this super call.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
