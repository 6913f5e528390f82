/*
 * Robolectric tests of MainActivity's two document grids. Each test writes files under external
 * storage, starts the activity through its storage permission prompt, then checks the listed
 * names, the empty message, single selection stored under "PDF" in "PathPDF", and the long-press
 * menu. start answers the prompt as the system would, and idle drains the main looper so posted
 * work finishes before the asserts. names, box and choose read and drive grid cells. checkMenu is
 * shared by both tabs, so view, share and delete are checked the same way on each grid.
 */
package com.ixvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentListsTest {

    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Only a PDF header line is written. Missing parent folders are created, so "work/old/c.pdf"
     * makes both work and old.
     */
    private File file(String path) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4".getBytes());
        }
        return file;
    }

    /** Starts MainActivity and answers the storage permission prompt as a user would. */
    private ActivityController<MainActivity> start(boolean grant) {
        // setup() takes the activity through create, start and resume, during which it asks for
        // storage permission; getLastRequestedPermission reads back that prompt.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest prompt = shadowOf(controller.get()).getLastRequestedPermission();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so on a grant only the
        // shadow application needs the permissions; on a refusal every slot is set to
        // PERMISSION_DENIED.
        int[] results = new int[prompt.requestedPermissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The activity's result handler is called directly, as the system would after the user
        // answered; idle then runs whatever it posted.
        controller.get().onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, results);
        idle();
        return controller;
    }

    private static void idle() {
        // Runs every task queued on the main looper now, so posted list loads and dialog clicks
        // are done when the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the labels of the laid-out cells only, then sorts them so the asserts don't depend on
     * adapter order.
     */
    private static List<String> names(GridView grid, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(textId)).getText().toString());
        }
        names.sort(null);
        return names;
    }

    /** Long-presses the cell's thumbnail (the adapters renumber its id) and picks a menu item. */
    private static void choose(View cell, int item) {
        ((ViewGroup) cell).getChildAt(0).performLongClick();
        // The item index picks the menu entry: checkMenu shows 0 deletes, 1 views and 2 shares.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void listsEveryPdfInEveryFolderButNMinusOnesOnceEachAfterAResume() throws IOException {
        file("a.pdf");
        file("work/b.pdf");
        file("work/old/c.pdf");
        file("work/n-draft.pdf");
        file("notes.txt");
        ActivityController<MainActivity> controller = start(true);
        GridView grid = controller.get().findViewById(R.id.gallerygridview);
        // n-draft.pdf is left out for its n- prefix and notes.txt for not being a PDF, while c.pdf
        // two folders down still counts.
        assertEquals(Arrays.asList("a.pdf", "b.pdf", "c.pdf"), names(grid, R.id.textv));
        assertEquals(View.GONE, controller.get().findViewById(R.id.nosignaturefound).getVisibility());

        // A pause and resume reloads the list; the same three names, with no repeats, show it is
        // rebuilt rather than added to.
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("a.pdf", "b.pdf", "c.pdf"), names(grid, R.id.textv));
    }

    @Test
    public void showsTheEmptyMessageWhenOnlyNMinusFilesAreThere() throws IOException {
        file("n-x.pdf");
        MainActivity activity = start(true).get();
        // With permission granted the adapter exists with zero items, unlike the refused case
        // below where none is set.
        assertEquals(0, ((GridView) activity.findViewById(R.id.gallerygridview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nosignaturefound).getVisibility());
    }

    @Test
    public void listsNothingAndKeepsRunningWhenThePermissionIsRefused() throws IOException {
        file("a.pdf");
        MainActivity activity = start(false).get();
        // A refusal leaves the grid without any adapter, and the activity stays open.
        assertNull(((GridView) activity.findViewById(R.id.gallerygridview)).getAdapter());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void picksOneDocumentOnlyAndADeleteKeepsTheChecksOnTheirDocuments() throws IOException {
        file("a.pdf");
        file("b.pdf");
        file("c.pdf");
        MainActivity activity = start(true).get();
        GridView grid = activity.findViewById(R.id.gallerygridview);
        View chooseButton = activity.findViewById(R.id.chooseSign);
        String firstPath = ((PdfItem) grid.getAdapter().getItem(0)).getPath();
        String thirdPath = ((PdfItem) grid.getAdapter().getItem(2)).getPath();

        // Ticking the first box stores its path under "PDF" in "PathPDF" and shows the choose
        // button.
        box(grid, 0).performClick();
        assertEquals(firstPath, activity.getSharedPreferences("PathPDF", 0).getString("PDF", null));
        assertEquals(View.VISIBLE, chooseButton.getVisibility());

        // A second box while one is ticked is unticked again with a toast, and the stored path
        // stays the first one.
        box(grid, 1).performClick();
        assertFalse(box(grid, 1).isChecked());
        assertEquals("Select only one document", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, chooseButton.getVisibility());
        assertEquals(firstPath, activity.getSharedPreferences("PathPDF", 0).getString("PDF", null));

        box(grid, 0).performClick();
        assertEquals(View.GONE, chooseButton.getVisibility());

        // Trace: b (cell 1) is ticked, then a is deleted via cell 0's item 0. b moves to cell 0
        // and must stay ticked, c at cell 1 unticked. Deleting b in turn leaves no box ticked, so
        // the button hides, and ticking the last cell stores c's path.
        box(grid, 1).performClick();
        choose(grid.getChildAt(0), 0);
        assertTrue(box(grid, 0).isChecked());
        assertFalse(box(grid, 1).isChecked());
        choose(grid.getChildAt(0), 0);
        assertEquals(View.GONE, chooseButton.getVisibility());
        box(grid, 0).performClick();
        assertTrue(box(grid, 0).isChecked());
        assertEquals(thirdPath, activity.getSharedPreferences("PathPDF", 0).getString("PDF", null));
    }

    private static CheckBox box(GridView grid, int position) {
        // The cell's checkbox, found by id inside the child view at that position.
        return grid.getChildAt(position).findViewById(R.id.checkbox);
    }

    @Test
    public void longPressDeletesViewsAndSharesADocument() throws IOException {
        file("a.pdf");
        file("b.pdf");
        File c = file("c.pdf");
        MainActivity activity = start(true).get();
        checkMenu(activity, R.id.gallerygridview, R.id.textv, c);
    }

    @Test
    public void signedPdfsTabListsSignaturePdfAndItsMenuDoesTheSame() throws IOException {
        file("a.pdf");
        file("SignaturePDF/sign-1.pdf");
        file("SignaturePDF/sign-2.pdf");
        File third = file("SignaturePDF/sign-3.pdf");
        MainActivity activity = start(true).get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        // Selecting the second tab shows the signed grid, which lists only the SignaturePDF
        // folder, so a.pdf from the root must not appear.
        GridView grid = activity.findViewById(R.id.pdfgridview);
        assertEquals(Arrays.asList("sign-1.pdf", "sign-2.pdf", "sign-3.pdf"), names(grid, R.id.textview));

        checkMenu(activity, R.id.pdfgridview, R.id.textview, third);
        // The delete toast carries the deleted file's full path.
        assertEquals("Deleted: " + third.getPath(), ShadowToast.getTextOfLatestToast());
    }

    /** Views and shares the cell of target, then deletes it, through the long-press menu. */
    private static void checkMenu(MainActivity activity, int gridId, int textId, File target) {
        GridView grid = activity.findViewById(gridId);
        // The cell is found by its label; if two matched, the last one would win.
        int position = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(textId)).getText().toString().equals(target.getName())) {
                position = i;
            }
        }
        String path = ((PdfItem) grid.getAdapter().getItem(position)).getPath();
        // The adapter item at that cell must point to the target's absolute path, tying the shown
        // label to the data.
        assertEquals(target.getAbsolutePath(), path);

        // Item 1 must start Custom_Pdf_viewer with the path in the "EXTRA_PDFFILENAME" extra.
        choose(grid.getChildAt(position), 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Custom_Pdf_viewer.class.getName(), view.getComponent().getClassName());
        assertEquals(path, view.getStringExtra("EXTRA_PDFFILENAME"));

        // Item 2 must wrap an ACTION_SEND of type application/pdf, with the file's Uri as its
        // stream, in a chooser.
        choose(grid.getChildAt(position), 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertEquals(Uri.fromFile(target), share.getParcelableExtra(Intent.EXTRA_STREAM));

        List<String> before = names(grid, textId);
        // Item 0 removes the file from disk and its name from the grid, leaving the other names as
        // they were.
        choose(grid.getChildAt(position), 0);
        assertFalse(target.exists());
        before.remove(target.getName());
        assertEquals(before, names(grid, textId));
        // Each remaining cell's label must match its own adapter item's file name, so no cell
        // still shows a removed or shifted item.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(((TextView) grid.getChildAt(i).findViewById(textId)).getText().toString(),
                    new File(((PdfItem) grid.getAdapter().getItem(i)).getPath()).getName());
        }
    }
}
