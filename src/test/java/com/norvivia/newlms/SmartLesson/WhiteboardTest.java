/*
 * Checks the whiteboard fragment under Robolectric against the server that ServerTest starts. open
 * hosts the fragment in WhiteBoardActivity with the readonly extra. Strokes are simulated touches,
 * colours are read by rendering views into bitmaps, and pictures are small one-colour PNGs either
 * stored on the server or written to a temporary file. The tests cover the colour buttons and
 * clear, images and text, and read-only mode.
 */
package com.norvivia.newlms.SmartLesson;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.ServerTest;
import com.norvivia.newlms.Utils.Attachment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

/**
 * Native graphics make drawing produce real pixels, which pixel and shown read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardTest extends ServerTest {

    private static WhiteboardFragment open(boolean readOnly) {
        Intent intent = new Intent().putExtra("readonly", readOnly).putExtra("id", 3);
        WhiteBoardActivity activity = Robolectric.buildActivity(WhiteBoardActivity.class, intent).setup().get();
        // The board is taken as the activity's first fragment, so get(0) throws if the activity
        // added none.
        return (WhiteboardFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static int visibility(WhiteboardFragment board, int id) {
        return board.root.findViewById(id).getVisibility();
    }

    /**
     * Draws one horizontal line at height y from x 10 to 150: down, a single move, then up at the
     * end point. The samples at x 80 fall on this line.
     */
    private static void stroke(View view, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, y, 0));
    }

    /**
     * The view must be laid out first, because createBitmap throws on a zero width or height.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** The colour of the picture an ImageView shows, or 0. */
    private static int shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Pixel (2, 2) lies inside the 8 by 6 pictures that png makes. Until a decoded
        // BitmapDrawable is shown this returns 0, so waitUntil keeps polling while the picture
        // loads.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(2, 2) : 0;
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void colourButtonsPaintAndMarkOnlyTheirOwnAndClearEmpties() {
        WhiteboardFragment board = open(false);
        View touch = board.root.findViewById(R.id.touch);
        assertEquals(View.VISIBLE, visibility(board, R.id.blacksel));
        // Each row holds a button, the marker shown when that button is chosen, and the colour
        // resource its strokes should use.
        int[][] buttons = {{R.id.red, R.id.redsel, R.color.red}, {R.id.green, R.id.greensel, R.color.normalgreen},
                {R.id.blue, R.id.bluesel, R.color.blue}, {R.id.black, R.id.blacksel, R.color.black}};
        for (int i = 0; i < buttons.length; i++) {
            board.root.findViewById(buttons[i][0]).performClick();
            for (int[] other : buttons) {
                // Rows are compared by reference, so only the clicked row's marker may be visible
                // and the other three must be gone.
                assertEquals(other == buttons[i] ? View.VISIBLE : View.GONE, visibility(board, other[1]));
            }
            // Each colour draws at its own height: y is 20, 50, 80 and 110 for i from 0 to 3.
            stroke(touch, 20 + 30 * i);
            assertEquals(board.managedActivity.getRealColor(buttons[i][2]), pixel(touch, 80, 20 + 30 * i));
        }
        board.root.findViewById(R.id.clear).performClick();
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(Color.WHITE, pixel(touch, 80, 20 + 30 * i));
        }
    }

    @Test
    public void showsAnImageFromTheServerOrAFileThenText() throws IOException {
        // board.png exists on the server before the board opens.
        server.store().putUpload("board.png", png(Color.RED));
        WhiteboardFragment board = open(false);
        ImageView image = board.root.findViewById(R.id.back_image);

        Attachment uploaded = new Attachment();
        uploaded.setUploaded(true);
        uploaded.setImageUrl("board.png");
        // The image view turns visible at once, but the picture loads asynchronously, so the test
        // polls until it reads red.
        board.showImage(uploaded, true);
        assertEquals(View.VISIBLE, visibility(board, R.id.back_image));
        waitUntil(() -> shown(image) == Color.RED);
        board.root.findViewById(R.id.image_remover).performClick();
        assertEquals(View.GONE, visibility(board, R.id.back_image));
        assertEquals(View.GONE, visibility(board, R.id.image_remover));

        File file = File.createTempFile("board", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(Color.BLUE));
        }
        // This attachment is not marked uploaded and carries only a path, so the blue picture
        // comes from the file.
        Attachment local = new Attachment();
        local.setFilePath(file.getPath());
        board.showImage(local, true);
        assertEquals(View.VISIBLE, visibility(board, R.id.image_remover));
        waitUntil(() -> shown(image) == Color.BLUE);

        // Text replaces the picture, so the image and its remover are hidden again.
        board.showText("Today: #fractions", true);
        TextView content = board.root.findViewById(R.id.content);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("Today: #fractions", content.getText().toString());
        assertEquals(View.GONE, visibility(board, R.id.back_image));
        assertEquals(View.GONE, visibility(board, R.id.image_remover));
    }

    @Test
    public void readOnlyHidesTheControlsAndTheImageRemover() {
        WhiteboardFragment board = open(true);
        assertEquals(View.GONE, visibility(board, R.id.buttons));
        Attachment uploaded = new Attachment();
        uploaded.setUploaded(true);
        // none.png is never stored on the server, yet the image view shows at once. Read-only mode
        // only keeps the remover hidden.
        uploaded.setImageUrl("none.png");
        board.showImage(uploaded);
        assertEquals(View.VISIBLE, visibility(board, R.id.back_image));
        assertEquals(View.GONE, visibility(board, R.id.image_remover));
        board.showText("Shown");
        assertEquals(View.VISIBLE, visibility(board, R.id.content));
    }
}
