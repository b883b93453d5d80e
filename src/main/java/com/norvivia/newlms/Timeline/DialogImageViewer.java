package com.norvivia.newlms.Timeline;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.otaliastudios.zoom.ZoomImageView;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.GlideApp;

import java.io.File;

public class DialogImageViewer extends Dialog {

	ManagedActivity qact;
	String fileUrl;
	ZoomImageView im;
	boolean isOffline = false;
	Global global;
	public DialogImageViewer(ManagedActivity qact, String fileUrl,boolean isOffline) {
        super(qact);
    	// Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, which
    	// runs in onCreate.
    	requestWindowFeature(1);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.qact = qact;
		global = (Global) qact.getApplicationContext();
		this.fileUrl = fileUrl;
    	this.isOffline = isOffline;
	}
	public DialogImageViewer(ManagedActivity qact, String fileUrl) {
		this(qact,fileUrl, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blue_searchimageviewer);
		
		im = (ZoomImageView) findViewById(R.id.image);
		final ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
		// An existing local file always wins, whatever isOffline says. The return skips both other
		// loaders.
		try {
			File file = new File(fileUrl);
			if (file.exists()) {
				bar.setVisibility(View.GONE);
				GlideApp.with(qact).load(file)
						.into(im);
				return;
			}
		} catch (Exception e) {
			// not a local file; fall through to the other loaders
		}
		if(isOffline){
			im.setImageBitmap(BitmapFactory.decodeFile(fileUrl));
		}else {
			// The progress bar is hidden when the web loader calls back.
			qact.global.loadWebImage(im, fileUrl, qact, o -> bar.setVisibility(View.GONE));
		}
	}
	
	

}
