/*
 * Forwards each click to the strip's listener, naming the button by the clicked view's id.
 */
package app.editor.ui;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final ThumbnailStrip strip;
    ItemClickListener(ThumbnailStrip s) { this.strip = s; }
    @Override public void onClick(final View view) {
        // A click with no listener set is dropped.
        if (strip.listener != null) strip.listener.onButtonClick(view.getId());
    }
}
