package com.norvivia.newlms.Groups;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.Objects.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The lessons kept on this device for offline study (each saved once its file is downloaded), by tab. */
public class OfflineChannelDbHelper extends SQLiteOpenHelper {

    public interface AssignmentListener {
        void onLoaded(Assignment assignment, JSONArray questions, JSONArray answers);
    }

    private final ManagedActivity activity;
    private final boolean readOnly;

    public OfflineChannelDbHelper(ManagedActivity activity, boolean readOnly) {
        super(activity, "offline_channels.db", null, 1);
        this.activity = activity;
        this.readOnly = readOnly;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE posts (id TEXT PRIMARY KEY, tabid TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private SQLiteDatabase db() {
        return readOnly ? getReadableDatabase() : getWritableDatabase();
    }

    public void savePost(Post post, String tabId) {
        ContentValues values = new ContentValues();
        values.put("id", post.getId());
        values.put("tabid", tabId);
        values.put("data", post.toString());
        db().insertWithOnConflict("posts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    /** The kept lessons of the tab, as the JSON array text the server sends for it. */
    public String getTab(String tabId) {
        JSONArray posts = new JSONArray();
        try (Cursor cursor = db().query("posts", new String[]{"data"}, "tabid = ?", new String[]{tabId}, null, null, "rowid")) {
            while (cursor.moveToNext()) posts.put(new JSONObject(cursor.getString(0)));
        } catch (JSONException ignored) {
            // rows are written from Post JSON
        } finally {
            close();
        }
        return posts.toString();
    }

    /** Hands on the kept assignment postId with its questions and answers; nothing when it is not kept. */
    public void getAssignment(String postId, AssignmentListener listener) {
        JSONObject data = null;
        try (Cursor cursor = db().query("posts", new String[]{"data"}, "id = ?", new String[]{postId}, null, null, null)) {
            if (cursor.moveToFirst()) data = new JSONObject(cursor.getString(0));
        } catch (JSONException ignored) {
            // rows are written from Post JSON
        } finally {
            close();
        }
        if (data != null) listener.onLoaded(new Assignment(activity, data), data.optJSONArray("questions"), data.optJSONArray("answers"));
    }
}
