package app.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.util.Pair;

import app.audio.pcm.CodecUtils;

import java.io.File;
import java.io.IOException;

/**
 * Checks audio files for the editor's music.
 */
public class AudioConverter {

    /**
     * Whether path (a bundled "music/" asset or a file) holds an audio track, and its title: the
     * file's name without its extension.
     */
    public static Pair<Boolean, String> checkAudio(Context context, String path, StringBuilder log) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (path.startsWith("music/")) {
                AssetFileDescriptor fd = context.getAssets().openFd(path);
                extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } else {
                extractor.setDataSource(path);
            }
            if (CodecUtils.selectTrack(extractor, true) >= 0) {
                String name = new File(path).getName();
                int dot = name.lastIndexOf('.');
                return new Pair<>(true, dot > 0 ? name.substring(0, dot) : name);
            }
            log.append(" no audio track");
        } catch (IOException e) {
            log.append(" checkAudio:").append(e.getMessage());
        } finally {
            extractor.release();
        }
        return new Pair<>(false, null);
    }
}
