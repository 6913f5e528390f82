/*
 * Stand-in for the Android PDF viewer library's scroll handle, which no registry here serves. The
 * stand-in PDFView draws no pages, so there is nothing to scroll: it only lets the app's calls run.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/**
 * Unlike the library's handle, this is not a view, and its constructor ignores the context.
 */
public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
