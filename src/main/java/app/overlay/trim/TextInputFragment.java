/*
 * Done trims the text, clears the field and, when text is left, draws it in white with a black
 * shadow on a bitmap just big enough for it. drawText writes that bitmap as a PNG to the cache
 * folder and returns its path, or null if the write fails. The listener gets the path and a null
 * clip. The screen is popped on every press, whatever the outcome.
 */
package app.overlay.trim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.velsavex.squarevideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.photo.Logger;

/**
 * Takes a text and hands on the path of a transparent PNG, in the cache folder, with the text drawn
 * on it; an empty text hands on nothing. Done or back leaves the screen.
 */
public class TextInputFragment extends Fragment {

    public interface TextListener {
        void onText(String path, Object clip);
    }

    protected int operationType;
    private TextListener listener;

    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_text_input, container, false);
        EditText input = view.findViewById(R.id.text_input_et);
        view.findViewById(R.id.text_input_done).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            input.setText("");
            if (!TextUtils.isEmpty(text)) {
                String path = drawText(text);
                // A failed write or a missing listener passes nothing on, but the screen still
                // closes.
                if (path != null && listener != null) {
                    listener.onText(path, null);
                }
            }
            requireFragmentManager().popBackStack();
        });
        return view;
    }

    private String drawText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(96);
        paint.setShadowLayer(4, 2, 2, Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Eight pixels of margin on each side: text measuring 300.2 px gives 301 + 16 = 317.
        int width = (int) Math.ceil(paint.measureText(text)) + 16;
        // Ascent is negative, so descent minus ascent is the full line height: an ascent of -89
        // and a descent of 23 give 112 + 16 = 128.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 16;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Placing the baseline at 8 minus ascent puts the top of the tallest glyph 8 px down.
        new Canvas(bitmap).drawText(text, 8, 8 - metrics.ascent, paint);
        // The name is stamped with the time, so each text gets a new file; nothing here deletes
        // old ones.
        File file = new File(requireContext().getCacheDir(), "text_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.error("TextInputFragment", "drawText() " + e.getMessage());
            return null;
        } finally {
            // Recycled whether or not the write succeeded, after compress has finished with it.
            bitmap.recycle();
        }
    }
}
