/*
 * ORMLite open helper for the local SQLite file, with one shared instance per application context.
 * The TABLES array drives both steps: table creation on first open, and drop-and-recreate when
 * DB_VERSION rises. Every entity class needs an entry there to get a table.
 */
package com.priroria.stock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.priroria.stock.db.entity.ChoiceStock;
import com.priroria.stock.db.entity.GainLoss;
import com.priroria.stock.db.entity.SearchStock;
import com.priroria.stock.db.entity.User;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DB_NAME = "stock.db";
	private static final int DB_VERSION = 1;
	/**
	 * Creation and dropping both walk this array in order, so a class left out is never created or
	 * dropped.
	 */
	private static final Class<?>[] TABLES = { User.class, SearchStock.class, ChoiceStock.class, GainLoss.class };

	private static DatabaseHelper instance;
	private Context context;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Only the application context is ever cached, so the helper never holds an Activity; a new
	 * helper is built only when that context differs from the cached one.
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DatabaseHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// Passing true ignores errors for tables that are missing, so a partial schema
				// still upgrades; every stored row is lost because onCreate then rebuilds empty
				// tables.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}
}
