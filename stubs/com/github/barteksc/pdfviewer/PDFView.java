/*
 * Stand-in for the Android PDF viewer library's PDFView, which no registry here serves. It opens the
 * document for real with OpenPDF (password included), reports its page count, the page it opens at
 * and its info, and reports failures as the real view does. It draws no pages: the renderer is not
 * rebuilt.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class PDFView extends View {

    private Map<String, String> documentMeta;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The open document's info (Title, Author, Producer, ...), or null before a load. */
    public Map<String, String> getDocumentMeta() {
        return documentMeta;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private String password;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /** Annotations would be drawn with the pages, which the stand-in does not draw. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        /** Nothing is drawn, so there is nothing to scroll. */
        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        /**
         * Runs synchronously and calls the listeners before it returns, unlike the library, whose
         * load decodes the document in the background and reports later.
         */
        public void load() {
            int pageCount;
            try {
                PdfReader reader = password == null ? new PdfReader(file.getAbsolutePath())
                        : new PdfReader(file.getAbsolutePath(), password.getBytes());
                pageCount = reader.getNumberOfPages();
                documentMeta = reader.getInfo();
                reader.close();
            } catch (BadPasswordException e) {
                fail(new IOException("Password required or incorrect password.", e));
                return;
            } catch (IOException | RuntimeException e) {
                fail(e);
                return;
            }
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(Math.max(0, Math.min(defaultPage, pageCount - 1)), pageCount);
            }
        }

        private void fail(Throwable t) {
            if (onErrorListener != null) {
                onErrorListener.onError(t);
            }
        }
    }
}
