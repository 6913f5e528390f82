/*
 * Copies an optional folder into external storage, then resolves and starts the manifest's
 * launcher activity, answers its last permission request with a grant, runs pending main-thread
 * work and walks the window's view tree to print the visible texts. The order matters: the files
 * must be in place before the activity is created, and the looper must be drained after the grant
 * so that the screen reflects it before printTexts reads it.
 */
package com.ixvevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * The app's start on Robolectric, its host here; README's start command runs it:
 * mvn -q test -Dtest=StartApp -Dstorage=FOLDER. Like a device, it holds FOLDER's files in external
 * storage, starts the activity that the manifest's MAIN/LAUNCHER intent names, grants the storage
 * permissions at the prompt as a user would, and prints the texts that the main screen then shows.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without -Dstorage nothing is copied, and external storage is left as Robolectric set it
        // up.
        String storage = System.getProperty("storage");
        if (storage != null) {
            copy(Paths.get(storage), Environment.getExternalStorageDirectory().toPath());
        }
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        // get(0) throws if the manifest declares no MAIN/LAUNCHER activity; if there are several,
        // the first match is taken.
        ResolveInfo launcherActivity = application.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(application, launcherActivity.activityInfo.name);
        // setup() takes the activity through create, start and resume, so a permission request
        // made in any of them is recorded before the next step reads it.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcherActivity.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        if (prompt != null) {
            shadowOf(application).grantPermissions(prompt.requestedPermissions);
            // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested
            // permission is reported as granted.
            activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                    new int[prompt.requestedPermissions.length]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        printTexts(activity.getWindow().getDecorView());
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            // The walk is pre-order and starts with from itself, so each directory exists before
            // the files inside it are copied; Files.copy throws if a target file already exists.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }

    /** Prints each text that is on the screen, in the order of the view tree. */
    private static void printTexts(View view) {
        // A hidden or fully clipped view is skipped along with all of its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
