/*
 * Exports a video through an FFmpeg recorder that subclasses create, feeding it video frames first
 * and the audio track after. initParams probes the optional audio file, turns audio on only when
 * both its channel count and sample rate are positive, and loads sticker and text overlays at the
 * output size. doProcess then calls createRecorder, starts the recorder, and calls renderFrames
 * and recordAudioTrack in that order, with progress at 1 and then 5. recordAudio copies samples
 * into the shared recorder, and onProcessFinished stops and releases it and frees the overlays.
 * cancelProcessing interrupts the worker thread, and the loops check for that interrupt.
 */
package app.collage.recorder;

import android.content.Intent;

import app.media.model.TrackFormat;
import app.media.model.params.ClipSnapshot;
import app.media.service.VideoProcessService;
import app.photo.Logger;
import app.media.AudioConverter;
import video.frame.VideoOverlay;

import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.opencv.opencv_core.IplImage;

/**
 * 音频都是在videoDuration基础上处理。
 */

public abstract class BaseVideoRecorder extends VideoProcessService {
    /**
     * Assigned by the subclass in createRecorder; onProcessFinished stops and releases it, then
     * sets it to null so a second call does nothing.
     */
    protected FFmpegFrameRecorder recorder;
    /**
     * Set in initParams only when the probed file has a positive channel count and sample rate;
     * recordAudio copies nothing while it is false.
     */
    protected boolean withAudio;
    protected int audioSampleRate;
    protected int audioChannels;
    /**
     * Stickers come first and texts after, and applyOverlays draws them in that order on each
     * frame.
     */
    private List<VideoOverlay> overlays;

    /**
     * doProcess calls this last, after every video frame has been given to the recorder.
     */
    protected abstract void recordAudioTrack() throws Exception;

    protected abstract void renderFrames() throws Exception;

    /**
     * Must assign the recorder field, because doProcess calls start() on it right after.
     */
    protected abstract void createRecorder() throws Exception;


    /**
     * Copies samples from audioPath into the recorder, shifted so that audioStartUs lands at zero,
     * and stops once a sample's time passes videoDurationUs. Errors are reported here and not
     * thrown again; only an interrupt makes the method throw.
     */
    protected void recordAudio(long videoDurationUs) throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        if (withAudio) {
            logBuilder.append(" recordAudio():").append(audioChannels);
            FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(audioPath);
            try {
                Logger.log("BaseService", "recordAudio() isRepeatAudio:" + audioRepeat);
                Logger.log("BaseService", "recordAudio() videoDuration:" + videoDurationUs);
                grabber.start();
                int sampleRate = grabber.getSampleRate();
                // This local shadows the field, so recordSamples gets the grabber's own channel
                // count.
                int audioChannels = grabber.getAudioChannels();
                Logger.log("BaseService", "sampleRate:" + sampleRate + " audioChannels:" + audioChannels);
                logBuilder.append(" sampleRate:").append(sampleRate);
                logBuilder.append(" audioChannels:").append(audioChannels);
                logBuilder.append(" sampleFormat:").append(grabber.getSampleFormat());
                long curTimestamp = 0, baseRecordTime = 0;
                int times = 0;
                Frame frame;
                // Skips to the start offset; each restart below seeks there again.
                if (audioStartUs > 0) {
                    grabber.setTimestamp(audioStartUs);
                }
                while (true) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    frame = grabber.grabSamples();
                    if (frame == null) {
                        Logger.log("BaseService", "frame==null, continue");
                        // 往循环超过一定次数后，就退出音频循环。
                        if (audioRepeat && times++ < 50) {
                            // This adds the length of the pass that just ended. For example, with
                            // audioStartUs 2,000,000 and a last timestamp of 10,000,000,
                            // baseRecordTime grows by 8,000,000, so a sample at 3,000,000 after
                            // the restart is written at 9,000,000.
                            baseRecordTime += curTimestamp - audioStartUs;
                            Logger.log("BaseService", "baseRecordTime:" + baseRecordTime + " curTimestamp:" + curTimestamp + " restart()");
                            grabber.restart();
                            if (audioStartUs > 0) {
                                grabber.setTimestamp(audioStartUs);
                            }
                        } else {
                            break;
                        }
                    } else {
                        curTimestamp = grabber.getTimestamp();
                        long finalTimestamp = curTimestamp + baseRecordTime - audioStartUs;
                        // Audio stops at the video's end and never runs longer.
                        if (finalTimestamp > videoDurationUs) {
                            Logger.log("BaseService", "curTimestamp > videoDuration.");
                            break;
                        }
                        if (frame.samples != null) {
                            recorder.setTimestamp(finalTimestamp);
                            recorder.recordSamples(sampleRate, audioChannels, frame.samples);
                            // Audio fills the last part of the progress range, from 95 to 100. A
                            // sample halfway through the video gives 95 + 0.5 × 5 = 97.
                            progress = (int) (95 + finalTimestamp * 1.0f / videoDurationUs * 5);
                            sendProgress();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                reportError(e);
            } finally {
                try {
                    // The grabber is released on every path, including errors and interrupts.
                    grabber.release();
                } catch (FrameGrabber.Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }


    /**
     * super runs first because audioPath, audioStartUs, audioRepeat and the video size used below
     * come from it.
     */
    @Override
    protected void initParams(Intent intent) throws Exception {
        super.initParams(intent);
        // A file counts only if checkAudio's first result is true; its format is probed after
        // that.
        if (audioPath != null && AudioConverter.checkAudio(this, audioPath, logBuilder).first) {
            TrackFormat format = AudioConverter.probeTrack(audioPath, logBuilder);
            audioChannels = format.channel;
            audioSampleRate = format.sampleRate;
            if (audioChannels > 0 && audioSampleRate > 0) {
                withAudio = true;
            }
        }
        // Without usable audio, the offset and repeat flag are cleared so they do not affect later
        // code.
        if (!withAudio) {
            audioStartUs = 0;
            audioRepeat = false;
        }
        // CollageVideoRecorder.recordFrame uses this span, so its video frames move progress from
        // 5 to 95 and leave 95 to 100 for audio.
        progressSpan = 90;
        Logger.log("BaseService", "pAudioPath:" + audioPath + " paAudioStartUs:" + audioStartUs + " isRepeatAudio:" + audioRepeat
                + " audioChannel:" + audioChannels + " audioSampleRate:" + audioSampleRate);
        logBuilder.append(" pAudioPath:").append(audioPath);
        logBuilder.append(" paAudioStartUs:").append(audioStartUs);
        logBuilder.append(" isRepeatAudio:").append(audioRepeat);
        logBuilder.append(" withAudio:").append(withAudio);

        overlays = new ArrayList<>();
        ArrayList<ClipSnapshot> stickers = intent.getParcelableArrayListExtra("INTENT_STICKERS");
        if (stickers != null) {
            for (ClipSnapshot sticker : stickers) {
                VideoOverlay overlay = new VideoOverlay(sticker);
                overlay.loadOverlay(videoWidth, videoHeight, this);
                overlays.add(overlay);
            }
        }

        ArrayList<ClipSnapshot> texts = intent.getParcelableArrayListExtra("INTENT_TEXTS");
        if (texts != null) {
            for (ClipSnapshot text : texts) {
                VideoOverlay overlay = new VideoOverlay(text);
                overlay.loadOverlay(videoWidth, videoHeight, this);
                overlays.add(overlay);
            }
        }

    }

    /**
     * The recorder must exist and be started before any frame is rendered, and audio is recorded
     * after the video so its length can follow the video's final timestamp.
     */
    @Override
    protected void doProcess() throws Exception {
        progress = 1;
        sendProgress();

        createRecorder();
        recorder.start();

        progress = 5;
        sendProgress();
        renderFrames();
        recordAudioTrack();
    }

    /**
     * progress is the frame's fraction of the export timeline, from 0 to 1.
     */
    protected void applyOverlays(IplImage image, float progress) {
        for (VideoOverlay overlay : overlays) {
            overlay.drawOn(image, progress);
        }
    }

    /**
     * The recorder is stopped before it is released.
     */
    @Override
    protected void onProcessFinished() {
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logBuilder.append("release()").append(e.getMessage());
        } finally {
            // The overlays' images are freed even when stopping the recorder throws.
            if (overlays != null) {
                for (VideoOverlay overlay : overlays) {
                    overlay.release();
                }
            }
        }
    }

    /**
     * The interrupt makes the render and audio loops throw InterruptedException when they next
     * check for it.
     */
    @Override
    protected void cancelProcessing() {
        super.cancelProcessing();
        if (processThread != null) {
            processThread.interrupt();
        }
    }

}
