package ir.ellarix.ghasedak.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.ellarix.ghasedak.util.AppSetting;
import ir.ellarix.ghasedak.util.Logg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Manages the database in the local file system (SDCard)
 *
 */
public class DataBaseHandler {

	/**
	 * Stores DataBase file path inside SDCard
	 */
	private static String DB_PATH = null;
	/**
	 * Stores DataBase's name
	 */
	private static String DB_NAME = null;
	/**
	 * Stores DataBase's hidden name for unknown extension
	 */
	private static String DB_FAKE_NAME = null;

	/**
	 * Context is used for managing assets files and folders
	 */
	private static Context mContext = null;

	/**
	 * Stores a single instance of {@link SQLiteDatabase} class
	 */
	private static SQLiteDatabase mInstance = null;

	/**
	 * Creates an instance of database file to perform read and write operations
	 * on it
	 * 
	 * @return database instance if database was already opened or
	 *         {@code openDataBase()} execute.
	 */
	public synchronized static SQLiteDatabase openDataBase(final Context context) throws IOException {
		// Stored for copyDataBase, which reads the asset through this context.
		mContext = context;
		// A closed instance is treated like a missing one, so the file is checked again and
		// reopened.
		if (mInstance == null || !mInstance.isOpen()) {
			// Must run before opening because it may create or overwrite the file at DB_PATH;
			// OPEN_READWRITE alone does not create a missing file.
			copyDatabaseIfIsNecessary(context);
			try {
				mInstance = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (final Throwable ex) {
				// Any failure, including runtime errors from SQLite, reaches the caller as an
				// IOException.
				throw new IOException(ex);
			}
		}
		return mInstance;

	}

	/**
	 * Check the following items
	 * <ul>
	 * <li>database existence: if not, copy database from assets</li>
	 * <li>database integrity: if broken, copy database from assets</li>
	 * </ul>
	 * 
	 * @return TRUE if database copied
	 */
	public static boolean copyDatabaseIfIsNecessary(final Context context) throws IOException {
		mContext = context;
		boolean dbExist = false;
		boolean dbFileIntegrity = false;
		// Only the asset chosen here differs; either one is copied under the same DB_NAME.
		if (AppSetting.LOAD_FROM_LOCAL)
			DB_FAKE_NAME = "def_loc.jet";
		else
			DB_FAKE_NAME = "def_up.jet";

		// Sets DB_PATH, which every check and the copy below rely on.
		buildDatabaseAddresses(context);
		// A missing file leaves both flags false, so it is copied.
		if (checkDataBaseFile()) {
			dbExist = checkDataBase();
			dbFileIntegrity = checkDataBaseIntegrity();
		}
		// A file that cannot be opened or fails the integrity check is overwritten with a fresh
		// copy.
		if (!dbExist || !dbFileIntegrity) {
			copyDataBase();
			return true;
		}
		return false;
	}

	private static void printSomeDebugInfo() {
		if (AppSetting.IS_IN_DEBUG_MODE == false) {
			return;
		}
		Log.w("z", "======================================================");
		Log.w("z", "===================== " + mInstance + " =========================");
		if (mInstance != null) {
			Log.w("z", "===================== " + mInstance.isOpen() + " =========================");
		}
		String tag = "";
		try {
			throw new Exception();
		} catch (final Exception e) {
			// the caller's frame gives its class name and line number
			final StackTraceElement ste = e.getStackTrace()[1];
			tag = ste.getClassName() + " " + ste.getLineNumber();
		}
		Log.w("z", "tag  " + tag);
		Log.w("z", "======================================================");
	}

	/**
	 * Constructs database address inside SDCard as well as its name
	 */
	private static void buildDatabaseAddresses(final Context context) {
		DB_NAME = "sqlite_default_11.db";
		DB_PATH = null;
		try {
			// getExternalFilesDir can return null when shared storage is unavailable; the
			// resulting exception lands in the catch and becomes the RuntimeException below.
			// Example path: <external files dir>/db/sqlite_default_11.db.
			DB_PATH = context.getExternalFilesDir(null).getAbsolutePath() + "/db/" + DB_NAME;
		} catch (Exception e) {
			DB_PATH = null;
			Logg.printStackTrace(e);
		}
		if (DB_PATH == null) {
			throw new RuntimeException("sdcard is not mounted or is full");
		}
	}

	/**
	 * checks existence of database file inside the SDcard
	 * 
	 * @return true if file exists
	 */
	private static synchronized boolean checkDataBaseFile() {
		final File dbfile = new File(DB_PATH);
		return dbfile.exists();
	}

	/**
	 * Check if the database exist or not to avoid re-copy the data
	 * 
	 * @return true if database exists
	 */
	private static synchronized boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			// Opened read-only and closed right away; this only proves SQLite can open the file.
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		} catch (final Throwable e) {
			Logg.printStackTrace(e);
			return false;
		}
		if (checkDB == null) {
			return false;
		}
		checkDB.close();
		return true;
	}

	/**
	 * checks integrity of every table's data by calling rawQuery("PRAGMA
	 * integrity_check", null)
	 * 
	 * @return true if there is no error found
	 */
	private static synchronized boolean checkDataBaseIntegrity() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		} catch (final Throwable e) {
			Logg.printStackTrace(e);
			return false;
		}

		try {
			final Cursor c = checkDB.rawQuery("PRAGMA integrity_check", null);
			c.moveToFirst();
			// SQLite answers a single row "ok" when it finds no problems; any other text describes
			// errors.
			if (c.getString(0).equals("ok")) {
				c.close();
				checkDB.close();
				return true;
			} else {
				c.close();
				checkDB.close();
				return false;
			}
		} catch (final Throwable e) {
			Logg.printStackTrace(e);
			checkDB.close();
			return false;
		}
	}

	/**
	 * Copy the database from assets to SDCard
	 */
	private static synchronized void copyDataBase() throws IOException {
		Logg.i("copyDataBase 111");
		final InputStream myInput = mContext.getAssets().open(DB_FAKE_NAME);
		Logg.i("copyDataBase 333");

		final File outFileName = new File(DB_PATH);
		// Creates the db folder on first copy; FileOutputStream truncates an existing file.
		outFileName.getParentFile().mkdirs();
		final OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		Logg.i("copyDataBase 555");
		try {
			final byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			Logg.i("copyDataBase 777");
			myOutput.flush();
		} finally {
			// Close the streams
			myOutput.close();
			myInput.close();
		}
	}
}
