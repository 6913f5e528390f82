/*
 * Recursively scans /SignaturePDF on external storage for names ending in ".pdf". It wraps each
 * absolute path in an unselected PdfItem and shows the items in a grid through PdfListAdapter,
 * with the file names as labels. collectPdfFiles appends to pdfFiles and pdfNames in the same
 * order, which the adapter relies on as parallel lists.
 */
package com.ixvevo;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfListFragment extends Fragment {

	private View rootView;
	private GridView gridView;
	private PdfListAdapter adapter;
	private List<PdfItem> pdfItems;
	private ArrayList<File> pdfFiles = new ArrayList<File>();
	private ArrayList<String> pdfNames = new ArrayList<String>();
	private File rootDir;
	private String rootPath;

	/**
	 * listFiles returns null when the folder is missing or cannot be read, and then nothing is
	 * added. The suffix test is case-sensitive, so "a.PDF" is skipped.
	 */
	public void collectPdfFiles(File fileDir) {
		File listFile[] = fileDir.listFiles();
		if (listFile != null) {
			for (int k = 0; k < listFile.length; k++) {
				if (listFile[k].isDirectory()) {
					collectPdfFiles(listFile[k]);
				}
				else if (listFile[k].getName().endsWith(".pdf")) {
					pdfFiles.add(listFile[k]);
					pdfNames.add(listFile[k].getName());
					Log.e("fileNameList--", listFile[k].getName());
				}

			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_sign_pdf, container,
				false);

		rootPath = Environment.getExternalStorageDirectory().toString();
		rootDir = new File(rootPath + "/SignaturePDF/");
		collectPdfFiles(rootDir);
		gridView = (GridView) rootView.findViewById(R.id.pdfgridview);

		pdfItems = new ArrayList<PdfItem>();
		for (int i = 0; i < pdfFiles.size(); i++) {

			pdfItems.add(new PdfItem(pdfFiles.get(i).getAbsolutePath(), false));
		}

		adapter = new PdfListAdapter(getActivity(), R.layout.grid_items,
				pdfItems, pdfNames);
		gridView.setAdapter(adapter);

		return rootView;
	}

}
