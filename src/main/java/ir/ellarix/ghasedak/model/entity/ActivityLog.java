/*
 * Models one recorded user action on a message, made of the message id, a LogType and a
 * destination string, and reads, writes and deletes these records in the log table. Every method
 * goes through the single shared database from DataBaseHandler.openDataBase and leaves it open.
 * The action is stored as the LogType ordinal and read back by indexing LogType.values(). Both
 * loadAll and removeAll are bounded by ACTIVITY_FETCH_LIMIT.
 */
package ir.ellarix.ghasedak.model.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.ellarix.ghasedak.model.DataBaseHandler;
import ir.ellarix.ghasedak.model.Entry;
import ir.ellarix.ghasedak.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityLog {
	/**
	 * The stored values are the ordinals: 0 UNKNOWN, 1 SHARED, 2 LIKED. Reordering or inserting
	 * constants changes the meaning of rows already stored.
	 */
	public enum LogType {
		UNKNOWN,
		SHARED,
		LIKED
	}
	private int messageId;
	private LogType action;
	private String dest;
	
	/**
	 * Limits the number of rows that loadAll returns and the rows that the removeAll subqueries
	 * look at.
	 */
	public static final int ACTIVITY_FETCH_LIMIT = 500;
	
	/**
	 * Returns at most 500 rows, in table order because there is no ORDER BY. An empty table gives
	 * an empty list.
	 */
	public static ArrayList<ActivityLog> loadAll(final Context context) throws IOException {
		final SQLiteDatabase db = DataBaseHandler.openDataBase(context);
		final String queryString = StringUtil.format("SELECT * FROM %s LIMIT %s", Entry.LogTable.TABLE_NAME, String.valueOf(ACTIVITY_FETCH_LIMIT));
		final Cursor c = db.rawQuery(queryString, null);
		final ArrayList<ActivityLog> payamakbox = new ArrayList<ActivityLog>();
		if (c.moveToFirst()) {
			do {
				final ActivityLog item = new ActivityLog();
				// The stored integer is used as an index, so 2 maps to LIKED; a value outside 0 to
				// 2 throws ArrayIndexOutOfBoundsException.
				item.setAction(ActivityLog.LogType.values()
						[c.getInt(c.getColumnIndex(Entry.LogTable.COLUMN_NAME_ACTION))]);
				item.setDestination(c.getString(c.getColumnIndex(Entry.LogTable.COLUMN_NAME_DESTINATION)));
				item.setMessageId(c.getInt(c.getColumnIndex(Entry.LogTable.COLUMN_NAME_PAYAMAK_ID)));
				payamakbox.add(item);
			} while (c.moveToNext());
		}
		c.close();
		return payamakbox;
	}

	/**
	 * Uses CONFLICT_REPLACE, so if the row breaks a unique constraint of the table, the old row is
	 * replaced instead of the insert failing.
	 */
	synchronized public void addLog(final Context context) throws IOException {
		final SQLiteDatabase db = DataBaseHandler.openDataBase(context);
		final ContentValues cv = new ContentValues();
		cv.put(Entry.LogTable.COLUMN_NAME_PAYAMAK_ID, this.getMessageId());
		// getAction calls ordinal(), so setAction must be called before addLog or this line throws
		// NullPointerException.
		cv.put(Entry.LogTable.COLUMN_NAME_ACTION, this.getAction());
		cv.put(Entry.LogTable.COLUMN_NAME_DESTINATION, this.getDestination());
		db.insertWithOnConflict(Entry.LogTable.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void removeAll(final Context context) throws IOException {
		final SQLiteDatabase db = DataBaseHandler.openDataBase(context);


		// A row is deleted when its message id appears somewhere among the first 500 rows and its
		// action also appears somewhere among them. The two values need not come from the same
		// row, so rows beyond the first 500 can also match.
		final String deleteQueryString =
				StringUtil.format("DELETE FROM %s WHERE %s IN (SELECT %s FROM %s LIMIT %s) AND %s IN (SELECT %s FROM %s LIMIT %s)",
						Entry.LogTable.TABLE_NAME, 
						Entry.LogTable.COLUMN_NAME_PAYAMAK_ID, 
						Entry.LogTable.COLUMN_NAME_PAYAMAK_ID, 
						Entry.LogTable.TABLE_NAME, 
						String.valueOf(ACTIVITY_FETCH_LIMIT), 
						Entry.LogTable.COLUMN_NAME_ACTION, 
						Entry.LogTable.COLUMN_NAME_ACTION,
						Entry.LogTable.TABLE_NAME, 
						String.valueOf(ACTIVITY_FETCH_LIMIT));

		db.execSQL(deleteQueryString);
	}	

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}


	/**
	 * Returns the ordinal stored in the database; getEnumAction returns the enum itself.
	 */
	public int getAction() {
		return action.ordinal();
	}

	public LogType getEnumAction() {
		return action;
	}
	
	public void setAction(LogType logtype) {
		this.action = logtype;
	}

	public String getDestination() {
		return dest;
	}

	public void setDestination(String dest) {
		this.dest = dest;
	}


}
