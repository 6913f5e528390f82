/*
 * Robolectric tests of Custom_Pdf_viewer. PDFs are built with the com.lowagie classes into
 * external storage, then opened through the "EXTRA_PDFFILENAME" extra or an ACTION_VIEW intent.
 * Each test checks the activity title, which shows the current page and the page count.
 * answerPrompt drives the password dialog the viewer shows for an encrypted file, and returns it
 * so callers can tell one prompt instance from the next.
 */
package com.ixvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    /** A PDF of the given pages, protected by userPassword when it isn't null. */
    private static File pdf(String name, int pages, String userPassword) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        if (userPassword != null) {
            // The user password is the one needed to open the file; the owner password differs,
            // and only printing is allowed under 128-bit standard encryption.
            writer.setEncryption(userPassword.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING,
                    PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        // newPage before every paragraph adds no page while the current one is still empty, so the
        // loop yields exactly pages pages, which the "/ 3" title below relies on.
        for (int page = 1; page <= pages; page++) {
            document.newPage();
            document.add(new Paragraph("Page " + page));
        }
        document.close();
        return file;
    }

    private static Custom_Pdf_viewer view(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Custom_Pdf_viewer.class);
        intent.putExtra("EXTRA_PDFFILENAME", file.getPath());
        // setup() runs create, start and resume, so the title is already set when get() returns.
        return Robolectric.buildActivity(Custom_Pdf_viewer.class, intent).setup().get();
    }

    private static AlertDialog answerPrompt(String password, int button) {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.user_input)).setText(password);
        // The click is followed by idle so whatever the button posts, such as a new prompt or the
        // page load, has run before the caller checks.
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return prompt;
    }

    @Test
    public void showsThePageAndCountInTheTitle() throws Exception {
        assertEquals("Page 1 / 3", view(pdf("report.pdf", 3, null)).getTitle().toString());
    }

    @Test
    public void asksForThePasswordAgainUntilItIsRightOrCancelled() throws Exception {
        File locked = pdf("locked.pdf", 2, "secret");
        Custom_Pdf_viewer viewer = view(locked);
        AlertDialog wrong = answerPrompt("guess", DialogInterface.BUTTON_POSITIVE);
        // A wrong password leaves the title without page text and brings up a fresh prompt.
        assertFalse(viewer.getTitle().toString().startsWith("Page"));
        AlertDialog right = answerPrompt("secret", DialogInterface.BUTTON_POSITIVE);
        // Not the same instance, so the viewer shows a new dialog after a wrong answer rather than
        // keeping the old one open.
        assertNotSame(wrong, right);
        assertEquals("Page 1 / 2", viewer.getTitle().toString());

        viewer = view(locked);
        AlertDialog cancelled = answerPrompt("", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(cancelled.isShowing());
        // Cancel closes the prompt and no new dialog follows, so the latest dialog is still the
        // cancelled one and no page is shown.
        assertEquals(cancelled, ShadowDialog.getLatestDialog());
        assertFalse(viewer.getTitle().toString().startsWith("Page"));
    }

    @Test
    public void opensAPdfThatAnotherAppSends() throws Exception {
        // setPackage limits resolution to this app, so resolveActivity checks that the manifest
        // routes application/pdf file Uris to Custom_Pdf_viewer.
        Intent send = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf("mail.pdf", 4, null)),
                "application/pdf").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String handler = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(send, 0).activityInfo.name;
        assertEquals(Custom_Pdf_viewer.class.getName(), handler);
        // No EXTRA_PDFFILENAME is set here, so the viewer must take the file from the intent's
        // data Uri.
        Custom_Pdf_viewer viewer = Robolectric.buildActivity(Custom_Pdf_viewer.class, send).setup().get();
        assertEquals("Page 1 / 4", viewer.getTitle().toString());
    }
}
