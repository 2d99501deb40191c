/*
 * Holds a one-texture fragment shader that mirrors the coordinate by flipH and flipV and scales
 * the sampled alpha by alpha. FRAGMENT_SHADER puts the precision line and the inputImageTexture
 * sampler in front of BODY, so BODY alone does not compile.
 */
package app.blend.gl;

/**
 * Fragment shaders shared by the overlays that draw one texture. The precision line is the
 * placeholder itself, so a shader stays valid when nobody replaces it.
 */
public final class ShaderSource {
    public static final String PRECISION_PLACEHOLDER = "precision mediump float;";
    public static final String PRECISION_DEFAULT = "precision mediump float;";
    public static final String PRECISION_ALT = "precision highp float;";

    /**
     * mix yields s when flipH is 0 and 1-s when it is 1, so s = 0.2 becomes 0.8 under a horizontal
     * flip.
     */
    private static final String BODY = "varying vec2 textureCoordinate;\n" +
            "uniform float flipH;\n" +
            "uniform float flipV;\n" +
            "uniform float alpha;\n" +
            "uniform float iGlobalTime;\n" +
            "void main() {\n" +
            "  vec2 uv = vec2(mix(textureCoordinate.s, 1.0-textureCoordinate.s, flipH),\n" +
            "                 mix(textureCoordinate.t, 1.0-textureCoordinate.t, flipV));\n" +
            "  vec4 c = texture2D(inputImageTexture, uv);\n" +
            "  gl_FragColor = vec4(c.rgb, c.a*alpha);\n" +
            "}\n";

    public static final String FRAGMENT_SHADER = PRECISION_PLACEHOLDER + "\n" +
            "uniform sampler2D inputImageTexture;\n" + BODY;

    private ShaderSource() {
    }
}
