/*
 * Runs once, after the first layout. It records the rotate handle's measured width as handleSize,
 * parks both handles off-screen at x -3000, then unregisters itself from the rotate handle's
 * observer.
 */
package app.activity2;

import android.view.ViewTreeObserver;

class LayoutHider implements ViewTreeObserver.OnGlobalLayoutListener {

    final BaseVideoEditActivity editor;

    LayoutHider(BaseVideoEditActivity host) {
        editor = host;
    }

    @Override
    public void onGlobalLayout() {
        editor.handleSize = editor.rotateHandle.getWidth();
        editor.rotateHandle.setX(-3000);
        editor.removeHandle.setX(-3000);
        editor.rotateHandle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
