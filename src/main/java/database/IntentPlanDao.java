/*
 * Maps rows of the intentplan table to IntentPlan objects and back, tying plan ids to stored
 * records. insert writes a row and copies the generated id onto the object, findByPlanId reads
 * matching rows through fromCursorList and fromCursor, and deleteByPlanId removes every row with a
 * given plan_id. The shared instance comes from getInstance.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralbevel.android.weeklyplanner.model.IntentPlan;

import util.Logger;

import java.util.LinkedList;
import java.util.List;

public final class IntentPlanDao extends PlannerDatabaseHelper<IntentPlan> {

	public static IntentPlanDao instance;
	public static final String TAG = Logger.getTag(IntentPlanDao.class);

	public IntentPlanDao(Context context) {
		super(context);
	}

	/**
	 * Builds the DAO on the first call and returns that same object afterwards, created from the
	 * application context rather than the caller's.
	 */
	public static IntentPlanDao getInstance(Context context) {
		if (instance == null) {
			instance = new IntentPlanDao(context.getApplicationContext());
		}
		return instance;
	}

	public final IntentPlan fromCursor(Cursor cursor) {

		int idColumnIndex       = cursor.getColumnIndex(IntentPlanColumns.ID);
		int planIdColumnIndex   = cursor.getColumnIndex(IntentPlanColumns.PLAN_ID);

		// getColumnIndex gives -1 for a column the cursor lacks, and such a row maps to null,
		// which fromCursorList skips.
		if (idColumnIndex == -1 || planIdColumnIndex == -1) {
			return null;
		} else {
			IntentPlan intentPlan = new IntentPlan();
			intentPlan.setId(cursor.getInt(idColumnIndex));
			intentPlan.setPlanId(cursor.getInt(planIdColumnIndex));
			return intentPlan;
		}
	}

	public final List<IntentPlan> fromCursorList(Cursor cursor) {
		List<IntentPlan> list = new LinkedList<>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				IntentPlan plan = fromCursor(cursor);
				if (plan != null)
					list.add(plan);
			} while (cursor.moveToNext());
		}
		Logger.debug(TAG, "List found with " + list.size() + " entries");
		return list;
	}

	public IntentPlan insert(IntentPlan intentPlan) {

		Logger.debug(TAG, "Creating a intent plan");
		Logger.debug(TAG, intentPlan.toString());

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = toContentValues(intentPlan);
		// insert returns the new row id, or -1 on failure, so a failed insert leaves the object
		// with id -1.
		long id = db.insert("intentplan", null, values);

		intentPlan.setId((int) id);

		return intentPlan;
	}

	public final ContentValues toContentValues(IntentPlan intentPlan) {
		ContentValues values = new ContentValues();
		// id is left out so SQLite assigns it through AUTOINCREMENT.
		values.put(IntentPlanColumns.PLAN_ID, intentPlan.getPlanId());
		return values;
	}

	public List<IntentPlan> findByPlanId(int id) {

		Logger.debug(TAG, "Finding intent plan with planId " + id);

		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("intentplan",
				IntentPlanColumns.COLUMNS, IntentPlanColumns.PLAN_ID + " = ?",
				new String[]{String.valueOf(id)},
				null, null, null, null);
		// The list is fully built before the cursor is closed, because closed cursors cannot be
		// read.
		List<IntentPlan> list = fromCursorList(cursor);
		cursor.close();
		return list;

	}

	public void deleteByPlanId(int id) {
		Logger.debug(TAG, "Removing intent plan with planId " + id);
		SQLiteDatabase db = getWritableDatabase();
		db.delete("intentplan", IntentPlanColumns.PLAN_ID + " = ?",
				new String[]{String.valueOf(id)});
	}

}
