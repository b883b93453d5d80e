/*
 * Keeps, in a local SQLite table, the pairs of post id and user id that have been saved, and
 * answers whether a given pair is stored. The two-column primary key holds each pair once. Each
 * method closes the helper when it finishes, so every call reopens the database.
 */
package com.norvivia.newlms.Groups;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvivia.newlms.ManagedActivity;

/** The lessons each account on this device has been allowed to watch. */
public class PostPermissionDB extends SQLiteOpenHelper {

    public PostPermissionDB(ManagedActivity activity) {
        super(activity, "post_permissions.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key over both columns is what lets savePermission drop a repeated pair
        // instead of adding a second row.
        db.execSQL("CREATE TABLE permissions (postid TEXT, userid TEXT, PRIMARY KEY (postid, userid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean permissionExists(String postId, String userId) {
        try (Cursor cursor = getReadableDatabase().query("permissions", null, "postid = ? AND userid = ?",
                new String[]{postId, userId}, null, null, null)) {
            // This is true only when at least one row matched, so no match means no permission.
            return cursor.moveToFirst();
        } finally {
            close();
        }
    }

    public void savePermission(String postId, String userId) {
        ContentValues values = new ContentValues();
        values.put("postid", postId);
        values.put("userid", userId);
        // CONFLICT_IGNORE leaves an existing pair untouched and raises no error.
        getWritableDatabase().insertWithOnConflict("permissions", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        close();
    }
}
