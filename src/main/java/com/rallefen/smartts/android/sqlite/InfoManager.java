/*
 * Opens the app's SQLite database through an inline helper that creates the member table on first
 * use, and offers a batch insert and a delete of all rows.
 */
package com.rallefen.smartts.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallefen.smartts.android.sqlite.model.MemberInfo;

import java.util.ArrayList;

/**
 * 
 * 会员信息表的本地操作
 * 
 */
public class InfoManager {

	private SQLiteOpenHelper helper;

	public InfoManager(Context context) {
		helper = new SQLiteOpenHelper(context, Sqlite.DATABASE_NAME, null, Sqlite.DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when the database file is first created; a version bump calls
				// onUpgrade instead, which leaves the schema unchanged.
				db.execSQL("CREATE TABLE " + Sqlite.TABLE_MEMBER
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, age INTEGER, name TEXT, website TEXT, weibo TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 添加会员信息 */
	public void add(ArrayList<MemberInfo> infoArr) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// All rows go in one transaction: an exception on any insert skips
		// setTransactionSuccessful, so endTransaction rolls back every row of the batch.
		db.beginTransaction();
		try {
			for (MemberInfo info : infoArr) {
				// Values are bound as arguments rather than joined into the SQL text.
				db.execSQL("INSERT INTO " + Sqlite.TABLE_MEMBER + " (age, name, website, weibo) VALUES (?, ?, ?, ?)",
						new Object[]{info.age, info.name, info.website, info.weibo});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 清空会员信息 */
	public void clearData() {
		// A null where clause deletes every row; the table itself remains.
		helper.getWritableDatabase().delete(Sqlite.TABLE_MEMBER, null, null);
	}
}
