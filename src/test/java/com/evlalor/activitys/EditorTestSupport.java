/*
 * Shared helpers for the editor's Robolectric tests: polling the main looper until a condition
 * holds, writing two-colour PNG test pictures into the app cache and reading pictures back, and
 * operating the NiceSpinner dropdown and the colour picker dialog as a user would. The pickers'
 * helpers open the widget, run the main looper so the popup or dialog exists, then find and drive
 * its views.
 */
package com.evlalor.activitys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nicespinner.NiceSpinner;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the editor's tests share: waiting on worker threads, test pictures, and the pickers' views. */
public class EditorTestSupport {

    /** Runs the main looper until the condition holds (Glide and the screens work on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Each wait gets 10 seconds; past that the assertion fails with "timed out" rather than
        // hanging the test run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Running the main looper each round lets results posted by worker threads reach the
            // views the condition looks at.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupted sleep ends the test as a failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // A final idle runs anything posted by the step that made the condition true, so the
        // caller sees the screen settled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A PNG whose left half is red and right half green. */
    public static File writePicture(String name, int width, int height) throws Exception {
        // The red and green halves give tests fixed colours to check after flips, rotations and
        // crops.
        return writePicture(name, width, height, Color.RED, Color.GREEN);
    }

    public static File writePicture(String name, int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Columns below width / 2 get the left colour: for width 80 that is x 0..39; for
                // an odd width such as 5 only x 0..1, so the right part is one column wider.
                bitmap.setPixel(x, y, x < width / 2 ? left : right);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Reads a picture file (through a stream: decodeFile's own close fails under Robolectric). */
    public static Bitmap decode(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the spinner's drop-down and taps the entry. */
    public static void choose(NiceSpinner spinner, String entry) {
        // The click opens the dropdown as a popup window, which Robolectric records as the latest
        // one.
        spinner.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by their toString text, so the caller passes the label shown to
            // the user.
            if (list.getAdapter().getItem(i).toString().equals(entry)) {
                // Clicks position i with no item view and i as the id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A label not in the list fails the test instead of leaving the spinner unchanged.
        throw new AssertionError("no entry " + entry);
    }

    /** Taps the colour panel, types the colour into the picker and confirms. */
    public static void pickColor(AppCompatActivity activity, View panel, String hex) {
        // The click shows the picker as a dialog fragment; idling commits it so findFragmentByTag
        // can see it under "color-picker".
        panel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("color-picker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // The first EditText in the dialog's view tree takes the hex text.
        findEditText(dialog.getWindow().getDecorView()).setText(hex);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the chosen colour reach the panel and screen
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
