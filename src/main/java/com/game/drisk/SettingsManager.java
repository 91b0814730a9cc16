/*
 * Gives static access to the user settings through a single SharedPreferences, which
 * setPreferences must install before any other method runs, since every getter and putter
 * dereferences it. Each getter reads one key and supplies its own default when that key is absent.
 * List-style settings are stored as strings and parsed to int, and the player map is kept as one
 * string that putPlayerMap writes and getPlayerMap parses back.
 */
package com.game.drisk;

import android.content.SharedPreferences;

import java.util.Arrays;

/**
 * A class to provide easy access to user settings.
 */
public class SettingsManager {
	public final static String MAP_FILE = "earth";
	public final static int DEPLOYMENT_MANUAL = 0;
	public final static int DEPLOYMENT_AUTOMATIC = 1;
	public final static int DEPLOYMENT_RANDOM_OWN = 2;
	public final static int DEPLOYMENT_RANDOM_ALL = 3;
	public final static int AI_SPEED_SLOW = 0;
	public final static int AI_SPEED_NORMAL = 1;
	public final static int AI_SPEED_FAST = 2;
	public final static int CARD_STYLE_CLASSIC = 0;
	public final static int CARD_STYLE_RESET = 1;
	public final static int CARD_STYLE_VALUES = 2;
	public final static int CARD_STYLE_SINGLE = 3;
	public final static int CARD_STYLE_DOUBLE = 4;
	private static SharedPreferences prefs;
	
	public static void setPreferences(SharedPreferences p) {
		prefs = p;
	}
	public static SharedPreferences getPreferences() { return prefs; }	
	public static boolean licensed() {
		return prefs.getBoolean("licensed",false);
	}
	public static void putLicensed(boolean licensed) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("licensed",licensed);
		// commit writes to storage synchronously before returning.
		editor.commit();
	}
	public static String mapFile() {
		return prefs.getString("map_file", MAP_FILE);
	}
	public static boolean skynetMode() {
		return prefs.getBoolean("ai_skynet", true);
	}
	public static int deploymentMethod() {
		// The value is stored as a string, so a non-numeric one makes parseInt throw
		// NumberFormatException; when absent it defaults to DEPLOYMENT_RANDOM_ALL.
		return Integer.parseInt(prefs.getString("deployment_method",
				Integer.toString(DEPLOYMENT_RANDOM_ALL)));
	}
	public static boolean randomStart() {
		return prefs.getBoolean("random_start", false);
	}
	public static boolean supplyLines() {
		return prefs.getBoolean("supply_lines", true);
	}
	public static int cardStyle() {
		return Integer.parseInt(prefs.getString("card_style",
				Integer.toString(CARD_STYLE_CLASSIC)));
	}
	public static int aiSpeed() {
		return Integer.parseInt(prefs.getString("ai_speed",
				Integer.toString(AI_SPEED_NORMAL)));
	}
	public static boolean quickSetup() {
		return prefs.getBoolean("quick_setup",true);
	}
	public static boolean quickAttack() {
		return prefs.getBoolean("quick_attack",false);
	}
	public static void putPlayerMap(int[] playerMap) {
		SharedPreferences.Editor editor = prefs.edit();
		// Arrays.toString gives a form such as "[1, 0, 2]", or "null" for a null array.
		editor.putString("player_map", Arrays.toString(playerMap));
		editor.commit();
	}
	public static int[] getPlayerMap() {
		String playermapstring = prefs.getString("player_map", "");
		// Returns null both when nothing was stored and when a null array was stored.
		if (playermapstring.equals("") || playermapstring.equals("null")) {
			return null;
		}
		// Parse the "[a, b, c]" form written by putPlayerMap
		String[] tokens = playermapstring.substring(1,playermapstring.length()-1).split(", ");
		// For "[1, 0, 2]" the brackets are stripped and the split yields "1", "0" and "2", giving
		// the array {1, 0, 2}.
		int[] playerMap = new int[tokens.length];
		for (int i=0; i<playerMap.length; i++) {
			playerMap[i] = Integer.parseInt(tokens[i]);
		}
		return playerMap;
	}
}
