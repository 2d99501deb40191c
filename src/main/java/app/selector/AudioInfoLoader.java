/*
 * Gathers media facts for the video editors. loadMediaInfo reads a file's metadata into a
 * MediaInfo with its whole duration selected, and isValidVideo and isValidClip judge it by its
 * video track and duration. calculateTotalTime lays the chosen ranges end to end, load turns
 * trimmed clips into audio track formats for a mix, and mergeVideos concatenates mp4 segments
 * through one muxer. Probing failures go to the caller's log and are not thrown.
 */
package app.selector;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import app.audio.pcm.CodecUtils;
import app.blend.source.ZoomablePageView;
import app.media.AudioConverter;
import app.media.model.MediaInfo;
import app.media.model.TrackClip;
import app.media.model.TrackFormat;
import app.overlay.StickerOverlay;
import app.overlay.TextOverlay;

import com.velsavex.corephoto.support.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Media helpers of the video editors.
 */
public class AudioInfoLoader {

    /**
     * The stickers among the pages, in order.
     */
    public static List<StickerOverlay> filterStickers(List<ZoomablePageView> pages) {
        return filter(pages, StickerOverlay.class);
    }

    /**
     * The texts among the pages, in order.
     */
    public static List<TextOverlay> filterTexts(List<ZoomablePageView> pages) {
        return filter(pages, TextOverlay.class);
    }

    /**
     * The class object does both the test and the cast, so one method serves every overlay type;
     * other pages are skipped, and an empty list gives an empty result.
     */
    private static <T> List<T> filter(List<ZoomablePageView> pages, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (ZoomablePageView page : pages) {
            if (type.isInstance(page)) {
                result.add(type.cast(page));
            }
        }
        return result;
    }

    /**
     * What the file at path holds: size, rotation, duration and tracks, with the whole clip
     * chosen (startMs 0, endMs the duration in ms). valid when it has a video track and a
     * duration.
     */
    public static MediaInfo loadMediaInfo(Context context, String path, StringBuilder log) {
        MediaInfo info = new MediaInfo();
        info.filePath = path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing key becomes 0. A non-numeric value throws NumberFormatException, which is
            // caught below and leaves this field and every later one at its default.
            info.durationMs = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info.hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            info.hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            info.mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (RuntimeException e) {
            log.append(" loadMediaInfo:").append(e.getMessage());
        } finally {
            try {
                // Release runs in finally, so the retriever is freed even when setDataSource
                // fails; the IOException it declares is only logged.
                retriever.release();
            } catch (IOException e) {
                log.append(" release:").append(e.getMessage());
            }
        }
        // The size comes from the file system, so it is filled in even after probing failed; a
        // missing file has length 0 and shows as "0 B".
        info.fileSize = FileUtils.formatFileSize(new File(path).length());
        info.startMs = 0;
        // After a failure the duration is 0, so the range is 0 to 0 and valid is false.
        info.endMs = info.durationMs;
        info.valid = isValidClip(info);
        log.append(info);
        return info;
    }

    /**
     * The audio of each collage part for the mix: its track (hasAudio when there is one) over the
     * part's trimmed range, with the part's repeat in repeat and its volume in volume.
     */
    public static List<TrackFormat> load(List<TrackClip> clips, StringBuilder log) {
        List<TrackFormat> tracks = new ArrayList<>();
        for (TrackClip clip : clips) {
            TrackFormat track = AudioConverter.probeTrack(clip.getPath(), log);
            // The 1000L factor converts ms to µs in long arithmetic, so e.g. 3 000 000 ms becomes
            // 3 000 000 000 µs without int overflow.
            track.startTimeUs = clip.getStartMs() * 1000L;
            track.endTimeUs = clip.getEndMs() * 1000L;
            track.repeat = clip.isRepeat();
            track.volume = clip.getVolume();
            tracks.add(track);
        }
        return tracks;
    }

    /**
     * A null value, meaning an absent metadata key, gives 0; any other text must be a decimal
     * integer or parseInt throws.
     */
    private static int parseInt(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Whether the file at path is a video that can be played: it has a video track and a
     * duration.
     */
    public static boolean isValidVideo(Context context, String path, StringBuilder log) {
        return loadMediaInfo(context, path, log).valid;
    }

    public static boolean isValidClip(MediaInfo clip) {
        return clip.hasVideo && clip.durationMs > 0;
    }

    /**
     * The length of the clips played one after another, each from startMs to endMs ms;
     * offsets gets the time at which each one starts.
     */
    public static int calculateTotalTime(MediaInfo[] clips, int[] offsets) {
        // e.g. clips of 0–5000 ms and 1000–4000 ms give offsets [0, 5000] and a total of 8000;
        // offsets must be at least as long as clips.
        int total = 0;
        for (int i = 0; i < clips.length; i++) {
            offsets[i] = total;
            total += clips[i].endMs - clips[i].startMs;
        }
        return total;
    }

    /**
     * Joins the mp4 segments end to end into outputPath, with the video and audio tracks of the
     * first segment. Each segment's samples are shifted by the durations of the ones before it.
     */
    public static void mergeVideos(List<String> paths, String outputPath) throws Exception {
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(paths.get(0));
        // Both muxer tracks take their formats from the first segment only, so every later segment
        // must carry matching video and audio formats.
        int videoTrack = muxer.addTrack(extractor.getTrackFormat(CodecUtils.selectTrack(extractor, false)));
        int audioTrack = muxer.addTrack(extractor.getTrackFormat(CodecUtils.selectTrack(extractor, true)));
        extractor.release();
        // MediaMuxer accepts tracks only before start, so both addTrack calls must come first.
        muxer.start();

        // One 1 MB buffer and one BufferInfo are reused for every sample, so each sample must fit
        // in the buffer.
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long offsetUs = 0;
        for (String path : paths) {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int videoIndex = CodecUtils.selectTrack(extractor, false);
            int audioIndex = CodecUtils.selectTrack(extractor, true);
            extractor.selectTrack(videoIndex);
            extractor.selectTrack(audioIndex);
            // The next segment is shifted by the longer of this segment's two track durations.
            // E.g. 10.00 s of video and 10.02 s of audio move the following segment by 10.02 s, so
            // no samples overlap.
            long durationUs = Math.max(extractor.getTrackFormat(videoIndex).getLong(MediaFormat.KEY_DURATION),
                    extractor.getTrackFormat(audioIndex).getLong(MediaFormat.KEY_DURATION));
            // Both tracks are read in file order; the sample's track picks the muxer track.
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.set(0, size, offsetUs + extractor.getSampleTime(), extractor.getSampleFlags());
                muxer.writeSampleData(extractor.getSampleTrackIndex() == videoIndex ? videoTrack : audioTrack, buffer, info);
                extractor.advance();
            }
            extractor.release();
            offsetUs += durationUs;
        }
        muxer.stop();
        muxer.release();
    }
}
