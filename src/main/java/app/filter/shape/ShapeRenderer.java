/*
 * Builds its fragment shader from its sources: each source with textures gets a sampler named by
 * its sort order, the first textured source that is not a ShapeSource becomes the pattern, and
 * every source's shader code is pasted into the branch taken when split is below 0.5. The built-in
 * inside() test works on coordinates centred at 0.5 and covers a radius of 0.4. applyUniforms
 * sends the shape values on every draw, with splitRatio named splitV in the shader.
 */
package app.filter.shape;

import app.blend.item.BlendItem;
import app.blend.source.EditableOverlay;

/**
 * Shows the photo picture (the image) through a shape. With split 1 the shape is drawn here: a
 * circle (0), a rounded square (1) or a polygon of `sides` corners; with 0.5 the same shape, over
 * the blurred photo beneath; with 0 or 0.1 the items' code decides (a shape mask with a pattern
 * around it, tiled for 0 and stretched for 0.1).
 */
public class ShapeRenderer extends EditableOverlay {
    private float split;
    private int shape;
    private float radius;
    /**
     * Kept as a float for the shader; values below 3 count as 3.
     */
    private float sides;
    /**
     * Sent as splitV; only pasted source code reads it.
     */
    private float splitRatio;

    public ShapeRenderer(String label, int textureUnit) {
        super(label, -1, textureUnit, -1);
        zoomEnabled = false;
        rotationEnabled = false;
        // Gestures are turned off so the shape stays centred in the view.
        panEnabled = false;
    }

    public void setSplit(float split) {
        this.split = split;
    }

    public float getSplit() {
        return split;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    /**
     * Clamped to 0..0.4 in the shader; e.g. 0.1 gives a square of half-side 0.4 whose corners are
     * rounded with radius 0.1.
     */
    public void setBorderRadius(float radius) {
        this.radius = radius;
    }

    /**
     * e.g. 6 gives sectors of 2π/6, about 1.047, and a hexagon whose flat sides lie 0.4 from the
     * centre.
     */
    public void setSides(float sides) {
        this.sides = sides;
    }

    public void setSplitRatio(float splitRatio) {
        this.splitRatio = splitRatio;
    }

    @Override
    protected String getFragmentShader() {
        StringBuilder samplers = new StringBuilder();
        StringBuilder code = new StringBuilder();
        // Marks that no pattern is found yet; a real pattern starts with texture2D, so
        // startsWith("vec2") tells the two apart.
        String pattern = "vec2(1.0)";
        BlendItem[] items = getSources();
        if (items != null) {
            for (BlendItem item : items) {
                if (item == null) {
                    continue;
                }
                String[] paths = item.getTexturePaths();
                if (paths != null && paths.length > 0) {
                    // The sampler's name carries the source's sort order, so pasted code must use
                    // the same suffix.
                    samplers.append("uniform sampler2D inputImageTexture").append(item.getSortOrder()).append(";\n");
                    // Only the first textured non-shape source becomes the pattern; split 0 tiles
                    // it 4 by 4 with fract, any other split stretches it over the view.
                    if (!(item instanceof ShapeSource) && pattern.startsWith("vec2")) {
                        pattern = "texture2D(inputImageTexture" + item.getSortOrder()
                                + ", split == 0.0 ? fract(textureCoordinate*4.0) : textureCoordinate).rgb";
                    }
                }
                // Code from every source is added, textured or not, in array order.
                if (item.getShaderCode() != null) {
                    code.append(item.getShaderCode()).append('\n');
                }
            }
        }
        // With no pattern source, white is used.
        if (pattern.startsWith("vec2")) {
            pattern = "vec3(1.0)";
        }
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                samplers +
                "uniform float split, shape, radius, sides, splitV, alpha;\n" +
                "float inside(vec2 p) {\n" +
                "  if (shape < 0.5) return step(length(p), 0.4);\n" +
                "  if (shape < 1.5) {\n" +
                "    float r = clamp(radius, 0.0, 0.4);\n" +
                "    vec2 d = abs(p) - vec2(0.4 - r);\n" +
                "    return step(length(max(d, 0.0)) + min(max(d.x, d.y), 0.0) - r, 0.0);\n" +
                "  }\n" +
                "  float n = max(sides, 3.0);\n" +
                "  float a = atan(p.x, p.y) + 3.14159265;\n" +
                "  float w = 6.2831853 / n;\n" +
                "  return step(cos(floor(0.5 + a / w) * w - a) * length(p), 0.4);\n" +
                "}\n" +
                "void main() {\n" +
                "  float coordX = textureCoordinate.s;\n" +
                "  float coordY = textureCoordinate.t;\n" +
                "  vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
                "  vec3 patternTexel = " + pattern + ";\n" +
                "  float channelR = 0.0;\n" +
                "  if (split >= 0.5) {\n" +
                "    if (inside(textureCoordinate - 0.5) < 0.5) discard;\n" +
                "  } else {\n" +
                code +
                "  }\n" +
                "  gl_FragColor = vec4(texel, alpha);\n" +
                "}\n";
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        setUniform("split", split);
        // The shader reads shape below 0.5 as a circle, below 1.5 as a rounded square and anything
        // higher as a polygon.
        setUniform("shape", shape);
        setUniform("radius", radius);
        setUniform("sides", sides);
        setUniform("splitV", splitRatio);
    }
}
