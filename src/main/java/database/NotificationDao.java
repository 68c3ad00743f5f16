/*
 * Stores and reads notification text in the notification table. insert writes the text and copies
 * the generated id onto the object, findAll reads every row through fromCursorList and fromCursor,
 * and deleteAll clears the table. Column names are written as literals that match the table built
 * by PlannerDatabaseHelper.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralbevel.android.weeklyplanner.model.Notification;

import util.Logger;

import java.util.LinkedList;
import java.util.List;

public final class NotificationDao extends PlannerDatabaseHelper<Notification> {

	public static NotificationDao instance;
	public static final String TAG = Logger.getTag(NotificationDao.class);

	public NotificationDao(Context context) {
		super(context);
	}

	/**
	 * Creates the DAO once from the application context and hands back that same instance on later
	 * calls.
	 */
	public static NotificationDao getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationDao(context.getApplicationContext());
		}
		return instance;
	}

	public final List<Notification> fromCursorList(Cursor cursor) {
		List<Notification> list = new LinkedList<>();
		// A null or empty cursor yields an empty list, never null.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Notification notification = fromCursor(cursor);
				if (notification != null)
					list.add(notification);
			} while (cursor.moveToNext());
		}
		Logger.debug(TAG, "List found with "+list.size()+ " entries");
		return list;
	}

	public final Notification fromCursor(Cursor cursor) {

		int idColumnIndex			= cursor.getColumnIndex("id");
		int notificationColumnIndex = cursor.getColumnIndex("notification");

		// Both id and notification must be present; otherwise the row maps to null and is left out
		// of the list.
		if (idColumnIndex == -1 || notificationColumnIndex == -1) {
			return null;
		} else {
			Notification notification = new Notification();
			notification.setId(cursor.getInt(idColumnIndex));
			notification.setNotification(cursor.getString(notificationColumnIndex));
			return notification;
		}
	}

	public Notification insert(Notification notification) {
		Logger.debug(TAG, "Creating a notification");
		Logger.debug(TAG, notification.toString());
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = toContentValues(notification);

		// A failed insert returns -1, which then becomes the notification's id.
		long id = db.insert("notification", null, values);
		notification.setId((int) id);

		return notification;
	}

	public final ContentValues toContentValues(Notification notification) {
		ContentValues values = new ContentValues();
		values.put("notification", notification.getNotification());
		return values;
	}

	public List<Notification> findAll() {
		Logger.debug(TAG, "Finding all notification");
		SQLiteDatabase db	= this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM notification", null);
		List<Notification> list = fromCursorList(cursor);
		cursor.close();
		return list;
	}

	public void deleteAll() {
		Logger.debug(TAG, "Removing all notifications");
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row; with AUTOINCREMENT, later inserts still get ids above the largest one
		// used before.
		db.execSQL("DELETE FROM notification");
	}
}
