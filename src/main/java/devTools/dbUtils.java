package devTools;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.global.TalnonorApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Access to the app's one SQLite database. The file is created on first open from the base script
 * in assets (the "version 3" schema); dbUpdate migrates it from there through INFO.DBVERSION.
 */
public class dbUtils {

    private static final String DB_NAME = "talnonor.db";
    private static final String BASE_SCRIPT = "database/base.sql";

    private static SQLiteDatabase database;
    private static Context owner;

    private SQLiteDatabase db;

    public dbUtils(Context context) {
        db = open(context);
    }

    // One connection for the whole app, shared by every instance and thread.
    private static synchronized SQLiteDatabase open(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        if (app == null)
            app = TalnonorApplication.getAppContext();
        if (database == null || !database.isOpen() || owner != app) {
            database = new baseHelper(app).getWritableDatabase();
            owner = app;
        }
        return database;
    }

    /**
     * Runs a query (values for its ? marks in args) and returns its cursor already on the first
     * row. A failed query gives an empty cursor, never null.
     */
    public Cursor dbGetRows(String sql, String... args) {
        try {
            Cursor c = db.rawQuery(sql, args.length > 0 ? args : null);
            c.moveToFirst();
            return c;
        } catch (SQLException e) {
            Log.e("dbUtils", e.getMessage() + " : " + sql);
            return new MatrixCursor(new String[0]);
        }
    }

    /**
     * The first column of the first row as text; "" when there is no row, the value is NULL or the
     * query fails.
     */
    public String dbGetString(String sql, String... args) {
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args.length > 0 ? args : null);
            if (c.moveToFirst() && !c.isNull(0))
                return c.getString(0);
        } catch (SQLException e) {
            Log.e("dbUtils", e.getMessage() + " : " + sql);
        } finally {
            if (c != null) c.close();
        }
        return "";
    }

    /**
     * The first column of the first row as a number; 0 when there is no row, the value is NULL or
     * the query fails.
     */
    public int dbGetInt(String sql, String... args) {
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args.length > 0 ? args : null);
            if (c.moveToFirst() && !c.isNull(0))
                return c.getInt(0);
        } catch (SQLException e) {
            Log.e("dbUtils", e.getMessage() + " : " + sql);
        } finally {
            if (c != null) c.close();
        }
        return 0;
    }

    /**
     * Runs one statement (values for its ? marks in args). An SQL error is logged and the caller
     * goes on, which the migrations in dbUpdate rely on.
     */
    public void dbExecuteSQL(String sql, Object... args) {
        try {
            if (args.length > 0)
                db.execSQL(sql, args);
            else
                db.execSQL(sql);
        } catch (SQLException e) {
            Log.e("dbUtils", e.getMessage() + " : " + sql);
        }
    }

    private static class baseHelper extends SQLiteOpenHelper {
        private Context context;

        baseHelper(Context context) {
            super(context, DB_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase newDb) {
            // Statements in the script end with ';' at the end of a line; "--" lines are comments.
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(BASE_SCRIPT), "UTF-8"));
                StringBuilder statement = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    String trimmed = line.trim();
                    if (trimmed.isEmpty() || trimmed.startsWith("--"))
                        continue;
                    statement.append(line).append('\n');
                    if (trimmed.endsWith(";")) {
                        newDb.execSQL(statement.toString());
                        statement.setLength(0);
                    }
                }
                reader.close();
            } catch (IOException e) {
                throw new SQLException("cannot read " + BASE_SCRIPT, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase oldDb, int oldVersion, int newVersion) {
            // The app schema is versioned by dbUpdate through INFO.DBVERSION, not here.
        }
    }
}
