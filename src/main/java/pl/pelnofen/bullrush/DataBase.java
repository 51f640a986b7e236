/*
 * Stores game progress for three regular and three extra worlds, plus the sound, melody and
 * vibration settings, in a local SQLite database. open() must run before any other method, because
 * it assigns the db handle. It also creates any missing table and seeds it with one row per board,
 * or with the single options row. Each board row holds a star value, where 4 marks a locked board,
 * and a high score. Reads walk a cursor to a 1-based row, and writes update by id. Callers open
 * and close around each batch of calls.
 */
package pl.pelnofen.bullrush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class DataBase {

	private static final String KEY_TABLE_OPTIONS = "OPTIONS";
	public static final String KEY_SOUNDS = "SOUNDS";
	public static final String KEY_MELODY = "MELODY";
	public static final String KEY_VIBRATION = "VIBRATION";
	private static final String DB_NAME="SHEEP_DB.db";
	/**
	 * Indexed by world number 0–2; any other index throws ArrayIndexOutOfBoundsException before a
	 * query runs.
	 */
	private static final String[] KEY_TABLE_WORLDS = { "WORLD_1", "WORLD_2",
			"WORLD_3" };
	private static final String[] KEY_TABLE_EXTRA_WORLDS = { "EXTRA_WORLD_1",
			"EXTRA_WORLD_2",
			"EXTRA_WORLD_3" };
	public static final String KEY_STARS = "STARS";
	public static final String KEY_HI_SCORE = "HI_SCORE";
	private final Context context;
	private SQLiteDatabase db;

	public DataBase(Context ctx) {
		context = ctx;
	}

	/**
	 * Get all game board with world==id
	 */
	public Cursor getWorld(int id) {
		// Returns every row and column of that world's table; the caller owns the cursor and must
		// close it.
		return db.query(KEY_TABLE_WORLDS[id], null, null, null, null, null, null);
	}

	public Cursor getExtraWorld(int id) {
		return db.query(KEY_TABLE_EXTRA_WORLDS[id], null, null, null, null, null, null);
	}

	/**
	 * Update level stars value
	 */
	public void updateBoard(int world, int board, int value, boolean extra) {
		if (extra) {
			// board is matched against the id column, which AUTOINCREMENT starts at 1 in a freshly
			// created table, so board 1 is the first seeded row.
			db.execSQL("UPDATE "+KEY_TABLE_EXTRA_WORLDS[world]+ " SET " + KEY_STARS + "=" + value
					+ " WHERE ID=" + board);
		} else {
			db.execSQL("UPDATE "+KEY_TABLE_WORLDS[world]+ " SET " + KEY_STARS + "=" + value
					+ " WHERE ID=" + board);
		}
	}

	/**
	 * Update level hi score
	 */
	public void updateHiScore(int world, int board, int value, boolean extra) {
		if (extra) {
			db.execSQL("UPDATE "+KEY_TABLE_EXTRA_WORLDS[world]+ " SET " + KEY_HI_SCORE + "=" + value
					+ " WHERE ID=" + board);
		} else {
			db.execSQL("UPDATE "+KEY_TABLE_WORLDS[world]+ " SET " + KEY_HI_SCORE + "=" + value
					+ " WHERE ID=" + board);
		}
	}

	/**
	 * Get level state
	 * 
	 * @param id
	 *            what game we wish check
	 * @param number
	 *            what level we wish check
	 */
	public int getBoardState(int id, int number, boolean extra) {
		Cursor cursor = null;
		if (extra) {
			cursor = getExtraWorld(id);
		} else {
			cursor = getWorld(id);
		}
		int ret = -1;
		// move is relative to the position before the first row, so number 1 lands on the first
		// row; number 0 or a number past the last row returns false and leaves ret at -1.
		if (cursor.move(number)) {
			ret = cursor.getInt(cursor.getColumnIndex(KEY_STARS));
		}
		cursor.close();
		return ret;
	}

	/**
	 * Get level hi score
	 * 
	 * @param id
	 *            what game we wish check
	 * @param world
	 *            what level we wish check
	 */
	public int getBoardHiScore(int id, int world, boolean extra) {
		Cursor cursor = null;
		if (extra) {
			cursor = getExtraWorld(id);
		} else {
			cursor = getWorld(id);
		}
		int ret = -1;
		// Same 1-based row walk as getBoardState: world 3 reads the third row, and a missing row
		// yields -1.
		if (cursor.move(world)) {
			ret = cursor.getInt(cursor.getColumnIndex(KEY_HI_SCORE));
		}
		cursor.close();
		return ret;
	}

	public void updateSounds(boolean value) {
		// With no WHERE clause every OPTIONS row is updated; open() seeds exactly one.
		db.execSQL("UPDATE OPTIONS SET " + KEY_SOUNDS + "=" + (value ? 1 : 0));
	}

	public void updateMelody(boolean value) {
		db.execSQL("UPDATE OPTIONS SET " + KEY_MELODY + "=" + (value ? 1 : 0));
	}

	public void updateVibrations(boolean value) {
		db.execSQL("UPDATE OPTIONS SET " + KEY_VIBRATION + "=" + (value ? 1 : 0));
	}

	public boolean getVibraState() {
		boolean ret = false;
		Cursor cursor = db.query("OPTIONS", null, null, null, null, null, null);
		// An empty OPTIONS table leaves the result false, so the setting reads as off.
		if (cursor.moveToFirst()) {
			int Column = cursor.getColumnIndex(KEY_VIBRATION);
			if (cursor.getInt(Column) > 0)
				ret = true;
			else
				ret = false;
		}
		cursor.close();
		return ret;
	}

	public boolean getSoundState() {
		boolean ret = false;
		Cursor cursor = db.query("OPTIONS", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			int Column = cursor.getColumnIndex(KEY_SOUNDS);
			if (cursor.getInt(Column) > 0)
				ret = true;
			else
				ret = false;
		}
		cursor.close();
		return ret;
	}

	public boolean getMelodyState() {
		boolean ret = false;
		Cursor cursor = db.query("OPTIONS", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			int Column = cursor.getColumnIndex(KEY_MELODY);
			if (cursor.getInt(Column) > 0)
				ret = true;
			else
				ret = false;
		}
		cursor.close();
		return ret;
	}

	public void open() {
		db = context.openOrCreateDatabase(DB_NAME,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setVersion(1);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		// tables that already exist make CREATE TABLE throw and are left untouched
		for (int i = 0; i < KEY_TABLE_WORLDS.length; i++) {
			try {
				db.execSQL("CREATE TABLE " + KEY_TABLE_WORLDS[i]
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,STARS INTEGER,HI_SCORE INTEGER);");
				// Seeding only runs right after a CREATE that succeeded, so reopening never resets
				// stored progress.
				for (int j = 0; j < WorldsMenuActivity.MAX_BOARDS_BY_WORLD; j++) {
					ContentValues insert1 = new ContentValues();
					// 4 stars marks a locked board; only the very first board starts open
					if (i == 0 && j == 0) {
						insert1.put(KEY_STARS, 0);
					} else {
						insert1.put(KEY_STARS, 4);
					}
					insert1.put(KEY_HI_SCORE, 0);
					db.insert(KEY_TABLE_WORLDS[i], null, insert1);
				}
			} catch (Exception e) {
				continue;
			}
		}
		for (int i = 0; i < KEY_TABLE_EXTRA_WORLDS.length; i++) {
			try {
				db.execSQL("CREATE TABLE " 
						+ KEY_TABLE_EXTRA_WORLDS[i]
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,STARS INTEGER,HI_SCORE INTEGER);");
				for (int j = 0; j < ExtraWorldsMenuActivity.EXTRA_MAX_BOARDS_BY_WORLD; j++) {
					ContentValues insert1 = new ContentValues();
					// Every extra board starts locked; one is opened only through updateBoard.
					insert1.put(KEY_STARS, 4);
					insert1.put(KEY_HI_SCORE, 0);
					db.insert(KEY_TABLE_EXTRA_WORLDS[i], null, insert1);
				}
			} catch (Exception e) {
				continue;
			}
		}
		// OPTIONS gets one row with all three settings enabled, and only when the table is created
		// here; if it already exists, the empty catch skips the seeding.
		try {
			db.execSQL("CREATE TABLE "
					+ KEY_TABLE_OPTIONS
					+ " (SOUNDS INTEGER,VIBRATION INTEGER,MELODY INTEGER);");
			ContentValues fresh = new ContentValues();
			fresh.put(KEY_SOUNDS, 1);
			fresh.put(KEY_VIBRATION, 1);
			fresh.put(KEY_MELODY, 1);
			db.insert(KEY_TABLE_OPTIONS, null, fresh);
		} catch (Exception e) {
		}
	}

	public void close() {
		db.close();
	}
}
