package alnoria.common.code;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * One dictionary file: table words(_id = position in sorted word order, word, phonetic, detail).
 * The file is opened on first use and again after CloseDataBase. Lookups run on the UI thread and
 * on the list's lookup thread, so every access is synchronized.
 */
public class DictHelper {
    private final String mDbPath;
    private SQLiteDatabase mDb;

    public DictHelper(Context context, String dbPath, BisObject bisObject) {
        mDbPath = dbPath;
    }

    /**
     * The file is opened read-write because analyseDB writes statistics. A missing or unreadable
     * file throws here. Only checkDB and analyseDB catch that.
     */
    private SQLiteDatabase open() {
        if (mDb == null || !mDb.isOpen())
            mDb = SQLiteDatabase.openDatabase(mDbPath, null, SQLiteDatabase.OPEN_READWRITE);
        return mDb;
    }

    /** Number of entries; 0 when the file is missing or unreadable. */
    public synchronized int checkDB() {
        try (Cursor c = open().rawQuery("SELECT COUNT(*) FROM words", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (RuntimeException e) {
            Log.e("DictHelper", "cannot read " + mDbPath, e);
            return 0;
        }
    }

    /**
     * Returns null when no row has that _id, for example one past the last. The type is always 0
     * here.
     */
    public synchronized WordInfo getWordFromID(int iPosition) {
        try (Cursor c = open().rawQuery("SELECT word, phonetic FROM words WHERE _id = ?",
                new String[]{String.valueOf(iPosition)})) {
            return c.moveToFirst() ? new WordInfo(c.getString(0), c.getString(1), 0) : null;
        }
    }

    /**
     * Position of the first entry at or after strWord in word order (the last entry when there is
     * none); bFound[0] tells whether it is strWord itself.
     */
    public synchronized long lookUpWord(String strWord, boolean[] bFound) {
        bFound[0] = false;
        // The comparison and ORDER BY use the column's collation. _id must follow that same order,
        // or the returned position points at another row.
        try (Cursor c = open().rawQuery("SELECT _id, word FROM words WHERE word >= ? ORDER BY word LIMIT 1",
                new String[]{strWord})) {
            if (c.moveToFirst()) {
                bFound[0] = c.getString(1).equals(strWord);
                return c.getLong(0);
            }
        }
        // strWord sorts after every word, so the last position is returned and bFound stays false.
        try (Cursor c = open().rawQuery("SELECT MAX(_id) FROM words", null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** The entry's HTML, or "" when the word is not in this dictionary. The flags change nothing here. */
    public synchronized String getDetail(String strWord, boolean bFlag1, boolean bFlag2) {
        // Only an exact match counts here. No prefix or case folding is applied.
        try (Cursor c = open().rawQuery("SELECT detail FROM words WHERE word = ?", new String[]{strWord})) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    public synchronized void analyseDB() {
        try {
            open().execSQL("ANALYZE");
        } catch (RuntimeException e) {
            Log.e("DictHelper", "cannot analyse " + mDbPath, e);
        }
    }

    /**
     * The next lookup reopens the file through open().
     */
    public synchronized void CloseDataBase() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }
}
