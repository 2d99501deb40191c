package app.selector.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps what it makes: one output directory for every video and photo.
 */
public class AppStorage {
    private static AppStorage instance;

    private final Context context;
    private final File outputDir;

    private AppStorage(Context context) {
        this.context = context.getApplicationContext();
        File dir = this.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(this.context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        }
        dir.mkdirs();
        outputDir = dir;
    }

    public static synchronized void init(Context context) {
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
}
