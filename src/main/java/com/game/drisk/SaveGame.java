/*
 * Holds one saved game as plain fields and moves it between an Android Bundle and a serialized
 * file on external storage. populateBundle fills a Bundle from a live Game, toFile wraps that
 * Bundle in a new SaveGame and writes it with Java object serialization, and fromFile reads one
 * back so that loadBundle can put the fields into a Bundle again. The constructor and both Bundle
 * methods must use the same nine keys, or a value is silently lost on the round trip.
 */
package com.game.drisk;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A serializable snapshot of a game Bundle which can be saved
 * to storage.
 */
public class SaveGame implements Serializable {
	/**
	 * Fixed so that existing save files keep matching this class; changing it makes reading them
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 4529543118538528438L;
	/**
	 * These fields are the serialized form: a field renamed here reads back as null or 0 from
	 * older files.
	 */
	private String map_name;
	private int[] map_ownership, map_troops, map_players;
	private String[] map_cards;
	private int turn, stage, available_troops, card_set;
	
	/**
	 * A key absent from the Bundle leaves its field null for the arrays and the string, or 0 for
	 * the ints.
	 */
	public SaveGame(Bundle gameBundle) {
		map_name = gameBundle.getString("map_name");
		map_ownership = gameBundle.getIntArray("map_ownership");
		map_troops = gameBundle.getIntArray("map_troops");
		map_players = gameBundle.getIntArray("map_players");
		map_cards = gameBundle.getStringArray("map_cards");
		turn = gameBundle.getInt("turn");
		stage = gameBundle.getInt("stage");
		available_troops = gameBundle.getInt("available_troops");
		card_set = gameBundle.getInt("card_set");
	}
	public void loadBundle(Bundle target) {
		target.putString("map_name",map_name);
		target.putIntArray("map_ownership",map_ownership);
		target.putIntArray("map_troops",map_troops);
		target.putIntArray("map_players",map_players);
		target.putStringArray("map_cards",map_cards);
		target.putInt("turn",turn);
		target.putInt("stage",stage);
		target.putInt("available_troops",available_troops);
		target.putInt("card_set",card_set);
	}
	/**
	 * The map_name key gets the file argument rather than a value from game, and playerMap is
	 * stored as given.
	 */
	public static void populateBundle(Bundle saveBundle,
			Game game, String file, int[] playerMap) {
		saveBundle.putString("map_name",file);
		saveBundle.putIntArray("map_ownership",game.getMap().getOwnershipMap());
		saveBundle.putIntArray("map_troops",game.getMap().getTroopMap());
		saveBundle.putIntArray("map_players",playerMap);
		saveBundle.putStringArray("map_cards",game.getMap().getCardMap());
		saveBundle.putInt("turn",game.getTurn());
		saveBundle.putInt("stage",game.getStage());
		saveBundle.putInt("available_troops",game.getAvailableTroops());
		saveBundle.putInt("card_set",game.getCardSet());
	}
	public static SaveGame fromFile(String absoluteFile)
			throws IOException, ClassNotFoundException {
		// Reading and writing both require mounted external storage and throw IOException
		// otherwise, before any file is opened.
		String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
        	throw new IOException("media unavailable");
        }
		File saveFile = new File(absoluteFile);
		InputStream is = new FileInputStream(saveFile);
		try {
			ObjectInput input = new ObjectInputStream(new BufferedInputStream(is)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Only SaveGame and the int[], String[] and String classes its fields use are
					// accepted; any other class named in the stream stops the read with
					// InvalidClassException before that class is loaded.
					String name = desc.getName();
					if (!name.equals(SaveGame.class.getName())
							&& !name.equals(int[].class.getName())
							&& !name.equals(String[].class.getName())
							&& !name.equals(String.class.getName())) {
						throw new InvalidClassException(name, "unexpected class in save file");
					}
					return super.resolveClass(desc);
				}
				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					// Dynamic proxy classes are refused outright.
					throw new InvalidClassException("proxy", "unexpected class in save file");
				}
			};
			SaveGame save = (SaveGame)input.readObject();
			input.close();
			return save;
		} finally {
			// Closes the file when the stream could not be built or read, too.
			is.close();
		}
	}
	public static void toFile(String absoluteFile, Bundle saveBundle)
			throws IOException {
		String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
        	throw new IOException("media unavailable");
        }
		File saveFile = new File(absoluteFile);
		Log.v("saveFile",saveFile.getPath()+" , "+
				saveFile.getName()+" , "+saveFile.getParent());
		Log.v("saveAbs",absoluteFile);
		// Has no effect when the file already exists; the FileOutputStream below then truncates
		// it, so an existing save is overwritten.
		saveFile.createNewFile();
		SaveGame save = new SaveGame(saveBundle);
		OutputStream os = new FileOutputStream(saveFile);
		try {
			ObjectOutput output = new ObjectOutputStream(new BufferedOutputStream(os));
			output.writeObject(save);
			// Closing flushes the BufferedOutputStream; without it the buffered bytes would never
			// reach the file.
			output.close();
		} finally {
			// Closes the file when the write fails, too.
			os.close();
		}
	}
	@Override
	public String toString() {
		return "SaveGame[turn:"+turn+", stage:"+stage+"]";
	}
	public int[] getPlayerMap() {
		return map_players;
	}
	public String getMap() {
		return map_name;
	}
}
