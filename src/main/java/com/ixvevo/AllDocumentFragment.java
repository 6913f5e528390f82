/*
 * Scans external storage for PDF files and shows them in a grid, with a button that opens the
 * signature picker. listPdfFiles walks directories recursively and fills the parallel lists of
 * files and names. After each scan, the files are wrapped as unselected items and handed, with the
 * names, to a new adapter, so index i of the items matches index i of the names. Both scans run
 * inside the onStart callback given to runWithPermissions with the storage permissions. onResume
 * clears the shared selection and both lists before rescanning, so returning to the screen
 * rebuilds the grid from disk.
 */
package com.ixvevo;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AllDocumentFragment extends BaseFragment{
	private View rootView;
	private TextView emptyView;
	private GridView gridView;
	/**
	 * Static so the grid adapter can show or hide it as the selection changes.
	 */
	public static Button chooseButton;
	private ArrayList<File> files = new ArrayList<File>();
	private ArrayList<String> fileNames = new ArrayList<String>();
	private PdfGridAdapter adapter;
	private List<PdfItem> documents;

	public void listPdfFiles(File parentDir) {
		File[] files = parentDir.listFiles();
		if (files != null) {

			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					listPdfFiles(files[i]);
				} else if (files[i].getName().endsWith(".pdf")) {
					// files prefixed with "n-" are left out of the list
					if (files[i].getName().startsWith("n-")) {
						Log.e("Recent doc leave--", "" + files[i].getName());
					}else{
					this.files.add(files[i]);
					fileNames.add(files[i].getName());
					Log.e("fileNameList--", files[i].getName());
					}
				}
			}
		}
		// Every recursive call reaches this check, but the outermost call finishes last, so the
		// final visibility reflects the whole tree: the message is hidden once any PDF was found
		// anywhere.
		if (fileNames.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_all_document, container,
				false);

		chooseButton = (Button) rootView.findViewById(R.id.chooseSign);
		emptyView = (TextView) rootView.findViewById(R.id.nosignaturefound);
		gridView = (GridView) rootView.findViewById(R.id.gallerygridview);

		runWithPermissions(new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE
		}, new OperationListener() {
			@Override
			public void onStart() {
				listPdfFiles(Environment.getExternalStorageDirectory());

				documents = new ArrayList<PdfItem>();
				for (int i=0; i<files.size(); i++)
					documents.add(new PdfItem(files.get(i).getAbsolutePath(), false));

				adapter = new PdfGridAdapter(getActivity(), R.layout.grid_items, documents, fileNames);
				gridView.setAdapter(adapter);
			}

			@Override
			public void onFinish() {

			}
		});



		chooseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						BrowsePicture.class);
				startActivity(intent);
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		runWithPermissions(new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE
		}, new OperationListener() {
			@Override
			public void onStart() {
				Log.e("ONRESUME", "resume");
				// Wipes the selection kept in the adapter's static list, since the new adapter
				// starts with every box unchecked.
				PdfGridAdapter.selectedUris.clear();
				// Emptied first because listPdfFiles only appends; without this each resume would
				// list every PDF again.
				files.clear();
				fileNames.clear();
				listPdfFiles(Environment.getExternalStorageDirectory());

				documents = new ArrayList<PdfItem>();
				for (int i = 0; i < files.size(); i++)
					documents.add(new PdfItem(files.get(i).getAbsolutePath(), false));

				adapter = new PdfGridAdapter(getActivity(), R.layout.grid_items, documents, fileNames);
				gridView.setAdapter(adapter);
			}

			@Override
			public void onFinish() {

			}
		});

		super.onResume();
	}
}
