/*
 * Sizes the generator's progress wheel as a square once layout has measured its parent. The
 * listener removes itself first, so the sizing runs a single time. The side is 0.618 of the
 * parent's smaller dimension; for example, 1080×1920 gives 667. If that rounds to 0 because the
 * parent has no size yet, 500 pixels is used instead.
 */
package app.selector;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.photo.Logger;

class SquareLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final VideoGeneratorActivity generator;

    SquareLayoutListener(VideoGeneratorActivity activity){
        generator=activity;
    }

    @Override
    public void onGlobalLayout() {
        generator.progressWheel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int width = ((View) generator.progressWheel.getParent()).getWidth();
        int height = ((View) generator.progressWheel.getParent()).getHeight();

        int base;
        base = (int) (0.618 * Math.min(width, height));
        if (base == 0)
            base = 500;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) generator.progressWheel.getLayoutParams();
        params.width = base;
        params.height = base;
        generator.progressWheel.setLayoutParams(params);

        Logger.debug("VideoGenerator", " width:" + width + " height:" + height);
    }

}
