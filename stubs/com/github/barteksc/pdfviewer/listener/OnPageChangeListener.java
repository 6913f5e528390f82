/*
 * Stand-in for the Android PDF viewer library's listener of the same name, which no registry here
 * serves: only what this app calls.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    /** Called with the page now shown and the document's number of pages. */
    void onPageChanged(int page, int pageCount);
}
