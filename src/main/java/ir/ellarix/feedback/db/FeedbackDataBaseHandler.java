package ir.ellarix.feedback.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.ellarix.ghasedak.util.Logg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps one shared read-write handle on feedbacks.db. The file is replaced by the asset copy when
 * it is missing, cannot be opened or fails the integrity check.
 */
public class FeedbackDataBaseHandler {

    private static Context mContext = null;
    private static SQLiteDatabase mInstance = null;
    private static String DB_PATH;
    private static String DB_NAME;

    /**
     * return a static instance of DataBase if is open already, creates new
     * instance if it's not open
     *
     * @param context
     * @return SQLiteDatabase instance
     * @throws IOException
     */
    public static synchronized SQLiteDatabase openDataBase(Context context)
            throws IOException {

        // These are reassigned on every call, even when the open instance is returned. The private
        // checks and the copy read them from these statics.
        mContext = context;
        DB_NAME = "feedbacks.db";
        DB_PATH = mContext.getDatabasePath(DB_NAME).getAbsolutePath();

        if (mInstance != null && mInstance.isOpen()) {
            return mInstance;
        } else {
            boolean dbExist = false;
            boolean dbIntegrity = false;

            // Both checks run only when the file exists. A missing file leaves both flags false,
            // which forces a copy.
            if (checkDataBaseFile()) {
                dbExist = checkDataBase();
                dbIntegrity = checkDataBaseIntegrity();
            }

            if (!dbExist || !dbIntegrity) {
                // This overwrites any existing file, so rows in an unreadable or corrupt database
                // are replaced by the asset contents.
                copyDataBase();
            }

            try {
                mInstance = SQLiteDatabase.openDatabase(DB_PATH, null,
                        SQLiteDatabase.OPEN_READWRITE);
            } catch (Throwable e) {
                // Any open failure reaches callers as an IOException.
                throw new IOException(e);
            }

            return mInstance;
        }

    }

    /**
     * check just database file
     *
     * @return true if database file already exists or false if don't
     */
    private static synchronized boolean checkDataBaseFile() {
        File dbFile = new File(DB_PATH);
        return dbFile.exists();
    }

    /**
     * check if database file can be opened or not
     *
     * @return true if database file could be opened or false if not
     */
    private static synchronized boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
        }

        if (checkDB != null) {
            checkDB.close();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring ByteStream.
     */
    private static synchronized void copyDataBase() throws IOException {

        // Open your local db as the input stream
        InputStream myInput = mContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        File outFileName = new File(DB_PATH);
        // The databases directory may not exist yet on first run.
        outFileName.getParentFile().mkdirs();

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        try {
            byte[] buffer = new byte[1024];
            int length;
            // This copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        } finally {
            // Close the streams
            myOutput.close();
            myInput.close();
        }

    }

    /**
     * check integrity check for existing database file
     *
     * @return true if it's ok or false if it's corrupted
     */
    private static synchronized boolean checkDataBaseIntegrity() {
        SQLiteDatabase checkDB;
        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (Throwable e) {
            // A file that cannot even be opened counts as corrupt, so the caller recopies it.
            Logg.printStackTrace(e);
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = checkDB.rawQuery(
                    "PRAGMA integrity_check", null);
            cursor.moveToFirst();
            if (!cursor.getString(0).equals("ok")) {
                cursor.close();
                checkDB.close();
                return false;
            }
        } catch (Throwable e) {
            Logg.printStackTrace(e);
            checkDB.close();
            return false;
        }
        cursor.close();
        checkDB.close();
        return true;
    }
}
