/*
 * Overlay whose fragment shader receives a time uniform. The shader's precision line depends on
 * the stored camera id, and each uniform pass uploads the seconds elapsed since the overlay was
 * constructed.
 */
package app.overlay;

import android.opengl.GLES20;
import android.os.SystemClock;

import app.blend.gl.ShaderSource;
import app.blend.source.EditableOverlay;
import com.velsavex.corephoto.support.PreferenceStore;

public class AnimatedFilter extends EditableOverlay {

    private float elapsedTime;
    private final long startMs = SystemClock.uptimeMillis();

    public AnimatedFilter() {
        super();

        // Zoom and rotation gestures are on, panning is off and the view is centred.
        zoomEnabled = true;
        rotationEnabled = true;
        centerView = true;
        panEnabled = false;
    }

    @Override
    protected String getFragmentShaderSource() {
        String shaderCode = ShaderSource.FRAGMENT_SHADER;

        // Camera id 1 swaps the precision placeholder for PRECISION_ALT; any other id uses
        // PRECISION_DEFAULT.
        if (PreferenceStore.peekInstance().getCameraId() == 1) {
            shaderCode = shaderCode.replace(ShaderSource.PRECISION_PLACEHOLDER, ShaderSource.PRECISION_ALT);
        }
        else {
            shaderCode = shaderCode.replace(ShaderSource.PRECISION_PLACEHOLDER, ShaderSource.PRECISION_DEFAULT);
        }

        return shaderCode;
    }

    @Override
    public void setIntensity(int percent) {
        super.setIntensity(percent);

        // The size is recomputed after every intensity change.
        updateSize();
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();

        // Seconds since this overlay was made.
        elapsedTime = (SystemClock.uptimeMillis() - startMs) / 1000f;
        // The uniform is looked up on each pass; 2500 ms after construction the value sent is 2.5.
        int uniformId = GLES20.glGetUniformLocation(programId, "iGlobalTime");
        GLES20.glUniform1f(uniformId, elapsedTime);
    }
}
