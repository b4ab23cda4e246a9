/*
 * Holds constants for the local SQLite database: file name, schema version, log tag and member
 * table name.
 */
package com.rallefen.smartts.android.sqlite;

/**
 * 
 * 本地数据库类
 * 
 */
public class Sqlite {

	public static final String TAG = "SQLite";
	public static final String DATABASE_NAME = "smartts.db";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_MEMBER = "member";
	
	public Sqlite(){
		
	}
}
