/*
 * Opens a PDF in a full-screen viewer and asks for a password when the document needs one.
 * onCreate takes the path from the EXTRA_PDFFILENAME extra or, when that is absent, from the path
 * of the intent's data URI, and loads the file with this activity as page and load listener. If
 * the error message contains the password-required string, showPasswordDialog collects a password
 * and loadWithPassword reloads the same file with it. Its error handler opens the dialog again, so
 * a wrong password prompts once more. The title tracks the current page through the two callbacks.
 */
package com.ixvevo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

public class Custom_Pdf_viewer extends AppCompatActivity implements OnLoadCompleteListener,
        OnPageChangeListener {

    private PDFView pdfView;
    private Intent intent;
    private String pdfFileName;
    private Context context;
    private File file;
    /**
     * Passed as the start page of each load and updated by both callbacks, so a reload after
     * entering a password reopens at the page last reported.
     */
    private int pageIndex = 1;

    /**
     * Needs file set by onCreate; it is only reached from the password dialog, which onCreate's
     * error handlers open.
     */
    private void loadWithPassword(String password) {
        pdfView.fromFile(file).defaultPage(pageIndex).onPageChange(this).enableAnnotationRendering(true)
                .onLoad(this).password(password)
                .scrollHandle(new DefaultScrollHandle(this)).
                onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        if (t.getMessage().contains(getString(R.string.pswdrequire))) {
                            showPasswordDialog();
                        }
                    }

                }).load();

    }

    @Override
    public void loadComplete(int page) {
        pageIndex = page;
        // Shows the page label followed by the number passed to this callback.
        setTitle(String.format("%s %s", getString(R.string.pageno), pageIndex));
        pdfView.getDocumentMeta();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageIndex = page;
        // Example: page 2 of 10 gives the label, then "2 / 10".
        setTitle(String.format("%s %s / %s", getString(R.string.pageno), page, pageCount));

    }

    public void showPasswordDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.searchprompt, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        final EditText passwordInputField = (EditText) promptView.findViewById(R.id.user_input);
        // Not cancelable by tapping outside, so the dialog closes only through Go or Cancel;
        // Cancel just dismisses it without another load attempt.
        alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                String passwordValue = passwordInputField.getText().toString();
                loadWithPassword(passwordValue);

            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom__pdf_viewer);
        intent = getIntent();
        context = this;

        pdfView = (PDFView) findViewById(R.id.pdfview);

        // The path given by the grid adapter's view action; when it is missing, the file comes
        // from the intent data instead.
        pdfFileName = intent.getStringExtra("EXTRA_PDFFILENAME");

        if (pdfFileName != null) {
            try {
                file = new File(pdfFileName);
                pdfView.fromFile(file).defaultPage(pageIndex).onError(new OnErrorListener() {

                    @Override
                    public void onError(Throwable t) {
                        // Errors whose message lacks the password text are only logged.
                        if (t.getMessage().contains(getString(R.string.pswdrequire))) {
                            showPasswordDialog();
                        } else {
                            Log.e("Passsword Match", "YO");
                        }
                    }

                }).onPageChange(this).enableAnnotationRendering(true).onLoad(this)
                        .scrollHandle(new DefaultScrollHandle(this)).load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {

                Uri uri = getIntent().getData();
                // Only the path part of the URI is used, so this branch opens URIs whose path
                // names a local file.
                file = new File(uri.getPath());
                pdfView.fromFile(file).defaultPage(pageIndex).onPageChange(this)
                        .onError(new OnErrorListener() {

                    @Override
                    public void onError(Throwable t) {
                        if (t.getMessage().contains(getString(R.string.pswdrequire))) {
                            showPasswordDialog();
                        } else {
                            Log.e("Passsword Match", "YOYO");
                        }
                    }

                }).enableAnnotationRendering(true).onLoad(this).scrollHandle(new DefaultScrollHandle(this))
                        .load();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("EXCEPTION ", e.getMessage());
            }
        }
    }
}
