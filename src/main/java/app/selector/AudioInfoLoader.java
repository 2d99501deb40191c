package app.selector;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.audio.pcm.CodecUtils;
import app.blend.source.ZoomablePageView;
import app.overlay.StickerOverlay;
import app.overlay.TextOverlay;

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
     * Joins the mp4 segments end to end into outputPath, with the video and audio tracks of the
     * first segment. Each segment's samples are shifted by the durations of the ones before it.
     */
    public static void mergeVideos(List<String> paths, String outputPath) throws Exception {
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(paths.get(0));
        int videoTrack = muxer.addTrack(extractor.getTrackFormat(CodecUtils.selectTrack(extractor, false)));
        int audioTrack = muxer.addTrack(extractor.getTrackFormat(CodecUtils.selectTrack(extractor, true)));
        extractor.release();
        muxer.start();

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
