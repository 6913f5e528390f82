/*
 * Grid of saved signature images that drives the signing flow. Tapping an image records its index
 * and asks for an alignment, saved as SIGN_ALIGNMENT. That dialog then asks which pages to sign,
 * saved as SIGN_PAGE, and starts SignTask. SignTask runs signPdf off the UI thread. signPdf stamps
 * a 150 by 150 copy of the image onto the PDF whose path is stored under "PDF" in the "PathPDF"
 * preferences, and writes the result to a new file. On success MainActivity is restarted as a
 * fresh task. selectedIndex and output carry state between the click, the task and its completion.
 */
package com.ixvevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SignPdfAdapter extends BaseAdapter {
	private Context context = null;
	private List<File> signatureFiles;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private View rowView;
	private SharedPreferences pdfPrefs;
	private SharedPreferences sharedPreferences;
	/**
	 * Static editor for the "ALIGNMENT" file, replaced by each new adapter. Both SIGN_ALIGNMENT
	 * and SIGN_PAGE are written through it.
	 */
	public static SharedPreferences.Editor editor;
	private int selectedIndex;
	private PdfContentByte cb;
	/**
	 * Path of the written PDF, relative to external storage. signPdf sets it before any I/O and
	 * clears it to null on a caught error, and onPostExecute tests it.
	 */
	private String output = null;

	public SignPdfAdapter(Context context, List<File> signatureFiles) {

		this.context = context;
		this.pdfPrefs = context.getSharedPreferences("PathPDF",
				Context.MODE_PRIVATE);
		sharedPreferences = context.getSharedPreferences("ALIGNMENT",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		this.signatureFiles = signatureFiles;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.drawable.ic_menu_gallery)
				.showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
				.showImageOnFail(android.R.drawable.ic_menu_gallery).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	/**
	 * Saves the page choice (0 first, 1 last, 2 all) and only then starts SignTask. commit is
	 * synchronous, so signPdf reads the new value.
	 */
	private void showPageDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.signpage);
		CharSequence[] charOptions = { context.getString(R.string.firsone),
				context.getString(R.string.lastpage),
				context.getString(R.string.allpages) };

		builder.setItems(charOptions, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				switch (which) {

				case 0:
					editor.putString("SIGN_PAGE", "first").commit();
					new SignTask().execute();
					break;
				case 1:
					editor.putString("SIGN_PAGE", "last").commit();
					new SignTask().execute();

					break;
				case 2:
					editor.putString("SIGN_PAGE", "all").commit();
					new SignTask().execute();

					break;
				}

			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Saves the alignment (0 left, 1 center, 2 right) and chains to the page dialog. Signing
	 * starts only after both choices are made.
	 */
	private void showAlignDialog(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.signalign);
		CharSequence[] charOptions = { context.getString(R.string.left),
				context.getString(R.string.centers),
				context.getString(R.string.rights) };

		builder.setItems(charOptions, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				switch (which) {

				case 0:
					editor.putString("SIGN_ALIGNMENT", "left").commit();
					showPageDialog();
					break;
				case 1:
					editor.putString("SIGN_ALIGNMENT", "center").commit();
					showPageDialog();

					break;
				case 2:
					editor.putString("SIGN_ALIGNMENT", "right").commit();
					showPageDialog();

					break;
				}

			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	public class SignTask extends AsyncTask {
		ProgressDialog pd;

		@Override
		protected Object doInBackground(Object... params) {

			// Reads selectedIndex when the task runs, which is the index recorded by the last
			// thumbnail click.
			signPdf(signatureFiles.get(selectedIndex).getAbsolutePath());
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			// pd exists here because AsyncTask always runs onPreExecute before onPostExecute.
			pd.dismiss();

			// signPdf catches and prints its own errors and then clears output, so a failure is
			// reported here and nothing restarts. output is the relative path set in signPdf.
			if (output == null) {
				Toast.makeText(context, R.string.signfailed, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(context,
					context.getString(R.string.addesd) + output,
					Toast.LENGTH_LONG).show();

			// CLEAR_TASK works only together with NEW_TASK. The pair removes the current activity
			// stack and starts MainActivity as its new root.
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(context);
			pd.setMessage(context.getString(R.string.qadding));
			pd.setCancelable(false);
			pd.setMax(100);
			pd.show();

			super.onPreExecute();
		}

	}

	/**
	 * signaturePath is the image path, not the PDF. The result goes to external storage as
	 * /SignaturePDF/sign-<millis>.pdf, for example sign-123.pdf.
	 */
	private void signPdf(String signaturePath) {
		String alignment = null;
		try {

			// If no PDF path was stored, the fallback "no" is not a readable file, so PdfReader
			// throws an IOException and output ends up null.
			String selectedPdf = pdfPrefs.getString("PDF", "no");
			alignment = sharedPreferences.getString("SIGN_ALIGNMENT", "left");
			output = "/SignaturePDF/sign-" + System.currentTimeMillis()
					+ ".pdf";

			PdfReader reader = new PdfReader(selectedPdf);
			PdfStamper stamper = new PdfStamper
			(reader,
					new FileOutputStream(
							Environment.getExternalStorageDirectory()
									+ output));

			FileInputStream signatureIn = new FileInputStream(signaturePath);
			Bitmap bitmap = BitmapFactory.decodeStream(signatureIn);
			signatureIn.close();
			// The image is stretched to 150 by 150 pixels whatever its proportions, then
			// re-encoded as PNG bytes, the form iText's Image.getInstance reads here.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			Image image = Image.getInstance(stream.toByteArray());
			String signPage = sharedPreferences.getString("SIGN_PAGE",
					"first");
			Log.e("PAGES", signPage);
			// The loop runs once per page. For "all", pass i stamps page i. For "first" and
			// "last", every pass picks the same page, so a 3-page PDF gets the image added 3 times
			// at one spot on page 1 (or page 3).
			for (int i = 1; i <= reader.getNumberOfPages(); i++) {

				if (signPage.equals("first")) {

					cb = stamper.getOverContent(1);
					Log.e("page add", "fist");

				}
				if (signPage.equals("last")) {

					cb = stamper.getOverContent(reader.getNumberOfPages());
					Log.e("page add last", reader.getNumberOfPages() + "");
				}
				if (signPage.equals("all")) {

					cb = stamper.getOverContent(i);
					Log.e("page add all", reader.getNumberOfPages() + "");
				}

				// Positions are in PDF points with the origin at the bottom-left corner, and they
				// use A4 width (595) whatever the real page size. left puts the image at (0, 0).
				// center puts it at (297.5, 297.5). right puts it at x = 595 - 150 = 445, y =
				// 297.5, for an image 150 points wide.
				if (alignment.equals("left")) {

					image.setAbsolutePosition(0, 0);
				}

				if (alignment.equals("center")) {

					image.setAbsolutePosition(PageSize.A4.getWidth() / 2, PageSize.A4.getWidth() / 2);
				}

				if (alignment.equals("right")) {

					image.setAbsolutePosition(PageSize.A4.getWidth() - image.getScaledWidth(), PageSize.A4.getWidth() / 2);

				}

				cb.addImage(image);
			}
			// Closing the stamper writes the finished PDF to the output file.
			stamper.close();

		} catch (IOException ioe) {
			ioe.printStackTrace();
			output = null;
		} catch (DocumentException e) {

			e.printStackTrace();
			output = null;
		}

	}

	@Override
	public int getCount() {

		return signatureFiles.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		this.rowView = convertView;

		if (this.rowView == null) {

			this.rowView = ((Activity) context).getLayoutInflater()
					.inflate(R.layout.image_items, parent, false);

			ViewHolder gridHolder = new ViewHolder();

			gridHolder.thumbnail = (ImageView) this.rowView
					.findViewById(R.id.imageView_image);

			gridHolder.emptyText = (TextView) this.rowView
					.findViewById(R.id.nopdfound);
			gridHolder.thumbnail.setTag(position);
			this.rowView.setTag(gridHolder);

		}
		ViewHolder holder = (ViewHolder) this.rowView.getTag();

		if (signatureFiles.size() <= 0) {
			holder.emptyText.setVisibility(View.VISIBLE);
		} else {
			holder.emptyText.setVisibility(View.GONE);
		}
		holder.thumbnail.setId(position);
		imageLoader.displayImage("file://"
				+ signatureFiles.get(position).getAbsolutePath(),
				holder.thumbnail, displayOptions, imageListener);
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		
						selectedIndex = position;
						showAlignDialog(selectedIndex);
				}
		});
		return this.rowView;
	}

	static class ViewHolder {
		ImageView thumbnail;
		TextView emptyText;
	}

	private static class ImageLoadListener extends SimpleImageLoadingListener {

		/**
		 * Separate from the list of the same name in PdfListAdapter, so the two grids track their
		 * fades independently.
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
