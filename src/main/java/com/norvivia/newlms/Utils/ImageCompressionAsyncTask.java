package com.norvivia.newlms.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.norvivia.newlms.ManagedActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a JPEG copy of the image at the given path, named fileName, in the app's cache; hands on
 * that file, or null when the file is no image it can read.
 */
public class ImageCompressionAsyncTask extends AsyncTask<String, Void, File> {
    private final String fileName;

    public ImageCompressionAsyncTask(String fileName) {
        this.fileName = fileName;
    }

    @Override
    protected File doInBackground(String... paths) {
        Bitmap bitmap = BitmapFactory.decodeFile(paths[0]);
        if (bitmap == null) return null;
        File file = new File(ManagedActivity.getInstance().getCacheDir(), "compressed/" + fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
