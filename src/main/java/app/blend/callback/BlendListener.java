/*
 * Callbacks a blend workflow reports to: source loading, change and selection, progress, the
 * finished bitmap, and ending by cancel, error or reset.
 */
package app.blend.callback;

import android.graphics.Bitmap;

import app.blend.source.ZoomablePageView;

public interface BlendListener {
    void onLoadStart();
    void onSourceLoaded(ZoomablePageView image);

    void onSourceChanged(ZoomablePageView image);
    void onSourceSelected(ZoomablePageView image);

    void onProgress(int processed);
    void onFinish();
    void onBitmapReady(Bitmap bitmap);

    void onCancel();
    void onError();
    void onReset();
}
