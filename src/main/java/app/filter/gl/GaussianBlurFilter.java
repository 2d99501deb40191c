/*
 * Blurs an image in two separable passes through a pair of 150x150 framebuffer textures.
 * createFramebuffers must run first, since render, getFramebuffer and getTexture read the arrays
 * it fills. Each render does a horizontal pass that samples textures[0] with framebuffer 1 bound.
 * It then does a vertical pass that samples textures[1] with framebuffer 0 bound. Before each base
 * render it sets textureId and horizontal, so applyUniforms uploads values that match that pass.
 */
package app.filter.gl;

import android.opengl.GLES20;

import app.blend.source.EditableOverlay;
import app.blend.gl.RenderInitializer;

import java.nio.IntBuffer;

public class GaussianBlurFilter extends EditableOverlay {
    /**
     * Blur strength in texels of the 150-pixel target. applyUniforms divides it by 150, so 15
     * becomes u_sigma 0.1, and the shader weights then use 0.05.
     */
    private int sigma;
    private boolean horizontal;
    private int [] textures;
    private IntBuffer framebuffers;
    public GaussianBlurFilter (int sigma) {
        super("", 2, 0, 1);
        this.sigma=sigma;
        zoomEnabled = false;
        rotationEnabled = false;
        panEnabled = false;
    }
    @Override
    protected String getFragmentShader() {
        // The centre texel keeps weight 1, and up to 32 symmetric taps are added on each side. The
        // loop stops once a weight falls below 1/255, and the sum is then divided by the total
        // weight. With sigma 0, CalcGauss returns 0, the loop breaks at once and the input passes
        // through unchanged.
        return "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform vec2      u_textureSize;\n" +
                "uniform float     u_sigma;\n" +
                "uniform vec2      u_dir;\n" +
                "\n" +
                "float CalcGauss( float x, float sigma )\n" +
                "{\n" +
                "    if ( sigma <= 0.0 )\n" +
                "        return 0.0;\n" +
                "    return exp( -(x*x) / (2.0 * sigma) ) / (2.0 * 3.14157 * sigma);\n" +
                "}\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 texC     = textureCoordinate.st;// * 0.5 + 0.5;\n" +
                "    vec4 texCol   = texture2D( inputImageTexture, texC );\n" +
                "    vec4 gaussCol = vec4( texCol.rgb, 1.0 );\n" +
                "    vec2 step     = u_dir / u_textureSize;\n" +
                "    for ( int i = 1; i <= 32; ++ i )\n" +
                "    {\n" +
                "        float weight = CalcGauss( float(i) / 32.0, u_sigma * 0.5 );\n" +
                "        if ( weight < 1.0/255.0 )\n" +
                "            break;\n" +
                "        texCol    = texture2D( inputImageTexture, texC + step * float(i) );\n" +
                "        gaussCol += vec4( texCol.rgb * weight, weight );\n" +
                "        texCol    = texture2D( inputImageTexture, texC - step * float(i) );\n" +
                "        gaussCol += vec4( texCol.rgb * weight, weight );\n" +
                "    }\n" +
                "    gaussCol.rgb = clamp( gaussCol.rgb / gaussCol.w, 0.0, 1.0 );\n" +
                "    gl_FragColor = vec4( gaussCol.rgb, 1.0 );\n" +
                "}";
    }
    public void setSigma(int sigma) {
        this.sigma=sigma;
    }
    @Override
    protected void applyUniforms() {
        if(textureId!=-1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), textureUnit);
        }
        // The size is fixed at 150x150 to match the framebuffer textures, so u_dir/u_textureSize
        // steps exactly one texel per tap.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(programId, "u_textureSize"), 150, 150);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "u_sigma"), sigma*1.0f/150);
        if(horizontal) {
            GLES20.glUniform2f(GLES20.glGetUniformLocation(programId, "u_dir"), 1, 0);
        }else {
            GLES20.glUniform2f(GLES20.glGetUniformLocation(programId, "u_dir"), 0, 1);
        }
    }
    public int getFramebuffer() {
        return framebuffers.get(0);
    }
    public int getTexture() {
        return textures[0];
    }
    public void createFramebuffers() {
        textures = new int[2];
        // glGenFramebuffers fills this with one id per texture, and createFramebufferTexture then
        // builds a 150x150 texture for each of those framebuffer ids.
        framebuffers =  IntBuffer.allocate(textures.length);
        GLES20.glGenFramebuffers(textures.length, framebuffers);
        for(int i=0;i<textures.length;i++) {
            textures[i] = RenderInitializer.createFramebufferTexture(150,150, framebuffers.get(i), nameBuilder);
        }
    }
    @Override
    public void render() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers.get(1));
        textureId = textures[0];
        horizontal=true;
        super.render();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers.get(0));
        textureId=textures[1];
        horizontal = false;
        super.render();
    }
}
