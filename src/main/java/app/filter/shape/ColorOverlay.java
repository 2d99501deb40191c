/*
 * Adds a box blur to the overlay: 25 samples on a 5 by 5 grid, spaced param*0.01 apart in texture
 * units and averaged with equal weight. With param 1 the samples reach 0.02 either side; with
 * param 0 all 25 read the same pixel, so the photo shows sharp.
 */
package app.filter.shape;

import app.blend.source.EditableOverlay;

/**
 * The photo over the whole view, blurred by param (0 sharp, 1 the most), under the shape.
 */
public class ColorOverlay extends EditableOverlay {
    private float param;

    public ColorOverlay(String path) {
        super(path, 0, 0, 1);
    }

    public void setParam(float param) {
        this.param = param;
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float param, alpha;\n" +
                "void main() {\n" +
                "  vec3 sum = vec3(0.0);\n" +
                "  for (int i = -2; i <= 2; i++) for (int j = -2; j <= 2; j++)\n" +
                "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j))*param*0.01).rgb;\n" +
                "  gl_FragColor = vec4(sum / 25.0, alpha);\n" +
                "}\n";
    }

    @Override
    protected void applyUniforms() {
        // The superclass's uniforms are set first; param is the only one this class adds.
        super.applyUniforms();
        setUniform("param", param);
    }
}
