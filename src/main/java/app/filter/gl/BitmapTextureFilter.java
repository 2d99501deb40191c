/*
 * Shows a bitmap as a texture, but only after it has been uploaded. setBitmap just stores the
 * bitmap. The upload happens in onSizeChanged, which sizes the content to the bitmap, replaces the
 * old texture and sets ready. So render draws nothing until a size change arrives while a non-null
 * bitmap is set. clearBitmap runs the base onPrepare and clears ready again.
 */
package app.filter.gl;

import android.graphics.Bitmap;

import app.blend.source.EditableOverlay;
import app.blend.gl.RenderInitializer;

public class BitmapTextureFilter extends EditableOverlay {
    private static String fragmentShader ="precision mediump float;\n" +
            " varying vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform float fW;  //sample proportionally \n" +
            " uniform float fH; \n" +
            " uniform float sX; // start of x and y. \n" +
            " uniform float sY; \n" +
            "void main() { \n" +
            "\tfloat coordX= sX+ textureCoordinate.s*fW;\n" +
            "\tfloat coordY= sY+ textureCoordinate.t*fH;\n" +
            " vec4 texel=texture2D(inputImageTexture, vec2(coordX, coordY));\n" +
            " gl_FragColor= texel; \n" +
            "}\n";
    private Bitmap bitmap;
    private boolean ready;
    public BitmapTextureFilter() {
        super("", 0, 0, 0);
        centerView = true;
        ready = false;
    }
    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }
    public void setBitmap(Bitmap image) {
        bitmap = image;
    }
    @Override
    public void onSizeChanged(int width, int height) {
        if(bitmap!=null) {
            setContentWidth(bitmap.getWidth());
            setContentHeight(bitmap.getHeight());
            // The previous texture is deleted first so that repeated size changes do not leave old
            // uploads behind.
            RenderInitializer.deleteTexture(textureId);
            textureId = RenderInitializer.loadTexture(bitmap);
            textureLoaded = true;
            ready = true;
        }
    }
    public void clearBitmap() {
        this.onPrepare();
        ready = false;
    }
    @Override
    public void render() {
        if(ready) {
            super.render();
        }
    }
}
