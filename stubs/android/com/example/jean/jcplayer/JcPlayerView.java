// Stand-in for the jcplayer library's JcPlayerView: a player view that plays one audio address with
// Android's MediaPlayer, shows its title, and reports the player's state to a status listener.
package com.example.jean.jcplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * Unlike the jcplayer library's view, which carries its own play, pause and seek controls, this
 * one holds only a title text, and nothing in it ever calls onPausedStatus or
 * onContinueAudioStatus.
 */
public class JcPlayerView extends FrameLayout {

    public interface JcPlayerViewStatusListener {
        void onPausedStatus(JcStatus jcStatus);

        void onContinueAudioStatus(JcStatus jcStatus);

        void onPlayingStatus(JcStatus jcStatus);

        void onTimeChangedStatus(JcStatus jcStatus);

        void onCompletedAudioStatus(JcStatus jcStatus);

        void onPreparedAudioStatus(JcStatus jcStatus);
    }

    private final TextView title;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final JcStatus status = new JcStatus();
    private JcPlayerViewStatusListener listener;
    private MediaPlayer player;

    /** While playing, reports the position every half second. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            if (listener != null) listener.onTimeChangedStatus(update());
            handler.postDelayed(this, 500);
        }
    };

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = new TextView(context);
        addView(title);
    }

    public void registerStatusListener(JcPlayerViewStatusListener listener) {
        this.listener = listener;
    }

    /** Stops what plays and plays the audio at url. */
    public void playAudio(String url, String name) throws IOException {
        stopPlayBack();
        title.setText(name);
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            if (listener != null) {
                listener.onPreparedAudioStatus(update());
                listener.onPlayingStatus(status);
            }
            handler.post(ticker);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) listener.onCompletedAudioStatus(update());
        });
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
    }

    public void stopPlayBack() {
        handler.removeCallbacks(ticker);
        if (player != null) player.release();
        player = null;
    }

    private JcStatus update() {
        status.currentPosition = player.getCurrentPosition();
        status.duration = player.getDuration();
        return status;
    }
}
