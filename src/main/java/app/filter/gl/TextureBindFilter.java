/*
 * Draws like its base class, and on each uniform update it also binds one chosen texture to one
 * chosen unit.
 */
package app.filter.gl;

import android.opengl.GLES20;

import app.blend.source.EditableOverlay;

public class TextureBindFilter extends EditableOverlay {
    private int boundTextureId;
    private int boundTextureUnit;
    public TextureBindFilter(String key, int channel) {
        super(key, channel);
    }
    public void setTextureId(int textureId) {
        this.boundTextureId = textureId;
    }
    public void setTextureUnit(int textureUnit) {
        this.boundTextureUnit = textureUnit;
    }
    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        // Both values stay 0 until the setters are called, so by default texture 0 is bound to
        // unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + boundTextureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, boundTextureId);
    }
}
