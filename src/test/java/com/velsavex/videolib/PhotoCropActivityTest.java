/*
 * Checks that the crop screen, started with no extras, first launches the single-photo picker and
 * takes the path it returns. On done, the screen must finish with one JPEG file whose width equals
 * its height.
 */
package com.velsavex.videolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsavex.squarevideo.AppSingletons;
import com.velsavex.squarevideo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropActivityTest {

    @Rule
    public final AppSingletons appSingletons = new AppSingletons();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startedWithoutAPhotoItPicksOneAndDoneReturnsItsSquareCrop() throws Exception {
        File photo = folder.newFile("wide.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 60x40 image is wider than it is tall, so a square result shows that the crop
            // changed its shape.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoCropActivity activity = Robolectric.buildActivity(PhotoCropActivity.class).setup().get();
        // With no photo in the starting intent, the screen's first started activity is expected to
        // be the picker.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.velsavex.videolib.MultiPhotoSelectorActivity", pick.getComponent().getClassName());
        assertEquals("ACTION_PICK", pick.getAction());
        // The picker's answer comes back as a one-element INTENT_PATHS array, the same shape the
        // screen later returns.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("INTENT_PATHS", new String[]{photo.getPath()}));

        activity.findViewById(R.id.crop_done_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String[] paths = shadowOf(activity).getResultIntent().getStringArrayExtra("INTENT_PATHS");
        assertEquals(1, paths.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, which fills outWidth and outHeight without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths[0], options);
        byte[] bytes = Files.readAllBytes(new File(paths[0]).toPath());
        assertEquals((byte) 0xFF, bytes[0]); // a JPEG starts with FF D8
        assertEquals((byte) 0xD8, bytes[1]);
        // A failed decode leaves both sizes at the same negative value, so a positive width is
        // needed before equal sizes mean a square.
        assertTrue(options.outWidth > 0);
        assertEquals(options.outWidth, options.outHeight);
    }
}
