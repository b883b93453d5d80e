/*
 * Runs a whiteboard screen inside WhiteBoardActivity: a TouchDrawView drawing surface with a
 * colour palette and a clear button, laid over an optional background image or text. setUpView
 * must run first, because it binds the views, casts the host to WhiteBoardActivity and wires the
 * buttons that the other methods rely on. showImage and showText make the drawing background
 * transparent and reveal the content beneath it. loadPhoto chooses between a web load and a local
 * file. Read-only mode, taken from the activity, hides the palette and the image remover.
 */
package com.norvivia.newlms.SmartLesson;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.GlideApp;
import com.raodevs.touchdraw.TouchDrawView;
import com.squareup.picasso.Callback;

import java.io.File;

public class WhiteboardFragment extends BaseFragment {
    WhiteBoardActivity activity;
    TouchDrawView touchDrawView;
    View image_remover;
    ImageView imageView;



    public WhiteboardFragment() {
    }



    @Override
    public void setUpView(View view) {
        touchDrawView = view.findViewById(R.id.touch);
        imageView = root.findViewById(R.id.back_image);
        image_remover = root.findViewById(R.id.image_remover);

        // The cast assumes the host is a WhiteBoardActivity; the read-only flag and the drawing
        // database helper used below both come from it.
        activity = (WhiteBoardActivity) managedActivity;
        if(activity.isReadOnly()){
            image_remover.setVisibility(View.GONE);
        }

        // Removing the image hides only the image view and this button; the transparent drawing
        // background set by showImage is left as it is.
        image_remover.setOnClickListener(view1 -> {
            image_remover.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);

        });

        setUpWhiteBoard();



        if(activity.isReadOnly()){
            root.findViewById(R.id.buttons).setVisibility(View.GONE);
        }
      // Bundle.getInt returns 0 when the key is missing, so both an explicit id of 0 and a bundle
      // without "id" trigger the database refresh; a null argument bundle throws and lands in the
      // catch.
      try{
          int id = getArguments().getInt("id");
          if(id ==0){
              activity.drawingDatabaseHelper.refreshDatabases();
          }
      }catch (Exception e){
          // no arguments supplied
      }

    }

    private void setUpWhiteBoard() {
        // Each colour listener calls changeColor first, which hides all four selection markers,
        // and then shows its own marker, so exactly one marker is visible after a tap; the colour
        // name is also passed to saveColorChange on the drawing view.
        root.findViewById(R.id.black).setOnClickListener(view -> {
            changeColor(R.color.black);
            root.findViewById(R.id.blacksel).setVisibility(View.VISIBLE);
            touchDrawView.saveColorChange("BLACK");

        });
        root.findViewById(R.id.red).setOnClickListener(view -> {
            changeColor( R.color.red);
            root.findViewById(R.id.redsel).setVisibility(View.VISIBLE);
            touchDrawView.saveColorChange("RED");

        });
        root.findViewById(R.id.green).setOnClickListener(view -> {
            changeColor( R.color.normalgreen);
            root.findViewById(R.id.greensel).setVisibility(View.VISIBLE);
            touchDrawView.saveColorChange("GREEN");
        });
        root.findViewById(R.id.blue).setOnClickListener(view -> {
            changeColor( R.color.blue);
            root.findViewById(R.id.bluesel).setVisibility(View.VISIBLE);
            touchDrawView.saveColorChange("BLUE");

        });

        root.findViewById(R.id.clear).setOnClickListener(view -> {
            touchDrawView.clear();
        });


    }


    /**
     * Takes a colour resource id, not a colour value, and resolves it through ContextCompat before
     * setting the paint; the marker reset here must run before the caller shows the new marker.
     */
    private void changeColor(int color) {
        touchDrawView.setPaintColor(ContextCompat.getColor(managedActivity, color));
        root.findViewById(R.id.bluesel).setVisibility(View.GONE);
        root.findViewById(R.id.redsel).setVisibility(View.GONE);
        root.findViewById(R.id.greensel).setVisibility(View.GONE);
        root.findViewById(R.id.blacksel).setVisibility(View.GONE);
    }



    public void showImage(Attachment attachment) {
        showImage(attachment, true);
    }

    /**
     * Does nothing unless showLoading is true, as it is for the one-argument overload.
     */
    public void showImage(Attachment attachment, boolean showLoading){
        if (showLoading) {
            // The drawing background is made transparent before the image is shown, so the drawing
            // surface does not hide it.
            touchDrawView.setBGColor(managedActivity.getRealColor(R.color.transparent));
            imageView.setVisibility(View.VISIBLE);
            // The remover is offered only when editing is allowed, matching the rule in setUpView.
            if(!activity.isReadOnly()) {
                image_remover.setVisibility(View.VISIBLE);
            }

            loadPhoto(attachment, imageView, null);

        }
    }

    public void showText(String text) {
        showText(text, true);
    }

    public void showText(String text, boolean showLoading) {
        if (showLoading) {
            touchDrawView.setBGColor(managedActivity.getRealColor(R.color.transparent));
            // Showing text hides the image and its remover, so the text replaces any image shown
            // earlier; nothing in this class hides the text view again.
            AutoLinkTextView quoteTextView = root.findViewById(R.id.content);
            quoteTextView.setText(text);
            quoteTextView.setAllColors(managedActivity.getRealColor(R.color.blue_700));
            quoteTextView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            image_remover.setVisibility(View.GONE);
        }

    }

    private void loadPhoto(Attachment attachment, ImageView view, ProgressBar progressBar1) {
        // The one-element array gives the anonymous Callback a final reference it can read; the
        // bar may be null, and every use checks for that.
        final ProgressBar[] progressBar = {progressBar1};
        if (progressBar[0] != null) {
            progressBar[0].setVisibility(View.VISIBLE);
        }

        Log.d("WhiteboardFragment", "<<<loading image????" + attachment.isUploaded()  + ">>>" + attachment.getRecentlyUploaded());


        // Only an attachment that is uploaded and not flagged as recently uploaded is fetched from
        // its image URL; every other case, including a recent upload, is read from the local path
        // returned by getFilePath.
        if (attachment.isUploaded() && !attachment.getRecentlyUploaded()) {
            Log.d("WhiteboardFragment", "<<<loading image????" + Image.checkHttp(attachment.getImageUrl()));

            managedActivity.global.loadWebImage(view,Image.checkHttp(attachment.getImageUrl()),
                    managedActivity,new Callback() {
                        @Override
                        public void onSuccess() {
                            if (progressBar[0] != null){
                                progressBar[0].setVisibility(View.GONE);
                            }

                        }
                        @Override
                        public void onError() {
                            if (progressBar[0] != null){
                                progressBar[0].setVisibility(View.GONE);
                            }

                        }
                    },R.drawable.one_direction_blur);
        } else {
            GlideApp.with(managedActivity).load(new File(attachment.getFilePath()))
                    .into((view));
            if (progressBar[0] != null) {
                progressBar[0].setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getLayout() {
        return R.layout.whiteboard_fragment;
    }

    @Override
    public void refreshFragment() {

    }
}
