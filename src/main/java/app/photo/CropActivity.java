/*
 * Shows one photo read at SIZE and, on Done, returns it as a new JPEG. onCreate picks the source:
 * the path saved before recreation, else the first INTENT_PATHS entry, else a photo-selector
 * activity started for request 1002, whose answer arrives in onActivityResult. Both routes end in
 * showCrop, which puts the bitmap in the view and keeps it in cropped, and saveCrop writes that
 * same bitmap out.
 */
package app.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavex.corephoto.support.ToastUtils;
import com.velsavex.squarevideo.R;

import java.io.File;

/**
 * Crops one photo to its centred square. The photo is the first of INTENT_PATHS, or, without it,
 * one that the photo picker is asked for first. Done writes the square as a JPEG in the cache
 * directory and returns RESULT_OK with INTENT_PATHS holding that one path; back or a cancelled
 * pick returns RESULT_CANCELED.
 */
public class CropActivity extends AppCompatActivity {
    /**
     * The size argument handed to readThumbnail for every photo shown.
     */
    private static final int SIZE = 1080;

    /**
     * The source photo; it is saved in onSaveInstanceState so a recreated activity shows the same
     * photo instead of asking the picker again.
     */
    private String path;
    private Bitmap cropped;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        imageView = findViewById(R.id.crop_image_iv);
        findViewById(R.id.crop_done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });

        String[] paths = getIntent().getStringArrayExtra("INTENT_PATHS");
        // Saved state is checked first, so recreation never restarts the picker; if a pick was
        // pending, path is null here and its result still arrives through onActivityResult.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        } else if (paths != null && paths.length > 0) {
            path = paths[0];
        } else {
            // The selector's class name comes from a string resource; the action and request code
            // 1002 are what onActivityResult matches.
            Intent intent = new Intent().setClassName(this, getString(R.string.activity_photo_selector));
            startActivityForResult(intent.setAction("ACTION_PICK"), 1002);
        }
        if (path != null) {
            showCrop();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String[] paths = data != null ? data.getStringArrayExtra("INTENT_PATHS") : null;
        // Only request 1002 is handled; a pick that is not OK, or that returns no array or an
        // empty one, ends the activity as cancelled.
        if (requestCode == 1002 && resultCode == RESULT_OK && paths != null && paths.length > 0) {
            path = paths[0];
            showCrop();
        } else if (requestCode == 1002) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void showCrop() {
        cropped = ToastUtils.getInstance().readThumbnail(path, SIZE);
        // A null bitmap ends the activity here, so the view only ever shows a bitmap that saveCrop
        // can write.
        if (cropped == null) {
            ToastUtils.showToast(this, getString(R.string.crop_unreadable));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setImageBitmap(cropped);
    }

    private void saveCrop() {
        // Each save gets a new file name in the temp location, so earlier results are not
        // overwritten.
        File file = ToastUtils.getTempFile(ToastUtils.newFileName() + ".jpg");
        ToastUtils.getInstance().saveBitmap(cropped, file.getAbsolutePath());
        setResult(RESULT_OK, new Intent().putExtra("INTENT_PATHS", new String[]{file.getAbsolutePath()}));
        finish();
    }
}
