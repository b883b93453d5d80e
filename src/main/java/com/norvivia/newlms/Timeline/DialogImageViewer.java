/*
 * Shows one image in a title-less dialog with a transparent window. It tries a local file first,
 * then a bitmap decode when the dialog was built as offline, and otherwise a web load through the
 * activity's global helper. The progress bar is hidden when the local file loads or when the web
 * load calls back.
 */
package com.norvivia.newlms.Timeline;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.otaliastudios.zoom.ZoomImageView;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.GlideApp;

import java.io.File;

public class DialogImageViewer extends Dialog {

	ManagedActivity activity;
	String fileUrl;
	ZoomImageView im;
	boolean isOffline = false;
	Global global;
	public DialogImageViewer(ManagedActivity activity, String fileUrl,boolean isOffline) {
        super(activity);
    	// The feature must be requested before setContentView, which runs in onCreate.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.activity = activity;
		global = (Global) activity.getApplicationContext();
		this.fileUrl = fileUrl;
    	this.isOffline = isOffline;
	}
	public DialogImageViewer(ManagedActivity activity, String fileUrl) {
		this(activity,fileUrl, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blue_searchimageviewer);
		
		im = findViewById(R.id.image);
		final ProgressBar bar = findViewById(R.id.progressBar1);
		try {
			File file = new File(fileUrl);
			if (file.exists()) {
				bar.setVisibility(View.GONE);
				GlideApp.with(activity).load(file)
						.into(im);
				return;
			}
		} catch (Exception e) {
			// not a local file; fall through to the other loaders
		}
		if(isOffline){
			im.setImageBitmap(BitmapFactory.decodeFile(fileUrl));
		}else {
			// The two-argument constructor sets isOffline to false, so this web load is the
			// default path.
			activity.global.loadWebImage(im, fileUrl, activity, o -> bar.setVisibility(View.GONE));
		}
	}
	
	

}
