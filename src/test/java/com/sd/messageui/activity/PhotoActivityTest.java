/*
 * Opens PhotoActivity with a list of image paths and checks the SmoothImageView it places as the
 * content view's first child. The helper always selects the last path and passes a fixed width and
 * height. A readable file shows as its decoded bitmap, and a path with no file leaves the view
 * without a drawable.
 */
package com.sd.messageui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.sd.messageui.widget.SmoothImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The viewer PhotoActivity shows for these paths, opened at the last. */
    private SmoothImageView open(String... paths) {
        // The position extra is the last index, so with two paths the second one is shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("images", new ArrayList<>(Arrays.asList(paths)))
                .putExtra("position", paths.length - 1)
                .putExtra("width", 40).putExtra("height", 30);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        // The viewer is read as the first child of the content frame, where PhotoActivity puts it.
        return (SmoothImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The picture at the chosen position fills the viewer. */
    @Test
    public void showsTheChosenPicture() throws Exception {
        File file = folder.newFile("a.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 16 by 12 bitmap, so the size assertions tell it apart from the 40 by 30 passed in
            // the extras.
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first path has no file behind it; the bitmap shown comes from the chosen second
        // path.
        SmoothImageView view = open("/nowhere.png", file.getPath());
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(16, shown.getWidth());
        assertEquals(12, shown.getHeight());
    }

    /** A picture that is gone leaves the viewer empty instead of failing. */
    @Test
    public void missingPictureShowsNothing() {
        // The folder exists, but gone.png is never written in it.
        SmoothImageView view = open(new File(folder.getRoot(), "gone.png").getPath());
        assertNull(view.getDrawable());
    }
}
