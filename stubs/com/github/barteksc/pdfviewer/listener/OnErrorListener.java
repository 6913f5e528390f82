/*
 * Stand-in for the Android PDF viewer library's listener of the same name, which no registry here
 * serves: only what this app calls.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    /** Called when the document can't be opened. */
    void onError(Throwable t);
}
