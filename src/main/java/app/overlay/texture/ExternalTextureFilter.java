/*
 * Overlay that samples a texture through a transform matrix, either as a plain 2D texture or as an
 * external OES texture. The boolean given at construction picks the fragment shader. The vertex
 * shader maps the quad into texture space through uSTMatrix, and applyUniforms uploads stMatrix on
 * every pass. The time range is fixed at zero, and the layer is whatever setKind stored.
 */
package app.overlay.texture;

import android.opengl.GLES20;

import app.blend.gl.ShaderSource;
import app.blend.source.EditableOverlay;
import app.media.model.params.ClipParams;

public class ExternalTextureFilter extends EditableOverlay implements ClipParams {

    private boolean plainTexture;

    private float[] stMatrix;

    private int kind;

    public ExternalTextureFilter() {
        // The no-argument form uses the external texture shader.
        this(false);
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public float getFlipX() {
        return flipX;
    }

    @Override
    public float getFlipY() {
        return flipY;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    protected String getFragmentShaderSource() {
        String shaderCode;

        // The flag picks which of the two fragment shaders is used; the video's is the template
        // with the items' code, sampling the external texture.
        if (plainTexture) {
            shaderCode = ShaderSource.FRAGMENT_SHADER;
        }
        else {
            // The replacement only matches that exact sampler declaration in the base source; any
            // other wording leaves the sampler as a 2D sampler.
            shaderCode = "#extension GL_OES_EGL_image_external : require\n" + super.getFragmentShaderSource()
                    .replace("uniform sampler2D inputImageTexture;", "uniform samplerExternalOES inputImageTexture;");
        }

        return shaderCode;
    }

    public void setKind(int value) {
        kind = value;
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();

        int matrixId = GLES20.glGetUniformLocation(programId, "uSTMatrix");
        // Uploads the current contents of stMatrix, which getStMatrix hands out by reference.
        GLES20.glUniformMatrix4fv(matrixId, 1, false, stMatrix, 0);
    }

    @Override
    protected String getVertexShaderSource() {

        // Positions from -1 to 1 map to 0 to 1 before the matrix is applied; for example, x = -1
        // gives 0 and x = 0.5 gives 0.75.
        return "" +
                "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 vPosition;\n" +
                "uniform mat4 uSTMatrix;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "    gl_Position = uMVPMatrix * vPosition;\n" +
                "    vec4 tempVec= vec4((1.0+vPosition.x)/2.0, (1.0+vPosition.y)/2.0, 0.0, 1.0);\n" +
                "    textureCoordinate = (uSTMatrix * tempVec).xy;\n" +
                "}\n";
    }

    public float[] getStMatrix() {
        // Returns the array itself, so values written into it are used on the next applyUniforms.
        return stMatrix;
    }

    @Override
    public float getStartTime() {
        return 0.0f;
    }

    public void refreshFrame() {
        super.updateSize();
    }

    @Override
    public float getEndTime() {
        return 0.0f;
    }

    @Override
    public int getLayer() {
        // The layer comes from setKind and is 0 until set.
        return kind;
    }

    public void setScaleX(float value) {
        scaleX = value;
    }

    public void setScaleY(float value) {
        scaleY = value;
    }

    /**
     * The time range has no effect on this overlay.
     */
    @Override
    public void setEndTime(float end) {
    }

    @Override
    public void setStartTime(float start) {
    }

    public ExternalTextureFilter(boolean plainTexture) {
        super("", 2, -1, 1);

        this.plainTexture = plainTexture;
        zoomEnabled = true;
        rotationEnabled = true;
        panEnabled = true;
        // Starts as 16 zeros, the 4x4 column layout that glUniformMatrix4fv reads.
        stMatrix = new float[16];
    }
}
