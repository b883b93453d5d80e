// Stand-in for the Easy Android Animations library's FadeOutAnimation: fades the view out, then hides it.
package com.easyandroidanimations.library;

import android.view.View;

public class FadeOutAnimation {
    private final View view;

    public FadeOutAnimation(View view) {
        this.view = view;
    }

    public void animate() {
        view.animate().alpha(0f).setDuration(500).withEndAction(() -> view.setVisibility(View.INVISIBLE));
    }
}
