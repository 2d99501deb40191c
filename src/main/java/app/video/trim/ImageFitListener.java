/*
 * Sizes the trim video view to fit 95% of its parent while keeping the video's aspect ratio, once
 * the parent has been laid out. It reads the video's width and height from the TrimFragment's path
 * through AudioInfoLoader and writes the new size into the view's layout params.
 */
package app.video.trim;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.selector.AudioInfoLoader;
import app.media.model.MediaInfo;

class ImageFitListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TrimFragment target;

    ImageFitListener(TrimFragment trimFragment) {
        target = trimFragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so the fit runs once even when it returns early.
        target.videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewGroup viewGroup = ((ViewGroup) target.videoView.getParent());
        float maxWidth = viewGroup.getWidth() * 0.95F;
        float maxHeight = viewGroup.getHeight() * 0.95F;

        if (maxWidth > 0 && maxHeight > 0) {
            MediaInfo info = AudioInfoLoader.loadMediaInfo(target.getContext(), target.videoPath, target.logTag);
            float inputWidth = info.width;
            float inputHeight = info.height;
            // A video with no known size keeps its current layout.
            if (inputWidth <= 0 || inputHeight <= 0) {
                return;
            }

            int trimVideoWidth;
            int trimVideoHeight;
            // A video wider than the box fills the width and scales its height; otherwise it fills
            // the height. A 1000 by 1000 parent gives a 950 by 950 box, and a 1920 by 1080 video
            // is wider, so it becomes 950 by 534.
            if (inputWidth / inputHeight > maxWidth / maxHeight) {
                trimVideoWidth = (int) maxWidth;
                trimVideoHeight = (int) (trimVideoWidth * inputHeight / inputWidth);
            } else {
                trimVideoHeight = (int) maxHeight;
                trimVideoWidth = (int) (trimVideoHeight * inputWidth / inputHeight);
            }

            ViewGroup.LayoutParams viewLp = target.videoView.getLayoutParams();
            viewLp.width = trimVideoWidth;
            viewLp.height = trimVideoHeight;
            target.videoView.setLayoutParams(viewLp);
        }
    }
}
