/*
 * Adapts the base camera helper to a layout where capture taps are dispatched by button id through
 * handleClick, the recording progress strip is hidden, and the bottom bar gets a top margin of 5
 * scaled by display density.
 */
package app.video.capture;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.photo.CorePhotoApp;
import app.activity.BaseCameraActivity;
import com.velsavex.squarevideo.R;
import app.video.capture.base.CameraBaseHelper;

public class CaptureLayoutHelper extends CameraBaseHelper {
    public CaptureLayoutHelper(BaseCameraActivity cameraActivity) {
        super(cameraActivity);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Routes capture taps through handleClick with the tapped view's id instead of a fixed
        // action.
        this.captureButton.setOnClickListener((view) -> {
            this.handleClick(view.getId());
        });
    }

    @Override
    protected void adjustLayout() {
        super.adjustLayout();
        this.rootView.findViewById(R.id.video_progress_layout).setVisibility(View.GONE);
        FrameLayout bottom = this.rootView.findViewById(R.id.bottom_rl);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        lp.topMargin = (int) CorePhotoApp.scaleDensity(this.activity, 5.0F);
        bottom.setLayoutParams(lp);
    }
}
