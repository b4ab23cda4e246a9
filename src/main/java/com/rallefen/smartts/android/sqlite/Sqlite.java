package com.rallefen.smartts.android.sqlite;

/**
 * 
 * 本地数据库类
 * 
 */
public class Sqlite {

	public static final String TAG = "SQLite";
	
	public Sqlite(){
		
	}
}
