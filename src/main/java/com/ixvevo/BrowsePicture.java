/*
 * Lists the PNG signature images stored under the SignaturePDF folder of external storage in a
 * grid, and offers a button to draw a new one. collectPngFiles fills the static pngFiles list,
 * which the adapter is given directly and which stays reachable through static fields together
 * with the adapter and the folder. The empty message is shown when the scan finds no PNG,
 * including when the folder is missing, because listFiles then returns null and the loop is
 * skipped.
 */
package com.ixvevo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class BrowsePicture extends Activity {
	private GridView gridView;
	private Button createButton;
	private TextView emptyView;
	private DrawingView drawView;
	public static SignPdfAdapter fileAdapter;
	public static File signatureDir;
	public static ArrayList<File> pngFiles = new ArrayList<File>();

	private void openDrawView() {
		// The drawing surface is sized to the full display, and the paint dialogs are set up with
		// it before the dialog is shown.
		drawView = new DrawingView(this, getWindowManager().getDefaultDisplay()
				.getWidth(), getWindowManager().getDefaultDisplay().getHeight());
		PaintDialogs.initColorPickers(this,drawView);
		PaintDialogs.showPaintDialog(this,drawView);
	}

	public static void collectPngFiles(File parentDir) {
		if(!pngFiles.isEmpty()){
			pngFiles.clear();
		}
		File[] files = parentDir.listFiles();
		if (files != null) {

			for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()){
					// The call clears the list first, so what was found before it goes back in front.
					ArrayList<File> found = new ArrayList<File>(pngFiles);
					collectPngFiles(files[i]);
					pngFiles.addAll(0, found);
				}else if (files[i].getName().endsWith(".png")) {
					pngFiles.add(files[i]);
					Log.e("png--", files[i].getAbsolutePath());
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_browse_picture);

		gridView = (GridView) findViewById(R.id.gridv);
		createButton = (Button) findViewById(R.id.createnewsign);

		signatureDir = new File(Environment.getExternalStorageDirectory() + "/SignaturePDF/");
		Log.e("Exist or not",signatureDir.exists()+"");

		collectPngFiles(signatureDir);
		fileAdapter = new SignPdfAdapter(BrowsePicture.this, pngFiles);
		gridView.setAdapter(fileAdapter);

		emptyView=(TextView) findViewById(R.id.nosignaturefound1);
		if(pngFiles.size()<=0){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openDrawView();
			}
		});
	}

}
