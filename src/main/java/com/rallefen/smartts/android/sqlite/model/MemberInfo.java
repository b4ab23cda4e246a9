/*
 * Holds one local member's age, name, website and weibo as public fields, with no logic of its
 * own.
 */
package com.rallefen.smartts.android.sqlite.model;

/**
 * 本地会员信息
 */
public class MemberInfo {
	public int age;
	public String name;
	public String website;
	public String weibo;
}
