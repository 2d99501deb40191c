/*
 * Describes one shape mask. Its thumbnail and texture share an asset path built from prefix and
 * index. getShaderCode emits a GLSL snippet that reads the red channel of the sampler named after
 * id, and uses it to choose per fragment between the main image and the current texel. The snippet
 * assumes the enclosing shader declares channelR, texel, patternTexel, splitV, coordX and coordY.
 */
package app.filter.shape;

import android.graphics.Bitmap;

import com.velsavex.corephoto.support.ToastUtils;

public class ShapeImage implements ShapeSource {
    private String prefix;
    private int index;
    private int id;
    private boolean invert = false;
    private Bitmap bitmap;
    public ShapeImage(String prefix, int index, int id, boolean invert) {
        this.index = index;
        this.prefix = prefix;
        this.id = id;
        this.invert = invert;
    }
    @Override
    public String getName() {
        return null;
    }
    @Override
    public int getSortOrder() {
        return id;
    }
    @Override
    public Bitmap getThumbnail() {
        // Loaded on the first request and cached, so later calls reuse the same bitmap.
        if(bitmap==null) {
            bitmap = ToastUtils.getInstance().loadBitmap("thumbs/shapes/" + prefix + index + ".jpg");
        }
        return bitmap;
    }
    @Override
    public String getThumbnailPath() {
        return null;
    }
    @Override
    public String getDescription() {
        return null;
    }
    @Override
    public String[] getTexturePaths() {
        return new String[]{"thumbs/shapes/" + prefix + index + ".jpg"};
    }
    @Override
    public String getShaderCode() {
        String textureHandle = "inputImageTexture" + id;
        // Inverted masks take the image where red exceeds 0.5. In the normal case, patternTexel is
        // first blended with texel by splitV; the image is then used where red is below 0.5 and
        // the blend everywhere else.
        if(invert) {
            return "channelR=texture2D(" + textureHandle + ", textureCoordinate).r;if(channelR>0.5)" +
                    "{texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb;}\n";
        }else {
            return "channelR=texture2D(" + textureHandle + ", textureCoordinate).r;\n" +
                    "patternTexel=splitV*patternTexel+texel*(1.0-splitV);\n" +
                    "if(channelR<0.5)" +
                    "{texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb;}else{texel=patternTexel;}\n";
        }
    }
}
