/*
 * One-shot layout listener that, once the color strip has a width, moves the picker marker over
 * the first strip position whose palette color matches the fragment's current color. It reads the
 * fragment's palette and color fields and the layout params shared with the touch handler.
 */
package app.video.trim;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

class ColorPickerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CollageBgFragment fragment;
    final View bgColorLayout;
    final int width;
    final ConstraintLayout.LayoutParams params;
    final View operationColorPicker;

    ColorPickerLayoutListener(CollageBgFragment collageBgFragment, View paletteView, int width, ConstraintLayout.LayoutParams layoutParams,
            View pickerView) {
        fragment = collageBgFragment;
        bgColorLayout = paletteView;
        this.width = width;
        params = layoutParams;
        operationColorPicker = pickerView;
    }

    @Override
    public void onGlobalLayout() {
        // Move the picker over the first palette position matching the current color
        int viewWidth = bgColorLayout.getWidth();
        for (int i = 0; i < viewWidth; i++) {
            // Maps strip position i to a bitmap column by the same ratio the touch handler uses; a
            // 500 px strip over a 1000 px bitmap maps 250 to 500.
            int pixelX = (int) (i * 1.0F / viewWidth * width);
            // Only the RGB bits are compared, since the stored color has no alpha; with no match
            // the marker stays where it is.
            if (((fragment.palette.getPixel(pixelX, 10) & 0x00FFFFFF) == (fragment.color & 0x00FFFFFF))) {
                params.leftMargin = i - operationColorPicker.getWidth() / 2;
                operationColorPicker.setLayoutParams(params);
                break;
            }
        }
        // Removed after the first run so later layouts do not move the marker.
        bgColorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
