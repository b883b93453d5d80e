package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager with a choice of page transition; Standard is the plain slide. */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        // Standard: the ViewPager's own slide.
    }
}
