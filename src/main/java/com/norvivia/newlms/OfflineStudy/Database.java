package com.norvivia.newlms.OfflineStudy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.VideoPlayers.Video;

import java.io.File;
import java.util.ArrayList;

/**
 * The memory card's video catalogue: the SQLite files Videos/science.db and Videos/arts.db under
 * the card's root, each with the tables subjects(id, subject) and videos(id, subject_id, class,
 * name, file). The card is only read.
 */
public class Database {

    /** A subject on the card. */
    public static class VideoCategory {
        private final String id;
        private final String subject;

        VideoCategory(String id, String subject) {
            this.id = id;
            this.subject = subject;
        }

        public String getId() {
            return id;
        }

        public String getSubject() {
            return subject;
        }
    }

    private final Global global;
    private final ArrayList<SQLiteDatabase> catalogues = new ArrayList<>();

    public Database(Global global, ManagedActivity activity) {
        this.global = global;
    }

    /** Opens the catalogues present on the card. */
    public void load() {
        for (String name : new String[]{"science.db", "arts.db"}) {
            File file = new File(global.getroot() + "Videos/" + name);
            if (file.exists()) catalogues.add(SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY));
        }
    }

    public ArrayList<VideoCategory> getSubjects() {
        ArrayList<VideoCategory> subjects = new ArrayList<>();
        for (Cursor c : query("SELECT id, subject FROM subjects ORDER BY id")) {
            while (c.moveToNext()) subjects.add(new VideoCategory(c.getString(0), c.getString(1)));
            c.close();
        }
        return subjects;
    }

    /** The class codes ("1".."6") that have videos of the subject. */
    public ArrayList<String> getSubjectClasses(String subjectId) {
        ArrayList<String> classes = new ArrayList<>();
        for (Cursor c : query("SELECT DISTINCT class FROM videos WHERE subject_id = ? ORDER BY class", subjectId)) {
            while (c.moveToNext()) classes.add(c.getString(0));
            c.close();
        }
        return classes;
    }

    public ArrayList<Video> getVideos(String subjectId, String classCode) {
        ArrayList<Video> videos = new ArrayList<>();
        for (Cursor c : query("SELECT name, file FROM videos WHERE subject_id = ? AND class = ? ORDER BY id", subjectId, classCode)) {
            while (c.moveToNext()) videos.add(new Video(c.getString(0), c.getString(1)));
            c.close();
        }
        return videos;
    }

    /** Records which edition of the card this is ("sdversion"). */
    public void updateDbVersion(String version) {
        global.saverec("sdversion", version);
    }

    private ArrayList<Cursor> query(String sql, String... args) {
        ArrayList<Cursor> cursors = new ArrayList<>();
        for (SQLiteDatabase db : catalogues) cursors.add(db.rawQuery(sql, args));
        return cursors;
    }
}
