/*
 * Keeps one SQLite table of voice recordings (name, file path, length) and counts, fetches by
 * position and deletes its rows. A single static listener is shared by every instance, so
 * whichever object registered last is the one notified when addRecording inserts a row. getItemAt
 * and getCount let a list walk the rows by position, oldest first.
 */
package com.norvivia.newlms.VoiceRecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvivia.newlms.VoiceRecorder.listeners.OnDatabaseChangedListener;

/** The recordings kept on the device, oldest first; the listener hears each new one. */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "recordings";
    /**
     * Static, so it is shared by all DBHelper instances and outlives the object that set it.
     */
    private static OnDatabaseChangedListener listener;

    public DBHelper(Context context) {
        super(context, "saved_recordings.db", null, 1);
    }

    public static void setOnDatabaseChangedListener(OnDatabaseChangedListener changedListener) {
        listener = changedListener;
    }

    /**
     * Clears only if the caller is still the registered listener, so releasing an older listener
     * cannot remove a newer one.
     */
    public static void releaseOnDatabaseChangedListener(OnDatabaseChangedListener changedListener) {
        if (listener == changedListener) listener = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // length holds milliseconds, the elapsed time RecordingService passes in.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, file_path TEXT, length INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Keeps a finished recording and tells the listener. */
    public void addRecording(String name, String filePath, long length) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("file_path", filePath);
        values.put("length", length);
        getWritableDatabase().insert(TABLE, null, values);
        // Only this method notifies; removeItemWithId deletes without calling the listener.
        if (listener != null) listener.onNewDatabaseEntryAdded();
    }

    public RecordingItem getItemAt(int position) {
        // Rows are sorted by _id, so position 0 is the oldest row; try-with-resources closes the
        // cursor on every return path.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "file_path"}, null, null, null, null, "_id")) {
            // A position past the end, or a negative one, makes moveToPosition fail, and the
            // caller gets null.
            if (!cursor.moveToPosition(position)) return null;
            return new RecordingItem(cursor.getInt(0), cursor.getString(1));
        }
    }

    public int getCount() {
        // queryNumEntries returns a long, which is narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    public void removeItemWithId(int id) {
        getWritableDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(id)});
    }
}
