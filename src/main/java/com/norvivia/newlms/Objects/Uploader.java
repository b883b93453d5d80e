package com.norvivia.newlms.Objects;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.InternetReader;

import java.io.File;

/** Uploads a file to the signed-in account's gallery on the server; subclasses hear whether it went up. */
public class Uploader {
    private final ManagedActivity activity;

    public Uploader(ManagedActivity activity) {
        this.activity = activity;
    }

    /** The file is always handed over by the caller (whose only call passes false): there is no chooser to show. */
    public void setShowSelectDialog(boolean showSelectDialog) {
    }

    public void uploadFromResource(File file) {
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("functions.php?upload=true");
        reader.addParams("id", activity.getMyAccountSingleton().getId());
        reader.addParams("image", file.getName());
        reader.addParams("type", "gallery");
        reader.addInputStreamBody(file);
        reader.setShowProgress(true);
        reader.setProgressMessage("Uploading " + file.getName());
        reader.setOnInternetCompleteListener(response -> onUploadFinished(file));
        reader.setOnErrorListener(error -> onUploadFailed());
        reader.uploadAllData();
    }

    public void onUploadFinished(File uploadedFile) {
    }

    public void onUploadFailed() {
    }
}
