/*
 * Robolectric tests, with native graphics, of stamping a saved signature onto the picked PDF.
 * Setup writes a three-page A4 contract and a blue PNG signature, stores the contract's path under
 * "PDF" in "PathPDF", and makes AsyncTasks run inline. tapAndChoose taps the signature in
 * BrowsePicture and answers the alignment and page dialogs, and sign reads the output path from
 * the toast. images parses the page content streams for image placements, so each test can check
 * where and on which pages the signature landed.
 */
package com.ixvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignPdfTest {

    /**
     * The A4 width in points, 595, from which the expected x and y values below are computed.
     */
    private static final float A4 = PageSize.A4.getWidth();
    private final File storage = Environment.getExternalStorageDirectory();
    private final File signatures = new File(storage, "SignaturePDF");
    private BrowsePicture browse;

    /** A picked three-page PDF and one saved signature, as the app's other jobs leave them. */
    @Before
    public void pickADocumentAndSaveASignature() throws Exception {
        File picked = new File(storage, "contract.pdf");
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, new FileOutputStream(picked));
        document.open();
        for (int page = 1; page <= 3; page++) {
            document.newPage();
            document.add(new Paragraph("Clause " + page));
        }
        document.close();
        signatures.mkdirs();
        // The bitmap is 300 by 200 pixels, yet the placements below are 150 by 150, so the image
        // is scaled to that box when stamped.
        Bitmap signature = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(signatures, "Image-7.png"))) {
            signature.compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        browse = Robolectric.setupActivity(BrowsePicture.class);
        browse.getSharedPreferences("PathPDF", 0).edit().putString("PDF", picked.getPath()).commit();
        // AsyncTask work runs on the calling thread, so signing completes inside the dialog click
        // and its toast is there to read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Taps the signature, picks an alignment and pages, and returns the signed PDF's path. */
    private String sign(int alignment, int pages) {
        tapAndChoose(alignment, pages);
        String toast = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(toast, toast.matches("Signature added: /SignaturePDF/sign-\\d+\\.pdf"));
        // The toast's path is relative to external storage: "Signature added:
        // /SignaturePDF/sign-3.pdf" becomes storage followed by "/SignaturePDF/sign-3.pdf".
        return storage + toast.substring("Signature added: ".length());
    }

    private void tapAndChoose(int alignment, int pages) {
        // The first child of the first cell is tapped to pick the saved signature.
        GridView grid = browse.findViewById(R.id.gridv);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        AlertDialog alignDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Signature alignment", shadowOf(alignDialog).getTitle().toString());
        // From the tests below, alignment 0 is left, 1 center and 2 right, and pages 0 is the
        // first page, 1 the last and 2 every page.
        shadowOf(alignDialog).clickOnItem(alignment);
        AlertDialog pageDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign which pages?", shadowOf(pageDialog).getTitle().toString());
        shadowOf(pageDialog).clickOnItem(pages);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each page's image placements, as "x y width height", read back from the page's content. */
    private static List<List<String>> images(PdfReader reader) throws Exception {
        List<List<String>> pages = new ArrayList<>();
        // Matches an unrotated "a 0 0 d e f cm" transform followed by an XObject "Do". Groups 1
        // and 2 are the drawn width and height, and 3 and 4 the x and y offset.
        Pattern placement = Pattern.compile("([-\\d.]+) 0 0 ([-\\d.]+) ([-\\d.]+) ([-\\d.]+) cm\\s*/\\w+ Do");
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            List<String> images = new ArrayList<>();
            // ISO-8859-1 maps every byte to one char, so binary bytes in the stream can't break
            // the decoding.
            Matcher m = placement.matcher(new String(reader.getPageContent(page), "ISO-8859-1"));
            while (m.find()) {
                // Reordered to "x y width height", and parsed as floats so "150" and "150.0"
                // compare the same.
                images.add(Float.parseFloat(m.group(3)) + " " + Float.parseFloat(m.group(4)) + " "
                        + Float.parseFloat(m.group(1)) + " " + Float.parseFloat(m.group(2)));
            }
            pages.add(images);
        }
        return pages;
    }

    @Test
    public void signsEveryPageAtTheRightAndListsTheSignedCopy() throws Exception {
        String signed = sign(2, 2);
        Dialog progress = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof android.app.ProgressDialog).findFirst().get();
        // The progress dialog shown while signing must be dismissed once the work ends.
        assertFalse(progress.isShowing());

        PdfReader reader = new PdfReader(signed);
        assertEquals(3, reader.getNumberOfPages());
        // Worked numbers: x = 595 - 150 = 445.0, so the 150-point box ends at the right edge, and
        // y = 595 / 2 = 297.5.
        String right = (A4 - 150) + " " + A4 / 2 + " 150.0 150.0";
        for (int page = 1; page <= 3; page++) {
            // Each clause's text survives, so the original pages are kept with the image added on
            // top.
            assertEquals("Clause " + page, new PdfTextExtractor(reader).getTextFromPage(page).trim());
            assertEquals(List.of(right), images(reader).get(page - 1));
        }

        Intent restart = shadowOf(browse).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // After signing, MainActivity is started with NEW_TASK and CLEAR_TASK; building it from
        // that intent must show the new file in the signed grid.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        GridView signedList = main.findViewById(R.id.pdfgridview);
        assertEquals(new File(signed).getName(),
                ((TextView) signedList.getChildAt(0).findViewById(R.id.textview)).getText().toString());
    }

    @Test
    public void aPickedPdfThatIsGoneIsReportedAndNothingRestarts() {
        // With the picked file gone, signing must fail with a toast and start no activity.
        new File(storage, "contract.pdf").delete();
        tapAndChoose(0, 0);
        assertEquals("The signature could not be added", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(browse).getNextStartedActivity());
    }

    @Test
    public void placesTheSignatureOnTheChosenPagesAtTheChosenSide() throws Exception {
        List<List<String>> leftFirst = images(new PdfReader(sign(0, 0)));
        for (String image : leftFirst.get(0)) {
            assertEquals("0.0 0.0 150.0 150.0", image);
        }
        // The loop above passes on an empty list, so this check makes sure the first page has a
        // placement at all.
        assertFalse(leftFirst.get(0).isEmpty());
        assertTrue(leftFirst.get(1).isEmpty() && leftFirst.get(2).isEmpty());

        List<List<String>> centerLast = images(new PdfReader(sign(1, 1)));
        assertTrue(centerLast.get(0).isEmpty() && centerLast.get(1).isEmpty());
        assertFalse(centerLast.get(2).isEmpty());
        for (String image : centerLast.get(2)) {
            // Every placement on the last page sits at x and y 297.5, half the A4 width.
            assertEquals(A4 / 2 + " " + A4 / 2 + " 150.0 150.0", image);
        }
    }
}
