// Stand-in for the roundedhorizontalprogress library's RoundedHorizontalProgressBar: a horizontal
// ProgressBar (style it Widget.ProgressBar.Horizontal) whose track and bar colours can be set.
package com.sasank.roundedhorizontalprogress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class RoundedHorizontalProgressBar extends ProgressBar {

    public RoundedHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressColors(int backgroundColor, int progressColor) {
        setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        setProgressTintList(ColorStateList.valueOf(progressColor));
    }
}
