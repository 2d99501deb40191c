/*
 * Wraps the GLES20 calls the blend renderer needs: context setup, bitmap and external textures, a
 * colour texture attached to a framebuffer, and building shader programs. Nothing here throws.
 * loadTexture returns -1 and compileProgram returns 0 on failure, and the other methods append a
 * message to the caller's StringBuilder, so callers must check the return value or the log. Every
 * texture gets the same linear, clamp-to-edge parameters from setParameters.
 */
package app.blend.gl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * GL helpers for textures, framebuffers and programs. Every method runs on the GL thread.
 */
public final class RenderInitializer {

    private RenderInitializer() {
    }

    /**
     * One-time state of a new context: tightly packed rows and alpha blending.
     */
    public static void init() {
        // Alignment 1 lets rows of any byte width upload without padding, e.g. an RGB row 3 pixels
        // wide, which is 9 bytes and not a multiple of 4.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Non-premultiplied blending gives src*alpha + dst*(1-alpha), so an overlay drawn at alpha
        // 0.4 keeps 60% of what lay beneath it.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Uploads the bitmap upside down, so that row 0 lies at t = 0 as in GL's own framebuffers.
     * Returns -1 for a missing or recycled bitmap.
     */
    public static int loadTexture(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, false);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        // 0 is never a valid texture name, so it signals that generation failed.
        if (ids[0] == 0) {
            return -1;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        setParameters(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, flipped, 0);
        // Recycles only the flipped copy, never the caller's bitmap.
        if (flipped != bitmap) {
            flipped.recycle();
        }
        return ids[0];
    }

    public static void deleteTexture(int textureId) {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /**
     * An external texture that a SurfaceTexture can fill with camera or video frames.
     */
    public static int createTexture(StringBuilder log) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        setParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // Errors go to the log rather than the return value; the id is returned either way.
        checkError("createTexture", log);
        return ids[0];
    }

    /**
     * An RGBA texture of the given size, attached as colour to the framebuffer fbo.
     */
    public static int createFramebufferTexture(int width, int height, int fbo, StringBuilder log) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        setParameters(GLES20.GL_TEXTURE_2D);
        // Null data allocates width by height storage without filling it; drawing into the
        // framebuffer fills it later.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, ids[0], 0);
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            log.append(" framebuffer incomplete");
        }
        // Rebinds the default framebuffer, so later drawing goes to the screen until the caller
        // binds fbo again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return ids[0];
    }

    /**
     * Returns 0 when either shader fails to compile or the program fails to link; the reason is
     * appended to log.
     */
    public static int compileProgram(String vertexSource, String fragmentSource, StringBuilder log) {
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource, log);
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource, log);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting attached shaders only flags them; GL frees them together with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] == 0) {
            log.append(" link: ").append(GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public static void checkError(String op, StringBuilder log) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // The op name tags each error, so several checks can share one log.
            log.append(' ').append(op).append(": glError ").append(error);
        }
    }

    private static int compileShader(int type, String source, StringBuilder log) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            log.append(" compile: ").append(GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static void setParameters(int target) {
        // Linear filtering without mipmaps plus clamp-to-edge wrapping is what GLES 2 requires
        // before non-power-of-two and external textures can be sampled.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
