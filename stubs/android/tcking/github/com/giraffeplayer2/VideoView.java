// Stand-in for the GiraffePlayer2 library's VideoView: Android's own VideoView (which plays through
// MediaPlayer), with the library's getPlayer() handle.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {
    private final GiraffePlayer player = new GiraffePlayer(this);

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiraffePlayer getPlayer() {
        return player;
    }
}
