/*
 * Stand-in for the Android PDF viewer library's listener of the same name, which no registry here
 * serves: only what this app calls.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    /** Called once the document is open, with its number of pages. */
    void loadComplete(int nbPages);
}
