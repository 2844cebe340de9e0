/*
 * SQLiteOpenHelper for the department database, which creates both tables on first open. Each
 * sub-department row repeats its parent's fId next to its own cId and cName, and that shared fId
 * is how the two tables link.
 */
package com.dorvivan.doctor.cloud.clinic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The department database: keshi_ke (departments) and keshi_shi (their sub-departments, linked
 * by fId), as KeshiDBManager reads and writes them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "keshi.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade reuse onCreate after dropping the tables, and makes a
		// repeated call harmless.
		db.execSQL("CREATE TABLE IF NOT EXISTS keshi_ke"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, fId VARCHAR, fName VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS keshi_shi"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, fId VARCHAR, cId VARCHAR, cName VARCHAR)");
	}

	/** The tables hold only data fetched from the server, so a new version starts them empty. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS keshi_ke");
		db.execSQL("DROP TABLE IF EXISTS keshi_shi");
		onCreate(db);
	}
}
