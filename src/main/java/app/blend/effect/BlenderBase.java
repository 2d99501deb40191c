/*
 * Default Blender that the shape classes extend: each subclass sets blenderName and overrides
 * getShaderCode, while this class supplies a lazily cached thumbnail and null, zero or empty
 * defaults for the other BlendItem methods.
 */
package app.blend.effect;

import android.graphics.Bitmap;

import com.velsavex.corephoto.support.ToastUtils;

public class BlenderBase implements Blender {
    protected String blenderName;
    protected float blurAmount=0.05f;
    /**
     * withEffect and coordMode are read only by subclasses to choose which shader text to emit;
     * nothing in this class sets them.
     */
    protected boolean withEffect;
    protected boolean coordMode; //use texture coordinate or x,y

    private Bitmap bitmap;
    private float centerX=0.5f;
    private float centerY=0.5f;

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
        // The bitmap is cached after the first non-null load, so a null result leaves the field
        // empty and the asset load is tried again on the next call.
        if(bitmap==null) {


            bitmap = ToastUtils.getInstance().loadBitmap( "thumbs/blenders/" + blenderName + ".png" );

        }
        return bitmap;
    }

    @Override
    public String getThumbnailPath() {
        return null;
    }

    @Override
    public String[] getTexturePaths() {
        return new String[0];
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    public String getBlenderName(){
        return blenderName;
    }

    @Override
    public String getShaderCode(){ return null; }
}
