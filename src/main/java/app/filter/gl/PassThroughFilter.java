/*
 * Copies its input to the output unchanged, sampling the texture at the interpolated coordinate
 * with no flips or offsets.
 */
package app.filter.gl;

import android.opengl.GLES20;

import app.blend.source.EditableOverlay;

public class PassThroughFilter extends EditableOverlay {
    private static String fragmentShader = ""
            + "precision mediump float;\n"
            + " varying vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " void main() { \n"
            + "     gl_FragColor =texture2D(inputImageTexture,textureCoordinate);\n"
            + "}\n";
    public PassThroughFilter() {
        super("", -1, -1, 1);
        this.rotationEnabled = false;
        this.panEnabled = false;
        this.zoomEnabled = false;
    }
    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }
    @Override
    protected void applyUniforms() {
        // With no extra textures, nothing is bound or set here. Otherwise each extra texture is
        // bound to the unit named by its key. The sampler always reads unit 1, which holds the
        // extra texture keyed 1 when there is one.
        if(extraTextures.size()>0) {
            if(extraTextures.size()>0) {
                for(int i=0;i<extraTextures.size();i++) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + extraTextures.keyAt(i));
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, extraTextures.valueAt(i));
                }
            }
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), 1);
        }
    }
}
