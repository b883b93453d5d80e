package com.norvivia.newlms.Utils;

/** A file attached to a post or picked on the device. */
public class Attachment {

    // issue 12
    /** The kind of file showFileSelectionOption offers for audio. */
    public static final String AUDIO_FILTER = "audio/*";
}
