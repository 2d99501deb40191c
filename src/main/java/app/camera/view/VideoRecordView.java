/*
 * Extends the recording view by collecting the output path of each recording that reports status
 * 4. The last collected recording can be removed, along with its file.
 */
package app.camera.view;

import android.content.Context;

import app.blend.callback.BlendListener;
import app.photo.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoRecordView extends CameraRecordView {

    private List<String> videoPaths = new ArrayList<>();

    public VideoRecordView(Context context, BlendListener listener, StringBuilder builder) {
        super(context, listener, builder);
    }

    @Override
    public void onStatusChanged(int status) {
        // keep the path of the finished recording
        if (status == 4) {
            Logger.log("CameraGLSV", "recorder.getOutputPath() " + recorder.getOutputPath());

            // The path is stored before the parent forwards the status to the listener.
            videoPaths.add(recorder.getOutputPath());
        }

        super.onStatusChanged(status);
    }

    public List<String> getVideoPaths() {
        // Returns the live list, not a copy.
        return videoPaths;
    }

    public void deleteLastVideo() {
        // Needs at least one stored path; with none, remove(-1) throws IndexOutOfBoundsException.
        String path = videoPaths.remove(videoPaths.size() - 1);
        File videoFile = new File(path);

        if (videoFile.exists()) {
            videoFile.delete();
        }
    }
}
