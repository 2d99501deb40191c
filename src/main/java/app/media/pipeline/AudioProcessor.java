/*
 * Builds the recording's AAC audio track from source segments, each with a time range, and an
 * optional music file. doDecode probes every source and sums the segment durations to place the
 * music. If both kinds carry audio, the segments are combined and mixed with the music by an
 * AudioMixer on the executor, then the PCM is encoded. Several segments alone are concatenated and
 * encoded; otherwise one source is converted or copied by processTrack. The track format is merged
 * from all sources and added before any sample. A failure writes a one-byte end-of-stream sample,
 * and the finally block registers a track even when no audio exists.
 */
package app.media.pipeline;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.ToastUtils;

import app.audio.mix.AudioMixer;
import app.audio.pcm.PcmCodecUtils;
import app.media.model.MediaInfo;
import app.media.model.TrackFormat;
import app.media.AudioConverter;
import app.photo.Logger;
import video.recorder.MuxerRecorder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 情况一(写)：只有音频summary没有视频
 * 情况二(写)：只有视频单独配置音频
 * 情况三(写)：视频可能有音频，添加了音频summary(1段混音到视频，否则scale写入音画)
 * 情况四(写)：只有空白
 * <p>
 * 将混音/未混音的PCM、只是scale的WAV装成AAC
 */
public class AudioProcessor extends BaseDecoder {
    private static final String TAG = "AudioProcess";

    /**
     * Runs the concatenation and mixing tasks; doDecode blocks on their futures.
     */
    private volatile ExecutorService executor;
    /**
     * Kept in fields only so onError can report the task logs.
     */
    private AudioMixer mixTask;
    private AudioMixer concatTask;

    public AudioProcessor(MuxerRecorder config, CountDownLatch doneLatch, ExecutorService executorService) {
        super(config, doneLatch);
        executor = executorService;
        log.append("AudioProcess");
    }

    /**
     * Non-AAC sources are decoded and re-encoded by AudioConverter; AAC sources have their samples
     * copied within the start and end times without re-encoding.
     */
    private void processTrack(MuxerRecorder recorder, int muxerAudioTrackIndex, TrackFormat audioModel) throws IOException, InterruptedException {
        String inMime = audioModel.mime;
        String outMime = MediaFormat.MIMETYPE_AUDIO_AAC;
        Logger.debug(TAG, "inMime:" + inMime + " outMime:" + outMime);
        log.append(" inMime:").append(inMime).append(" outMime:").append(outMime);
        log.append(" audioPath:").append(audioModel.name);
        if (!outMime.equals(inMime)) {
            AudioConverter.convertTrack(recorder, audioModel.name, muxerAudioTrackIndex, audioModel, audioModel.startTimeUs, audioModel.endTimeUs, log);
        } else {
            PcmCodecUtils.writeAudioTrack(recorder, audioModel.name, muxerAudioTrackIndex, audioModel.startTimeUs, audioModel.endTimeUs, 0);
        }
    }

    @Override
    protected void doDecode() throws ClosedByInterruptException, InterruptedException {
        //=============================================================================
        // 1、检测视频
        //=============================================================================
        int muxerAudioTrackIndex = -1;
        // An exception from this probe comes before the try block, so neither the placeholder
        // sample nor the null track in finally is written for it.
        TrackFormat musicModel = AudioConverter.probeTrack(this.config.getAudioPath(), log);//获取出视频的媒体信息
        musicModel.volume = this.config.getAudioVolume();
        // The music starts at the recorder's time offset; its end is set once the segment total is
        // known.
        musicModel.startTimeUs = this.config.getTimeOffset();

        //=============================================================================
        // 2、检测每段音频
        //=============================================================================
        int maxDuration = 0;
        boolean hasAudio = false;
        MediaInfo[] paths = this.config.getTracks();
        List<TrackFormat> audioModels = new ArrayList<>();
        for (MediaInfo info : paths) {
            TrackFormat audioModel = AudioConverter.probeTrack(info.filePath, log);
            // startMs and endMs are millisecond bounds. 1500 and 4000 give 1,500,000 to
            // 4,000,000 µs, a 2500 ms segment.
            audioModel.startTimeUs = info.startMs * 1000; //根据音频的时间段(剔除空闲部分)定位
            audioModel.endTimeUs = info.endMs * 1000;
            audioModel.volume = 1f;
            // Durations are in milliseconds and maxDuration is their sum: segments 1500–4000 and
            // 0–1000 give 2500 + 1000 = 3500.
            int duration = info.endMs - info.startMs;
            maxDuration += duration;
            // hasAudio becomes true if any segment's probe sets hasAudio.
            if (!hasAudio && audioModel.hasAudio) {
                hasAudio = true;
            }
            audioModels.add(audioModel);
        }
        Logger.debug(TAG, "totalTime:" + maxDuration);
        // With a 0 µs offset and 3500 ms in total, the music ends at 3,500,000 µs.
        musicModel.endTimeUs = musicModel.startTimeUs + (maxDuration * 1000); //设置视频结束位置

        try {
            TrackFormat audioFormat;
            //=============================================================================
            // 3、分情况添加音轨
            //=============================================================================
            Logger.debug(TAG, "hasVideoAudio:" + hasAudio + " audioModel:" + musicModel.hasAudio);
            // If neither segments nor music carry audio, nothing is added here and the finally
            // block registers a null-format track.
            if (hasAudio || musicModel.hasAudio) { //情况一：只有音频；情况三：视频可能有音频，添加了音频(1段混音到视频，否则scale写入音画)
                audioFormat = collectTracks(audioModels, musicModel);
                // Registered before any sample is written; until then the index stays -1, which
                // tells the catch and finally blocks that no track exists.
                muxerAudioTrackIndex = addAudioTrack(audioFormat);

                if (hasAudio && musicModel.hasAudio) { //情况三：视频可能有音频，添加了音频(1段混音到视频，否则scale写入音画)
                    // Several segments become one concatenated WAV; a single segment comes back as
                    // its own model with the video volume applied.
                    TrackFormat vAudioModel = mixAudioTracks(audioModels, audioFormat, maxDuration, this.config.getVideoVolume(), log);
                    String mixPath = null;
                    if (vAudioModel.hasAudio) {
                        List<TrackFormat> mixModels = new ArrayList<>();
                        mixModels.add(vAudioModel);
                        mixModels.add(musicModel);
                        // Mode 2 mixes the segment audio with the music. A timeout or task
                        // failure after 5 minutes goes to the generic catch.
                        mixTask = new AudioMixer(mixModels, executor, 2);
                        Future<?> mixFuture = executor.submit(mixTask);
                        try {
                        // The task's result is the path of the mixed PCM file, or null.
                        mixPath = (String) mixFuture.get(5, TimeUnit.MINUTES);
                        } finally {
                            // A task still running, after a timeout, is interrupted.
                            mixFuture.cancel(true);
                        }
                    }
                    if (mixPath != null) {
                        // The mixed PCM is encoded with the merged format chosen for the track.
                        PcmCodecUtils.encodePCM(this.config, new File(mixPath), audioFormat.sampleRate, audioFormat.channel, audioFormat.bitrate, muxerAudioTrackIndex);
                    } else {
                        log.append(" mixPath=null ").append(musicModel.hasAudio).append(vAudioModel.hasAudio);
                        Logger.error(TAG, "mixPath==null audioModel.hasAudio:" + musicModel.hasAudio + " videoModel.hasAudio:" + vAudioModel.hasAudio);
                        // If mixing yields nothing, the music is written in preference
                        // to the segments.
                        if (musicModel.hasAudio) {
                            processTrack(this.config, muxerAudioTrackIndex, musicModel);
                        } else if (vAudioModel.hasAudio) {
                            processTrack(this.config, muxerAudioTrackIndex, vAudioModel);
                        }
                    }
                } else if (hasAudio && audioModels.size() > 1) { //如果音频没有混音，则还要混合到一起，与上面重复使用音频配置
                    TrackFormat vAudioModel = mixAudioTracks(audioModels, audioFormat, maxDuration, this.config.getVideoVolume(), log);
                    if (vAudioModel.hasAudio) {
                        // Encodes with the concatenated file's own rate and channel count, taken
                        // from the lowest segment format.
                        PcmCodecUtils.encodePCM(this.config, new File(vAudioModel.name), vAudioModel.sampleRate, vAudioModel.channel, vAudioModel.bitrate, muxerAudioTrackIndex);
                    } else {
                        Logger.error(TAG, "vAudioModel.hasAudio[false]" + vAudioModel);
                        log.append(" (error)vAudioModel.hasAudio[false]");
                    }
                } else { //情况一：只有音频；情况三：视频可能有音频仅添加(可能时间片段格式转换)
                    // Exactly one source remains: the first segment if any segment has audio,
                    // otherwise the music.
                    processTrack(this.config, muxerAudioTrackIndex, hasAudio ? audioModels.get(0) : musicModel);
                }
            }
        } catch (InterruptedException t) {
            // Interruptions are rethrown without writing the placeholder; the finally block still
            // runs.
            throw t;
        } catch (java.nio.channels.ClosedByInterruptException t) {
            throw t;
        } catch (Exception e) {
            log.append(" writeDummyAudio:").append(muxerAudioTrackIndex);
            log.append(e.getMessage());
            e.printStackTrace();
            Crashlytics.logException(e);
            // Writes one zero byte at time 0 flagged as end of stream, so the registered track
            // receives a sample. This happens only if the track was added.
            if (muxerAudioTrackIndex != -1) {
                ByteBuffer outputBuffer = ByteBuffer.allocate(1);
                byte c = 0x00;
                outputBuffer.put(c);
                outputBuffer.flip();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                bufferInfo.presentationTimeUs = 0;
                bufferInfo.size = outputBuffer.limit();
                bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                this.config.addSample(muxerAudioTrackIndex, outputBuffer, bufferInfo);
            }
        } finally {
            Logger.debug(TAG, "finally muxerAudioTrackIndex=" + muxerAudioTrackIndex);
            log.append(" finally ");
            // addTrack is called on every path, including when no audio exists or addAudioTrack was
            // never reached.
            if (muxerAudioTrackIndex == -1) {
                // Registers a track with a null format.
                this.config.addTrack(false, null);
            }
        }
    }

    @Override
    protected void release() {
        // Only logs; the executor given to the constructor is not shut down here.
        Logger.debug(TAG, "finally");
    }

    /**
     * The timing and format fields are overwritten unless there is exactly one segment. hasAudio is
     * false when concatenation fails or the list is empty.
     */
    private TrackFormat mixAudioTracks(List<TrackFormat> audioModels, TrackFormat audioModel, int totalTime, float volume, StringBuilder log) throws InterruptedException {
        TrackFormat vAudioModel;
        /* 首先执行拼接，拼接后的文件赋值给TrackFormat */
        if (audioModels.size() > 1) {
            vAudioModel = new TrackFormat();
            String concatenateWavFile = null;
            Future<?> submit = null;
            try {
                concatTask = new AudioMixer(audioModels, executor, 1);
                submit = executor.submit(concatTask);
                concatenateWavFile = (String) submit.get(5, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                // Other failures, including the 5-minute timeout, leave concatenateWavFile null
                // and end with hasAudio false.
                throw e;//抛到等待中断
            } catch (Exception e) {
                e.printStackTrace();
                // A timed-out task is interrupted, so it frees its thread and files.
                if (submit != null) submit.cancel(true);
            }
            if (concatenateWavFile != null) {
                File joinedWavFile = new File(concatenateWavFile);

                if (joinedWavFile.exists() && joinedWavFile.length() > 0) {
                    /* 重命名拼接后的音频 */
                    File renamedWavFile = ToastUtils.getTempFile("concatenate_wav.wav");
                    if (renamedWavFile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        renamedWavFile.delete();
                    }

                    joinedWavFile.renameTo(renamedWavFile);

                    Logger.debug(TAG, "concatenateWavFile: " + renamedWavFile.length());
                    log.append(" concatenateWavFile:");
                    log.append(renamedWavFile.length());
                    vAudioModel.hasAudio = true;
                    vAudioModel.name = renamedWavFile.getAbsolutePath();
                    Logger.debug(TAG, vAudioModel.toString());
                } else {
                    Logger.error(TAG, "miaxedWavFile:" + joinedWavFile.length());
                    vAudioModel.hasAudio = false;
                }
            } else {
                vAudioModel.hasAudio = false;
            }
        } else if (audioModels.size() == 1) {
            // The segment's own model keeps its time range and format, which the mix decodes it
            // from; only its weight is set.
            vAudioModel = audioModels.get(0);
            vAudioModel.volume = volume;
            return vAudioModel;
        } else {
            vAudioModel = new TrackFormat();
            vAudioModel.hasAudio = false;
        }
        // The concatenated audio runs from 0 to the segment total: 3500 ms gives an end of
        // 3,500,000 µs.
        vAudioModel.startTimeUs = 0;
        vAudioModel.endTimeUs = (totalTime * 1000); //设置结束位置
        vAudioModel.volume = volume;
        // The concatenated WAV has the segments' own lowest channel count and rate.
        TrackFormat concatFormat = AudioConverter.findMinFormat(audioModels, log);
        vAudioModel.sampleRate = concatFormat.sampleRate;
        vAudioModel.channel = concatFormat.channel;
        // The bit rate comes from the merged format passed in, not from the segments' minimum.
        vAudioModel.bitrate = audioModel.bitrate;

        return vAudioModel;
    }

    /**
     * The music, when present, is merged last together with all segment formats.
     */
    private TrackFormat collectTracks(List<TrackFormat> audioModels, TrackFormat musicModel) {
        List<TrackFormat> allTracks = new ArrayList<>();
        if (audioModels.size() > 0) {
            allTracks.addAll(audioModels);
        }
        if (musicModel.hasAudio) {
            allTracks.add(musicModel);
        }
        // 得到统一的配置信息
        return AudioConverter.mergeTracks(allTracks, log);
    }

    private int addAudioTrack(TrackFormat audioModel) {
        log.append(" startMuxer() ");
        Logger.debug(TAG, "startMuxer() " + audioModel);
        // The muxer track is AAC LC built from the merged rate, channels, bit rate and max buffer
        // size.
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, audioModel.sampleRate, audioModel.channel);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioModel.bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioModel.maxBufferSize);
        AudioConverter.setAacParams(mediaFormat, 2, audioModel.sampleRate, audioModel.channel);
        return this.config.addTrack(false, mediaFormat); // 预先设置好音频音轨
    }

    @Override
    protected void onError(Exception e) {
        // Only tasks that were created have logs to report; the base class then handles the error.
        if (mixTask != null) {
            mixTask.reportLog();
        }
        if (concatTask != null) {
            concatTask.reportLog();
        }
        super.onError(e);
    }
}
