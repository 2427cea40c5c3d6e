/*
 * Holds one process-wide ParkDbHelper built from the app's configured database name, version and
 * cached SQL statements, and hands out SQLiteDatabase handles through synchronized getters. Each
 * getter asks the helper again and records the latest handle in its field.
 */
package com.elmetia.pp.util;

import android.database.sqlite.SQLiteDatabase;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;

/**
 * 数据库管理器
 */
public class DatabaseManager {
	private ParkDbHelper dbHelper;
	private static DatabaseManager instance;
	SQLiteDatabase readableDb;
	SQLiteDatabase writableDb;

	public DatabaseManager() {
		// Needs AppApplication and its data cache to be set up before the first call.
		dbHelper = new ParkDbHelper(AppApplication.getInstance(), AppConfig.DatabaseConfig.dbName, null,
				AppConfig.DatabaseConfig.dbVersion, AppApplication.getInstance().dataCacheManager.sqlStatements);
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	public synchronized SQLiteDatabase getReadableDb() {
		readableDb = dbHelper.getReadableDatabase();
		return readableDb;
	}

	public synchronized SQLiteDatabase getWritableDb() {
		writableDb = dbHelper.getWritableDatabase();
		return writableDb;
	}

	public synchronized void close() {
	}
}
