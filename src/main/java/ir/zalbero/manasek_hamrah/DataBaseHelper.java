package ir.zalbero.manasek_hamrah;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Serves a prebuilt database, copied by the constructor, before any open, from the asset of the
 * same name into the file that SQLiteOpenHelper opens, context.getDatabasePath(DATABASE_NAME).
 * onCreate does nothing, so the schema and data come only from that asset.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "hamrah.db";
    /**
     * Raising this value makes createDatabase copy the asset again over a file that an older
     * version stamped, before the helper opens it, which is how a new bundled database replaces
     * the old one.
     */
    public static final int DATABASE_VERSION = 2;
    public boolean mIsInitializing = false;
    private SQLiteDatabase myDataBase;
    private final Context myContext;


    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     *
     * @param context
     */
    public DataBaseHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        myContext = context;
        try {
            createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     * */
    public void createDatabase() throws IOException {
        // An existing file is kept unless an older version stamped it; its contents are not
        // checked.
        boolean dbExist = checkDataBase();

        if (!dbExist) {

        try {

            copyDataBase();

        } catch (IOException e) {

            // A failed copy surfaces as an Error rather than IOException, so a catch of
            // IOException around createDatabase will not intercept it.
            throw new Error("Error copying database");
        }
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     *
     * @return true if it exists and no older version stamped it, false otherwise
     */
    private boolean checkDataBase() {

        boolean tableExists = false;
        try {
            String path = myContext.getDatabasePath(DATABASE_NAME).getPath();
            File databaseFile = new File(path);
            if (databaseFile.exists()) {
                // 0 is the asset's own stamp, which the helper replaces at its first open.
                SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                int version = checkDB.getVersion();
                checkDB.close();
                tableExists = version == 0 || version >= DATABASE_VERSION;
            } else {
                tableExists = false;
            }

        } catch (SQLiteException e) {

            // database does't exist yet.
            tableExists = false;

        }

        return tableExists;
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring bytestream.
     */
    private void copyDataBase() throws IOException {
        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
        // Path to the just created empty db
        String outFileName = myContext.getDatabasePath(DATABASE_NAME).getPath();
        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[2024];
        int length;
        // read returns -1 at end of stream. The loop also stops on 0.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void db_delete() {
        String path = myContext.getDatabasePath(DATABASE_NAME).getPath();
        File databaseFile = new File(path);

        if (databaseFile.exists()) {
            databaseFile.delete();
            Log.d("del_db", "delete database file.");
        }

        //create new db
        try {
            // The file was just removed, so this always copies the asset afresh.
            createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void openDatabase() throws SQLException {
        // Open the database
        String myPath = myContext.getDatabasePath(DATABASE_NAME).getPath();
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    public synchronized void closeDataBase() throws SQLException {
        if (myDataBase != null && myDataBase.isOpen()) {
            myDataBase.close();
        }
        // Closes both the handle opened by openDatabase and the one the helper manages itself.
        super.close();
    }

    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // After the delete and recopy, the next open sees the bundled asset rather than the user's
        // previous file.
        if (newVersion > oldVersion) {
            // Database version is higher, delete and re install db.
            Log.v("Database Upgrade", "Database version higher than old.");
            db_delete();
        }

    }
}
