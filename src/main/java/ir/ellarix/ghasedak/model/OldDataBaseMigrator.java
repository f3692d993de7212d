/*
 * Carries the liked messages from an older database file over to the current one. Callers
 * construct it with a DatabaseVersion, call checkDataBase to find and test the old file, and then
 * call migrateOldFavarites. That method reads the old liked ids, marks the same ids as liked in
 * the database opened by DataBaseHandler, and finally deletes the old file. The field
 * mDatabasePath is set only by checkDataBase, so the other steps depend on checkDataBase having
 * run first.
 */
package ir.ellarix.ghasedak.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.ellarix.ghasedak.util.Logg;
import ir.ellarix.ghasedak.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Migrates the favorites of an old database version into the current database
 * and deletes the old database file afterwards.
 * 
 */
public class OldDataBaseMigrator {

	private String mDatabasePath;
	private Context mContext = null;
	private DatabaseVersion mVersion;

	/**
	 * Each constant's id selects both its file name and its table name; the ids run from 0 to 3 in
	 * declaration order, and checkDataBase compares them against 3.
	 */
	public enum DatabaseVersion {
		VERSION_6(0), VERSION_8(1), VERSION_9(2), VERSION_10(3),;
		private final int mId;

		private DatabaseVersion(int id) {
			mId = id;
		}

		String getFileName() {
			switch (mId) {
			case 0:
				return "sqlite_default_6.db";
			case 1:
				return "sqlite_default_8.db";
			case 2:
				return "sqlite_default_9.db";
			case 3:
				return "sqlite_default_10.db";
			default:
				return "unknown";
			}
		}
		
		/**
		 * Only VERSION_6 (id 0) uses the table name "message"; every later version uses
		 * "tbl_message".
		 */
		String getTableName() {
			switch (mId) {
			case 0:
				return "message";
			default:
				return "tbl_message";
			}
		}

	}

	public OldDataBaseMigrator(final Context context, DatabaseVersion version) {
		mContext = context;
		mVersion = version;
	}

	/**
	 * Returns true only when the file exists and also opens read-only; a failed open is caught and
	 * reported as false. Either way it sets mDatabasePath, which the migration steps later read.
	 */
	synchronized public boolean checkDataBase() {
		// versions before VERSION_10 kept the database in internal storage
		if (mVersion.mId < 3) {
			mDatabasePath = mContext.getDatabasePath(mVersion.getFileName()).getAbsolutePath();
		} else {
			// This is the same /db/ folder under the external files directory that DataBaseHandler
			// uses for the current database.
			mDatabasePath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/db/" + mVersion.getFileName();
		}

		File dbfile = new File(mDatabasePath);
		if (!dbfile.exists()) {
			return false;
		}

		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			checkDB = null;
		}

		if (checkDB != null) {
			checkDB.close();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The order matters: the ids must be read before the old file is removed, and the file is
	 * deleted only after the current database has been updated.
	 */
	synchronized public void migrateOldFavarites() {
		ArrayList<Integer> favItems = getAllOldFaves();
		updateNewDatabase(favItems);
		removeDataBase();
	}

	synchronized private ArrayList<Integer> getAllOldFaves() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
		// Only rows with is_liked equal to 1 are returned; with no such rows, the method returns
		// an empty list and no update happens.
		Cursor c = db.rawQuery(StringUtil.format("SELECT id FROM %s WHERE is_liked=1", mVersion.getTableName()), null);
		ArrayList<Integer> favIds = new ArrayList<Integer>();
		if (c.moveToFirst()) {
			do {
				favIds.add(c.getInt(0));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return favIds;
	}

	/**
	 * All updates run inside one transaction, so they are committed together when endTransaction
	 * follows setTransactionSuccessful.
	 */
	synchronized private void updateNewDatabase(ArrayList<Integer> oldFavs) {
		SQLiteDatabase db = null;
		try {
			db = DataBaseHandler.openDataBase(mContext);
		} catch (IOException e) {
			Logg.printStackTrace(e);
		}
		db.beginTransaction();
		ContentValues value = new ContentValues();
		value.put(Entry.MessageTable.COLUMN_NAME_IS_LIKED, 1);
		for (Integer id : oldFavs) {
			// The where clause is built by concatenation, for example id 42 gives "id=42"; an id
			// with no matching row updates nothing.
			db.update(Entry.MessageTable.TABLE_NAME, value, Entry.MessageTable.COLUMN_NAME_MESSAGE_ID + "=" + id, null);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * After the file is deleted, checkDataBase returns false on later runs, so the migration does
	 * not repeat.
	 */
	synchronized private void removeDataBase() {
		File oldDataBase = new File(mDatabasePath);
		oldDataBase.delete();
	}
}
