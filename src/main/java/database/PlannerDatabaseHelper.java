/*
 * Shared SQLiteOpenHelper base for the DAOs, opening the weeklyplanner.db file at schema version
 * 1. When the database does not yet exist, onCreate builds the plan, notification and intentplan
 * tables, whose column names the subclasses use in their queries and ContentValues. Each subclass
 * instance is a separate helper on the same file.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import util.Logger;

public abstract class PlannerDatabaseHelper<T> extends SQLiteOpenHelper {

    public final static String TAG = Logger.getTag(PlannerDatabaseHelper.class);

    public PlannerDatabaseHelper(Context context) {
        super(context, "weeklyplanner.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flags are INTEGER columns holding 1 or 0, and time holds epoch milliseconds.
        String plan = "CREATE TABLE plan(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "time INTEGER," +
                "is_enabled INTEGER," +
                "is_sunday INTEGER," +
                "is_monday INTEGER," +
                "is_tuesday INTEGER," +
                "is_wednesday INTEGER," +
                "is_thursday INTEGER," +
                "is_friday INTEGER," +
                "is_saturday INTEGER)";
        String notification = "CREATE TABLE notification(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "notification TEXT)";
        String intentPlan = "CREATE TABLE intentplan(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "plan_id INTEGER, " +
                "pending_intent_id INTEGER)";

        db.execSQL(plan);
        db.execSQL(notification);
        db.execSQL(intentPlan);

        Logger.debug(TAG, "Database created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void closeDatabase() {
        // Only this helper's connection is closed; other DAO instances keep their own.
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null)
            database.close();
    }
}
