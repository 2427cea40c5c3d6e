/*
 * Supplies onCreate with a caller-given list of SQL statements. SQLiteOpenHelper runs onCreate
 * inside a transaction, so a failing statement rolls the whole creation back. onUpgrade is empty,
 * so raising the version changes no tables.
 */
package com.elmetia.pp.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * 本地数据库：首次创建时依次执行启动时读入的建表与初始数据语句（assets 中的 sqls 与 plate_no）
 */
public class ParkDbHelper extends SQLiteOpenHelper {

	private final List<String> sqls;

	public ParkDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, List<String> sqls) {
		super(context, name, factory, version);
		this.sqls = sqls;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The list is read only here, when the database file is first created, and must not be
		// null.
		for (String sql : sqls) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
