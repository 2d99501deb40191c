/*
 * Draws a solid frame of one fixed colour around the content. The shader colours fragments near
 * any edge and discards the rest, with w and h as edge thicknesses in texture coordinates.
 */
package app.filter.gl;

import android.opengl.GLES20;

import app.blend.source.EditableOverlay;

public class BorderFilter extends EditableOverlay {
    protected static String fragmentShader =
            "precision mediump float;\n" +
                    " varying vec2 textureCoordinate;\n" +
                    " uniform float w;\n" +
                    " uniform float h;\n" +
                    " void main() { \n" +
                    "  float ds=abs(textureCoordinate.s-0.5);\n" +
                    "  float dt=abs(textureCoordinate.t-0.5);\n" +
                    "  if(ds>(0.5-w) || dt>(0.5-h)){gl_FragColor=vec4(0.617, 0.046, 0.0625, 1.0); }" +
                    "else{discard;}}\n";
    private float borderWidth, borderHeight;
    public BorderFilter() {
        super("", -1, -1, -1);
    }
    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }
    @Override
    protected void applyUniforms() {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "w"), borderWidth);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "h"), borderHeight);
    }
    public void setBorderSize(float size) {
        // Converts a pixel size to a fraction of the zoomed content: size 10 on content 500 wide
        // at zoom 1 gives w=0.02, which colours fragments where |s-0.5|>0.48. Content size and
        // zoom must be nonzero, and the result is not recomputed if they change later.
        this.borderWidth = size/(getContentWidth()*zoom);
        this.borderHeight = size/(getContentHeight()*zoom);
    }
}
