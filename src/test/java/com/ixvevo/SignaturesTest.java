/*
 * Robolectric tests, with native graphics, of BrowsePicture's signature screen: listing saved
 * PNGs, drawing, brush colour, rotate and crop, saving without overwriting, undo, and the
 * alignment buttons. Touch events go to real views. Each is followed by idle and a render, since
 * the drawing is only seen through what the view draws into a bitmap. openPaintDialog and
 * drawingView find the paint dialog and its DrawingView, and stroke draws a vertical line from
 * move events 10 pixels apart.
 */
package com.ixvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignaturesTest {

    /**
     * The folder the screen lists signatures from and saves new ones into.
     */
    private final File signatures = new File(Environment.getExternalStorageDirectory(), "SignaturePDF");

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Create new and returns the paint dialog's view. */
    private static View openPaintDialog(BrowsePicture browse) {
        browse.findViewById(R.id.createnewsign).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The root view of the dialog's window, so every button in the dialog can be found from
        // it.
        return dialog.findViewById(R.id.main_layout_edited).getRootView();
    }

    private static DrawingView drawingView(View paint) {
        // The DrawingView is the first child of drawing_layout_edited.
        return (DrawingView) ((ViewGroup) paint.findViewById(R.id.drawing_layout_edited)).getChildAt(0);
    }

    /** A finger's stroke from (x, y1) down to (x, y2), with a frame drawn after each event. */
    private static void stroke(View view, float x, float y1, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x, y1);
        // For y1 100 and y2 200, moves go at 100, 110, ... 200, eleven events between the down and
        // the up.
        for (float y = y1; y <= y2; y += 10) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, x, y2);
    }

    /** One touch event, then a frame: the device draws the view again, which Robolectric leaves out. */
    private static void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down time and event time are the same and the meta state is 0, so each event stands
        // alone.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        idle();
        render(view);
    }

    private static Bitmap render(View view) {
        // Draws the view at its laid-out size into a fresh ARGB bitmap; untouched pixels read 0,
        // fully transparent.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void browseListsTheSavedPngsOrSaysThereAreNone() throws IOException {
        BrowsePicture browse = Robolectric.setupActivity(BrowsePicture.class);
        assertEquals(0, ((GridView) browse.findViewById(R.id.gridv)).getAdapter().getCount());
        assertEquals(View.VISIBLE, browse.findViewById(R.id.nosignaturefound1).getVisibility());

        signatures.mkdirs();
        // Empty files are enough: Image-1, Image-2, one/Image-3 and two/Image-4 make the 4 listed,
        // so PNGs in subfolders count and sign-1.pdf does not.
        new File(signatures, "one").mkdirs();
        new File(signatures, "two").mkdirs();
        for (String name : new String[] {"Image-1.png", "Image-2.png", "sign-1.pdf", "one/Image-3.png", "two/Image-4.png"}) {
            new FileOutputStream(new File(signatures, name)).close();
        }
        // A new activity, so the folder is read again after the files exist.
        browse = Robolectric.setupActivity(BrowsePicture.class);
        assertEquals(4, ((GridView) browse.findViewById(R.id.gridv)).getAdapter().getCount());
        assertEquals(View.GONE, browse.findViewById(R.id.nosignaturefound1).getVisibility());
    }

    @Test
    public void drawsColoursSavesAndCropsASignatureToPng() {
        BrowsePicture browse = Robolectric.setupActivity(BrowsePicture.class);
        View paint = openPaintDialog(browse);
        DrawingView drawing = drawingView(paint);
        render(drawing);
        // The first stroke is drawn at x 100 in the default black.
        stroke(drawing, 100, 100, 200);

        paint.findViewById(R.id.brush_color_edited).performClick();
        idle();
        AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shown must be the one kept in PaintDialogs.brushColorPicker.
        assertSame(PaintDialogs.brushColorPicker.getDialog(), colours);
        View saturationAndValue = colours.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // The top right corner of the saturation and value square picks both at full, which gives
        // the red that the second stroke is checked for below.
        touch(saturationAndValue, MotionEvent.ACTION_DOWN, saturationAndValue.getWidth(), 0);
        touch(saturationAndValue, MotionEvent.ACTION_UP, saturationAndValue.getWidth(), 0);
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        stroke(drawing, 150, 100, 200);

        paint.findViewById(R.id.image_save_edited).performClick();
        idle();
        Dialog cropDialog = ShadowDialog.getLatestDialog();
        CropImageView cropper = cropDialog.findViewById(R.id.CropImageView);
        // The crop window leaves a tenth of the picture on each side; a turn to the right puts
        // the left stroke (x 100, black) on top of the right one (x 150, red).
        cropDialog.findViewById(R.id.btn_dialog_rotate1).performClick();
        // The asserts below read the cropped image while it is turned once.
        idle();
        Bitmap turned = cropper.getCroppedImage();
        assertEquals(Color.BLACK, turned.getPixel(117, 70));
        assertEquals(Color.RED, turned.getPixel(117, 120));
        // The second rotate button turns it back, so the saved PNG has the strokes side by side
        // again.
        cropDialog.findViewById(R.id.btn_dialog_rotate2).performClick();
        idle();

        cropDialog.findViewById(R.id.btn_dialog_crop).performClick();
        idle();
        assertEquals("Signature saved", ShadowToast.getTextOfLatestToast());
        File[] saved = signatures.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Image-\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // One tenth is cut from each side, so the width is 8/10 of the drawing's, within one pixel
        // for rounding.
        assertEquals(drawing.getWidth() * 8 / 10, png.getWidth(), 1);
        // Each stroke moves left by the cut margin: x 100 becomes 70 and x 150 becomes 120.
        assertEquals(Color.BLACK, png.getPixel(70, 120));
        assertEquals(Color.RED, png.getPixel(120, 120));
        // The grid is refreshed after saving and lists the new PNG.
        assertEquals(1, ((GridView) browse.findViewById(R.id.gridv)).getAdapter().getCount());
    }

    @Test
    public void savingKeepsEveryEarlierSignatureWhenTheNameIsTaken() throws IOException {
        BrowsePicture browse = Robolectric.setupActivity(BrowsePicture.class);
        signatures.mkdirs();
        // Each file holds the single byte i, so a length of 1 afterwards shows none was
        // overwritten.
        for (int i = 0; i < 1000; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(signatures, "Image-" + i + ".png"))) {
                out.write(i);
            }
        }
        View paint = openPaintDialog(browse);
        render(drawingView(paint));
        paint.findViewById(R.id.image_save_edited).performClick();
        idle();
        // Cropping without drawing still saves the blank picture, which must take a name none of
        // the 1000 files use.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_crop).performClick();
        idle();
        // 1001 files: the 1000 written above plus the new one.
        assertEquals(1001, signatures.listFiles().length);
        for (int i = 0; i < 1000; i++) {
            assertEquals(1, new File(signatures, "Image-" + i + ".png").length());
        }
    }

    @Test
    public void undoTakesBackTheLastStrokeAndNothingWhenNoneIsLeft() {
        View paint = openPaintDialog(Robolectric.setupActivity(BrowsePicture.class));
        DrawingView drawing = drawingView(paint);
        render(drawing);
        stroke(drawing, 100, 100, 200);
        stroke(drawing, 150, 100, 200);

        // One undo removes only the second stroke at x 150 and keeps the first at x 100.
        paint.findViewById(R.id.image_undo_edited).performClick();
        Bitmap drawn = render(drawing);
        assertEquals(Color.BLACK, drawn.getPixel(100, 150));
        assertEquals(0, drawn.getPixel(150, 150));

        // The first of these removes the last stroke, and the second finds none left and must
        // change nothing.
        paint.findViewById(R.id.image_undo_edited).performClick();
        paint.findViewById(R.id.image_undo_edited).performClick();
        assertEquals(0, render(drawing).getPixel(100, 150));
    }

    @Test
    public void alignmentButtonsHighlightOnTheFirstTapAndStoreOnTheSecond() {
        BrowsePicture browse = Robolectric.setupActivity(BrowsePicture.class);
        int[] buttons = {R.id.bottomleft, R.id.bottomcenter, R.id.bottomright};
        String[] alignments = {"left", "center", "right"};
        String[] toasts = {"Signature goes at the bottom left", "Signature goes at the bottom center",
                "Signature goes at the bottom right"};
        SharedPreferences preferences = browse.getSharedPreferences("ALIGNMENT", 0);
        for (int i = 0; i < buttons.length; i++) {
            // Cleared so each button starts with no stored alignment.
            preferences.edit().clear().commit();
            // A new paint dialog each round, so the button starts plain.
            View button = openPaintDialog(browse).findViewById(buttons[i]);
            // The first tap only highlights; the second stores the alignment, shows its toast and
            // returns the button to plain.
            assertEquals(PLAIN, colour(button));

            button.performClick();
            assertEquals(HOVER, colour(button));
            assertNull(preferences.getString("SIGN_ALIGNMENT", null));

            button.performClick();
            assertEquals(PLAIN, colour(button));
            assertEquals(alignments[i], preferences.getString("SIGN_ALIGNMENT", null));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Exact ARGB values read from the button backgrounds; PLAIN is unselected and HOVER
     * highlighted.
     */
    private static final int PLAIN = 0xFFCFD8DC;
    private static final int HOVER = 0xFFFFCA28;

    private static int colour(View button) {
        // Reads one pixel at (48, 24) of the background bitmap; the cast needs the background to
        // be a BitmapDrawable.
        return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(48, 24);
    }
}
