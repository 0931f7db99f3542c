/*
 * Robolectric test that fills the public Pictures folder's "Background Eraser" directory with
 * files, then opens MyCreationActivity. It checks that the activity lists only some of them in its
 * creation_path field and its grid adapter. It also checks that the home button starts
 * StartActivity. Two 2048-byte background images are expected, in descending order of the number
 * in their names. The 1024-byte image and the text file must be left out.
 */
package com.renlenex.background.eraser.activity.se;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.renlenex.background.eraser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a file of the given byte count and returns its path, which is compared as a string
     * with the activity's list entries.
     */
    private static String write(File folder, String name, int size) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getPath();
    }

    @Test
    public void theGridHoldsTheSavedImagesNewestFirst() throws IOException {
        // The directory is built the same way the activity's list is expected to locate it; mkdirs
        // ignores an existing directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Background Eraser");
        folder.mkdirs();
        // The write order (newest, oldest, then the middle one) differs from the expected order,
        // so the result cannot just follow creation order.
        String newest = write(folder, "background_1700000300000.png", 2048);
        String oldest = write(folder, "background_1700000100000.jpg", 2048);
        write(folder, "background_1700000200000.jpg", 1024);
        write(folder, "notes_1700000400000.txt", 2048);

        // setup() runs create, start and resume, so the list is complete before the asserts.
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(Arrays.asList(newest, oldest), activity.creation_path);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_mycreation)).getAdapter().getItemCount());

        activity.findViewById(R.id.home).performClick();
        // getNextStartedActivity pops the oldest recorded intent, which here is the one from the
        // home click.
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
