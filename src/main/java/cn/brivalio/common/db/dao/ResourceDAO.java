/*
 * SQLite store of downloaded resources in table resource of brivalio.db, schema version 1. get
 * reads one row by id into a ResourceTO, and insertOrUpdate writes one.
 */
package cn.brivalio.common.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.brivalio.common.model.ResourceTO;

/**
 * 已下载的SDK资源
 */
public class ResourceDAO extends SQLiteOpenHelper {
	private static final String TABLE = "resource";

	public ResourceDAO(Context ctx) {
		super(ctx, "brivalio.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key, so insertOrUpdate's CONFLICT_REPLACE replaces the whole row for
		// an id that already exists.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, version INTEGER, filePath TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ResourceTO get(Long id) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "name", "version", "filePath" },
				"id = ?", new String[] { String.valueOf(id) }, null, null, null);
		try {
			// When no row has the id, the method returns null, and the cursor is still closed by
			// finally.
			if (!cursor.moveToFirst()) {
				return null;
			}
			ResourceTO res = new ResourceTO();
			res.setId(id);
			// Column indexes follow the projection order: name is 0, version is 1, filePath is 2.
			res.setName(cursor.getString(0));
			res.setVersion(cursor.getInt(1));
			res.setFilePath(cursor.getString(2));
			return res;
		} finally {
			cursor.close();
		}
	}

	public void insertOrUpdate(ResourceTO res) {
		ContentValues values = new ContentValues();
		values.put("id", res.getId());
		values.put("name", res.getName());
		values.put("version", res.getVersion());
		values.put("filePath", res.getFilePath());
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
