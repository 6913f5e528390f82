/*
 * Fills the grid of signed PDFs. Each cell shows a name from fileNames and a thumbnail loaded by
 * Universal Image Loader from the matching item's path. A long press on a thumbnail records its
 * position in selectedPosition and opens a dialog to delete, view or share that file. pdfItems and
 * fileNames are parallel lists that share indexes: getView reads both at the same position, and
 * delete removes the same index from each.
 */
package com.ixvevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PdfListAdapter extends ArrayAdapter {

	private Context context = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private List<PdfItem> pdfItems;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private View rowView;
	/**
	 * Written by the long-press listener and read by the dialog callbacks. The dialog therefore
	 * always acts on the last thumbnail that was long-pressed.
	 */
	private int selectedPosition;
	/**
	 * Must match pdfItems in length and order, or labels end up on the wrong thumbnails and delete
	 * removes a different name.
	 */
	private ArrayList<String> fileNames = new ArrayList<String>();
	private boolean[] checkedStates;

	public PdfListAdapter(Context context, int layoutResourceId,
			List<PdfItem> pdfItems, ArrayList<String> fileNames) {

		super(context, layoutResourceId, pdfItems);
		this.context = context;
		this.fileNames = fileNames;
		prefs = context.getSharedPreferences("PathPDF", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		this.pdfItems = pdfItems;
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton. The library ignores a second init with a
		// warning, so every adapter after the first keeps the first configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
		// The gallery icon stands in while a thumbnail loads, for an empty URI and on failure.
		// Results are cached in memory and on disk, and EXIF orientation is honoured.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.drawable.ic_menu_gallery)
				.showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
				.showImageOnFail(android.R.drawable.ic_menu_gallery).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();

		checkedStates = new boolean[pdfItems.size()];
		for (int i = 0; i < checkedStates.length; i++) {
			checkedStates[i] = false;
			Log.e("iiiiiiii", "" + i);
		}
	}

	/**
	 * Dialog entries map by index: 0 deletes, 1 opens the file in Custom_Pdf_viewer, 2 shares it.
	 * Each entry uses selectedPosition as it stands when the entry is tapped.
	 */
	private void showItemDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.chooser);
		CharSequence[] charOptions = { context.getString(R.string.del),
				context.getString(R.string.viewfile),
				context.getString(R.string.sharedata) };
		builder.setItems(charOptions, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

				case 0:
					Toast.makeText(
							context,
							context.getString(R.string.deleted)
									+ pdfItems.get(selectedPosition).getPath(),
							Toast.LENGTH_SHORT).show();

					// The rows are removed whether or not the file deletion succeeds, since the
					// delete result is not checked.
					new File(pdfItems.get(selectedPosition).getPath())
							.delete();
					// selectedPosition is an int, so List.remove(int) removes by index here.
					// pdfItems is also the list given to the ArrayAdapter superclass, so
					// notifyDataSetChanged redraws it without the row.
					pdfItems.remove(selectedPosition);
					fileNames.remove(selectedPosition);
					notifyDataSetChanged();
					break;
				case 1:

					Log.e("click", "" + selectedPosition);
					String selectedPdf = pdfItems.get(selectedPosition)
							.getPath();
					Log.e("PDF path", pdfItems.get(selectedPosition).getPath());

					try {
						Intent intent = new Intent(context,
								Custom_Pdf_viewer.class);
						intent.putExtra("EXTRA_PDFFILENAME", selectedPdf);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

				case 2:

					Intent share = new Intent(Intent.ACTION_SEND);
					File file = new File(pdfItems.get(selectedPosition)
							.getPath());

					if (file.exists()) {
						share.setType("application/pdf");
						share.putExtra(Intent.EXTRA_STREAM,
								Uri.parse("file://"
										+ pdfItems.get(selectedPosition)
												.getPath()));
						context.startActivity(Intent.createChooser(share,
								context.getString(R.string.sharepfd)));
					}

					break;

				}
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();

	}

	public PdfItem getPdfItem(int position) {

		return pdfItems.get(position);
	}

	@Override
	public int getCount() {

		return pdfItems.size();
	}

	@Override
	public Object getItem(int position) {

		return getPdfItem(position);
	}

	@Override
	public long getItemId(int position) {

		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// View-holder pattern: a fresh row is inflated only when there is no convertView, and a
		// recycled row reuses the holder kept in its tag.
		ViewHolder holder = null;
		this.rowView = convertView;

		if (this.rowView == null) {
			rowView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.sign_items, parent, false);
			holder = new ViewHolder();

			holder.thumbnailButton = (ImageButton) rowView
					.findViewById(R.id.imageview);
			holder.labelView = (TextView) rowView.findViewById(R.id.textview);
			holder.thumbnailButton.setTag(position);

			rowView.setTag(holder);
		} else {

			holder = (ViewHolder) rowView.getTag();
		}

		// The listener is replaced on every bind, so a recycled row long-presses the position it
		// now shows, not the one it was first inflated for.
		holder.thumbnailButton
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						selectedPosition = position;
						Log.e("POS---", "" + selectedPosition);
						showItemDialog();

						return true;
					}

				});

		holder.labelView.setText(fileNames.get(position));
		holder.thumbnailButton.setId(position);
		imageLoader.displayImage("file://"
				+ pdfItems.get(position).getPath(), holder.thumbnailButton,
				displayOptions, imageListener);

		return rowView;
	}

	static class ViewHolder {

		TextView labelView;
		ImageButton thumbnailButton;

	}

	/**
	 * Plays a 400 ms fade only the first time each URI finishes loading. A thumbnail scrolled away
	 * and back appears without animation.
	 */
	private static class ImageLoadListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener of this class and lives as long as the
		 * process, and it is never trimmed. The synchronized wrapper guards access if load
		 * callbacks arrive on different threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 400);
					displayedImages.add(imageUri);
				}
			}
		}

	}

	private ImageLoadingListener imageListener = new ImageLoadListener();

}
