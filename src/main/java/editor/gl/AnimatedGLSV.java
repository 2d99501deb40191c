/*
 * Photo editor surface whose renderPreview draws only secondaryOverlay, a second overlay made from
 * the same first path as the main item. setOperation reports onFinish, queues the new items on the
 * GL thread, then starts a 0-to-1 animation on the UI thread whose updates go to
 * AnimatorUpdateHandler. The secondary overlay is sized after the others in updateLayout and freed
 * before them in releaseGl.
 */
package editor.gl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;

import app.blend.callback.BlendListener;
import app.blend.item.BlendItem;
import app.blend.source.EditableOverlay;

/**
 * A photo editor that fades a newly chosen effect in over the photo: secondaryOverlay draws the
 * photo with the new items, its alpha following an animation from 0 to 1.
 */
public class AnimatedGLSV extends BaseOverlayGLSV {
    EditableOverlay secondaryOverlay;

    public AnimatedGLSV(Context context, BlendListener listener, StringBuilder trace) {
        super(context, listener, trace);
    }

    @Override
    public void addOverlays(String... paths) {
        // Only the first path is used, and null or empty input leaves both overlays unset. The
        // secondary copy is never added to overlays, so the base class's picking and drawing loops
        // skip it.
        if (paths != null && paths.length > 0) {
            primaryOverlay = new EditableOverlay(paths[0], 0, 0, 1);
            secondaryOverlay = new EditableOverlay(paths[0], 0, 0, 1);
            overlays.add(primaryOverlay);
        }
    }

    @Override
    protected void updateLayout() {
        super.updateLayout();
        if (secondaryOverlay != null) {
            secondaryOverlay.resizeView(surfaceWidth, surfaceHeight);
            secondaryOverlay.onSurfaceChanged((int) surfaceWidth, (int) surfaceHeight);
        }
    }

    @Override
    public void setOperation(final BlendItem... items) {
        blendListener.onFinish();
        queueEvent(new SetSurfaceOperationsTask(this, items));
        // post starts the animation on the UI thread; the queued task runs on the GL thread
        // separately.
        post(() -> {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new AnimatorUpdateHandler(this));
            // The listener hears onCancel once the new items have faded in.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    blendListener.onCancel();
                }
            });
            animator.start();
        });
    }

    /**
     * The new items fade in over the photo.
     */
    @Override
    protected void renderPreview() {
        if (secondaryOverlay != null) {
            secondaryOverlay.render();
        }
    }

    @Override
    protected void releaseGl() {
        if (secondaryOverlay != null) {
            secondaryOverlay.release();
        }
        super.releaseGl();
    }
}
