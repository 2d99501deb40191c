/*
 * BlendItem backed by a single asset path, which serves both as its only texture path and as the
 * source of a lazily cached thumbnail; name, description, thumbnail path and shader code return
 * null, and sort order is 0.
 */
package app.blend.item.asset;

import android.graphics.Bitmap;

import com.velsavex.corephoto.support.ToastUtils;

public class AssetBlendItem implements AssetItem{
    private String path;
    private Bitmap bitmap;

    public AssetBlendItem(String path){
        this.path=path;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Bitmap getThumbnail() {
        if(bitmap==null) {
            // readBitmap receives the path and 4; the result is kept only when non-null, so a
            // failed read is attempted again on the next call.
            bitmap = ToastUtils.getInstance().readBitmap(path, 4);
        }
        return bitmap;
    }

    @Override
    public String getThumbnailPath() {
        return null;
    }

    @Override
    public String[] getTexturePaths() {
        // A new one-element array is returned on each call, so callers cannot change the stored
        // path through it.
        return new String[]{path};
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public String getShaderCode() {
        return null;
    }
}
