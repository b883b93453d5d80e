/*
 * Layers a horizontal ProgressBar, pinned to the bottom edge, over a center-cropped ImageView.
 * Callers load the picture through getMainImageView and set the bar's level, which runs from 0 to
 * MAX_LEVEL. Static helpers turn a progress value into a level name or a drawable by clamping it
 * into the six table entries.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

/** A person's picture with a bar along its foot that shows their progress level (0 to MAX_LEVEL). */
public class ProgressImageView extends FrameLayout {
    public static final int MAX_LEVEL = 5;

    private final ImageView image;
    private final ProgressBar progress;

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The horizontal style attribute makes a bar; without it ProgressBar draws a spinner.
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(MAX_LEVEL);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public ImageView getMainImageView() {
        return image;
    }

    public void setProgress(int level) {
        // ProgressBar keeps the value between 0 and MAX_LEVEL, so an out-of-range level shows an
        // empty or full bar.
        progress.setProgress(level);
    }

    public void hideProgressImage() {
        progress.setVisibility(GONE);
    }

    private static final String[] LEVELS = {"Starter", "Bronze", "Silver", "Gold", "Platinum", "Diamond"};
    private static final int[] LEVEL_IMAGES = {R.drawable.level0, R.drawable.level1, R.drawable.level2, R.drawable.level3, R.drawable.level4, R.drawable.level5};

    private static int level(int progress) {
        // Example: -1 gives 0 ("Starter"), 3 stays 3, and 8 gives 5; both tables must keep the
        // same length because they share this index.
        return Math.max(0, Math.min(progress, LEVELS.length - 1));
    }

    /** The name of the star level of a progress value. */
    public static String getLevelAsString(int progress) {
        return LEVELS[level(progress)];
    }

    public static int getImage(int progress) {
        return LEVEL_IMAGES[level(progress)];
    }

    /** A name is bold once its owner has made progress; -1 (not monitored) leaves it plain. */
    public static void formatTextView(ManagedActivity activity, TextView name, int level) {
        // Only a level above 0 is bold, so 0 and -1 both stay plain.
        name.setTypeface(null, level > 0 ? Typeface.BOLD : Typeface.NORMAL);
    }
}
