/*
 * Stores history and favorites in two tables with the same shape, and each (word, dict type) pair
 * appears at most once per table. A public method picks its table and then calls a shared private
 * add, remove, get or count, so both lists follow the same rules. Rows are read by position,
 * newest first, one row per call.
 */
package alnoria.common.code;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * History and favorites: one table each of (word, dict type, time), read newest first.
 */
public class HisHelper extends SQLiteOpenHelper {
    private static final String HISTORY = "history";
    private static final String FAVORITE = "favorite";

    public HisHelper(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables have the same columns, so the shared helpers below can take the table name
        // as a parameter. The names come only from the two constants.
        for (String table : new String[]{HISTORY, FAVORITE})
            db.execSQL("CREATE TABLE " + table + " (word TEXT NOT NULL, type INTEGER NOT NULL, time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Re-adding a word moves it to the top.
    private void add(String table, String word, int type) {
        // The delete comes before the insert, so the table never holds duplicates. For example,
        // searching apple, cat, dog, apple leaves three rows, with apple newest, then dog, then
        // cat.
        remove(table, word, type);
        getWritableDatabase().execSQL("INSERT INTO " + table + " (word, type, time) VALUES (?, ?, ?)",
                new Object[]{word, type, System.currentTimeMillis()});
    }

    private void remove(String table, String word, int type) {
        getWritableDatabase().delete(table, "word = ? AND type = ?", new String[]{word, String.valueOf(type)});
    }

    private WordInfo get(String table, int position) {
        // Position 0 is the newest row. Ordering on rowid as well keeps two adds made in the same
        // millisecond in insert order. A position past the end returns no row, and the method
        // gives null.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT word, type FROM " + table
                + " ORDER BY time DESC, rowid DESC LIMIT 1 OFFSET ?", new String[]{String.valueOf(position)})) {
            // The tables store no phonetic, so entries read from them carry an empty one.
            return c.moveToFirst() ? new WordInfo(c.getString(0), "", c.getInt(1)) : null;
        }
    }

    private int count(String table) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public void AddHistory(String word, int type) { add(HISTORY, word, type); }
    public void AddFavorite(String word, int type) { add(FAVORITE, word, type); }
    public void Removehistory(String word, int type) { remove(HISTORY, word, type); }
    public void RemoveFavorite(String word, int type) { remove(FAVORITE, word, type); }
    public void RemoveAllHistory() { getWritableDatabase().delete(HISTORY, null, null); }
    public void RemoveAllFavorite() { getWritableDatabase().delete(FAVORITE, null, null); }
    public WordInfo getHistoryFromID(int position) { return get(HISTORY, position); }
    public WordInfo getFavoriteFromID(int position) { return get(FAVORITE, position); }
    public int getHisCount() { return count(HISTORY); }
    public int getFavCount() { return count(FAVORITE); }

    /**
     * Returns true if at least one matching row exists. It answers for the word in this one
     * dictionary type only.
     */
    public boolean isFavorite(String word, int type) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM " + FAVORITE + " WHERE word = ? AND type = ?",
                new String[]{word, String.valueOf(type)})) {
            return c.moveToFirst();
        }
    }
}
