package com.welvevan.cyprustimes.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a prebuilt database from assets into the app's databases folder, keyed by the version
 * stored in shared preferences.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static String TAG = DBHelper.class.getSimpleName();
    private static String DB_PATH = "";
    private SQLiteDatabase mDataBase;
    private final Context mContext;
    private String dbName;
    private int dbVersion;

    public DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.dbName = name;
        this.dbVersion = version;
        // On older releases the data directory is assumed to be under /data/data/<package>.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        Log.d(TAG, DB_PATH);
        this.mContext = context;
    }

    public void InitializeDB() throws IOException {
        if (checkDataBase()) {
            // check if db version is the same
            Log.d(TAG, "Database exists");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            // An existing file with no stored version counts as version 1.
            int oldVersion = sharedPref.getInt("KEY_DBVERSION", 1);
            if (dbVersion != oldVersion) {
                Log.d(TAG, "Database diff version");
                File dbFile = mContext.getDatabasePath(dbName);
                // If the delete fails, the old file stays and the check below skips the copy.
                if (!dbFile.delete()) {
                    Log.d(TAG, "Unable to upgrade database");
                } else {
                    Log.d(TAG, "Database upgraded successfully");
                }
            } else {
                Log.d(TAG, "Database same version");
            }
        } else {
            Log.d(TAG, "Database doesnt exists");
        }
        // This is re-checked because the file may have just been deleted.
        if (!checkDataBase()) createDataBase();
    }

    public void createDataBase() {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // Opening and closing creates the databases directory and an empty file, which the
            // copy then overwrites.
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
                Log.d(TAG, "createDatabase() - Database created");
            } catch (IOException e) {
                // A failed copy is raised as an Error, not as the declared IOException.
                throw new Error("Error Copying Database");
            }
        }

    }

    /**
     * Check if the database file already exists.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + dbName);
        return dbFile.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    private void copyDataBase() throws IOException {
        //Open your local db as the input stream
        InputStream myInput = mContext.getAssets().open(dbName);

        // Path to the just created empty db
        String outFileName = DB_PATH + dbName;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the input-file to the output-file
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
        // The version is written only after a complete copy, so an interrupted copy is not marked
        // current.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("KEY_DBVERSION", dbVersion);
        editor.apply();
    }

    /**
     * Open the database, so we can query it
     *
     * @return true if it's opened false if not
     * @throws SQLException if opening fails
     */
    public boolean openDataBase() throws SQLException {
        //Open the database
        String myPath = DB_PATH + dbName;
        // CREATE_IF_NECESSARY makes a missing file come back as an empty database instead of an
        // error.
        mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);

        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        // This also closes the handle opened by openDataBase, not just the helper's own.
        if (mDataBase != null) mDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            Log.d(TAG, "Within onUpgrade. Old is: " + oldVersion + " New is: " + newVersion);
        }
    }
}
