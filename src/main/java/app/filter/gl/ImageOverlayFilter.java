/*
 * Extends the overlay with a separate path for custom blur backgrounds. For those,
 * loadSourceTexture reads a small copy of the first texture path, sizes and centres the view on
 * it, blurs it on the CPU and stores the uploaded texture in extraTextures. Other sources reset
 * the crop to the full image and use the parent loader. updateParam keeps custom backgrounds in
 * mode 0.25, which this shader samples like 0.5. applyUniforms adds crop offsets, scales, flips
 * and angle on top of the parent's uniforms.
 */
package app.filter.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.blend.item.BlendItem;
import app.blend.item.blur.BlurBackground;
import app.blend.gl.RenderInitializer;
import app.photo.Logger;
import com.velsavex.corephoto.support.BitmapEffects;
import com.velsavex.corephoto.support.ImageUtils;

public class ImageOverlayFilter extends OverlayFilter {
    private float blurRadius;
    public ImageOverlayFilter() {
        // This must come after the parent constructor, whose setColor call resets param to 0.
        param = 0.25f;
        // The radius is multiplied by 50 at load time, so 0.2 becomes a CPU blur radius of 10.
        blurRadius = 0.2f;
    }
    @Override
    protected void loadSourceTexture(BlendItem source) {
        if (source instanceof BlurBackground && ((BlurBackground) source).isCustom()) {
            // Requests a bitmap within 256x256, so the CPU blur and the upload work on a small
            // image.
            Bitmap bitmap = ImageUtils.readFileBitmapWithinArea(source.getTexturePaths()[0], 256, 256);
            if(bitmap!=null) {
                setContentWidth(bitmap.getWidth());
                setContentHeight(bitmap.getHeight());
                setSourceWidth(bitmap.getWidth());
                setSourceHeight(bitmap.getHeight());
                centerView = true;
                // Passes the current view size back in so the view is laid out again for the new
                // content size.
                resizeView((int) getViewWidth(), (int) getViewHeight());
                Logger.log("OpenGLOverlay", "loadOpTextures()" + " sX:" + marginX + " sY:" + marginY + " fW:"+ ratioX
                        + " fH:" + ratioY);
                BitmapEffects.blur(bitmap, (int) (blurRadius * 50), true);
                int textureId = RenderInitializer.loadTexture(bitmap);
                // The bitmap is recycled right after upload, because only the GL texture is used
                // from here on.
                bitmap.recycle();
                if (textureId == -1) {
                    nameBuilder.append(" loadOpTextures()" + " textureId == -1");
                } else {
                    // Keyed by sort order, which OverlayFilter.applyUniforms uses as the texture
                    // unit number.
                    extraTextures.put(source.getSortOrder(), textureId);
                }
            }
        }else {
            // Identity crop: with sX=sY=0 and fW=fH=1, the shader samples the flipped coordinate
            // unchanged under the default rect.
            marginX=marginY=0;
            ratioX=ratioY=1;
            super.loadSourceTexture(source);
        }
    }
    @Override
    protected void updateParam(BlendItem... blendItems) {
        if(blendItems!=null && blendItems.length>0) {
            if(blendItems[0] instanceof BlurBackground && ((BlurBackground) blendItems[0]).isCustom()) {
                param=0.25f;
            }else{
                super.updateParam(blendItems);
            }
        }
    }
    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "sX"), marginX);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "sY"), marginY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "fW"), ratioX);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "fH"), ratioY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipH"), flipX);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipV"), flipY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "angle"), angle);
    }
    public float getBlurRadius() {
        return blurRadius;
    }
    public void setFlipVertical() {
        flipY = 1f;
    }
    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }
    @Override
    protected String getFragmentShader() {
        // coordX = sX + rect.x*fW + xx*fW*rect.z. With sX 0.1, fW 0.8 and the default rect, xx=0.5
        // samples 0.5 and the image spans 0.1 to 0.9. Param 0 fills the area with color, and param
        // 1 tiles the image four times.
        return "" +
                "precision mediump float;\n" +
                " varying vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform vec3 color;\n" +
                " uniform float param;\n" +
                " uniform vec4 rectf;\n" +
                " uniform float sX; // start of x and y. \n" +
                " uniform float sY; \n" +
                " uniform float fW;  //sample proportionally \n" +
                " uniform float fH; \n" +
                " uniform float flipH;\n" +
                " uniform float flipV;\n" +
                " uniform float angle;\n" +
                " void main() { \n" +
                " float xx=mix(textureCoordinate.s, 1.0-textureCoordinate.s, flipH);\n" +
                " float yy=mix(textureCoordinate.t, 1.0-textureCoordinate.t, flipV);\n" +
                "\tfloat coordX= sX + rectf.x*fW + xx*fW*rectf.z;\n" +
                "\tfloat coordY= sY + rectf.y*fH + yy*fH*rectf.w;\n" +
                " if(param==0.0){ gl_FragColor = vec4(color, 1.0); }\n" +
                " else if(param==0.5 || param==0.25){ gl_FragColor = texture2D(inputImageTexture, vec2(coordX, coordY)); }\n" +
                " else if(param==1.0){" +
                "        gl_FragColor = texture2D(inputImageTexture, fract(vec2(coordX, coordY)*4.0)); }\n" +
                "}\n";
    }
}
