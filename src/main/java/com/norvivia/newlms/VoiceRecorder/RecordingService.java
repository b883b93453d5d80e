/*
 * Runs a started service that records the microphone to an MPEG-4/AAC file from the first start
 * command until the service is destroyed. The file name is numbered from DBHelper's current row
 * count, and onDestroy saves the finished file and its length through DBHelper. A non-null
 * recorder field marks a recording in progress.
 */
package com.norvivia.newlms.VoiceRecorder;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.IOException;

/** Records the microphone into SoundRecorder/ while it runs; when stopped, keeps the recording in DBHelper. */
public class RecordingService extends Service {
    private MediaRecorder recorder;
    private DBHelper database;
    private String name, filePath;
    private long startTime;

    @Override
    public IBinder onBind(Intent intent) {
        // Only start commands are supported; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Further start commands while a recording is running are ignored, so a second recorder is
        // never opened.
        if (recorder == null) startRecording();
        return START_STICKY;
    }

    private void startRecording() {
        database = new DBHelper(this);
        // With 2 rows already saved, the new file is named My Recording_3.mp4.
        name = "My Recording_" + (database.getCount() + 1) + ".mp4";
        filePath = Environment.getExternalStorageDirectory() + "/SoundRecorder/" + name;
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the file and encoder,
        // before prepare; any other order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(filePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            recorder.prepare();
            recorder.start();
            // The start time is taken only after start succeeds, so the saved length covers actual
            // recording.
            startTime = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            // Nulling the recorder tells onDestroy there is nothing to stop or save.
            recorder = null;
            Toast.makeText(this, "Could not record audio", Toast.LENGTH_LONG).show();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            // Length is the elapsed time in ms: a recording started at 10,000 and stopped at
            // 25,500 saves 15,500.
            database.addRecording(name, filePath, SystemClock.elapsedRealtime() - startTime);
        }
        super.onDestroy();
    }
}
