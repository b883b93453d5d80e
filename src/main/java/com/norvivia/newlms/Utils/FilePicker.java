package com.norvivia.newlms.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.ManagedActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks Android for a file of one MIME type ("audio/*") and hands on a copy of it as an Attachment
 * of that kind (AUDIO). A fragment without a view, so that Android's answer comes back to it.
 */
public class FilePicker extends Fragment {
    private String type;
    private OnActionCompleteListener listener;

    public static void pick(ManagedActivity activity, String type, OnActionCompleteListener listener) {
        FilePicker picker = new FilePicker();
        picker.type = type;
        picker.listener = listener;
        activity.getSupportFragmentManager().beginTransaction().add(picker, "file_picker").commitNow();
        picker.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(type)
                .addCategory(Intent.CATEGORY_OPENABLE), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        requireFragmentManager().beginTransaction().remove(this).commit();
        if (listener == null) return; // recreated after a configuration change: its caller is gone
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        File file = new File(requireContext().getCacheDir(), uri.getLastPathSegment().replace('/', '_'));
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            ((ManagedActivity) requireActivity()).toast("Could not read the file");
            return;
        }
        Attachment attachment = new Attachment();
        attachment.setFilePath(file.getAbsolutePath());
        attachment.setName(file.getName());
        attachment.setType(type.substring(0, type.indexOf('/')).toUpperCase());
        listener.onComplete(attachment);
    }
}
