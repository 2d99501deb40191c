/*
 * Keeps the loaded photo texture as plainTexture and, when an effect is set, renders the effect
 * into a second texture that is drawn instead. setEffect only flags the change; render does the
 * work on the GL thread just before drawing, and setup clears the saved id so the next render
 * takes the freshly loaded texture as the plain one. While selected, the shader paints a red
 * border one hundredth of the size wide.
 */
package app.filter.shape;

import android.media.effect.Effect;
import android.opengl.GLES20;

import app.blend.source.EditableOverlay;

/**
 * The photo of the shape editor, with an optional android.media.effect applied to it and an
 * outline while it is selected.
 */
public class ShapeOverlay extends EditableOverlay {
    private boolean selected;
    private Effect effect;
    /**
     * Set by setEffect and setup; cleared once render has swapped the texture.
     */
    private boolean effectChanged;
    /**
     * -1 until render first sees a loaded texture.
     */
    private int plainTexture = -1;
    private int effectTexture = -1;

    public ShapeOverlay(String path, int textureUnit) {
        super(path, 0, textureUnit, 1);
    }

    public void select() {
        selected = true;
    }

    public void deselect() {
        selected = false;
    }

    /**
     * The effect is applied on the next render, on the GL thread.
     */
    public void setEffect(Effect effect) {
        this.effect = effect;
        effectChanged = true;
    }

    @Override
    public void setup() {
        super.setup();
        // Forgets the saved id, so the next render takes whatever textureId the superclass then
        // holds as the plain photo.
        plainTexture = -1;
        effectChanged = true;
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float selected, alpha;\n" +
                "void main() {\n" +
                "  vec2 d = min(textureCoordinate, 1.0 - textureCoordinate);\n" +
                "  if (selected > 0.5 && min(d.x, d.y) < 0.01) { gl_FragColor = vec4(1.0, 0.0, 0.0, 1.0); return; }\n" +
                "  gl_FragColor = vec4(texture2D(inputImageTexture, textureCoordinate).rgb, alpha);\n" +
                "}\n";
    }

    @Override
    public void render() {
        // Waits for the texture to be loaded; until then the flag stays set.
        if (effectChanged && textureLoaded && textureId != -1) {
            if (plainTexture == -1) {
                plainTexture = textureId;
            }
            // Going back to the plain texture first makes a null effect remove an earlier one, and
            // makes a new effect work on the photo rather than on the previous result.
            textureId = plainTexture;
            if (effect != null) {
                applyEffect();
            }
            effectChanged = false;
        }
        super.render();
    }

    private void applyEffect() {
        int[] framebuffer = new int[1];
        int[] viewport = new int[4];
        // Saves the bound framebuffer and viewport so they can be restored after the effect.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, framebuffer, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        if (effectTexture == -1) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            effectTexture = ids[0];
        }
        // The output has the source's size, cut to whole pixels; effectTexture is made once and
        // reused by every later effect.
        effect.apply(plainTexture, (int) getSourceWidth(), (int) getSourceHeight(), effectTexture);
        textureId = effectTexture;
        // The effect leaves its own framebuffer and viewport bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        // The flag goes to the shader as 1 or 0, and the shader tests it against 0.5.
        setUniform("selected", selected ? 1f : 0f);
    }
}
