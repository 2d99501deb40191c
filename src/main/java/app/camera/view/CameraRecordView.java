/*
 * Draws the camera's external texture with an animated overlay on a GL surface and feeds each
 * drawn frame to a video recorder. startRecord and stopRecord queue their recorder work with
 * queueEvent, and onDrawFrame hands each frame's timestamp to the recorder. All three hold
 * renderLock while calling the recorder, so a start or stop never interleaves with a frame being
 * passed on. Recorder status changes come back through onStatusChanged and go to the listener's
 * onProgress.
 */
package app.camera.view;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.blend.callback.BlendListener;
import editor.gl.BaseGLSV;
import app.photo.Logger;
import app.overlay.AnimatedFilter;
import video.recorder.GlVideoRecorder;
import video.recorder.MuxerRecorder;

public class CameraRecordView extends BaseGLSV implements MuxerRecorder.StatusListener {

    protected MuxerRecorder recorder;
    /**
     * Shared by the queued start and stop events and by onDrawFrame around their recorder calls.
     */
    private final Object renderLock = new Object();

    public CameraRecordView(Context context, BlendListener listener, StringBuilder builder) {
        super(context, listener, builder);

        recorder = new GlVideoRecorder();
        recorder.setStatusListener(this);
    }

    @Override
    public void onStatusChanged(int status) {
        Logger.log("CameraGLSV", "onStatusChanged() status:" + status);

        blendListener.onProgress(status);
    }

    public void startRecord(final String filePath) {

        queueEvent(() -> {
            Logger.log("CameraGLSV", "process Start");

            synchronized (renderLock) {

                // A new recording starts only from the idle or finished state; any other state
                // drops the request without a report.
                if ((recorder.isIdle()) || (recorder.isFinished())) {
                    int width = getWidth();
                    int height = getHeight();

                    // Both sides are rounded down to a multiple of 16; for example, 1080 x 1917
                    // becomes 1080 x 1904.
                    width = (width / 16) * 16;
                    height = (height / 16) * 16;

                    recorder.setOutputPath(filePath);
                    recorder.setSize(width, height);

                    try {
                        recorder.startProcessing();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        recorder.logState();

                        reportError(e);
                        // After a failed start, the listener receives status 3 through the same
                        // path that recorder reports use.
                        onStatusChanged(3);
                    }
                }
            }

            Logger.log("CameraGLSV", "process End");
        });
    }

    @Override
    protected void onSurfaceCreated() {
        // The filter exists before the base setup runs, and the background colour is set on
        // renderer only after that setup.
        filter = new AnimatedFilter();
        filter.initialize();

        super.onSurfaceCreated();

        renderer.setBackgroundColor(0xffffff);
    }

    @Override
    public void onDrawOverlay() {

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        renderer.render();

        // The filter takes the current rotation on each frame and is drawn after the camera
        // texture, so it lands on top.
        filter.setRotation(rotation);
        filter.render();
    }

    @Override
    protected void onDrawFrame() {

        GLES20.glViewport(0, 0, (int)surfaceWidth, (int)surfaceHeight);

        onDrawOverlay();

        synchronized (renderLock) {
            // The timestamp is passed under the lock so it cannot race with a queued start or
            // stop.
            recorder.onVideoFrame(frameTexture.getTimestamp());
        }
    }

    @Override
    public void onPause() {
        // The stop is queued before the base pause runs.
        if (recorder.isRecording()) {
            stopRecord();
        }

        super.onPause();
    }

    public void stopRecord() {

        queueEvent(() -> {
            Logger.log("CameraGLSV", "stopRecord Start");

            synchronized (renderLock) {
                recorder.stop();
            }

            Logger.log("CameraGLSV", "stopRecord End");
        });
    }

    /**
     * The encoder's surface is current: the frame is drawn again into it.
     */
    @Override
    public void onReady() {
        onDrawOverlay();
    }
}
