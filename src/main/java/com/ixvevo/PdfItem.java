/*
 * Pairs a PDF file path with a selected flag; only the path has a getter.
 */
package com.ixvevo;

public class PdfItem {

	String path;
	boolean selected;

	public PdfItem() {

	}

	public PdfItem(String path, boolean selected) {

		this.path = path;
		this.selected = selected;
	}

	public String getPath() {

		return path;
	}
}
