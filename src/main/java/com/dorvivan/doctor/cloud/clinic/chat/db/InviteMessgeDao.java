/*
 * Wraps one SQLite helper over a separate invitation database and offers deletion by sender. The
 * table is created on first open with an auto-increment id and sender, reason and time as text
 * columns. A version change drops and recreates the table, which loses all stored rows.
 */
package com.dorvivan.doctor.cloud.clinic.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat invitations kept on the phone, one row per invitation, in their own small database.
 */
public class InviteMessgeDao {

	private static final String DB_NAME = "invite_msg.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "new_friends_msgs";
	/**
	 * The sender column is named username, and deleteMessage matches it exactly.
	 */
	private static final String COLUMN_NAME_FROM = "username";

	private InviteDbHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = new InviteDbHelper(context);
	}

	/** Deletes every invitation from this user. */
	public void deleteMessage(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The name is passed as a bound argument, not joined into the SQL text. Every row from
			// that sender is removed, and an unknown name removes nothing.
			db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { username });
		}
	}

	private static class InviteDbHelper extends SQLiteOpenHelper {

		InviteDbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_NAME_FROM + " TEXT, reason TEXT, time TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
