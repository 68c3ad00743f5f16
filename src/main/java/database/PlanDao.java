/*
 * Reads and writes weekly plans in the plan table, where each row has a name, a time stored as
 * epoch milliseconds, an enabled flag and one flag per weekday. toContentValues and fromCursor
 * convert between Plan objects and rows; each query maps its cursor through fromCursorList and
 * closes it, and findAll and findByDay then sort the result with PlanComparator. Weekday selection
 * goes through getDayQuery, and deleteList turns the ids from getIds into one IN clause.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralbevel.android.weeklyplanner.model.Plan;

import util.IntBooleans;
import util.Logger;
import comparator.PlanComparator;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class PlanDao extends PlannerDatabaseHelper<Plan> {

	public static PlanDao instance;
	public static final String TAG = Logger.getTag(PlanDao.class);

	public PlanDao(Context context) {
		super(context);
	}

	/**
	 * Creates the DAO once from the application context and returns that same instance afterwards.
	 */
	public static PlanDao getInstance(Context context) {
		if (instance == null) {
			instance = new PlanDao(context.getApplicationContext());
		}
		return instance;
	}

	// Day index 0 is Sunday, 6 is Saturday
	public final String getDayQuery(int day) {
		// Any day outside 0 to 6 matches no case, so the query stays null; for example, day 3
		// selects rows with is_wednesday = 1.
		String query = null;
		switch (day) {
			case 0:
				query =  "SELECT * FROM plan WHERE is_sunday = 1";
				break;
			case 1:
				query = "SELECT * FROM plan WHERE is_monday = 1";
				break;
			case 2:
				query =  "SELECT * FROM plan WHERE is_tuesday = 1";
				break;
			case 3:
				query =  "SELECT * FROM plan WHERE is_wednesday = 1";
				break;
			case 4:
				query =  "SELECT * FROM plan WHERE is_thursday = 1";
				break;
			case 5:
				query =  "SELECT * FROM plan WHERE is_friday = 1";
				break;
			case 6:
				query =  "SELECT * FROM plan WHERE is_saturday = 1";
				break;
		}
		return query;
	}

	public void deleteList(List<Plan> plans) {
		Logger.debug(TAG, "Removing plan list size " + plans.size());
		// An empty list makes no database call.
		if (plans.size() > 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			String raw = "DELETE FROM plan WHERE id IN (%s)";
			// Plans with ids 3 and 7 give DELETE FROM plan WHERE id IN (3, 7); the ids are
			// integers, so they are written straight into the statement.
			String formatted = String.format(raw, TextUtils.join(", ", getIds(plans)));

			db.execSQL(formatted);
		}
	}

	public void update(Plan plan) {

		Logger.debug(TAG, "Updating plan id " + plan.getId());
		Logger.debug(TAG, plan.toString());

		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = toContentValues(plan);

		// Overwrites every column from toContentValues on the row whose id equals plan.getId(); no
		// row changes if that id is absent.
		db.update("plan",
				values,
				"id = ?",
				new String[]{String.valueOf(plan.getId())});

	}

	public final List<Plan> fromCursorList(Cursor cursor) {
		List<Plan> list = new LinkedList<>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Plan plan = fromCursor(cursor);
				if (plan != null)
					list.add(plan);
			} while (cursor.moveToNext());
		}
		Logger.debug(TAG, "List found with "+list.size()+ " entries");
		return list;
	}

	public final Plan fromCursor(Cursor cursor) {

		int idColumnIndex           = cursor.getColumnIndex("id");
		int nameColumnIndex         = cursor.getColumnIndex("name");
		int timeColumnIndex         = cursor.getColumnIndex("time");
		int isEnabledColumnIndex    = cursor.getColumnIndex("is_enabled");
		int isSundayColumnIndex     = cursor.getColumnIndex("is_sunday");
		int isMondayColumnIndex     = cursor.getColumnIndex("is_monday");
		int isTuesdayColumnIndex    = cursor.getColumnIndex("is_tuesday");
		int isWednesdayColumnIndex  = cursor.getColumnIndex("is_wednesday");
		int isThursdayColumnIndex   = cursor.getColumnIndex("is_thursday");
		int isFridayColumnIndex     = cursor.getColumnIndex("is_friday");
		int isSaturdayColumnIndex   = cursor.getColumnIndex("is_saturday");

		// All eleven columns must be present; any one missing gives -1 and the whole row maps to
		// null.
		if (idColumnIndex == -1 || nameColumnIndex == -1 || timeColumnIndex == -1 ||
				isEnabledColumnIndex == -1 || isSundayColumnIndex == -1 || isMondayColumnIndex == -1 ||
				isTuesdayColumnIndex == -1 || isWednesdayColumnIndex == -1 || isThursdayColumnIndex == -1 ||
				isFridayColumnIndex == -1 || isSaturdayColumnIndex == -1) {
			return null;
		} else {
			Plan plan = new Plan();
			plan.setId(cursor.getInt(idColumnIndex));
			plan.setName(cursor.getString(nameColumnIndex));
			// time holds milliseconds since the epoch, the same value toContentValues stores from
			// getTime().
			plan.setTime(new Date(cursor.getLong(timeColumnIndex)));
			plan.setEnabled(IntBooleans.toBoolean(cursor.getInt(isEnabledColumnIndex)));
			plan.setSunday(IntBooleans.toBoolean(cursor.getInt(isSundayColumnIndex)));
			plan.setMonday(IntBooleans.toBoolean(cursor.getInt(isMondayColumnIndex)));
			plan.setTuesday(IntBooleans.toBoolean(cursor.getInt(isTuesdayColumnIndex)));
			plan.setWednesday(IntBooleans.toBoolean(cursor.getInt(isWednesdayColumnIndex)));
			plan.setThursday(IntBooleans.toBoolean(cursor.getInt(isThursdayColumnIndex)));
			plan.setFriday(IntBooleans.toBoolean(cursor.getInt(isFridayColumnIndex)));
			plan.setSaturday(IntBooleans.toBoolean(cursor.getInt(isSaturdayColumnIndex)));
			return plan;
		}
	}

	public Plan insert(Plan plan) {

		Logger.debug(TAG, "Creating a plan");
		Logger.debug(TAG, plan.toString());

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = toContentValues(plan);

		// A failed insert returns -1, which then becomes the plan's id.
		long id = db.insert("plan", null, values);
		plan.setId((int) id);

		return plan;
	}

	public final ContentValues toContentValues(Plan plan) {
		ContentValues values = new ContentValues();
		values.put("name", plan.getName());
		// The plan's time must be set, since getTime() is called on it directly.
		values.put("time", plan.getTime().getTime());
		// SQLite stores these booleans as 1 or 0, which is the value getDayQuery tests with = 1.
		values.put("is_enabled", plan.isEnabled());
		values.put("is_sunday", plan.isSunday());
		values.put("is_monday", plan.isMonday());
		values.put("is_tuesday", plan.isTuesday());
		values.put("is_wednesday", plan.isWednesday());
		values.put("is_thursday", plan.isThursday());
		values.put("is_friday", plan.isFriday());
		values.put("is_saturday", plan.isSaturday());
		return values;
	}

	public List<Plan> findAll() {
		Logger.debug(TAG, "Finding all plans");
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM plan", null);
		List<Plan> sortable = fromCursorList(cursor);
		cursor.close();
		// The order comes from PlanComparator, not from the query.
		Collections.sort(sortable, new PlanComparator());
		return sortable;
	}

	public List<Plan> findByDay(int day) {
		Logger.debug(TAG, "Finding plans by day");
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(getDayQuery(day), null);
		List<Plan> sortable = fromCursorList(cursor);
		cursor.close();
		Collections.sort(sortable, new PlanComparator());
		return sortable;
	}

	public Plan findById(int id) {
		Logger.debug(TAG, "Finding plan with planId " + id);
		SQLiteDatabase db = this.getWritableDatabase();
		// try-with-resources closes the cursor on every return path.
		try (Cursor cursor = db.rawQuery("SELECT * FROM plan WHERE id = ?", new String[]{String.valueOf(id)})) {
			if (cursor != null) {
				cursor.moveToFirst();
				// id is the primary key, so there is at most one row; zero rows means no plan has
				// this id.
				if (cursor.getCount() == 0)
					return null;
				else
					return fromCursor(cursor);
			}
			return null;
		}
	}

	public final Integer[] getIds(List<Plan> plans) {
		Integer ids[] = new Integer[plans.size()];
		// Keeps list order, so ids[i] is the id of plans.get(i).
		for (int i = 0; i < plans.size(); i++) {
			ids[i] = plans.get(i).getId();
		}
		return ids;
	}
}
