/*
 * Draws one page as a textured quad with GLES 2. render compiles the program when needed, decodes
 * the label into the image texture and loads each blend item's first texture. It then binds them
 * all and sets the uniforms the shader template reads; init and setup mark everything to load
 * again in a new context. The fragment shader comes from getFragmentShader, or else from a
 * template that samples the image through the page's flip and crop values and pastes in every
 * item's shader code. Size, matrix and fit come from the ZoomablePageView base.
 */
package app.blend.source;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.blend.gl.RenderInitializer;
import app.blend.item.BlendItem;
import com.velsavex.corephoto.support.ImageUtils;
import com.velsavex.corephoto.support.ToastUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A page drawn with GL: a quad placed by the page's matrix, coloured by a fragment shader that
 * samples the label's image (a file path or an asset) and the textures of the blend items set
 * with setSources. GL work happens in init, render and setSources, on the GL thread.
 */
public class EditableOverlay extends ZoomablePageView {
    /**
     * Maps the quad's -1..1 positions to 0..1 texture coordinates, e.g. the corner (-1, 1) samples
     * (0, 1); uMVPMatrix places the quad on screen.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 vPosition;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * vPosition;\n" +
            "    textureCoordinate = (vPosition.xy + 1.0) / 2.0;\n" +
            "}\n";
    /**
     * Corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), drawn as
     * two triangles that cover the quad.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * The longest side a photo is decoded at.
     */
    private static final int MAX_SIZE = 2048;

    /**
     * 0 until a program compiles; while it is 0, render calls init.
     */
    protected int programId;
    /**
     * -1 while no image texture exists; deleteTexture and applyUniforms skip it.
     */
    protected int textureId = -1;
    protected int textureUnit;
    protected boolean textureLoaded;
    /**
     * Texture unit (the item's sort order) to texture id of every item given to setSources.
     */
    protected SparseIntArray extraTextures = new SparseIntArray();
    private BlendItem[] sources;
    /**
     * True when the items must be loaded again in the current context; render reloads them once
     * and clears the flag.
     */
    private boolean sourcesChanged;
    private Bitmap content;
    private FloatBuffer quad;
    /**
     * Multiplies opacity in the alpha uniform; 1 draws at full opacity.
     */
    private float progress = 1f;
    private float splitV;
    /**
     * Blur strength as a percentage, sent as intensity / 1000, so 100 gives blurV 0.1.
     */
    private int intensity = 100;
    /**
     * -1 skips clearing before drawing; any other colour clears the surface to that colour,
     * opaque.
     */
    private int backgroundColor = -1;
    private int surfaceWidth;
    private int surfaceHeight;

    public EditableOverlay() {
        // An empty label loads no image, so the page draws without an image texture until a label
        // is set.
        this("", 0, 0, 1);
    }

    public EditableOverlay(String label, int textureUnit) {
        this(label, 0, textureUnit, 1);
    }

    public EditableOverlay(String label, int kind, int textureUnit, int fitMode) {
        super(label, kind, fitMode);
        this.textureUnit = textureUnit;
    }

    /**
     * Null builds the shader from the template and the items' shader code.
     */
    protected String getFragmentShader() {
        return null;
    }

    protected String getFragmentShaderSource() {
        String shader = getFragmentShader();
        return shader != null ? shader : buildFragmentShader();
    }

    protected String getVertexShaderSource() {
        return VERTEX_SHADER;
    }

    /**
     * Compiles the program in the current context. The image and item textures load again on the
     * next render, as a new context holds none of them.
     */
    public void init() {
        // Compile errors go to nameBuilder; a failed build leaves programId at 0, so render calls
        // init again on every frame.
        programId = RenderInitializer.compileProgram(getVertexShaderSource(), getFragmentShaderSource(), nameBuilder);
        if (quad == null) {
            // Allocated once: 8 floats of 4 bytes each, in a direct native-order buffer, which is
            // the form glVertexAttribPointer reads.
            quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            quad.put(QUAD).position(0);
        }
        setup();
    }

    public void initialize() {
        init();
    }

    /**
     * Marks the label's image and the items' textures to be loaded again on the next render.
     */
    public void setup() {
        textureLoaded = false;
        // With no items set there is nothing to reload.
        sourcesChanged = sources != null;
    }

    /**
     * False means the content changed (a new label), so it loads again on the next render.
     */
    public void setTextureLoaded(boolean loaded) {
        textureLoaded = loaded;
    }

    public void setSources(BlendItem... items) {
        sources = items;
        // The shader holds the items' code, so it is built again with them.
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = RenderInitializer.compileProgram(getVertexShaderSource(), getFragmentShaderSource(), nameBuilder);
        }
        // Loads right away, replacing the previous items' textures.
        loadSources();
    }

    /**
     * Sets the items and whether the content is centred in its view.
     */
    public void setSources(boolean centered, BlendItem... items) {
        setCentered(centered);
        setSources(items);
    }

    public void setCentered(boolean centered) {
        centerView = centered;
        updateFit();
    }

    public boolean isCentered() {
        return centerView;
    }

    public void setItems(BlendItem[] items) {
        setSources(items);
    }

    protected BlendItem[] getSources() {
        return sources;
    }

    private void loadSources() {
        // Old textures are deleted first, so replacing the items leaves none behind; null items
        // are skipped.
        for (int i = 0; i < extraTextures.size(); i++) {
            RenderInitializer.deleteTexture(extraTextures.valueAt(i));
        }
        extraTextures.clear();
        sourcesChanged = false;
        if (sources != null) {
            for (BlendItem item : sources) {
                if (item != null) {
                    loadSourceTexture(item);
                }
            }
        }
    }

    /**
     * Loads the item's first texture (an asset, or a file when the path is absolute) on the unit
     * given by its sort order.
     */
    protected void loadSourceTexture(BlendItem item) {
        String[] paths = item.getTexturePaths();
        // Only the first path is used; if decoding or upload fails (-1), that unit gets no
        // texture.
        if (paths != null && paths.length > 0 && paths[0] != null) {
            int id = RenderInitializer.loadTexture(readBitmap(paths[0]));
            if (id != -1) {
                extraTextures.put(item.getSortOrder(), id);
            }
        }
    }

    private static Bitmap readBitmap(String path) {
        // Absolute paths are decoded from files, scaled down to MAX_SIZE; any other path is read
        // as an asset.
        return path.startsWith("/") ? ImageUtils.decodeFileToSize(path, MAX_SIZE)
                : ToastUtils.getInstance().loadBitmap(path);
    }

    /**
     * The image the label names.
     */
    protected Bitmap decodeContent(String label) {
        return readBitmap(label);
    }

    /**
     * Decodes the label into the image texture; the content takes the image's size.
     */
    private void loadContent() {
        // Set first, so a label that fails to decode is not retried every frame; the previous
        // texture then stays.
        textureLoaded = true;
        String label = getLabel();
        if (TextUtils.isEmpty(label)) {
            return;
        }
        Bitmap bitmap = decodeContent(label);
        if (bitmap != null) {
            // The old texture is freed only after the new bitmap has decoded.
            RenderInitializer.deleteTexture(textureId);
            textureId = RenderInitializer.loadTexture(bitmap);
            content = bitmap;
            // Content size and source size both become the image's pixel size; fit and matrix are
            // then recomputed before reapplyState.
            setContentWidth(bitmap.getWidth());
            setContentHeight(bitmap.getHeight());
            setSourceWidth(bitmap.getWidth());
            setSourceHeight(bitmap.getHeight());
            updateSize();
            reapplyState();
        }
    }

    protected void updateSize() {
        updateFit();
        updateMatrix();
    }

    /**
     * Hook for subclasses, called with every new surface size.
     */
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        onSizeChanged(width, height);
    }

    public void setScreenSize(int width, int height) {
        onSurfaceChanged(width, height);
    }

    protected int getSurfaceWidth() {
        return surfaceWidth;
    }

    protected int getSurfaceHeight() {
        return surfaceHeight;
    }

    public void resize(float width, float height) {
        resizeView(width, height);
    }

    public void setSize(float width, float height) {
        resizeView(width, height);
    }

    @Override
    public void render() {
        // The order matters: the program must exist before textures are bound to its samplers, and
        // content loads before the matrix is computed, so the matrix uses the image's size.
        if (programId == 0) {
            init();
        }
        if (!textureLoaded) {
            loadContent();
        }
        if (sourcesChanged) {
            loadSources();
        }
        if (backgroundColor != -1) {
            // Channels are scaled from 0..255 to 0..1, e.g. 128 becomes about 0.502.
            GLES20.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f,
                    Color.blue(backgroundColor) / 255f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glUseProgram(programId);
        updateMatrix();
        // updateMatrix refreshes transformMatrix just before it is sent, so changes made since the
        // last frame show.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "uMVPMatrix"), 1, false, transformMatrix, 0);
        applyUniforms();
        int position = GLES20.glGetAttribLocation(programId, "vPosition");
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per vertex, read straight from the direct buffer on every draw.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
    }

    public void draw() {
        render();
    }

    public void apply() {
        render();
    }

    /**
     * Binds the image as inputImageTexture and each item texture as inputImageTexture plus its
     * unit, and sets the uniforms of the template shader.
     */
    protected void applyUniforms() {
        if (textureId != -1) {
            // Unit n is GL_TEXTURE0 + n, and the sampler uniform receives n, not the texture id.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), textureUnit);
        }
        for (int i = 0; i < extraTextures.size(); i++) {
            // An item with sort order 2 binds to unit 2 and fills sampler inputImageTexture2, the
            // name buildFragmentShader declared for it.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + extraTextures.keyAt(i));
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, extraTextures.valueAt(i));
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture" + extraTextures.keyAt(i)),
                    extraTextures.keyAt(i));
        }
        // A name the shader lacks gives location -1, which GL ignores, so a custom shader need not
        // declare every uniform.
        setUniform("flipH", flipX);
        setUniform("flipV", flipY);
        setUniform("angle", angle);
        // E.g. opacity 0.8 at progress 0.5 draws at alpha 0.4.
        setUniform("alpha", opacity * progress);
        setUniform("ptX", 0.5f);
        setUniform("ptY", 0.5f);
        setUniform("blurV", intensity / 1000f);
        setUniform("splitV", splitV);
        setUniform("fW", ratioX);
        setUniform("fH", ratioY);
        setUniform("sX", marginX);
        setUniform("sY", marginY);
    }

    protected final void setUniform(String name, float value) {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, name), value);
    }

    private String buildFragmentShader() {
        StringBuilder samplers = new StringBuilder();
        StringBuilder code = new StringBuilder();
        // Falls back to the photo's own texel when no item has a texture.
        String pattern = "texel";
        if (sources != null) {
            for (BlendItem item : sources) {
                if (item == null) {
                    continue;
                }
                String[] paths = item.getTexturePaths();
                if (paths != null && paths.length > 0) {
                    String sampler = "inputImageTexture" + item.getSortOrder();
                    samplers.append("uniform sampler2D ").append(sampler).append(";\n");
                    if (pattern.equals("texel")) {
                        // Only the first item with textures becomes the pattern, tiled 4 times
                        // along each axis by fract, e.g. coordX 0.3 samples the pattern at 0.2.
                        pattern = "texture2D(" + sampler + ", fract(vec2(coordX, coordY)*4.0)).rgb";
                    }
                }
                // Item code runs in main after texel is set; it can read srcTexel, desTexel,
                // patternTexel and channelR and change texel.
                if (item.getShaderCode() != null) {
                    code.append(item.getShaderCode()).append('\n');
                }
            }
        }
        // The photo is sampled at (sX + s*fW, sY + t*fH), so fW 0.5 with sX 0.25 shows the middle
        // half across. blurPixel averages a 5 by 5 grid of taps spaced blurV*0.02 apart, which is
        // 0.002 at blurV 0.1.
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTextureSplit;\n" +
                samplers +
                "uniform float flipH, flipV, angle, alpha, ptX, ptY, blurV, splitV, fW, fH, sX, sY;\n" +
                "uniform int splitMode;\n" +
                "float s, t, coordX, coordY;\n" +
                "vec3 blurPixel() {\n" +
                "  vec3 sum = vec3(0.0);\n" +
                "  for (int i = -2; i <= 2; i++) for (int j = -2; j <= 2; j++)\n" +
                "    sum += texture2D(inputImageTexture, vec2(coordX, coordY) + vec2(float(i), float(j))*blurV*0.02).rgb;\n" +
                "  return sum / 25.0;\n" +
                "}\n" +
                "vec3 effect(vec3 c) { return c; }\n" +
                "void main() {\n" +
                "  s = mix(textureCoordinate.s, 1.0-textureCoordinate.s, flipH);\n" +
                "  t = mix(textureCoordinate.t, 1.0-textureCoordinate.t, flipV);\n" +
                "  coordX = sX + s*fW;\n" +
                "  coordY = sY + t*fH;\n" +
                "  vec3 srcTexel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb;\n" +
                "  vec3 desTexel = blurPixel();\n" +
                "  vec3 texel = srcTexel;\n" +
                "  vec3 patternTexel = " + pattern + ";\n" +
                "  float channelR = 0.0;\n" +
                code +
                "  gl_FragColor = vec4(texel, alpha);\n" +
                "}\n";
    }

    /**
     * The decoded image, else the label while it waits to load; null for an empty page.
     */
    public Object getContent() {
        if (content != null) {
            return content;
        }
        return TextUtils.isEmpty(getLabel()) ? null : getLabel();
    }

    public void setTexture(int textureId) {
        // A texture set directly here is replaced by loadContent whenever the image is marked to
        // reload.
        this.textureId = textureId;
    }

    /**
     * The unit the image texture is bound to.
     */
    public int getTextureUnit() {
        return textureUnit;
    }

    public void setIntensity(int percent) {
        intensity = percent;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setSplitV(float splitV) {
        this.splitV = splitV;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setFlipX(float value) {
        flipX = value;
    }

    public void setFlipY(float value) {
        flipY = value;
    }

    /**
     * Deletes the program and the textures of this context.
     */
    public void release() {
        // Setting programId to 0 makes the next render compile again.
        GLES20.glDeleteProgram(programId);
        programId = 0;
        // The image texture is deleted only when it was loaded from a label.
        if (textureLoaded && !TextUtils.isEmpty(getLabel())) {
            RenderInitializer.deleteTexture(textureId);
            textureId = -1;
        }
        for (int i = 0; i < extraTextures.size(); i++) {
            RenderInitializer.deleteTexture(extraTextures.valueAt(i));
        }
        extraTextures.clear();
    }
}
