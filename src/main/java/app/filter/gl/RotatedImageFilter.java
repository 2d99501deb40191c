/*
 * Draws an image flipped and rotated about its centre with adjustable opacity, sized to a quarter
 * of the view width.
 */
package app.filter.gl;

import android.opengl.GLES20;

import app.blend.source.EditableOverlay;

public class RotatedImageFilter extends EditableOverlay {
    public RotatedImageFilter(String label, int channel) {
        super(label, 1, channel, 1);
    }
    @Override
    protected void applyUniforms() {
        // Binds the texture without checking for -1, so textureId must already hold an uploaded
        // texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), textureUnit);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipH"), flipX);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipV"), flipY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "angle"), angle);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "alpha"), opacity);
    }
    @Override
    protected void updateSize() {
        // Sets the width to viewWidth/4 and keeps the aspect ratio. A view 800 wide with content
        // 400x300 gives ratio 0.5, content 200x150 and scaleX 0.25. Content width must be nonzero.
        float ratio = getViewWidth()/4f/getContentWidth();
        setContentWidth(getContentWidth() * ratio);
        setContentHeight(getContentHeight() * ratio);
            scaleX = getContentWidth() / getViewWidth();
            scaleY = getContentHeight() / getViewHeight();
    }
    @Override
    protected String getFragmentShader() {
        // Flips first, then rotates the sampling coordinates by angle radians about (0.5, 0.5); at
        // angle π/2 it samples (yy, 1-xx). Fully opaque texels take the alpha uniform, and other
        // texels keep their own alpha.
        return "precision mediump float;\n" +
            " varying vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform float flipH;\n" +
            " uniform float flipV;\n" +
            " uniform float angle;\n" +
            " uniform float alpha; \n" +
            "void main() { \n" +
            " float xx=mix(textureCoordinate.s, 1.0-textureCoordinate.s, flipH);\n" +
            " float yy=mix(textureCoordinate.t, 1.0-textureCoordinate.t, flipV);\n" +
            " float coordX= 0.5 - (cos(angle)+sin(angle))/2.0 + cos(angle)*xx + sin(angle)*yy;\n" +
            " float coordY= 0.5 + (sin(angle)+-cos(angle))/2.0 + cos(angle)*yy - sin(angle)*xx;\n" +
            " vec4 texel=texture2D(inputImageTexture, vec2(coordX, coordY));\n" +
            " float fAlpha=texel.a==1.0?alpha:texel.a;\n" +
            " gl_FragColor=vec4(texel.rgb, fAlpha); \n}\n";
    }
}
