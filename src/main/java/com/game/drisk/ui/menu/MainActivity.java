/*
 * Shows the game's launch menu, but only after a license check. onCreate either restores
 * licenseStatus from the saved Bundle or runs doLicensing, and licenseUI then picks one of three
 * layouts from that status. Only the allowed state reaches doMainLayout, which wires up the player
 * slot bar and the go, load, help and settings buttons. A load request goes to SaveActivity under
 * LOAD_SELECT, and onActivityResult turns the returned file path into a game start.
 * setLicenseStatus, getHandler and getLicenseRunnable expose the status and the Runnable that
 * reruns licenseUI to the license callback, which receives this activity.
 */
package com.game.drisk.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.ServerManagedPolicy;
import com.game.drisk.GameActivity;
import com.game.drisk.R;
import com.game.drisk.SettingsManager;
import com.game.drisk.license.DriskLicenseCallback;

import java.io.File;

/**
 * First activity to launch, has menu options for starting games, loading
 * games, settings and help.
 * 
 */
public class MainActivity extends Activity {
	/**
	 * Values for licenseStatus. The field starts at 0, which is LICENSE_UNCHECKED, until
	 * doLicensing or a restored Bundle sets it.
	 */
	public static final int LICENSE_UNCHECKED = 0, LICENSE_ALLOWED = 1,
			LICENSE_DENIED = 2;

	/**
	 * Player map selection
	 */
	private PlayerSelect playerSelect;
	private Button goButton;
	private DriskLicenseCallback licenseCallback;
	private LicenseChecker licenseChecker;

	/**
	 * Kept from onCreate so that doMainLayout can restore the player map, even when it runs later
	 * than onCreate.
	 */
	private Bundle savedInstanceState;
	private final Handler handler = new Handler();

	// state of our license check
	private int licenseStatus;

	/**
	 * Reruns licenseUI so the layout matches licenseStatus after it has changed.
	 */
	private final Runnable licenseRunnable = new Runnable() {
		public void run() {
			licenseUI();
		};
	};

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// playerSelect is set only once doMainLayout has run, so while the checking or denied
		// screen is showing there is no map to save.
		if (playerSelect != null)
			outState.putIntArray("playerSelect", playerSelect.getPlayerMap());
		// Lets a recreated instance reuse the result instead of starting a new check.
		outState.putInt("licenseStatus", licenseStatus);
		Log.v("save", "gogogo");
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		GameActivity.DATE_FORMAT = getResources().getString(
				R.string.date_format);
		SettingsManager
				.setPreferences(PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext()));
		// A restored instance never calls doLicensing, so it starts no new check and just shows
		// the layout for the saved status.
		if (savedInstanceState != null) {
			licenseStatus = savedInstanceState.getInt("licenseStatus");
			licenseUI();
		} else {
			// doLicensing sets the status before it returns: ALLOWED from the stored flag, or
			// UNCHECKED while the check runs. licenseUI can therefore show the menu or the
			// checking screen right away.
			doLicensing();
			Log.v("license", "status = " + licenseStatus);
			licenseUI();
		}
	}

	/**
	 * Any value other than the three constants leaves the current content view in place.
	 */
	private void licenseUI() {
		if (licenseStatus == LICENSE_UNCHECKED) {
			setContentView(R.layout.checking_license);
		} else if (licenseStatus == LICENSE_ALLOWED) {
			doMainLayout();
		} else if (licenseStatus == LICENSE_DENIED) {
			setContentView(R.layout.license_denied);
		}
	}

	/**
	 * Build the main UI menu screen
	 */
	private void doMainLayout() {
		// create "save" folder on SD card
		final File saveDir = new File(
				Environment.getExternalStorageDirectory(),
				"/Android/data/com.game.drisk/save/");
		// This is the same folder that SaveActivity.buildList reads, so it exists by the time the
		// load screen opens.
		if (!saveDir.exists())
			saveDir.mkdirs();

		setContentView(R.layout.menu); // set layout to menu
		playerSelect = (PlayerSelect) findViewById(R.id.playerSelect);
		goButton = (Button) findViewById(R.id.goButton);
		final Button loadButton = (Button) findViewById(R.id.loadButton);
		final Button helpButton = (Button) findViewById(R.id.helpButton);
		final Button settingsButton = (Button) findViewById(R.id.settingsButton);

		// get the settings for current player map
		playerSelect.setPlayerMap(SettingsManager.getPlayerMap());

		/* Set player icon selection callback */
		playerSelect.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent e) {
				pSelectHit(e);
				// Returning true on ACTION_DOWN is what makes the view go on to deliver the later
				// ACTION_UP, which is the event pSelectHit acts on.
				return true;
			}
		});

		/* Set go button callback */
		goButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent e) {
				Log.v("touch", e.toString());
				// Only the release (false) starts a game. The press passes true, which
				// goButtonDown ignores.
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					goButtonDown(true);
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					goButtonDown(false);
				}

				// handle this event further (ie highlight button)
				return false;
			}
		});

		/* Set load button callback */
		loadButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent e) {
				// Acts on release and returns false, so the Button still handles the event and
				// shows its pressed state.
				if (e.getAction() == MotionEvent.ACTION_UP) {
					saveSelect();
				}
				return false;
			}
		});

		/* set help button callback */
		helpButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_UP) {
					showHelp();
				}
				return false;
			}
		});

		/* Set settings button callback */
		settingsButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_UP) {
					openSettings();
				}
				return false;
			}
		});

		// if we're being reloaded, restore state
		if (savedInstanceState != null) {
			// If playerSelect was null when the state was saved, getIntArray returns null.
			// setPlayerMap ignores null, so the map read from settings stays.
			playerSelect.setPlayerMap(savedInstanceState
					.getIntArray("playerSelect"));
		}
		// Reading the map from settings or restoring it bypasses pSelectHit, so the go button
		// state must be recomputed here.
		goButton.setEnabled(playerSelect.hasTwoPlayers());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// licenseChecker exists only when doLicensing had to run a check.
		if (licenseChecker != null)
			licenseChecker.onDestroy();
	}

	private void doLicensing() {
		// A stored licensed flag skips the check entirely.
		if (SettingsManager.licensed()) {
			licenseStatus = LICENSE_ALLOWED;
		} else {
			licenseStatus = LICENSE_UNCHECKED;
			licenseCallback = new DriskLicenseCallback(this);
			// The policy stores its data encoded with the salt, the package name and a device id
			// from the content resolver.
			final AESObfuscator aes = new AESObfuscator(
					DriskLicenseCallback.getSALT(), getPackageName(),
					DriskLicenseCallback.getDevice(getContentResolver()));
			final ServerManagedPolicy policy = new ServerManagedPolicy(this,
					aes);
			licenseChecker = new LicenseChecker(this, policy,
					DriskLicenseCallback.getKey());
			// The result arrives asynchronously in licenseCallback, not as a return value.
			licenseChecker.checkAccess(licenseCallback);
		}
	}

	/**
	 * Callback whenever the "go" button status is changed; starts the game
	 * when the button is released
	 */
	private void goButtonDown(final boolean state) {
		if (!state) {
			final Intent driskGame = new Intent("com.game.drisk.PLAY");
			// Passes the current slot statuses (PLAYER, AI or NONE per index) to the game
			// activity.
			driskGame.putExtra("com.game.drisk.StartPlayerMap",
					playerSelect.getPlayerMap());
			startActivity(driskGame);
		}
	}

	/**
	 * Callback when help button pressed; opens the help screen
	 */
	protected void showHelp() {
		final Intent driskHelp = new Intent("com.game.drisk.HELP");
		startActivity(driskHelp);
	}

	/**
	 * If map selection is hit, handle that
	 */
	private void pSelectHit(final MotionEvent e) {
		// On release this cycles the slot under the touch, saves the map and recomputes the go
		// button. For example, with five slots already NONE, turning the sixth to NONE leaves
		// fewer than two players and disables go.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			playerSelect.doClick(e);
			SettingsManager.putPlayerMap(playerSelect.getPlayerMap());
			goButton.setEnabled(playerSelect.hasTwoPlayers());
			playerSelect.invalidate();
		}
	}

	public void saveSelect() {
		final Intent saveSelect = new Intent("com.game.drisk.PICK_SAVE");
		// SAVING false opens the list in load mode. LOAD_SELECT is how onActivityResult recognizes
		// the reply.
		saveSelect.putExtra(SaveActivity.SAVING, false);
		startActivityForResult(saveSelect, SaveActivity.LOAD_SELECT);
	}

	public void openSettings() {
		// Which activity opens depends on which one declares a filter for this action and
		// category.
		final Intent settingsIntent = new Intent("android.intent.action.EDIT");
		settingsIntent.addCategory("android.intent.category.PREFERENCE");
		startActivity(settingsIntent);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		Log.v("result", "req: " + requestCode + ", result: " + resultCode + ", data: " + data);
		// SaveActivity puts the chosen file's absolute path under the SaveFile extra, and it is
		// forwarded unchanged to the play intent.
		if (requestCode == SaveActivity.LOAD_SELECT && resultCode == RESULT_OK) {
			final Intent game = new Intent("com.game.drisk.PLAY");
			game.putExtra("com.game.drisk.SaveFile", data
					.getStringExtra("com.game.drisk.SaveFile"));
			startActivity(game);
		}
	}

	/**
	 * Also stores whether the result was ALLOWED, so the next doLicensing can skip the check. Any
	 * other status stores false.
	 */
	public void setLicenseStatus(final int licenseStatus) {
		this.licenseStatus = licenseStatus;
		SettingsManager.putLicensed(licenseStatus == LICENSE_ALLOWED);
	}

	public Runnable getLicenseRunnable() {
		return licenseRunnable;
	}

	public Handler getHandler() {
		return handler;
	}
}
