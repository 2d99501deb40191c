/*
 * Builds a collage video in which each input clip, video or photo, becomes a PartWorker task on
 * the executor that draws its own region into one shared frame image. The background under the
 * parts is either a solid color or a square crop of an image. initParams reads the intent, checks
 * each file, submits the part tasks, loads audio track formats and waits up to a minute on a latch
 * shared with the parts. It then picks the longest video as the timing part and the highest frame
 * rate. renderFrames draws either every part on one timeline or one video part after another,
 * adding overlays to each frame before recording it. When there is no separate audio file, an
 * AudioMixer mixes the clips' audio alongside, and its output file becomes audioPath for
 * recordAudioTrack.
 */
package app.collage.recorder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import app.audio.mix.AudioMixer;
import app.curve.impl.BorderStyle;
import app.media.model.TrackClip;
import app.media.model.TrackFormat;
import app.photo.Logger;
import app.media.AudioConverter;
import app.selector.AudioInfoLoader;
import app.selector.util.BorderStyleFactory;
import video.frame.ImageFrameSource;
import video.frame.VideoFrameSource;
import app.video.part.PartWorker;

import com.velsavex.corephoto.support.BitmapEffects;
import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.support.ImageUtils;
import com.velsavex.corephoto.support.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.opencv.helper.opencv_core;
import org.bytedeco.opencv.helper.opencv_imgcodecs;
import org.bytedeco.opencv.opencv_core.CvScalar;
import org.bytedeco.opencv.opencv_core.IplImage;

public class CollageVideoRecorder extends BaseVideoRecorder {
    private OpenCVFrameConverter.ToIplImage frameConverter;
    /**
     * One 8-bit, 3-channel image that every part draws into for every frame; it is released in
     * onProcessFinished.
     */
    private IplImage frameImage;

    /**
     * Types 1 and 2 take the background from bgPath; any other value uses backgroundColor.
     */
    private int bgType;
    private String bgPath;
    /**
     * Written by saveBackgroundImage and read back by renderFrames.
     */
    private File tempBlurFile;

    private CvScalar backgroundColor;

    /**
     * Audio formats of the clips from AudioInfoLoader; createRecorder and the AudioMixer use them.
     */
    private List<TrackFormat> audioTracks;
    /**
     * Makes sure only the first encode error is added to logBuilder.
     */
    private boolean encodeErrorReported;
    private List<Future> frameTasks;
    /**
     * 2, the default, draws every part on one timeline; 1 plays the video parts one after another;
     * any other value records no frames.
     */
    private int recordMode;
    /**
     * Set in createRecorder; it decides whether the recorder gets an audio channel and whether the
     * mixer can run.
     */
    private boolean audioValid;
    /**
     * The highest frame rate among the video parts, used as the output frame rate.
     */
    private double maxFrameRate;
    private List<PartWorker> parts;
    private Future<String> audioMixFuture;
    private AudioMixer audioMixer;
    /**
     * The video part with the longest duration; its duration sets the length of the uniform
     * timeline.
     */
    private VideoFrameSource timingPart;

    protected Class getServiceClass(int id) {
        throw new AbstractMethodError();
    }

    /**
     * 处理视频分段，生成器帧RGB buffer。
     * 每个part都有个独立线程，一帧帧的提供数据。
     * 每次从线程列表获取数据，生成一帧。
     */
    @Override
    protected void initParams(Intent intent) throws Exception {
        ArrayList<TrackClip> tracks = intent.getParcelableArrayListExtra("INTENT_VIDEO_PARTS");
        recordMode = intent.getIntExtra("INTENT_VIDEO_RECORD_MODE", 2);
        bgType = intent.getIntExtra("INTENT_VIDEO_BG_TYPE", 3);
        if (bgType == 1 || bgType == 2) {
            bgPath = intent.getStringExtra("INTENT_VIDEO_BG_PATH");
        } else {
            // With no color given, the background is white, since each RGB part is 0xff.
            int bColor = intent.getIntExtra("INTENT_VIDEO_BG_COLOR", 0xff << 16 | 0xff << 8 | 0xff);
            backgroundColor = opencv_core.CV_RGB(Color.red(bColor), Color.green(bColor), Color.blue(bColor));
        }
        // This is checked only after the background settings are read, but still before any part
        // is built.
        if (tracks == null || tracks.size() == 0) {
            throw new RuntimeException("There is no video or photo detected.");
        }

        int layoutIndex = intent.getIntExtra("INTENT_LAYOUT_INDEX", 0);
        float borderRadiusPercent;
        BorderStyle borderStyle = null;
        // A layout index above 0 builds a border style, with a width default of 0.01 and a radius
        // default of 0.05. Otherwise there is no border style and the radius defaults to 0.
        if (layoutIndex > 0) {
            float borderWidthPercent = intent.getFloatExtra("INTENT_VIDEO_BORDER_WIDTH", 0.01f);

            borderRadiusPercent = intent.getFloatExtra("INTENT_VIDEO_BORDER_RADIUS", 0.05f);
            borderStyle = BorderStyleFactory.create(layoutIndex, borderWidthPercent, borderRadiusPercent);
        } else {
            borderRadiusPercent = intent.getFloatExtra("INTENT_VIDEO_BORDER_RADIUS", 0.0f);
        }
        // This runs before the parts are built because they, and the base class's overlays, are
        // sized with videoWidth and videoHeight.
        super.initParams(intent);

        parts = new ArrayList<>();
        /**
         * Validate input.
         */
        Collections.sort(tracks);
        // One count for each track, shared with every part; the await below waits for all of them.
        CountDownLatch countDownLatch = new CountDownLatch(tracks.size());
        int index = 1;
        boolean isValid = true;
        String invalidFile = null;
        for (TrackClip track : tracks) {
            PartWorker part;
            if (track.isVideo()) {
                part = new VideoFrameSource(index++, countDownLatch, borderStyle, track, recordMode, videoWidth, videoHeight, borderRadiusPercent);
            } else {
                part = new ImageFrameSource(index++, countDownLatch, borderStyle, track, recordMode, videoWidth, videoHeight, borderRadiusPercent);
            }
            // The loop stops at the first invalid file, and the exception below names it.
            if (FileUtils.isValidInputFile(part.getName(), logBuilder)) {
                parts.add(part);
            } else {
                isValid = false;
                invalidFile = part.getName();
                break;
            }
        }

        if (!isValid) {
            throw new RuntimeException("This file is not valid:" + invalidFile + ". Please go back and replace this photo/video.");
        }

        /**
         * Submit tasks to read frames.
         */
        submitFrameTasks();

        /**
         * Read all audio data.
         */
        audioTracks = AudioInfoLoader.load(tracks, logBuilder);

        tempBlurFile = new File(getCacheDir(), ".temp.jpg");
        logBuilder.append(" pBgType:").append(bgType);
        logBuilder.append(" paramBGColor:").append(backgroundColor);
        logBuilder.append(" tempBlurFile:").append(tempBlurFile.getAbsoluteFile());
        logBuilder.append(" withAudio:").append(withAudio);
        logBuilder.append(" playMode:").append(recordMode);

        Logger.log("BaseService", "playMode:" + recordMode);

        // The frame tasks were submitted first, so the parts get ready while audio info loads; if
        // they take longer than a minute, setup fails with a TimeoutException.
        if (!countDownLatch.await(1, TimeUnit.MINUTES))
            throw new TimeoutException("Wait too long to init.");

        timingPart = null;
        maxFrameRate = 0;
        for (PartWorker part : parts) {
            if (part instanceof VideoFrameSource) {
                VideoFrameSource videoWorker = (VideoFrameSource) part;
                // Because the comparison is strict, the earlier part wins a tie in duration.
                if (timingPart == null || videoWorker.getDurationUs() > timingPart.getDurationUs()) {
                    timingPart = videoWorker;
                }
                if (maxFrameRate == 0 || videoWorker.getFrameRate() > maxFrameRate) {
                    maxFrameRate = videoWorker.getFrameRate();
                }
            }
        }
        timingPart.setStopRequested(true);

        frameConverter = new OpenCVFrameConverter.ToIplImage();
        // Reset so that each export logs its first encode error again.
        encodeErrorReported = false;
        logBuilder.append(" largestFrameRate:").append(maxFrameRate);
    }

    /**
     * super first stops the recorder and frees the overlays. Then any part tasks still running are
     * cancelled and frameImage is freed; a zero width means it was never created.
     */
    @Override
    protected void onProcessFinished() {
        Logger.log("BaseService", "CollageVideo release()");

        super.onProcessFinished();
        try {
            cancelFrameTasks();
            if (frameImage != null && frameImage.width() > 0) {
                org.bytedeco.opencv.global.opencv_core.cvReleaseImage(frameImage);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            logBuilder.append("release()").append(e.getMessage());
        }
    }


    /**
     * With a separate audio file, the recorder takes its probed format. Otherwise it takes the
     * smallest format among the clips, and audio counts as invalid when either value comes back as
     * Integer.MAX_VALUE.
     */
    @Override
    protected void createRecorder() {
        int channel, sampleRate;
        if (withAudio) {
            channel = audioChannels;
            sampleRate = audioSampleRate;
            audioValid = true;
        } else {
            TrackFormat trackFormat = AudioConverter.findMinFormat(audioTracks, logBuilder);
            channel = trackFormat.channel;
            sampleRate = trackFormat.sampleRate;
            audioValid = channel != Integer.MAX_VALUE && sampleRate != Integer.MAX_VALUE;
        }

        Logger.log("BaseService", "withAudio:" + withAudio + " channel:" + channel + " sampleRate:" + sampleRate +
                " largestFrameRate:" + maxFrameRate);
        logBuilder.append(" isAudioValid:").append(audioValid);
        logBuilder.append(" channels:").append(channel);
        logBuilder.append(" sampleRate:").append(sampleRate);

        if (audioValid) {
            recorder = new FFmpegFrameRecorder(outputPath, videoWidth, videoHeight, channel);
            recorder.setSampleRate(sampleRate);
        } else {
            // No audio.
            recorder = new FFmpegFrameRecorder(outputPath, videoWidth, videoHeight);
        }
        recorder.setFormat("mp4");
        recorder.setVideoQuality(0);
        recorder.setVideoOption("preset", "veryfast");
        // The frame rate is cut to an int, so 29.97 becomes 29.
        recorder.setFrameRate((int) maxFrameRate);
    }

    @Override
    protected void recordAudioTrack() throws InterruptedException {
        Logger.log("BaseService", "recordAudio()");
        // The recorder's timestamp at this point is that of the last video frame, so recordAudio
        // ends the audio where the video ends.
        recordAudio(recorder.getTimestamp());
    }


    @Override
    protected void renderFrames() throws InterruptedException {
        // 8-bit depth, 3 channels
        frameImage = org.bytedeco.opencv.global.opencv_core.cvCreateImage(
                org.bytedeco.opencv.global.opencv_core.cvSize(videoWidth, videoHeight), org.bytedeco.opencv.global.opencv_core.IPL_DEPTH_8U, 3);

        // The mixer runs on the executor while frames render. It depends on audioValid, which
        // createRecorder sets earlier.
        if (useAudioMixer() && !executor.isShutdown()) {
            // Mode 2 maps to mixer type 2; every other mode maps to type 1.
            int mixType = recordMode == 2 ? 2 : 1;
            audioMixer = new AudioMixer(audioTracks, executor, mixType);
            audioMixFuture = executor.submit(audioMixer);
        }

        if (bgType == 1 || bgType == 2) {
            boolean isBlur = bgType == 2;
            // An earlier export's file is dropped, so a background that fails to load or save
            // fails the load below instead of showing the old one.
            //noinspection ResultOfMethodCallIgnored
            tempBlurFile.delete();
            saveBackgroundImage(bgPath, isBlur);
            IplImage image = opencv_imgcodecs.cvLoadImage(tempBlurFile.getAbsolutePath());
            // The image is stretched to the full frame size.
            opencv_imgproc.cvResize(image, frameImage, opencv_imgproc.CV_INTER_LINEAR);
            org.bytedeco.opencv.global.opencv_core.cvReleaseImage(image);
        } else {
            // A CV_FILLED thickness fills the whole frame with the background color.
            opencv_imgproc.cvRectangle(frameImage, org.bytedeco.opencv.global.opencv_core.cvPoint(0, 0),
                    org.bytedeco.opencv.global.opencv_core.cvPoint(videoWidth, videoHeight),
                    backgroundColor, opencv_imgproc.CV_FILLED, opencv_imgproc.LINE_8, 0);
        }

        // Each part is given the shared image before any frame is drawn.
        for (PartWorker part : parts) {
            part.onFrame(frameImage);
        }

        if (recordMode == 2) {
            renderUniform();
        } else if (recordMode == 1) {
            renderPerPart();
        }
        // Rendering is done, so any part task still running is cancelled.
        cancelFrameTasks();

        // Waits up to five minutes for the mixed file. If the result is null or an error occurs,
        // audio stays off and the video keeps no audio.
        if (audioMixFuture != null) {
            try {
                String audioFile = audioMixFuture.get(5, TimeUnit.MINUTES);
                if (audioFile != null) {
                    Logger.log("BaseService", "recordAudio:" + audioFile);
                    audioPath = audioFile;
                    withAudio = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The number of frames is the timing part's duration in seconds times the frame rate. For
     * example, 10,000,000 µs at 30 fps gives 300, and the loop runs i from 0 to 300 inclusive,
     * which is 301 frames with the last one at 10 s.
     */
    private void renderUniform() throws InterruptedException {
        long durationUs = timingPart.getDurationUs();

        int totalFrames = (int) (durationUs * 1.0f / 1000000 * maxFrameRate);

        Logger.log("BaseService", "mainDuration:" + durationUs + " totalFrames:" + totalFrames + " largestFrameRate:" + maxFrameRate);

        for (int i = 0; i <= totalFrames; i++) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            float percent = i * 1.0f / totalFrames * 1.0f;
            long timeStampUs = (long) (percent * durationUs);

            applyFrame(timeStampUs, frameImage);
            applyOverlays(frameImage, percent);
            recordFrame(durationUs, percent);
        }
    }


    /**
     * cancel(true) interrupts tasks that are still running. The list is cleared afterwards, so
     * later calls do nothing.
     */
    private void cancelFrameTasks() {
        if (frameTasks != null && frameTasks.size() > 0) {
            for (Future future : frameTasks) {
                if (!future.isDone()) {
                    future.cancel(true);
                }
            }
            frameTasks.clear();
        }
    }

    private void submitFrameTasks() {
        frameTasks = new ArrayList<>();
        for (PartWorker part : parts) {
            frameTasks.add(executor.submit(part));
        }
    }

    /**
     * Every part first draws at time 0. Then each video part plays in turn while the others are
     * called with -1, and each part takes a share of the timeline equal to its share of the total
     * duration.
     */
    private void renderPerPart() throws InterruptedException {
        applyFrame(0, frameImage);
        float percent = 0;
        long totalDuration = 0;

        for (PartWorker part : parts) {
            if (part instanceof VideoFrameSource) {
                totalDuration += ((VideoFrameSource) part).getDurationUs();
            }
        }

        for (PartWorker part : parts) {
            if (part instanceof VideoFrameSource) {
                long durationUs = ((VideoFrameSource) part).getDurationUs();
                int totalFrames = (int) (durationUs * 1.0 / 1000000 * maxFrameRate);

                // For example, with video parts of 4 s and 6 s, the first part covers 0 to 0.4 and
                // the second covers 0.4 to 1.0. A frame halfway through the second part gets 0.5 ×
                // 0.6 + 0.4 = 0.7, which records at 7 s.
                float max = (float) (durationUs * 1.0 / totalDuration);
                for (int i = 0; i <= totalFrames; i++) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    float partPercent = i * 1.0f / totalFrames;
                    double finalTimestamp = (double) partPercent * durationUs;
                    // Photo parts are skipped in the outer loop but still draw here with -1, like
                    // every part that is not currently playing.
                    for (PartWorker otherPart : parts) {
                        if (otherPart != part) {
                            otherPart.processFrame(-1, frameImage);
                        } else {
                            part.processFrame((long) (finalTimestamp), frameImage);
                        }
                    }
                    float framePercent = partPercent * max + percent;
                    applyOverlays(frameImage, framePercent);
                    recordFrame(totalDuration, framePercent);
                }
                percent += max;
            }
        }
    }


    /**
     * The frame's timestamp is durationUs × percent, and progress runs from 5 to 95. An encode
     * failure does not stop the recording: only the first failure whose message lacks the avcodec
     * error -1 text is logged.
     */
    private void recordFrame(long durationUs, float percent) {
        long videoTS = (long) (durationUs * percent);
        try {
            recorder.setTimestamp(videoTS);
            recorder.record(frameConverter.convert(frameImage));
        } catch (Exception e) {
            String oriError = e.getMessage();
            e.printStackTrace();
            if (!oriError.contains("avcodec_encode_video2() error -1") && !encodeErrorReported) {
                logBuilder.append(" recordParallel() ").append(oriError);
                encodeErrorReported = true;
            }
        }
        progress = (int) (5 + progressSpan * percent);
        sendProgress();
    }

    /**
     * The mixer runs only when there is no separate audio file, the clip audio is usable, and the
     * device runs API level 21 or higher.
     */
    private boolean useAudioMixer() {
        return !withAudio && audioValid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 为所有片段生成一帧
     */
    private void applyFrame(long timeUs, IplImage frameImage) throws InterruptedException {
        for (PartWorker part : parts) {
            part.processFrame(timeUs, frameImage);
        }
    }

    /**
     * Generate blur bitmap as the background of collage video
     */
    private void saveBackgroundImage(String path, boolean isBgBlur) {
        Bitmap bgBitmap = null;
        if (isBgBlur) {
            bgBitmap = ToastUtils.getInstance().loadBitmap(path);
        } else {
            bgBitmap = ImageUtils.readFileBitmapWithinArea(path, videoWidth, videoHeight);
        }
        if (bgBitmap != null) {
            Bitmap squareBmp = cropSquare(bgBitmap);
            try {
                // The source is recycled only when the crop returned a new bitmap.
                if (squareBmp != bgBitmap) bgBitmap.recycle();
                if (!isBgBlur) {
                    BitmapEffects.blur(squareBmp, 50, true);
                }
                ToastUtils.getInstance().saveBitmap(squareBmp, tempBlurFile.getAbsolutePath(), false);

            } catch (Exception e) {
                e.printStackTrace();
                logBuilder.append("processImage()").append(e.getMessage());
            }
        }
    }

    /**
     * Returns the centered square with the shorter side. For example, 1920×1080 starts at x = 960
     * − 540 = 420 and is 1080×1080.
     */
    private Bitmap cropSquare(Bitmap bitmap) {
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            return Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
        } else {
            return Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
        }
    }


    /**
     * Each part's log and the mixer's log are dumped before the base class reports the error.
     */
    @Override
    protected void reportError(Throwable throwable) {
        if (parts != null) {
            for (PartWorker part : parts) {
                part.dumpLog();
            }
        }
        if (audioMixer != null) {
            audioMixer.reportLog();
        }
        super.reportError(throwable);
    }

}
