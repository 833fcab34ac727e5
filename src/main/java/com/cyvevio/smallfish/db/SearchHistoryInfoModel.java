/*
 * Stores search keywords in a local SQLite table: insert adds one row per search, and queryList
 * reads every keyword back. Each call opens and closes its own database handle.
 */
package com.cyvevio.smallfish.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvevio.smallfish.db.bean.SearchHistoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The searched keywords, one row a search.
 */
public class SearchHistoryInfoModel extends SQLiteOpenHelper {

    private static final String TABLE = "search_history";

    public SearchHistoryInfoModel(Context context) {
        // Database file at version 1; onCreate runs only when the file is first created.
        super(context, "smallfish.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Ids only grow, so _id DESC gives newest first. The same keyword searched twice is kept
        // as two rows.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_word TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(SearchHistoryInfo info) {
        ContentValues values = new ContentValues();
        values.put("key_word", info.getKey_word());
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Returns the new row id, or -1 when the insert fails, as with a null keyword against
            // NOT NULL.
            return db.insert(TABLE, null, values);
        }
    }

    /**
     * Every row, newest first.
     */
    public List<SearchHistoryInfo> queryList() {
        List<SearchHistoryInfo> list = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(TABLE, new String[]{"key_word"}, null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                SearchHistoryInfo info = new SearchHistoryInfo();
                info.setKey_word(cursor.getString(0));
                list.add(info);
            }
        }
        return list;
    }
}
