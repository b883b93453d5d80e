// Stand-in for the GiraffePlayer2 library's GiraffePlayer: starts and stops the video of its VideoView.
package tcking.github.com.giraffeplayer2;

public class GiraffePlayer {
    private final VideoView videoView;

    GiraffePlayer(VideoView videoView) {
        this.videoView = videoView;
    }

    public void start() {
        videoView.start();
    }

    public void stop() {
        videoView.stopPlayback();
    }
}
