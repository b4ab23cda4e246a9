/*
 * Lazily created singleton whose updateLocalData writes one fixed sample MemberInfo through a new
 * InfoManager and then calls clearData on that same manager.
 */
package com.rallefen.smartts.android.sqlite;

import android.content.Context;

import com.rallefen.smartts.android.sqlite.model.MemberInfo;

import java.util.ArrayList;

/**
 * 
 * 本地数据库管理类
 * 
 */
public class SqliteManager {

	private SqliteManager() {
	}

	private static SqliteManager instance = null;

	/** 获取单例模式对象 */
	public static SqliteManager getInstance() {
		// Created on the first call and reused after that.
		if (null == instance) {
			instance = new SqliteManager();
		}
		return instance;
	}

	/** 本地动作：清楚缓存操作 */
	public void updateLocalData(Context context) {
		InfoManager manager = new InfoManager(context);
		ArrayList<MemberInfo> infoArr = new ArrayList<MemberInfo>();
		MemberInfo member = new MemberInfo();
		member.age = 21;
		member.name = "校长";
		member.website = "www.baidu.com";
		member.weibo = "www.baidu.com";
		infoArr.add(member);
		// The add runs before clearData, on the same InfoManager instance.
		manager.add(infoArr);

		manager.clearData();
	}
}
