package com.norvivia.newlms.SmartLesson;

import android.content.Context;
import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;

/** Shows one whiteboard page (extra id; 0 is a new board); extra readonly shows it without the controls. */
public class WhiteBoardActivity extends ManagedActivity {
    public DrawingDatabaseHelper drawingDatabaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawingDatabaseHelper = new DrawingDatabaseHelper(this);
        if (savedInstanceState != null) return;
        Bundle args = new Bundle();
        args.putInt("id", getIntent().getIntExtra("id", 0));
        WhiteboardFragment page = new WhiteboardFragment();
        page.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
    }

    public boolean isReadOnly() {
        return getIntent().getBooleanExtra("readonly", false);
    }

    /** The drawings kept on the device; a new board starts with none. */
    public static class DrawingDatabaseHelper {
        private final Context context;

        DrawingDatabaseHelper(Context context) {
            this.context = context;
        }

        public void refreshDatabases() {
            context.deleteDatabase("drawings.db");
        }
    }
}
