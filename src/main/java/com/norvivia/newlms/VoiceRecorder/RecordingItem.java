package com.norvivia.newlms.VoiceRecorder;

/** One recording kept on the device: its row id and its file. */
public class RecordingItem {
    private final int id;
    private final String filePath;

    public RecordingItem(int id, String filePath) {
        this.id = id;
        this.filePath = filePath;
    }

    public int getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }
}
