// Stand-in for the audio advert service (an ad service this build does not rebuild): it has no adverts.
package com.norvivia.newlms.Utils;

import com.norvivia.newlms.ManagedActivity;

/**
 * The audio advert service. No advert service is joined to the app, so no post has an advert and
 * every post's audio plays on its own.
 */
public class AudioAdvertProcessor {
    private static AudioAdvertProcessor instance;

    public static AudioAdvertProcessor getInstance(ManagedActivity activity) {
        if (instance == null) instance = new AudioAdvertProcessor();
        return instance;
    }

    /** The listener gets the post's Advert, or null when it has none. */
    public void getAdvert(String postId, OnActionCompleteListener listener) {
        listener.onComplete(null);
    }
}
