package com.lorvavo.kdt.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvavo.kdt.util.FileUtils;

import java.io.IOException;

/**
 * The app database "kdt". A database without a version (the empty file KDTApplication leaves when
 * the asset copy fails, or a copy that carries no user_version) gets the tables and seed data of
 * the asset "kdt.sql".
 */
public class SQLHelper extends SQLiteOpenHelper {

	private final Context context;

	public SQLHelper(Context context) {
		super(context, "kdt", null, 1);
		this.context = context;
	}

	/**
	 * Runs kdt.sql: "--" comment lines are dropped and statements end with ";" at a line end.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String text;
		try {
			text = FileUtils.read(context.getAssets().open("kdt.sql"), "UTF-8", new StringBuilder()).toString();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (String s : text.replaceAll("(?m)^\\s*--.*$", "").split(";[ \\t]*(\\r?\\n|$)")) {
			if (s.trim().length() > 0) {
				db.execSQL(s);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The session token stored by LOGIN, or "" when not logged in.
	 */
	public String getToken() {
		Cursor c = getReadableDatabase().query("user_info", new String[] { "value" }, "key=?", new String[] { "token" }, null, null, null);
		String token = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return token == null ? "" : token;
	}
}
