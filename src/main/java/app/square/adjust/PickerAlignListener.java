/*
 * After layout, places BlurFragment's color marker over the palette strip. It scans for the first
 * position whose palette color matches the fragment's stored color, then unregisters itself so it
 * runs only once.
 */
package app.square.adjust;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class PickerAlignListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final int bitmapWidth;
    final View markerView;
    final View targetView;
    final LinearLayout.LayoutParams params;
    final BlurFragment owner;

    PickerAlignListener(BlurFragment owner, View targetView, int bitmapWidth, LinearLayout.LayoutParams params, View markerView) {
        this.owner = owner;
        this.targetView = targetView;
        this.bitmapWidth = bitmapWidth;
        this.params = params;
        this.markerView = markerView;
    }

    // Moves the marker over the first palette pixel matching the current color
    @Override
    public void onGlobalLayout() {
        int w = this.targetView.getWidth();
        int x = 0;
        while (true) {
            if (x >= w) {
                break;
            }
            // Each view x is mapped to a bitmap column. For example, w=300 and bitmapWidth=600 map
            // x=10 to column 20.
            int column = (int)((((float)x) * 1.0f) / ((float) w) * ((float) this.bitmapWidth));
            // Masking both colors with 0xFFFFFF compares RGB only and ignores alpha. If no column
            // matches, the marker keeps its current margin.
            if ((16777215 & this.owner.paletteBitmap.getPixel(column, 10)) == (this.owner.color & 16777215)) {
                this.params.leftMargin = x - this.markerView.getWidth() / 2;
                this.markerView.setLayoutParams(this.params);
                break;
            }
            x++;
        }
        // Removing the listener after the first call stops it from repositioning the marker on
        // every later layout pass.
        this.targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
