package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norvivia.newlms.R;

// shared: owned by issue 4 (the view); the two level statics are issue 3's
/** An avatar with a progress ring; also names the star level of a progress value. */
public class ProgressImageView extends FrameLayout {

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // issue 3
    private static final String[] LEVELS = {"Starter", "Bronze", "Silver", "Gold", "Platinum", "Diamond"};
    private static final int[] LEVEL_IMAGES = {R.drawable.level0, R.drawable.level1, R.drawable.level2, R.drawable.level3, R.drawable.level4, R.drawable.level5};

    private static int level(int progress) {
        return Math.max(0, Math.min(progress, LEVELS.length - 1));
    }

    public static String getLevelAsString(int progress) {
        return LEVELS[level(progress)];
    }

    public static int getImage(int progress) {
        return LEVEL_IMAGES[level(progress)];
    }
}
