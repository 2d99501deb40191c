/*
 * Decodes, downsamples, rotates, crops, scales, saves and frees Android bitmaps for photos and
 * thumbnails. File decoding takes two passes: a bounds-only decode picks a power-of-two sample
 * size (per side in decodeFileToSize, per pixel area in readFileBitmapWithinArea), then
 * readFileBitmap decodes as ARGB_8888 and decodeFileRotated applies the EXIF rotation from
 * readExifRotation. Several transforms consume their input: scaleBitmap and rotateBitmapBy recycle
 * the source whenever they make a new bitmap, so callers must keep only the returned one. A failed
 * rotation yields the placeholder from createErrorBitmap instead of null.
 */
package com.velsavex.corephoto.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;

import android.media.ExifInterface;

import app.photo.Logger;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Called before the picker's fragment is created; this app sets nothing up there.
     */
    public static void init() {
    }

    /**
     * Thumbnail work is not paused while a list flings: the loader's tasks are cheap enough.
     */
    public static boolean skipsFlingPause() {
        return true;
    }

    /**
     * Fits the longer side to size, then crops the centred square, so the result's side is the
     * scaled shorter side. Example: 800x600 with size 200 gives scale 0.25, a 200x150 bitmap, then
     * a 150x150 crop starting at x 25. originBitmap is recycled whenever scaling makes a copy.
     * Null or recycled input returns null.
     */
    public static Bitmap createSquareThumbnail(Bitmap originBitmap, int size) {
        Bitmap resultBitmap = null;
        if (originBitmap != null && !originBitmap.isRecycled()) {
            int w = originBitmap.getWidth(), h = originBitmap.getHeight();
            float scale = size * 1.0f / ((w > h) ? w : h);
            Bitmap scaledBitmap = scaleBitmap(originBitmap, scale);
            resultBitmap = cropToSquare(scaledBitmap);
            // createBitmap can hand back its source when the crop covers it whole, so recycling is
            // skipped then to keep the result usable.
            if (scaledBitmap != resultBitmap) {
                scaledBitmap.recycle();
            }
        }
        return resultBitmap;
    }

    /**
     * Snaps degrees to a quarter turn: above 45 and below 135 gives 90, 135 up to 225 gives 180,
     * 225 up to 315 gives 270, and anything else, including exactly 45, 315 and above, and
     * negatives, leaves the bitmap as it is. Example: 100 gives 90.
     */
    public static Bitmap rotateBitmapByOrientation(Bitmap bitmap, int orientation) {
        int angle = 0;
        if (orientation > 45 && orientation < 135) {
            angle = 90;
        } else if (orientation >= 135 && orientation < 225) {
            angle = 180;
        } else if (orientation >= 225 && orientation < 315) {
            angle = 270;
        }
        return rotateBitmapBy(bitmap, angle);
    }

    /**
     * Null or angle 0 returns the input untouched. On an exception the source is recycled, its
     * size and the error go to Crashlytics, and a 512x512 error bitmap replaces it, so the caller
     * never gets the old reference back.
     */
    private static Bitmap rotateBitmapBy(Bitmap bitmap, int angle) {
        if (bitmap != null && angle != 0) {
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            } catch (Exception e) {
                e.printStackTrace();
                if (!bitmap.isRecycled()) {
                    Crashlytics.log("width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());
                    bitmap.recycle();
                }
                Crashlytics.log(1, "rotateBitmap() error", e.getMessage());
                Crashlytics.logException(e);
                bitmap = createErrorBitmap();
            }
        }
        return bitmap;
    }

    /**
     * Picks the smallest power-of-two sample that brings both sides to sizeLimit or less. Example:
     * 4000x3000 with limit 1024 halves to 2000x1500 then 1000x750, giving inSampleSize 4. If the
     * bounds decode fails the out sizes are -1, so the loop stops at 1.
     */
    public static Bitmap decodeFileToSize(String filename, int sizeLimit) {
        //Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        int height_tmp = options.outHeight;
        int width_tmp = options.outWidth;
        int inSampleSize = 1;

        while (true) {
            if (height_tmp > sizeLimit || width_tmp > sizeLimit) {
                inSampleSize *= 2;
                height_tmp /= 2;
                width_tmp /= 2;
            } else {
                break;
            }
        }

        return readFileBitmap(filename, inSampleSize);
    }

    /**
     * Takes the centred square of side min(width, height); for 150x200 the crop starts at y 25.
     * The input is not recycled here.
     */
    private static Bitmap cropToSquare(Bitmap bitmap) {
        Bitmap cropped;
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            cropped = Bitmap.createBitmap(bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(), bitmap.getHeight());
        } else {
            cropped = Bitmap.createBitmap(bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(), bitmap.getWidth());
        }
        return cropped;
    }

    public static void recycleDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                bitmapDrawable.getBitmap().recycle();
            }
        }
    }

    /**
     * Truncates both scaled sides to int and recycles the source once the copy exists. Example:
     * 1000x750 at 0.25 becomes 250x187. A scale of 1, null or recycled input returns the input
     * unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap != null && !bitmap.isRecycled() && scale != 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * The bitmap is recycled only after the write succeeds; if opening or flushing throws, the
     * IOException propagates and the bitmap stays alive. A null bitmap writes nothing.
     */
    public static void saveBitmapAsPng(Bitmap bitmap, String fileName) throws IOException {
        if (bitmap != null) {
            File file = new File(fileName);
            // The stream is closed even when writing or flushing throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            }
            bitmap.recycle();
        }
    }

    public static Bitmap createErrorBitmap() {
        int w = 512, h = 512;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);
        paint.setTextSize(20);
        paint.setColor(Color.RED);
        canvas.drawText("Error to load", 10, 30, paint);
        canvas.drawText("Please choose another photo.", 10, 70, paint);
        // The GL error query only logs a pending OpenGL error; it does not change the returned
        // bitmap.
        int glError = GLES20.glGetError();
        if (glError != GLES20.GL_NO_ERROR) {
            Logger.error("ImageUtils", " OpenGLUtils.createErrorBitmap() " + glError);
            Crashlytics.log("OpenGLUtils.createErrorBitmap() glError:" + glError);
        }
        return bitmap;
    }

    /**
     * A missing Orientation tag reads as 1; any value besides 6, 3 and 8, such as the mirrored
     * ones, gives 0, as do a null path and an unreadable file.
     */
    public static int readExifRotation(String path) {
        int rotation = 0;
        if (path != null) {
            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt("Orientation", 1);
                // EXIF orientation values 6, 3 and 8 stand for rotations by 90, 180 and 270 degrees
                switch (orientation) {
                    case 1:
                        break;
                    case 6:
                        rotation = 90;
                        break;
                    case 3:
                        rotation = 180;
                        break;
                    case 8:
                        rotation = 270;
                        break;
                }
            } catch (IOException e) {
                Logger.debug(TAG, e.getMessage());
            }
        }
        return rotation;
    }

    /**
     * A failed decode gives null, which rotateBitmapBy passes straight through.
     */
    private static Bitmap decodeFileRotated(String filename, BitmapFactory.Options options) {
        Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
        int rotation = readExifRotation(filename);
        if (rotation != 0) {
            bitmap = rotateBitmapBy(bitmap, rotation);
        }
        return bitmap;
    }

    public static Bitmap readFileBitmap(String filePath, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = sample;
        Logger.debug(TAG, "readFileBitmap() inSampleSize:" + options.inSampleSize);
        return decodeFileRotated(filePath, options);
    }

    /**
     * Bounds the pixel count rather than each side. Example: 4000x3000 within 1920x1080 (2,073,600
     * pixels) halves to 2000x1500 (3,000,000), then 1000x750 (750,000), giving inSampleSize 4.
     */
    public static Bitmap readFileBitmapWithinArea(String filename, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        int height_tmp = options.outHeight;
        int width_tmp = options.outWidth;
        int inSampleSize = 1;

        while (true) {
            if (height_tmp * width_tmp > width * height) {
                inSampleSize *= 2;
                height_tmp /= 2;
                width_tmp /= 2;
            } else {
                break;
            }
        }

        return readFileBitmap(filename, inSampleSize);
    }

    private static final String TAG = "ImageUtils";
}
