/*
 * Static helpers that build and run the painting dialog and its follow-up dialogs, sharing the
 * views, context and preferences through static fields. showPaintDialog inflates the painting
 * layout, places the given DrawingView inside it and wires its buttons. Save captures mainLayout
 * as a bitmap and passes it to showCropDialog. The crop button there passes the cropped bitmap to
 * saveBitmap, which writes a PNG and refreshes the BrowsePicture list. The alignment buttons store
 * SIGN_ALIGNMENT in the "ALIGNMENT" preferences, which SignPdfAdapter.signPdf reads later.
 * initColorPickers has to run before the brush color button is tapped, because that button shows
 * brushColorPicker.
 */
package com.ixvevo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import yuku.ambilwarna.AmbilWarnaDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class PaintDialogs {

	/**
	 * Both pickers are created by initColorPickers. Only brushColorPicker is shown from this
	 * class, by the brush color button.
	 */
	public static AmbilWarnaDialog backgroundColorPicker, brushColorPicker;
	/**
	 * Assigned near the end of showPaintDialog. The save listener reads mainLayout only when
	 * clicked, which is after the dialog is shown, so the field is set by then.
	 */
	public static RelativeLayout mainLayout, drawingLayout;
	public static LayoutInflater inflater;
	/**
	 * Set by showPaintDialog. saveBitmap shows its toasts through this context, so saveBitmap
	 * relies on showPaintDialog having run first.
	 */
	public static Context context;
	public static Button brushColorButton, saveButton, undoButton, bottomLeftButton,
			bottomCenterButton, bottomRightButton;

	public static View paintView;
	/**
	 * Opened on the "ALIGNMENT" file. That is the same file SignPdfAdapter reads SIGN_ALIGNMENT
	 * from, so a choice made here is seen when a PDF is signed.
	 */
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;

	/**
	 * Both pickers open on black. Cancelling does nothing, and OK forwards the chosen color to the
	 * DrawingView: the background picker to setPaintBackground, the brush picker to setBrushColor.
	 */
	public static void initColorPickers(Context context,
			final DrawingView drawingView) {

		backgroundColorPicker = new AmbilWarnaDialog(context,
				Color.BLACK, new AmbilWarnaDialog.OnAmbilWarnaListener() {

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {

					}

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						drawingView.setPaintBackground(color);
					}
				});

		brushColorPicker = new AmbilWarnaDialog(context,
				Color.BLACK, new AmbilWarnaDialog.OnAmbilWarnaListener() {

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {

					}

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						drawingView.setBrushColor(color);
					}
				});
	}

	/**
	 * Writes /SignaturePDF/Image-<0..999>.png, making the folder first if needed. When a file with
	 * the same random name exists, the new one is named Image-<millis>.png, so none is replaced.
	 */
	public static void saveBitmap(Bitmap bitmap) {
		String rootPath = Environment.getExternalStorageDirectory().toString();
		File rootDir = new File(rootPath + "/SignaturePDF");
		// The mkdirs result is not checked. If the folder cannot be made, the FileOutputStream
		// below throws, and the catch block reports savefailed.
		rootDir.mkdirs();
		String fname = "Image-" + new Random().nextInt(1000) + ".png";
		File file = new File(rootDir, fname);
		if (file.exists())
			file = new File(rootDir, "Image-" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so Android ignores the quality value of 90 for this format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Toast.makeText(context, R.string.savedsign, Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.savefailed, Toast.LENGTH_LONG).show();
		}

		// Runs even when the write failed; the list then shows only what the folder holds.
		BrowsePicture.collectPngFiles(BrowsePicture.signatureDir);
		// The adapter shows the list that collectPngFiles has just rebuilt, so the notify call has
		// to come after that rescan.
		BrowsePicture.fileAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens a crop dialog on the bitmap and passes a 100:100 ratio to the cropper. Each rotate
	 * button turns the image 90 degrees, one clockwise (+90) and one counter-clockwise (-90). Crop
	 * hands the cropped bitmap to saveBitmap and then closes the dialog.
	 */
	public static void showCropDialog(Bitmap bitmap, Context context) {
		final Dialog dialog = new Dialog(context, R.style.DialogcustomTheme);
		dialog.setContentView(R.layout.image_crop_dialog);
		final CropImageView cropImageView = (CropImageView) dialog
				.findViewById(R.id.CropImageView);
		Button btnDialogrotate1 = (Button) dialog
				.findViewById(R.id.btn_dialog_rotate1);
		Button btnDialogrotate2 = (Button) dialog
				.findViewById(R.id.btn_dialog_rotate2);
		Button btnDialogcrop = (Button) dialog
				.findViewById(R.id.btn_dialog_crop);
		cropImageView.setImageBitmap(bitmap);
		cropImageView.setAspectRatio(100, 100);
		btnDialogrotate1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cropImageView.rotateImage(90);
			}
		});
		btnDialogrotate2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cropImageView.rotateImage(-90);
			}
		});

		btnDialogcrop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap croppedBitmap = cropImageView.getCroppedImage();
				saveBitmap(croppedBitmap);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Stores ctx in the static context and opens the "ALIGNMENT" preferences before building the
	 * views, since the listeners wired below use both. drawingView must not already have a parent,
	 * because ViewGroup.addView throws in that case.
	 */
	public static void showPaintDialog(final Context ctx, final DrawingView drawingView) {

		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		context = ctx;
		prefs = context.getSharedPreferences("ALIGNMENT", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		final Dialog dialog = new Dialog(context, R.style.DialogcustomTheme);
		paintView = inflater.inflate(R.layout.painting_dialog, null);
		brushColorButton = (Button) paintView.findViewById(R.id.brush_color_edited);
		saveButton = (Button) paintView.findViewById(R.id.image_save_edited);
		undoButton = (Button) paintView.findViewById(R.id.image_undo_edited);
		bottomLeftButton = (Button) paintView.findViewById(R.id.bottomleft);
		bottomCenterButton = (Button) paintView.findViewById(R.id.bottomcenter);
		bottomRightButton = (Button) paintView.findViewById(R.id.bottomright);
		// Each tag acts as a two-state switch. setTag(1) boxes to an Integer, so
		// getTag().equals(1) compares boxed values. Tag 1 means the first tap only highlights the
		// button and sets its tag to 2. Tag 2 means a tap saves that alignment and resets the tag
		// to 1. Every tap also sets the other two buttons to tag 2. For example, tap left (it
		// highlights), then tap center: center already holds 2, so "center" is saved on that
		// single tap.
		bottomLeftButton.setTag(1);
		bottomCenterButton.setTag(1);
		bottomRightButton.setTag(1);
		bottomLeftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (bottomLeftButton.getTag().equals(1)) {

					bottomLeftButton.setTag(2);
					bottomLeftButton.setBackgroundResource(R.drawable.bottom_left_hover);

				} else if (bottomLeftButton.getTag().equals(2)) {

					Toast.makeText(ctx, R.string.bootom,
							Toast.LENGTH_SHORT).show();
					bottomLeftButton.setTag(1);
					bottomLeftButton.setBackgroundResource(R.drawable.bottom_left);
					// commit writes synchronously, so the value is on disk before any later
					// signing reads it.
					prefsEditor.putString("SIGN_ALIGNMENT", "left").commit();

				}

				// Runs whichever branch was taken: the other two buttons go back to their plain
				// icons and tag 2.
				bottomCenterButton.setBackgroundResource(R.drawable.bottom_center_icon);
				bottomRightButton.setBackgroundResource(R.drawable.bottom_right_icon);
				bottomCenterButton.setTag(2);
				bottomRightButton.setTag(2);

			}
		});

		bottomCenterButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (bottomCenterButton.getTag().equals(1)) {

					bottomCenterButton.setTag(2);
					bottomCenterButton
							.setBackgroundResource(R.drawable.bottom_center_icon_hover);

				} else if (bottomCenterButton.getTag().equals(2)) {

					prefsEditor.putString("SIGN_ALIGNMENT", "center").commit();
					Toast.makeText(ctx, R.string.center, Toast.LENGTH_SHORT)
							.show();
					bottomCenterButton.setTag(1);
					bottomCenterButton
							.setBackgroundResource(R.drawable.bottom_center_icon);
				}

				bottomLeftButton.setBackgroundResource(R.drawable.bottom_left);
				bottomRightButton
						.setBackgroundResource(R.drawable.bottom_right_icon);
				bottomLeftButton.setTag(2);
				bottomRightButton.setTag(2);

			}

		});

		bottomRightButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (bottomRightButton.getTag().equals(1)) {

					bottomRightButton.setTag(2);
					bottomRightButton
							.setBackgroundResource(R.drawable.bottom_right_icon_hover);

				} else if (bottomRightButton.getTag().equals(2)) {
					prefsEditor.putString("SIGN_ALIGNMENT", "right").commit();

					Toast.makeText(ctx, R.string.right, Toast.LENGTH_SHORT)
							.show();
					bottomRightButton.setTag(1);
					bottomRightButton
							.setBackgroundResource(R.drawable.bottom_right_icon);
				}

				bottomLeftButton.setBackgroundResource(R.drawable.bottom_left);
				bottomCenterButton
						.setBackgroundResource(R.drawable.bottom_center_icon);
				bottomLeftButton.setTag(2);
				bottomCenterButton.setTag(2);

			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The cache is enabled and built before it is read, so getDrawingCache returns a
				// bitmap of mainLayout and everything drawn inside it.
				mainLayout.setDrawingCacheEnabled(true);
				paintView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
				mainLayout.buildDrawingCache();
				Bitmap bitmap = mainLayout.getDrawingCache();
				paintView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
				showCropDialog(bitmap, ctx);
			}
		});

		brushColorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				brushColorPicker.show();
			}
		});

		undoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawingView.undo();
			}
		});

		mainLayout = (RelativeLayout) paintView
				.findViewById(R.id.main_layout_edited);
		drawingLayout = (RelativeLayout) paintView
				.findViewById(R.id.drawing_layout_edited);
		// Attaching the drawing view last is safe, because the listeners above read mainLayout and
		// drawingLayout only when a button is clicked.
		drawingLayout.addView(drawingView);

		dialog.setTitle(R.string.startpaint);
		dialog.setContentView(paintView);
		dialog.show();
	}

}
