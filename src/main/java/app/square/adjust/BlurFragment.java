/*
 * Edits a background in two modes that share the fragment's fields. Mode 1 uses a blur radius from
 * 0 to 30, set by the icon or the seek bar. Mode 2 uses a color picked by touching a palette
 * strip. BlurSeekListener and PickerAlignListener read and write these fields directly: the seek
 * listener changes the radius, and the align listener moves the marker to the stored color after
 * layout. getMode and getCurrentValue report whichever value the last change chose.
 */
package app.square.adjust;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.velsavex.squarevideo.R;

public class BlurFragment extends Fragment {
    BlurListener listener;
    int mode = 1;
    int blurRadius = 20;
    int color = Color.WHITE;
    Bitmap paletteBitmap;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_square_bg, container, false);

        ImageView opIV = view.findViewById(R.id.operation_iv);
        // Tapping the icon switches back to blur mode and resends the kept radius, without
        // touching the stored color.
        opIV.setOnClickListener(v -> {
            mode = 1;
            listener.onValueChanged(1, blurRadius);
        });

        SeekBar blurSB = view.findViewById(R.id.blur_bg_sb);
        blurSB.setOnSeekBarChangeListener(new BlurSeekListener(this));

        if (listener != null) {
            // The radius becomes a seek bar percentage: 20 gives 20/30*100 = 66.6, truncated to
            // 66.
            int percentage = (int) (blurRadius * 1.0f / 30.0f * 100.0f);
            blurSB.setProgress(percentage);
        }

        // color picker
        if (paletteBitmap == null) {
            // The palette is decoded once and kept across view recreation. Both the touch handler
            // and PickerAlignListener sample it at row 10.
            paletteBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.color_palette);
        }

        View pickerLL = view.findViewById(R.id.operations_ll);
        View picker = view.findViewById(R.id.operation_color_picker);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picker.getLayoutParams();

        int bmWidth = paletteBitmap.getWidth();
        pickerLL.setOnTouchListener((v, event) -> {
            float x = event.getX();
            // Subtracting half the marker width centers the marker under the touch point.
            params.leftMargin = (int) x - picker.getWidth() / 2;
            picker.setLayoutParams(params);

            // The touch x is scaled to a palette column. For example, x=150 on a 300-wide strip
            // over a 600-pixel bitmap gives column 300. Columns outside 1..bmWidth-1 are skipped,
            // so touches at or past the edges move the marker but change no color.
            int pixelIndex = (int)((x/v.getWidth()*bmWidth));
            if (pixelIndex > 0 && pixelIndex < bmWidth) {
                color = paletteBitmap.getPixel(pixelIndex, 10);
                mode = 2;
                listener.onValueChanged(mode, color);
            }
            return true;
        });

        ViewTreeObserver observer = pickerLL.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new PickerAlignListener(this, pickerLL, bmWidth, params, picker));

        return view;
    }

    public int getCurrentValue() {
        // Returns the radius in mode 1 and the packed ARGB color in any other mode.
        return mode == 1 ? blurRadius : color;

    }

    public int getMode() {
        return mode;
    }

    public void setListener(BlurListener listener) {
        this.listener = listener;
    }

    public interface BlurListener {
        void onValueChanged(int mode, int value);
    }
}
