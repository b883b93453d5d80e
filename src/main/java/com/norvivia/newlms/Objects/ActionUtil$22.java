/*
 * Upload callback for a new profile picture. On success it confirms when the reply is "OK", shows
 * the local bitmap at once and completes the listener with the file. It then logs in again so
 * ActionUtil$22$1 can reload the image from the server and complete the listener a second time.
 * Failures are ignored.
 */
package com.norvivia.newlms.Objects;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;

import java.io.File;

class ActionUtil$22 implements StringRequestSuccessFailListener {
    final ActionUtil util;
    final ImageView profileImage;
    final Bitmap bitmap;
    final OnActionCompleteListener onActionCompleteListener;
    final File file;

    ActionUtil$22(ActionUtil util, ImageView profileImage, Bitmap bitmap, OnActionCompleteListener onActionCompleteListener, File file) {
        this.util = util;
        this.profileImage = profileImage;
        this.bitmap = bitmap;
        this.onActionCompleteListener = onActionCompleteListener;
        this.file = file;
    }

    @Override
    public void onSuccess(String response) {
        if (response.equalsIgnoreCase("OK")) {
            util.managedActivity.showAlert("Profile picture updated");
        }
        // The try stops a failure to set the bitmap, such as a null view, from skipping the
        // completion and login steps below.
        try {
            profileImage.setImageBitmap(bitmap);
        } catch (Exception e) {

        }

        onActionCompleteListener.onComplete(file);

        // The last argument here is false, while the ActionUtil$20$1 upload flow passes true to
        // the same Login call.
        util.managedActivity.Login(util.managedActivity.getMyAccountSingleton().getPhoneNumber(),
                util.managedActivity.getMyAccountSingleton().getRawPassword(), new ActionUtil$22$1(this), false);

    }

    @Override
    public void onFail(String why) {

    }
}
