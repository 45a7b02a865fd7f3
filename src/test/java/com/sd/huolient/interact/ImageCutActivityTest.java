/*
 * Tests the crop screen and supplies helpers that other tests reuse. picture writes a blank PNG of
 * a given size to the cache directory; crop runs ImageCutActivity on an intent, presses the
 * toolbar save item and returns the path from its RESULT_OK result. The cases check a 3:5 cover, a
 * square crop, that a square crop of a square picture leaves the shown bitmap unrecycled, and that
 * a path with no picture closes the screen with a toast. No backend is started here;
 * Backend.idleUntil only serves to wait.
 */
package com.sd.huolient.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import app.network.Backend;

import com.sd.huolient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageCutActivityTest {
    /** The crop screen that crop(...) ran last. */
    static ImageCutActivity lastScreen;

    /** A picture file of the given size, as the gallery hands it over. */
    static String picture(int width, int height) throws Exception {
        // The name records the size, for example pick_1000x800.png, so calls with the same size
        // overwrite one file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick_" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A new ARGB_8888 bitmap is fully transparent, and PNG is lossless, so the quality
            // argument has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Runs the crop screen on the picture and returns the saved crop's path. */
    static String crop(String path, int type) throws Exception {
        return crop(new Intent(RuntimeEnvironment.getApplication(), ImageCutActivity.class)
                .putExtra("imagePath", path).putExtra("type", type));
    }

    /** Runs the crop screen as started by the intent, confirms the frame and returns the saved path. */
    static String crop(Intent intent) throws Exception {
        // visible() attaches the views to a window so they are measured and laid out before the
        // save item is pressed.
        ImageCutActivity activity = Robolectric.buildActivity(ImageCutActivity.class, intent).setup().visible().get();
        // Kept so a test can inspect the screen after it has finished.
        lastScreen = activity;
        Backend.idleUntil(() -> true);
        shadowOf(activity).clickMenuItem(R.id.toolbar_download);
        Backend.idleUntil(activity::isFinishing);
        // The result must be RESULT_OK, and the path comes from the RESULT_KEY extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra(ImageCutActivity.RESULT_KEY);
    }

    @Test
    public void aCoverIsCutToThreeByFive() throws Exception {
        String saved = crop(picture(1000, 1000), ImageCutActivity.TYPE_RATIO_3_5);
        assertTrue(new File(saved).length() > 0);
        Bitmap cut = BitmapFactory.decodeFile(saved);
        // A tolerance of 2 allows for rounding: a width of 600 expects a height of 360, so 358 to
        // 362 passes.
        assertEquals(cut.getWidth() * 3 / 5, cut.getHeight(), 2);
    }

    @Test
    public void aSquareCutIsSquare() throws Exception {
        Bitmap cut = BitmapFactory.decodeFile(crop(picture(600, 900), ImageCutActivity.TYPE_SQUARE));
        // From a 600 by 900 picture, width and height must match within 2.
        assertEquals(cut.getWidth(), cut.getHeight(), 2);
    }

    @Test
    public void aSquareCutOfASquarePictureLeavesTheShownPictureWhole() throws Exception {
        Bitmap cut = BitmapFactory.decodeFile(crop(picture(800, 800), ImageCutActivity.TYPE_SQUARE));
        // A width of 800 shows the whole picture was kept at full size.
        assertEquals(800, cut.getWidth());
        ImageView shown = lastScreen.findViewById(R.id.image);
        // The test expects the bitmap still on screen to be unrecycled after the crop was saved.
        assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
    }

    /** Native graphics, where a file that does not decode gives no bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPathThatIsNoPictureClosesTheScreen() throws Exception {
        // This file is never written, so it does not decode.
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png").getAbsolutePath();
        ImageCutActivity activity = Robolectric.buildActivity(ImageCutActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageCutActivity.class)
                .putExtra("imagePath", missing).putExtra("type", ImageCutActivity.TYPE_SQUARE)).setup().visible().get();
        Backend.idleUntil(() -> true);
        // The test expects the screen to finish on its own, showing the load-failure toast.
        assertTrue(activity.isFinishing());
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
    }
}
