package com.norvivia.newlms.Utils;

import java.util.HashMap;

/** The titles of the lessons whose files the app downloads, by file address. */
public class NameMapperDatabase {
    private static final NameMapperDatabase INSTANCE = new NameMapperDatabase();
    private final HashMap<String, String> titles = new HashMap<>();

    public static NameMapperDatabase getInstance() {
        return INSTANCE;
    }

    public synchronized void savePost(String title, String url) {
        titles.put(url, title);
    }
}
