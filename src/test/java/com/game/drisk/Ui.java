package com.game.drisk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.drisk.maps.Map;
import com.game.drisk.maps.Territory;
import com.game.drisk.ui.menu.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the tests do as a user: start the app behind its licence check, touch, slide and look.
 */
public class Ui {

	/**
	 * SettingsManager is pointed at this store on every call, so the test and the app read the
	 * same settings.
	 */
	public static SharedPreferences prefs() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		SettingsManager.setPreferences(prefs);
		return prefs;
	}

	/** The licence is stored by the test's own call, as a bought copy's would be. */
	public static ActivityController<MainActivity> mainMenu() {
		// The store must be set before the licence is written to it.
		prefs();
		SettingsManager.putLicensed(true);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts a game from the main menu's go button with the given player slots. */
	public static ActivityController<GameActivity> newGame(int... playerMap) {
		prefs();
		// The slots are stored before the main menu reads them.
		SettingsManager.putPlayerMap(playerMap);
		MainActivity main = mainMenu().get();
		View go = main.findViewById(R.id.goButton);
		touch(go, MotionEvent.ACTION_DOWN, 5, 5);
		touch(go, MotionEvent.ACTION_UP, 5, 5);
		// Robolectric records started activities without launching them, so the game screen is
		// built here from the intent.
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(GameActivity.PLAY_GAME, play.getAction());
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, play)
				.setup();
		// One draw, as the screen would first be shown.
		draw(game.get());
		return game;
	}

	/**
	 * This is set on each down; the moves and the up that follow reuse it, so detectors see one
	 * gesture.
	 */
	private static long downTime;

	public static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// The event is recycled after dispatch, so views must not keep it.
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap, then a pause long enough that the next tap is no double tap. */
	public static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		// 400 ms is past the default double-tap timeout of 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	public static void longPress(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		// One second is past the default long-press timeout of 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(v, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Slides from x1 to x2 at height y, in steps. */
	public static void slide(View v, float x1, float x2, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x1, y);
		// There are ten moves 20 ms apart. For example, 2 to 300 moves in steps of 29.8 px: 31.8,
		// 61.6 and so on.
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y);
		}
		touch(v, MotionEvent.ACTION_UP, x2, y);
		idle();
	}

	public static void tap(GameActivity a, Territory t) {
		Point c = t.getCenter();
		tap(a.getGameLayout(), c.x, c.y);
	}

	public static void longPress(GameActivity a, Territory t) {
		Point c = t.getCenter();
		longPress(a.getGameLayout(), c.x, c.y);
	}

	/** Slides along the game bar from its start to x. */
	public static void slideBar(GameActivity a, float x) {
		// y is 10 px above the bottom, on the bar: 310 on a 320 px screen.
		slide(a.getGameLayout(), 2, x, a.getGameLayout().getHeight() - 10);
		draw(a);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main thread until the condition holds, as the AI's threads post to it. */
	public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		// The deadline is wall-clock time. A timeout returns false rather than throwing, and the
		// sleep lets the AI threads run.
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle();
			Thread.sleep(5);
		}
		// One more round runs whatever was posted last.
		idle();
		return true;
	}

	/** Draws the screen, as the device shows it; returns the picture. */
	public static Bitmap draw(Activity a) {
		View screen = a.getWindow().getDecorView();
		// createBitmap throws on a zero size, so the window must have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Adds the texts of the text views under the view, in their order on the screen. */
	public static void textViews(View view, List<String> texts) {
		// Depth first, by child index.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				textViews(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The texts a view draws, as a user reads them. */
	public static List<String> texts(View v) {
		final List<String> texts = new ArrayList<String>();
		// Only the String form of drawText is caught; text drawn through other overloads is
		// missed.
		v.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/**
	 * A new game on the earth map whose territories, in reading order, belong to the given
	 * player ids, with one troop each but for the ones given.
	 */
	public static GameActivity arranged(int[] slots, int[] owners, int... territoryTroops) {
		// The dealt game is overwritten: owners holds one entry per territory, 24 on the earth
		// map.
		GameActivity a = newGame(slots).get();
		int[] troops = new int[owners.length];
		Arrays.fill(troops, 1);
		// Pairs of index and troop count, for example (U1, 30).
		for (int i = 0; i < territoryTroops.length; i += 2) {
			troops[territoryTroops[i]] = territoryTroops[i + 1];
		}
		a.getGame().getMap().loadTerritories(owners, troops);
		// A redraw, so the screen shows the new arrangement.
		draw(a);
		return a;
	}

	/** The troops on all of the player's territories. */
	public static int troops(Map map, Player p) {
		int troops = 0;
		for (Territory t : map.getTerritories(p)) {
			troops += t.getTroops();
		}
		return troops;
	}

	public static void save(Bitmap b, String name) throws Exception {
		// The target directory must already exist, or FileOutputStream throws. PNG ignores the
		// quality value.
		try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
