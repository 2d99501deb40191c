/*
 * Drives the render pass shared by the overlay renderers. It reads the clips and volumes and hands
 * them to a ParallelRecorder. For each frame it clears to white, lets a subclass draw the video,
 * then draws the stickers and texts whose time window is active and reports progress. initParams
 * must run before doProcess and drawFrame, because both rely on videoModels and totalDuration.
 */
package app.video.overlay;

import static android.opengl.GLES20.*;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import app.media.model.MediaInfo;
import app.photo.Logger;
import video.recorder.MuxerRecorder;
import video.recorder.ParallelRecorder;

public class VideoRenderer extends StickerTextRenderer  {

  protected MediaInfo[] videoModels;
  /**
   * Sum of each clip's endMs minus startMs, in milliseconds; it is multiplied by 1000 wherever
   * microseconds are needed.
   */
  private int totalDuration;
  private float videoVolume;
  private float audioVolume;

  protected MuxerRecorder processor;

  @Override public void prepare() {
    super.prepare();
    // Depth testing is off, so draw order alone decides what ends up on top, and source-alpha
    // blending lets transparent overlays composite over the video.
    glEnable(GL_CULL_FACE);
    glDisable(GL_DEPTH_TEST);
    glEnable(GL_BLEND);
    glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
  }

  @Override protected void initParams(Intent intent) throws Exception {
    super.initParams(intent);
    videoModels = (MediaInfo[]) intent.getSerializableExtra("INTENT_VIDEO_MODELS");
    for (MediaInfo model : videoModels) {
      totalDuration += (model.endMs - model.startMs);
    }
    videoVolume = intent.getFloatExtra("INTENT_VIDEO_VOLUME", 1);
    audioVolume = intent.getFloatExtra("INTENT_AUDIO_VOLUME", 1);

    Logger.log("BaseService", "pAudioPath:" + audioPath);
    logBuilder.append(" pAudioPath:").append(audioPath);
    // progressSpan also scales progress in drawFrame, so progress runs from 0 to 100.
    progressSpan = 100;

    Logger.log("BaseService", "pVideoWidth:" + videoWidth
            + " pVideoHeight:" + videoHeight
            + " paAudioStartUs:" + audioStartUs
            + " pVideoVolume:" + videoVolume
            + " pAudioVolume:" + audioVolume
            );

    logBuilder.append(" pVideoWidth:").append(videoWidth);
    logBuilder.append(" pVideoHeight:").append(videoHeight);
    logBuilder.append(" paAudioStartUs:").append(audioStartUs);
  }

  @Override protected void doProcess() throws Exception {
    Logger.log("BaseService", "process()");
    processor = new ParallelRecorder(this, this, executor);
    processor.setAudioPath(audioPath);
    processor.setTimeOffset(audioStartUs);
    // The audio offset is the total clip length in microseconds; for example, 10,000 ms gives
    // 10,000,000.
    processor.setAudioOffset(totalDuration * 1000);
    processor.setAudioVolume(audioVolume);
    processor.setVideoVolume(videoVolume);
    processor.setTracks(videoModels);
    processor.setOutputPath(outputPath);
    processor.setSize(videoWidth, videoHeight);
    try {
      processor.startProcessing();
    } finally {
      // stop runs even when startProcessing throws.
      processor.stop();
    }
  }

  @Override public void drawFrame(SurfaceTexture surfaceTexture, long timeUs) {
    glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
    glClear(GL_DEPTH_BUFFER_BIT | GL_COLOR_BUFFER_BIT);
    glViewport(0, 0, videoWidth, videoHeight);
    drawVideoFrame(surfaceTexture, timeUs);
    // drawVideoFrame may leave a sub-region viewport, so the full viewport is restored before overlays
    // draw.
    glViewport(0, 0, videoWidth, videoHeight);
    // Passes elapsed time as a fraction of the total; for example, 2,500,000 µs of a 10,000 ms
    // total gives 0.25. With a zero total, the float division gives infinity or NaN instead of
    // throwing.
    updateItems(timeUs * 1f / (totalDuration * 1000));
    // A pending GL error after this frame's drawing aborts rendering with a RuntimeException.
    int glerror = GLES20.glGetError();
    if (glerror != GL_NO_ERROR) {
      String msg = "Screen onDrawFrame glError " + glerror;
      Logger.error("BaseService", msg);
      throw new RuntimeException(msg);
    }
    // For example, timeUs 5,000,000, totalDuration 10,000 and progressSpan 100 give progress 50.
    progress = (int) ((timeUs / 1000) * 1.0f / totalDuration * progressSpan);
    sendProgress();
  }

  protected void drawVideoFrame(SurfaceTexture surfaceTexture, long timeUs) {
    // Subclasses must override this, because the base version throws NullPointerException.
    throw null;
  }

  @Override protected void reportError(Throwable throwable) {
    // processor is still null if the error happened before doProcess created it.
    if (processor != null) {
      processor.logState();
    }
    super.reportError(throwable);
  }

  protected Class getServiceClass(int application) {
    throw new AbstractMethodError();
  }

}
