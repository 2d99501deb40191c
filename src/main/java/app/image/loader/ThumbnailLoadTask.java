/*
 * Turns a type code and an argument into a thumbnail bitmap for BaseLoadTask. Images and videos
 * get media-store thumbnails, and a BlendItem supplies its own. Image thumbnails are fetched at
 * half resolution and rotated by the item's orientation; a rotated copy replaces the original,
 * which is recycled. Failures in the media-store calls are printed and give null.
 */
package app.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;

import app.blend.item.BlendItem;
import com.velsavex.corephoto.view.photoselector.model.MediaItem;

public class ThumbnailLoadTask extends BaseLoadTask {

    private BitmapFactory.Options options;

    private Context context;

    public ThumbnailLoadTask(Context context, int reqWidth, BitmapFactory.Options options) {
        super(context, reqWidth);

        this.options = options;
        this.context = context;
    }

    private Bitmap getVideoThumbnail(Context context, MediaItem mediaItem) {
        Bitmap bitmap = null;

        try {

            bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                mediaItem.id, MediaStore.Images.Thumbnails.MINI_KIND,
                options);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected Bitmap loadBitmap(Object param) {

        Object[] params = (Object[]) param;

        // params[0]: 0 = image, 1 = video, 2 = blend item
        int type = (Integer) params[0];

        // Any type other than 0, 1 or 2 falls through to null.
        switch (type) {

            case 0:

                return getImageThumbnail(context, (MediaItem) params[1]);

            case 1:

                return getVideoThumbnail(context, (MediaItem) params[1]);

            case 2:
                BlendItem item = (BlendItem) params[1];

                return item.getThumbnail();

        }

        return null;


    }

    private Bitmap getImageThumbnail(Context context, MediaItem mediaItem) {
        Bitmap bitmap = null;

        try {

            // Sets inSampleSize on the options object passed to the constructor, so it stays 2 for
            // later video loads through the same object too.
            options.inSampleSize = 2;

            bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                    context.getContentResolver(), mediaItem.id,
                    MediaStore.Images.Thumbnails.MINI_KIND, options);


            if (bitmap != null) {

                Bitmap rotated = rotateBitmap(bitmap, mediaItem.orientation);

                // Only a new bitmap lets the source be recycled; with rotation 0 the same object
                // comes back and must stay usable.
                if (rotated != bitmap) {

                    try {
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                bitmap = rotated;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private Bitmap rotateBitmap(Bitmap bitmap, int rotation) {

        // Angles other than 90, 180 and 270 reach createBitmap with an identity matrix.
        if (rotation == 0) {
            return bitmap;
        }

        Matrix matrix = new Matrix();


        if (rotation == 90) {
            matrix.postRotate(90);
        } else if (rotation == 180) {
            matrix.postRotate(180);
        } else if (rotation == 270) {
            matrix.postRotate(270);
        }

        // The filter flag smooths pixels when the matrix transforms them.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

}
