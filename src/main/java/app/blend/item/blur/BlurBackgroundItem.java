/*
 * Blur background item with two modes fixed by the constructor used: custom items carry a texture
 * path and optionally a thumbnail file path, and non-custom items build both asset paths from an
 * integer index. getThumbnailPath, getTexturePaths and isCustom branch on the custom flag, while
 * getThumbnail depends only on whether bitmapPath is set.
 */
package app.blend.item.blur;

import android.graphics.Bitmap;

import com.velsavex.corephoto.support.ImageUtils;

public class BlurBackgroundItem implements  BlurBackground{
    /**
     * Set to true by the path constructors and false by the index constructor; no setter changes
     * it afterward.
     */
    private boolean custom;
    /**
     * Read only when custom is false; custom items leave it at 0.
     */
    private int index;
    private String bitmapPath;
    private String texturePath;

    /**
     * Custom item with no thumbnail file, so getThumbnail returns null and getThumbnailPath falls
     * back to the shared blur.png.
     */
    public BlurBackgroundItem(String texturePath){
        this(null, texturePath);
    }


    public BlurBackgroundItem(String bitmapPath,String texturePath){
        this.bitmapPath=bitmapPath;
        this.texturePath=texturePath;
        custom=true;
    }

    /**
     * Only has an effect in custom mode; index-based items build their texture path from index and
     * ignore this field.
     */
    public void setTexturePath(String texturePath){
        this.texturePath=texturePath;
    }


    /**
     * Index mode: index 3 gives thumbnail thumbs/blurbg/3.png and texture textures/blurbg/3.jpg,
     * and both path fields stay null.
     */
    public BlurBackgroundItem(int index){
        this.index=index;
        custom=false;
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
        // The file is read again on every call with no caching; when bitmapPath is null, including
        // every index-based item, this returns null.
        if(bitmapPath!=null){
            return ImageUtils.readFileBitmap(bitmapPath,1);
        }
        return null;
    }

    @Override
    public String getThumbnailPath() {
        // A custom item with its own thumbnail file reports no asset path, leaving getThumbnail to
        // provide the image; one without it uses the shared blur.png.
        if(custom){
            if(bitmapPath!=null) return null;
            return "thumbs/blurbg/blur.png";
        }
        return "thumbs/blurbg/"+index+".png";
    }

    @Override
    public String[] getTexturePaths() {
        if(custom){
            // A custom item built with a null texture path yields a one-element array that
            // contains null.
            return new String[]{texturePath};
        }
        return new String[]{"textures/blurbg/"+index+".jpg"};
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public String getShaderCode() {
        return null;
    }

    @Override
    public boolean isCustom(){
        return custom;
    }
}
