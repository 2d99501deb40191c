/*
 * Wraps a MediaMuxer writing MPEG-4 so that an audio and a video encoder, each on its own thread,
 * can register tracks and write samples. startProcessing opens a new muxer and sets status 1. Each
 * side calls addTrack once, and the muxer starts only after both ready flags are set, moving
 * status to 2. addSample writes only after that start, and stopMuxer releases the muxer and clears
 * the flags. logBuffer gathers diagnostics that logState sends to Crashlytics.
 */
package video.recorder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import app.media.model.MediaInfo;
import app.photo.Logger;

import com.crashlytics.android.Crashlytics;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MuxerRecorder {
    protected StatusListener statusListener;
    /**
     * Package-visible and appended to from several threads; StringBuffer's synchronized appends
     * keep each entry whole.
     */
    StringBuffer logBuffer = new StringBuffer();
    private String outputPath;
    private MediaMuxer muxer;
    private boolean videoEncoderReady;
    private boolean audioEncoderReady;
    private boolean muxerStarted;
    private int width;
    private int height;
    private String audioPath;
    private MediaInfo[] tracks;
    private float audioVolume;
    private float videoVolume;
    private long timeOffset;
    private long audioOffset;
    /**
     * 0 idle, 1 processing, 2 recording and 4 finished, as the query methods below read it;
     * subclasses also pass 3.
     */
    private int status = 0;

    public MuxerRecorder() {
        logBuffer.append("Recorder").append(":");
    }

    // Starts the muxer once both tracks are added; the first caller waits until the other track is ready.
    private synchronized void startMuxerIfReady() {
        Logger.debug("Recorder", "startMuxer() audioEncoderReady:" + audioEncoderReady + " videoEncoderReady:" + videoEncoderReady);
        logBuffer.append(" audioEncoderReady:").append(audioEncoderReady);
        logBuffer.append(" videoEncoderReady:").append(videoEncoderReady);
        if (audioEncoderReady && videoEncoderReady) {
            if (!muxerStarted) {
                muxer.start();
                muxerStarted = true;
                setStatus(2);
                Logger.debug("Recorder", "muxer started.");
                // Wakes the first caller, which is blocked in the wait below, so its addTrack can
                // return.
                notifyAll();
            }
        } else {
            // The timed wait releases the lock, so the other side's addTrack can enter and set its
            // flag. It ends once both are ready, or neither after a stop; an interrupt ends it too
            // and is kept for the caller's loop.
            while (audioEncoderReady != videoEncoderReady) {
                try {
                    wait(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    logBuffer.append(e.getMessage());
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getHeight() {
        return height;
    }

    public MediaInfo[] getTracks() {
        return tracks;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public int getWidth() {
        return width;
    }

    public boolean isFinished() {
        return status == 4;
    }

    public boolean isIdle() {
        return status == 0;
    }

    public boolean isRecording() {
        return status == 2;
    }

    public boolean isProcessing() {
        return status == 1;
    }

    public void logState() {
        Crashlytics.log(logBuffer.toString());
    }

    public void startProcessing() throws Exception {
        Logger.debug("Recorder", "process()");
        // A fresh muxer for each run at outputPath; MediaMuxer throws if the path is null or
        // cannot be opened.
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxerStarted = false;
        // Set directly rather than through setStatus, so the listener is not told about this
        // change.
        status = 1;
    }

    /**
     * Both ready flags are cleared, so a later run must add its tracks again. The muxer is
     * released and nulled, whether or not it was started.
     */
    protected synchronized void stopMuxer() {
        Logger.debug("Recorder", "stopMuxer() muxerStarted:" + muxerStarted);
        logBuffer.append(" stopMuxer():").append(muxerStarted);
        // Cleared first so a caller waiting in startMuxerIfReady sees equal flags and leaves its
        // loop.
        audioEncoderReady = false;
        videoEncoderReady = false;
        // Checking muxer as well releases one that got tracks but was never started.
        if (muxerStarted || muxer != null) {
            muxerStarted = false;
            Logger.debug("Recorder", "releaseMuxer Starts.");
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    logBuffer.append(e.getMessage());
                }
                muxer = null;
            }
            Logger.debug("Recorder", "releaseMuxer Ends.");
        }
    }

    /**
     * Releases at once; GlVideoRecorder overrides this to defer the stop to its frame thread.
     */
    public void stop() {
        stopMuxer();
    }

    /**
     * Returns the muxer's track index, or -1 when the format is null, that side was already added,
     * or the muxer has started. A null format still marks the side ready, so the muxer can start
     * without that track. The first side to arrive blocks in startMuxerIfReady until the other
     * side arrives.
     */
    public int addTrack(boolean isVideo, MediaFormat format) {
        Logger.debug("Recorder", "startMuxer() isVideo:" + isVideo + " mediaFormat:" + format);
        int trackIndex = -1;
        if (!muxerStarted) {
            if (isVideo) {
                if (!videoEncoderReady) {
                    if (format != null) {
                        // MediaMuxer accepts tracks only before start, which is why this branch is
                        // closed once muxerStarted is set.
                        trackIndex = muxer.addTrack(format);
                    }
                    Logger.debug("Recorder", "Video track added:" + trackIndex);
                    videoEncoderReady = true;
                    startMuxerIfReady();
                }
            } else {
                if (!audioEncoderReady) {
                    if (format != null) {
                        trackIndex = muxer.addTrack(format);
                    }
                    Logger.debug("Recorder", "Audio track added:" + trackIndex);
                    audioEncoderReady = true;
                    startMuxerIfReady();
                }
            }
        } else {
            Logger.error("Recorder", "muxerStarted");
            logBuffer.append(" muxerStarted");
        }
        return trackIndex;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setAudioOffset(long audioOffset) {
        this.audioOffset = audioOffset;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public void onVideoFrame(long presentationTimeNs) {

    }

    public void addSample(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (muxerStarted) {
            muxer.writeSampleData(trackIndex, buffer, bufferInfo);
        } else {
            Logger.error("Recorder", "muxerNotStarted");
        }
    }

    protected void setStatus(int status) {
        // The listener hears only real changes: calling setStatus(2) twice gives one callback, but
        // the field is stored every time.
        if (statusListener != null && this.status != status) {
            Logger.debug("Recorder", "setStatus() status:" + status);
            statusListener.onStatusChanged(status);
        }
        this.status = status;
    }

    /**
     * Used when no audio track will be added, as in ImageVideoRecorder.
     */
    public void setAudioEncoderReady(boolean audioEncoderReady) {
        this.audioEncoderReady = audioEncoderReady;
    }

    public void setTracks(MediaInfo[] tracks) {
        this.tracks = tracks;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setAudioVolume(float audioVolume) {
        this.audioVolume = audioVolume;
    }

    /**
     * onStatusChanged receives the numeric status; onReady is called by GlVideoRecorder for each
     * frame while the encoder surface is current.
     */
    public interface StatusListener {
        void onStatusChanged(int status);

        void onReady();
    }

}
