/*
 * Keeps one process-wide AppStorage, made by init and read by getInstance, which owns the output
 * directory and opens bundled assets. Static helpers format durations and show a media file's
 * details in a dialog. init must run before getInstance, which otherwise returns null.
 */
package app.selector.storage;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.velsavex.corephoto.support.FileUtils;
import com.velsavex.corephoto.view.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Where the app keeps what it makes: one output directory for every video and photo.
 */
public class AppStorage {
    private static AppStorage instance;

    private final Context context;
    private final File outputDir;

    private AppStorage(Context context) {
        // Holding the application context keeps the singleton from retaining an Activity.
        this.context = context.getApplicationContext();
        // getExternalFilesDir returns null when shared storage is unavailable; a folder of the
        // same Movies name in the internal files directory then takes its place.
        File dir = this.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(this.context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        }
        dir.mkdirs();
        outputDir = dir;
    }

    public static synchronized void init(Context context) {
        // A later init call keeps the first instance, so the directory is fixed by the first
        // context given.
        if (instance == null) {
            instance = new AppStorage(context);
        }
    }

    public static AppStorage getInstance() {
        return instance;
    }

    public File getOutputDir() {
        return outputDir;
    }

    /**
     * Opens a bundled asset, such as "music/x.mp3", which the build stores uncompressed.
     */
    public AssetFileDescriptor openAsset(String path) throws IOException {
        return context.getAssets().openFd(path);
    }

    /**
     * e.g. 65000 gives "01:05", 3725000 gives "1:02:05".
     */
    public static String formatDuration(long ms) {
        // Milliseconds are truncated to whole seconds. Hours appear only from 3600 s and are not
        // padded.
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * A dialog with the media file's path, size, duration and frame size.
     */
    public static void showInfo(Activity activity, File file, StringBuilder log) {
        StringBuilder info = new StringBuilder(file.getAbsolutePath())
                .append("\n").append(FileUtils.formatFileSize(file.length()));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration shows as 00:00. A non-numeric one throws inside the try, so none
            // of this chained text is appended and the dialog shows only the path and size.
            info.append("\n").append(formatDuration(duration == null ? 0 : Long.parseLong(duration)))
                    .append("\n").append(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                    .append("x").append(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            log.append(" showInfo:").append(e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                log.append(" showInfo:").append(e.getMessage());
            }
        }
        new MessageDialog(activity, file.getName(), info.toString(), activity.getString(android.R.string.ok)).show();
    }
}
