/*
 * Opens the settings and help screens from main menu buttons, then checks what they show and what
 * they change. open first checks that the button's intent resolves to the expected activity class
 * and then builds that activity. choose finds a preference row by its key and, for a list
 * preference, picks an entry in the dialog that opens. The settings test then starts a new game to
 * show that the chosen values reach it.
 */
package com.game.drisk.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.game.drisk.Card;
import com.game.drisk.Game;
import com.game.drisk.GameActivity;
import com.game.drisk.R;
import com.game.drisk.SettingsManager;
import com.game.drisk.Ui;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings (J15) and help (J16) screens, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land")
public class SettingsActivityTest {

	/** Releases a main menu button and builds the screen its intent starts. */
	private static <T extends Activity> T open(int button, Class<T> screen) {
		MainActivity main = Ui.mainMenu().get();
		View b = main.findViewById(button);
		Ui.touch(b, MotionEvent.ACTION_DOWN, 5, 5);
		Ui.touch(b, MotionEvent.ACTION_UP, 5, 5);
		// The press goes in as a down and an up touch; the intent it started is then taken from
		// the activity's shadow.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the preference's row and, for a list, the entry at the given index. */
	private static void choose(SettingsActivity s, String key, int entry) {
		ListView list = s.getListView();
		// Every row whose key matches is clicked; a key that is not listed clicks nothing and
		// leaves the setting unchanged.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Preference p = (Preference) list.getAdapter().getItem(i);
			if (key.equals(p.getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		Ui.idle();
		// An entry of -1 is used for a check box, where the row click alone toggles the value.
		if (entry >= 0) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The index is a position in the list dialog of the latest AlertDialog, which follows
			// the order of the preference's entries.
			dialog.getListView().performItemClick(null, entry, entry);
			Ui.idle();
		}
	}

	@Test
	public void settingsAreWhatTheNextGameUses() {
		SettingsActivity s = open(R.id.settingsButton, SettingsActivity.class);
		// Keys and their expected default values alternate, so the loop steps by two.
		String[] lists = { "map_file", "earth", "deployment_method", "3", "card_style", "0", "ai_speed", "1" };
		for (int i = 0; i < lists.length; i += 2) {
			assertEquals(lists[i + 1], ((ListPreference) s.findPreference(lists[i])).getValue());
		}
		String[] checks = { "random_start", "supply_lines", "ai_skynet", "quick_setup", "quick_attack" };
		// Each default matches the check box key at the same index.
		boolean[] defaults = { false, true, true, true, false };
		for (int i = 0; i < checks.length; i++) {
			assertEquals(defaults[i], ((CheckBoxPreference) s.findPreference(checks[i])).isChecked());
		}
		assertEquals("Map", s.findPreference("map_file").getTitle().toString());

		// Entry 2 of the map list gives "asia", entry 0 of deployment gives manual, entry 2 of
		// card style gives the values style, and quick_attack toggles from false to true.
		choose(s, "map_file", 2);
		choose(s, "deployment_method", 0);
		choose(s, "card_style", 2);
		choose(s, "quick_attack", -1);
		assertEquals("asia", SettingsManager.mapFile());
		assertEquals(SettingsManager.DEPLOYMENT_MANUAL, SettingsManager.deploymentMethod());
		assertEquals(SettingsManager.CARD_STYLE_VALUES, SettingsManager.cardStyle());
		assertTrue(SettingsManager.quickAttack());

		// The new game uses the Asia map with two players and, with manual deployment, starts in
		// the ownership stage.
		Game game = Ui.newGame(0, 0, 1, 1, 1, 1).get().getGame();
		assertEquals("Map[name:Asia,players:2]", game.getMap().toString());
		assertEquals(Game.STAGE_OWNERSHIP, game.getStage());
		for (int i = 0; i < 3; i++) {
			game.getCurrentPlayer().addCard(new Card(Card.TYPE_3));
		}
		// With the values card style, three TYPE_3 cards are worth 8 troops.
		assertEquals(8, game.cardTroops());
	}

	@Test
	public void helpShowsItsThreeSections() {
		HelpActivity h = open(R.id.helpButton, HelpActivity.class);
		View content = ((android.view.ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0);
		// The help content is one ScrollView, and Ui.textViews collects its texts in order into
		// the list.
		assertTrue(content instanceof ScrollView);
		List<String> texts = new ArrayList<String>();
		Ui.textViews(content, texts);
		List<String> expected = new ArrayList<String>();
		// The expected texts are title and content pairs for gameplay, cards and the interface, in
		// that order.
		for (int id : new int[] { R.string.help_title_gameplay, R.string.help_content_gameplay,
				R.string.help_title_cards, R.string.help_content_cards, R.string.help_title_ui,
				R.string.help_content_ui }) {
			expected.add(h.getString(id));
		}
		assertEquals(expected, texts);
		// Index 3 is the cards content, which lists the growing trade-in amounts.
		assertTrue(texts.get(3).contains("4, 6, 8, 10, 12, 15"));
	}
}
