/*
 * A MediaController that also keeps the video player activity that created it.
 */
package app.selector;

import android.content.Context;
import android.widget.MediaController;

class PlayerControls extends MediaController {

    final VideoPlayerActivity activity;

    PlayerControls(VideoPlayerActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}
