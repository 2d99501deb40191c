/*
 * Draws a texture with the same flip, rotation and opacity shader as RotatedImageFilter, but sizes
 * it by a stored fraction of the view width. updateSize fixes that fraction on the first frame or
 * while it is zero, then reuses it. The content therefore keeps the same share of the view when
 * the view is resized, and its height follows the source aspect ratio.
 */
package app.filter.gl;

import android.opengl.GLES20;

import app.blend.source.EditableOverlay;

/**
 * Rotated and flipped label drawn like RotatedImageFilter. getLabel returns the label (the image's
 * path) given to the base class.
 */
public class RotatedLabelFilter extends EditableOverlay {
    /**
     * The share of the view width that the content occupies; it is 0 until the first size update.
     */
    private float ratio;
    private String label;
    public RotatedLabelFilter(String label, String text) {
        super(label, 0, 0, 1);
        this.label = label;
    }
    @Override
    protected void applyUniforms() {
        // Binds without a -1 check, so a texture must already be loaded.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), textureUnit);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipH"), flipX);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipV"), flipY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "angle"), angle);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "alpha"), opacity);
    }
    @Override
    protected String getFragmentShader() {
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
    /**
     * Returns the label passed to the constructor, which is the same string handed to the base
     * class.
     */
    public String getLabel() {
        return this.label;
    }
    @Override
    public void updateSize() {
        // keep the content inside the view, 20px narrower when it is wider than the view
        if(firstFrame || ratio==0) {
            // Content 1000 wide in an 800 view gives 780, stored as 0.975. Content narrower than
            // the view keeps its own width.
            ratio = getContentWidth() > getViewWidth() ? getViewWidth() - 20f : getContentWidth();
            ratio /= getViewWidth();
        }
        setContentWidth(ratio * getViewWidth());
        // Height follows the source aspect, so sourceWidth must be nonzero. Width 480 with a source of
        // 600x300 gives 240.
        setContentHeight(getContentWidth() * getSourceHeight() / getSourceWidth());
            // Each scale is the content as a fraction of the view, for example 780/800 = 0.975.
            scaleX = getContentWidth() / getViewWidth();
            scaleY = getContentHeight() / getViewHeight();
    }
}
