/*
 * Squares the video container after its first layout. It unregisters itself first so its own
 * resize does not run it again. It then sets both layout dimensions and the editor's preview size
 * to the current width (1080 wide becomes 1080 by 1080) and calls onPreviewSizeFixed.
 */
package app.activity2;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class ViewSizer implements ViewTreeObserver.OnGlobalLayoutListener {

    final BaseVideoEditActivity editor;

    ViewSizer(BaseVideoEditActivity host) {
        editor = host;
    }

    @Override
    public void onGlobalLayout() {
        editor.videoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        ViewGroup.LayoutParams params = editor.videoContainer.getLayoutParams();
        editor.previewHeight = editor.previewWidth = editor.videoContainer.getWidth();
        params.height = editor.previewHeight;
        params.width = editor.previewWidth;
        editor.videoContainer.setLayoutParams(params);
        editor.videoContainer.requestLayout();

        editor.onPreviewSizeFixed();
    }
}
