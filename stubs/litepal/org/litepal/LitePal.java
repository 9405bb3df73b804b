// Stand-in for LitePal's org.litepal.LitePal: the entry point that initialises the ORM with the
// application's Context. Here it opens one SQLite database ("iscore.db") through the platform's
// SQLiteOpenHelper; the tables are created by DataSupport when each model class is first used.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

	private static final String DB_NAME = "iscore.db";
	private static final int DB_VERSION = 1;

	private static SQLiteOpenHelper helper;

	/**
	 * Called from the Application's onCreate. Opens the database; a second call (a new
	 * Application in the same process) closes the earlier one and opens the new one.
	 */
	public static synchronized void initialize(Context context) {
		if (helper != null) {
			helper.close();
		}
		helper = new SQLiteOpenHelper(context.getApplicationContext() != null
				? context.getApplicationContext() : context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// tables are created lazily, per model class
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		helper.getWritableDatabase();
	}

	/**
	 * The open database. Throws when initialize(Context) has not been called.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (helper == null) {
			throw new IllegalStateException("LitePal.initialize(Context) has not been called");
		}
		return helper.getWritableDatabase();
	}
}
