package com.dalrira.persist;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalrira.entities.Users;

import java.lang.reflect.Field;

/**
 * The app's SQLite database. The constructor opens (or creates) it; createTable then needs it open.
 */
public class DbOps {
	private static final String DB_NAME = "mcblite.db";

	private static SQLiteDatabase db;

	public DbOps(Activity activity) {
		db = activity.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/**
	 * One column per public field of the entity: int fields as INTEGER, the others as TEXT.
	 */
	public static void createTable(Users user) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS Users (");
		String separator = "";
		for (Field field : user.getClass().getFields()) {
			sql.append(separator).append(field.getName()).append(field.getType() == int.class ? " INTEGER" : " TEXT");
			separator = ", ";
		}
		db.execSQL(sql.append(")").toString());
	}
}
