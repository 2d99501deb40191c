/*
 * Three independent static routines move audio between containers, MediaCodec and a muxer:
 * decodeToPCM decodes a time range of an audio track into a raw PCM file, encodePCM encodes a
 * parsable PCM file into AAC-LC samples for a muxer track, and writeAudioTrack copies compressed
 * samples for a time range straight into a muxer track with shifted timestamps. Paths starting
 * with "music/" are opened through AppStorage assets, and other paths are opened as files. Each
 * codec loop feeds at most one input buffer per pass and then drains every ready output buffer.
 * Interruption is checked once per pass and raised as InterruptedException, and extractors and
 * codecs are released in finally blocks.
 */
package app.audio.pcm;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import video.recorder.MuxerRecorder;
import app.photo.Logger;
import app.selector.storage.AppStorage;
import app.media.AudioConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class PcmCodecUtils {

    /**
     * Decodes from the sync sample at or before startTime up to endTime, with times in
     * microseconds as MediaExtractor reports them, and writes each decoded output buffer in turn
     * to outputPath, replacing any existing file.
     */
    public static void decodeToPCM(String inputPath, String outputPath, long startTime, long endTime) throws IOException, InterruptedException {
        Logger.log("PcmCodecUtils", "decodeToPCM()");

        MediaExtractor extractor = new MediaExtractor();

        // For an asset, the descriptor's start offset and length limit the extractor to that
        // asset's bytes inside the package.
        if (inputPath.startsWith("music/")) {
            AssetFileDescriptor fd = AppStorage.getInstance().openAsset(inputPath);
            extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
        } else {
            extractor.setDataSource(inputPath);
        }
        int trackIndex = CodecUtils.selectTrack(extractor, true);
        // The try/finally below has not been entered yet, so the extractor is released here before
        // throwing.
        if (trackIndex < 0) {
            extractor.release();
            throw new RuntimeException("Audio track not found");
        }

        extractor.selectTrack(trackIndex);
        // SEEK_TO_CLOSEST_SYNC can land before startTime, which is why the loop skips samples
        // whose time is below startTime.
        extractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        MediaFormat inputFormat = extractor.getTrackFormat(trackIndex);
        MediaCodec.BufferInfo decodeInfo = new MediaCodec.BufferInfo();

        // No surface is passed to configure, so decoded PCM comes back in byte buffers that can be
        // written to the file.
        MediaCodec decoder = CodecUtils.createDecoder(inputFormat, inputFormat.getString(MediaFormat.KEY_MIME), null);
        decoder.configure(inputFormat, null, null, 0);
        decoder.start();


        boolean decoderDone = false;
        boolean decoderInputDone = false;

        // The 2500 µs dequeue timeouts keep each pass short, so the interruption check runs often
        // even when the codec is idle.
        try (FileChannel outputChannel = new FileOutputStream(new File(outputPath)).getChannel()) {
            while (!decoderDone) {
                if (Thread.currentThread().isInterrupted()) throw new InterruptedException();

                if (!decoderInputDone) {
                    int index = decoder.dequeueInputBuffer(2500L);
                    if (index >= 0) {
                        ByteBuffer inputBuffer;

                        // From API 21 the buffer comes from getInputBuffer, and on older releases
                        // it comes from the getInputBuffers array.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            inputBuffer = decoder.getInputBuffer(index);

                        } else {
                            inputBuffer = decoder.getInputBuffers()[index];
                        }

                        if (inputBuffer != null) {
                            inputBuffer.clear();

                            boolean end = false;

                            long pTime = extractor.getSampleTime();
                            int size = extractor.readSampleData(inputBuffer, 0);

                            // A negative time or size means the extractor has no samples left.
                            if (pTime < 0 || size < 0) {
                                end = true;
                            } else if (pTime < startTime) {
                                end = false;
                                // Early samples are passed over; their input buffer goes back empty,
                                // and the loop restarts without draining output on this pass.
                                decoder.queueInputBuffer(index, 0, 0, pTime, 0);
                                extractor.advance();  // ignore data
                                continue;
                            } else if (pTime > endTime) {
                                end = true;
                            }

                            if (end) {
                                // After the empty end-of-stream buffer is queued, no more input is
                                // fed, but output keeps being drained until the flag comes back.
                                decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                decoderInputDone = true;
                            } else {
                                // Below API 21 the position and limit are set so that the buffer
                                // spans exactly the size bytes that were read.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    inputBuffer.position(0);
                                    inputBuffer.limit(size);
                                }

                                decoder.queueInputBuffer(index, 0, size, pTime, extractor.getSampleFlags());

                                extractor.advance();
                            }
                        }
                    }
                }

                // Drains until INFO_TRY_AGAIN_LATER or end of stream. A format change and other
                // negative codes are only logged, and the loop asks again.
                while (!decoderDone) {
                    int index = decoder.dequeueOutputBuffer(decodeInfo, 2500L);
                    if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        break;
                    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Logger.log("PcmCodecUtils", "audio decode newFormat = " + decoder.getOutputFormat());
                        continue;
                    } else if (index < 0) {
                        Logger.log("PcmCodecUtils", "unexpected result from audio decoder.dequeueOutputBuffer: " + index);
                        continue;
                    } else if ((decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        decoderDone = true;
                    } else {
                        ByteBuffer outputBuffer;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outputBuffer = decoder.getOutputBuffer(index);
                        } else {
                            outputBuffer = decoder.getOutputBuffers()[index];
                        }
                        outputChannel.write(outputBuffer);
                    }
                    // Each valid output index, including the end-of-stream one, is returned to the
                    // decoder.
                    decoder.releaseOutputBuffer(index, false);
                }

            }
        } finally {
            // Runs on interruption and on write errors too, so the extractor and the decoder are
            // always freed once the loop has started.
            extractor.release();
            decoder.stop();
            decoder.release();
        }
    }


    /**
     * @param pcmFile pcm文件路径
     **/
    public static void encodePCM(MuxerRecorder muxer, File pcmFile, int sampleRate, int channelCount, int bitrate, int muxerTrackIndex) throws IOException, InterruptedException {
        // Encodes the PCM file to AAC-LC samples on muxer track muxerTrackIndex. MediaExtractor
        // must be able to parse the file and find an audio track in it.
        Logger.log("PcmCodecUtils", "encodePCM()");

        // A missing audio track deletes pcmFile before throwing, just as the finally block does on
        // the normal path.
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(pcmFile.getAbsolutePath());
        int pcmTrackIndex = CodecUtils.selectTrack(extractor, true);
        if (pcmTrackIndex < 0) {
            extractor.release();
            pcmFile.delete();
            throw new RuntimeException("Audio track not found");
        }
        extractor.selectTrack(pcmTrackIndex);
        MediaFormat pcmFormat = extractor.getTrackFormat(pcmTrackIndex);

        // The computed size is declared as KEY_MAX_INPUT_SIZE, so the encoder's input buffers can
        // take a whole extracted sample.
        int pcmBufferSize = AudioConverter.computeBufferSize(pcmFormat);

        Logger.log("PcmCodecUtils", "pcmFormat:" + pcmFormat);

        MediaCodec.BufferInfo encodeInfo = new MediaCodec.BufferInfo();
        // The AAC output format comes only from the arguments. The extracted bytes are queued
        // unchanged, so sampleRate and channelCount must describe the PCM data.
        MediaFormat encodeFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        encodeFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        encodeFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, pcmBufferSize);

        Logger.log("PcmCodecUtils", "encodeFormat:" + encodeFormat);
        MediaCodec encoder = CodecUtils.createEncoder(encodeFormat, MediaFormat.MIMETYPE_AUDIO_AAC, null);
        encoder.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        boolean encodeDone = false;
        boolean inputDone = false;
        // Starting at -1 lets the first sample through the non-decreasing time check even when its
        // time is 0.
        long lastTime = -1;

        try {
            while (!encodeDone) {
                if (Thread.currentThread().isInterrupted()) throw new InterruptedException();

                int index = encoder.dequeueInputBuffer(2500L);

                if (!inputDone && index >= 0) {
                    ByteBuffer inputBuffer;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        inputBuffer = encoder.getInputBuffer(index);
                    } else {
                        inputBuffer = encoder.getInputBuffers()[index];
                    }
                    if (inputBuffer != null) {
                        inputBuffer.clear();

                        long pTime = extractor.getSampleTime();
                        int size = extractor.readSampleData(inputBuffer, 0);

                        if (pTime < 0 || size < 0) {
                            encoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                inputBuffer.position(0);
                                inputBuffer.limit(size);
                            }

                            // The extractor's sample time and flags are passed to the encoder
                            // unchanged.
                            int flags = extractor.getSampleFlags();
                            encoder.queueInputBuffer(index, 0, size, pTime, flags);

                            extractor.advance();
                        }
                    } else {
                        Logger.warn("PcmCodecUtils", " inputBuffer == null");
                    }
                }
                // Drains every ready output buffer. The loop leaves on INFO_TRY_AGAIN_LATER, or
                // after the buffer that carries end-of-stream.
                while (true) {

                    index = encoder.dequeueOutputBuffer(encodeInfo, 2500L);
                    if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        break;
                    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        Logger.log("audio decode newFormat = " + encoder.getOutputFormat());
                        continue;
                    } else if (index < 0) {
                        Logger.log("unexpected result from audio decoder.dequeueOutputBuffer: " + index);
                        continue;
                    }

                    ByteBuffer outputBuffer;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        outputBuffer = encoder.getOutputBuffer(index);
                    } else {
                        outputBuffer = encoder.getOutputBuffers()[index];
                    }

                    // Codec-config data is not a sample. Zeroing its size sends it to the warning
                    // branch, so it never reaches the muxer.
                    if ((encodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Logger.log("PcmCodecUtils", "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        encodeInfo.size = 0;
                    }
                    // only hand over non-empty samples whose timestamp does not go backwards
                    if (outputBuffer != null && encodeInfo.size > 0 && encodeInfo.presentationTimeUs >= lastTime) {
                        // For example, with lastTime 46,439 a buffer at 23,219 is logged and
                        // dropped, while a buffer at 46,439 is kept.
                        muxer.addSample(muxerTrackIndex, outputBuffer, encodeInfo);
                        lastTime = encodeInfo.presentationTimeUs;
                    } else {
                        Logger.warn("PcmCodecUtils", "size:" + encodeInfo.size + " pTime:" + encodeInfo.presentationTimeUs + " lastTime:" + lastTime);
                    }
                    // encodeInfo is still read after the release, which works because it is this
                    // method's own object and not the codec's buffer.
                    encoder.releaseOutputBuffer(index, false);
                    if ((encodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encodeDone = true;
                        Logger.log("encoderDone");
                        break;
                    }
                }
            }
        } finally {
            // pcmFile is deleted here even on interruption or error, so the caller's PCM input is
            // used up by any run that reaches the loop.
            pcmFile.delete();
            extractor.release();
            encoder.stop();
            encoder.release();
        }
    }

    /**
     * Copies compressed samples without decoding and shifts their times so that startTime maps to
     * presentationTimeUs. With startTime 2,000,000 and presentationTimeUs 10,000,000, a sample at
     * 2,500,000 is written at 10,500,000. Returns the shifted time of the last sample written, or
     * presentationTimeUs if none was written.
     */
    public static long writeAudioTrack(MuxerRecorder muxer, String inputPath, int muxerTrackIndex, long startTime, long endTime, long presentationTimeUs) throws InterruptedException, IOException {
        Logger.log("PcmCodecUtils", "writeAudioTrack()");

        MediaFormat inputFormat;
        MediaExtractor audioExtractor = new MediaExtractor();
        try {
            if (inputPath.startsWith("music/")) {
                AssetFileDescriptor fd = AppStorage.getInstance().openAsset(inputPath);
                audioExtractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                audioExtractor.setDataSource(inputPath);
            }
            int trackIndex = CodecUtils.selectTrack(audioExtractor, true);
            // This throw is already inside the try block, so the finally block releases the
            // extractor.
            if (trackIndex < 0) {
                throw new RuntimeException("Audio track not found");
            }
            audioExtractor.selectTrack(trackIndex);
            audioExtractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            inputFormat = audioExtractor.getTrackFormat(trackIndex);

            int pcmBufferSize = AudioConverter.computeBufferSize(inputFormat);
            // One direct buffer is reused for every sample, and its size comes from the track
            // format.
            ByteBuffer audioBuf = ByteBuffer.allocateDirect(pcmBufferSize);
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

            long lastPTS = presentationTimeUs;
            boolean audioEncoderDone = false;
            while (!audioEncoderDone) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                long originalPTS = audioExtractor.getSampleTime();
                // getSampleTime returns -1 once the extractor has no samples left.
                if (originalPTS == -1) {
                    audioEncoderDone = true;
                    break;
                }
                // Samples before startTime, left over from the sync seek, are skipped without
                // being read.
                if (originalPTS < startTime) {
                    audioExtractor.advance();
                    continue;
                }
                if (originalPTS > endTime) {
                    audioEncoderDone = true;
                    break;
                }
                audioBuf.clear();
                audioBufferInfo.presentationTimeUs = originalPTS - startTime + presentationTimeUs;
                audioBufferInfo.flags = audioExtractor.getSampleFlags();
                audioBufferInfo.size = audioExtractor.readSampleData(audioBuf, 0);
                // Here originalPTS is at least startTime, so the shifted time can be negative only
                // if presentationTimeUs is negative. A negative size means nothing could be read,
                // and both cases end the copy.
                if (audioBufferInfo.presentationTimeUs < 0 || audioBufferInfo.size < 0) {
                    audioEncoderDone = true;
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        audioBuf.position(0);
                        audioBuf.limit(audioBufferInfo.size);
                    }
                    muxer.addSample(muxerTrackIndex, audioBuf, audioBufferInfo);
                    lastPTS = audioBufferInfo.presentationTimeUs;
                    audioExtractor.advance();
                }
            }
            return lastPTS;
        } finally {
            audioExtractor.release();
        }
    }
}
