/*
 * Keeps the mask as a GL texture that is made and filled lazily on the GL thread: setMaskBitmap
 * only flags a change, and applyUniforms uploads the bitmap if flagged, then binds the texture to
 * unit 0 and sets level. release deletes the texture and sets the flag again, so a later render
 * uploads the same bitmap into a new texture.
 */
package app.filter.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.blend.source.EditableOverlay;

/**
 * Covers the view where the collage mask holds one level: the mask is an ALPHA_8 bitmap whose
 * alpha tells the cell, and every other fragment is discarded, so a stencil pass marks that
 * cell alone.
 */
public class StencilRenderer extends EditableOverlay {
    private Bitmap maskBitmap;
    private boolean maskChanged;
    /**
     * -1 means no texture has been generated yet.
     */
    private int maskTexture = -1;
    /**
     * Alpha of the wanted cell as a 0 to 1 fraction; the shader accepts it within half of 1/255,
     * so e.g. cell alpha 64 needs level 64/255, about 0.251.
     */
    private float level;

    public StencilRenderer() {
        super("", -1, 0, -1);
        zoomEnabled = false;
        // Gestures are turned off so the mask stays lined up with the view.
        rotationEnabled = false;
        panEnabled = false;
    }

    @Override
    protected String getFragmentShader() {
        // Mask row 0 is the top of the view, where t is 1.
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D mask;\n" +
                "uniform float level;\n" +
                "void main() {\n" +
                "  float a = texture2D(mask, vec2(textureCoordinate.s, 1.0-textureCoordinate.t)).a;\n" +
                "  if (abs(a - level) >= 0.5/255.0) discard;\n" +
                "  gl_FragColor = vec4(1.0);\n" +
                "}\n";
    }

    /**
     * Takes the mask; it is uploaded on the next render, on the GL thread.
     */
    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        maskChanged = true;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    @Override
    protected void applyUniforms() {
        // A null or recycled bitmap is skipped and the flag stays set, so the upload is tried
        // again on a later render.
        if (maskChanged && maskBitmap != null && !maskBitmap.isRecycled()) {
            if (maskTexture == -1) {
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                maskTexture = ids[0];
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            // Levels must not blend into each other.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Uploads the bitmap in its own format; for an ALPHA_8 mask the shader reads only the
            // alpha.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, maskBitmap, 0);
            maskChanged = false;
        }
        // Binding happens on every render, not only after an upload, because the mask must be on
        // unit 0 whenever this program samples it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "mask"), 0);
        setUniform("level", level);
    }

    @Override
    public void release() {
        super.release();
        if (maskTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
            maskTexture = -1;
            // The texture is gone, so the flag makes the next render upload the bitmap again.
            maskChanged = true;
        }
    }
}
