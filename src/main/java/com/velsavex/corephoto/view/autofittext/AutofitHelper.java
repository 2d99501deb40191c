package com.velsavex.corephoto.view.autofittext;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.velsavex.squarevideo.R;

import java.util.ArrayList;

/**
 * A class that performs {@link TextView} auto sizing.
 */
public class AutofitHelper {

    /**
     * Interface for a resize listener that will get called when the text size changes.
     */
    public interface OnTextSizeChangeListener {
        public void onTextSizeChange(float textSize, float oldTextSize);
    }

    private TextView textView;
    private TextPaint textPaint;
    private int maxLines;
    private boolean enabled;
    private float minTextSize;
    private float maxTextSize;
    private float precision;
    private float originalTextSize;

    private boolean inAutofit;

    private ArrayList<OnTextSizeChangeListener> listeners;

    private TextWatcher textWatcher = new TextChangeWatcher();

    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();

    /**
     * Creates a new {@link AutofitHelper} instance wrapped around the provided
     * {@link TextView}.
     *
     * @param view {@link TextView} to autosize
     */
    private AutofitHelper(TextView view) {
        final Context context = view.getContext();
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The 8sp floor in pixels, e.g. scaledDensity 3 gives 24px.
        final float size = 8 * dm.scaledDensity; // 8sp

        this.textView = view;
        this.textPaint = new TextPaint();

        // Recorded before maxTextSize is copied from it, so the starting size becomes the upper
        // bound for fitting.
        storeOriginalTextSize(view.getTextSize());
        maxLines = getMaxLinesOf(view);
        minTextSize = size;
        maxTextSize = originalTextSize;
        // Search stops once the remaining size range is under this many pixels.
        precision = 0.5f;
    }

    /**
     * Stores the original text size of the {@link TextView} in a private instance field.
     *
     * @param textSize Size to set
     */
    private void storeOriginalTextSize(float textSize) {
        if (originalTextSize != textSize) {
            originalTextSize = textSize;
        }
    }

    /**
     * Sets the precision that will be used in the binary search to determine the optimal text size
     * to set for the {@link TextView}.
     *
     * @return This {@link AutofitHelper} instance
     */
    public AutofitHelper setPrecision(float precision) {
        // Changing the precision re-fits at once, even before the helper is enabled.
        if (this.precision != precision) {
            this.precision = precision;
            autofit();
        }

        return this;
    }

    /**
     * Returns the minimum size (in pixels) of the text.
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Returns the precision used in the binary search to determine the optimal text size
     * to set for the {@link TextView}.
     */
    public float getPrecision() {
        return precision;
    }

    /**
     * Reads sizeToFit, minTextSize and precision from the attributes, falling back to the defaults
     * set in the constructor.
     */
    public static AutofitHelper create(TextView view, AttributeSet attrs, int defStyle) {
        final AutofitHelper helper = new AutofitHelper(view);
        boolean sizeToFit = true;

        if (attrs != null) {
            final Context context = view.getContext();
            // Truncated because getDimensionPixelSize takes an int default.
            final int minTextSize = (int) helper.getMinTextSize();
            final float precision = helper.getPrecision();

            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView,
                    defStyle, 0);

            sizeToFit = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);

            final int minSize = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize,
                    minTextSize);
            final float precise = ta.getFloat(R.styleable.AutofitTextView_precision,
                    precision);

            ta.recycle();

            // The attribute value is already in pixels, so PX leaves it unchanged.
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
            helper.setPrecision(precise);
        }

        // Runs last so the first fit uses the attribute values. The helper starts disabled, so
        // passing true always attaches the watchers and fits; passing false does nothing.
        helper.setEnabled(sizeToFit);

        return helper;
    }

    /**
     * Sets the maximum text size in pixels.
     *
     * @param size Max size value in pixels.
     */
    private void setMaxTextSizeValue(float size) {
        if (size != maxTextSize) {
            maxTextSize = size;
            autofit();
        }
    }

    private void setMinTextSizeValue(float size) {
        if (size != minTextSize) {
            minTextSize = size;
            autofit();
        }
    }

    /**
     * Resizes the text size of the related {@link TextView} to fit the bounds of the view.
     */
    private void autofit() {
        final float initialSize = textView.getTextSize();

        // While set, setOriginalTextSize ignores calls, so sizes applied by fitText are never
        // stored as the original size.
        inAutofit = true;

        fitText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);

        inAutofit = false;

        float newSize = textView.getTextSize();

        // Listeners are told only when the fitted size differs from the size before the fit.
        if (newSize != initialSize) {
            notifyTextSizeChanged(newSize, initialSize);
        }
    }

    /**
     * Sets the minimum text size in the given dimension type.
     *
     * @return This {@link AutofitHelper} instance
     */
    public AutofitHelper setMinTextSize(int unit, float size) {
        final Context context = textView.getContext();
        final Resources r = (context == null) ? Resources.getSystem() : context.getResources();
        final float sizeInPx = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());

        setMinTextSizeValue(sizeInPx);

        return this;
    }

    /**
     * Sets the original text size in the given dimension type. Ignored while autofitting.
     */
    public void setOriginalTextSize(int unit, float size) {
        // Stops the size applied during a fit from overwriting the size that is restored on
        // disable.
        if (inAutofit) {
            return;
        }

        final Context context = textView.getContext();
        final Resources r = (context == null) ? Resources.getSystem() : context.getResources();
        final float sizeInPx = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());

        storeOriginalTextSize(sizeInPx);
    }

    /**
     * Returns the maximum size (in pixels) of the text.
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Resizes this view's text size with respect to its width and height (minus padding). The
     * goal is to make the text size exactly as big as possible to match the target area. This
     * uses a binary search technique to narrow down until it finds a good match.
     *
     * @param textView The {@link TextView} that needs to be resized
     * @param textPaint The {@link TextPaint}
     * @param minTextSize The minimum size to use for fitting the text
     * @param maxTextSize The maximum size to use for fitting the text
     * @param maxLines The maximum number of lines that the text has to fit in
     * @param threshold The precision to use when calculating the best fitting text size
     */
    private static void fitText(TextView textView, TextPaint textPaint, float minTextSize,
                                float maxTextSize, int maxLines, float threshold) {
        // Nothing to fit without a finite line limit
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return;
        }

        // Width inside the padding. A view not yet laid out has width 0 and is left unchanged.
        final int targetWidth = textView.getWidth() - textView.getPaddingLeft()
                - textView.getPaddingRight();

        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();

        // Measures the text as displayed, e.g. after a single-line transformation, not the raw
        // text.
        if (method != null) {
            text = method.getTransformation(text, textView);
        }

        final Context context = textView.getContext();
        final Resources r = (context == null) ? Resources.getSystem() : context.getResources();
        final DisplayMetrics displayMetrics = r.getDisplayMetrics();

        // Works on a copy of the view's paint so measuring never changes the view's own paint.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);

        // Searches only when the largest size overflows: too wide on one line, or too many lines.
        // Otherwise the text keeps maxTextSize.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
                || countLines(text, textPaint, maxTextSize, targetWidth, displayMetrics)
                > maxLines) {
            // Search range starts at 0, so the result can fall below minTextSize and is clamped
            // next.
            maxTextSize = binarySearchSize(text, textPaint, targetWidth, maxLines, 0.0f,
                    maxTextSize, threshold, displayMetrics);
        }

        // Auto sized text sizes cannot go below the minimum size, so cap it if that is the case
        maxTextSize = maxTextSize < minTextSize ? minTextSize : maxTextSize;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    /**
     * Performs a binary search to find the largest text size that will still fit within the size
     * available to this view.
     *
     * @param text The text to fit
     * @param textPaint The value of {@link TextView#getPaint()}
     * @param targetWidth The width available to draw the text
     * @param maxLines The maximum number of lines that the text has to fit in
     * @param low The lower bound of the searched text size
     * @param high The upper bound of the searched text size
     * @param threshold The amount of difference between the current text width and the target
     *                  text width
     * @param displayMetrics The {@link DisplayMetrics}
     *
     * @return The text size necessary to fit the text in the current view
     */
    private static float binarySearchSize(CharSequence text, TextPaint textPaint, float targetWidth,
            int maxLines, float low, float high, float threshold, DisplayMetrics displayMetrics) {
        // Each call halves the range. With high 40 and precision 0.5, about seven calls bring the
        // range under 0.5.
        final float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;

        // COMPLEX_UNIT_PX returns the value unchanged, so this sets mid pixels.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid,
                displayMetrics));

        // Single-line text is never laid out. lineCount stays 1 and its width is measured directly
        // below.
        if (maxLines != 1) {
            layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        if (lineCount > maxLines) {
            // The text is too big, recurse into the lower half
            if ((high - low) < threshold) {
                // Returns the lower bound, the side already known to fit, so the result errs
                // smaller.
                return low;
            } else {
                return binarySearchSize(text, textPaint, targetWidth, maxLines, low, mid,
                        threshold, displayMetrics);
            }
        } else if (lineCount < maxLines) {
            // The text is too small, recurse into the upper half
            return binarySearchSize(text, textPaint, targetWidth, maxLines, mid, high,
                    threshold, displayMetrics);
        } else {
            // We have a winner on the number of lines, now find a winner on the width
            float maxLineWidth = 0;
            if (maxLines == 1) {
                maxLineWidth = textPaint.measureText(text, 0, text.length());
            } else {
                // layout is non-null here because maxLines is not 1.
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }
            // Stops before comparing widths, again taking the smaller bound.
            if ((high - low) < threshold) {
                return low;
            }
            if (maxLineWidth > targetWidth) {
                return binarySearchSize(text, textPaint, targetWidth, maxLines, low, mid,
                        threshold, displayMetrics);
            } else if (maxLineWidth < targetWidth) {
                return binarySearchSize(text, textPaint, targetWidth, maxLines, mid, high,
                        threshold, displayMetrics);
            } else {
                // Exact width match, which is rare with float sizes.
                return mid;
            }
        }
    }

    /**
     * Returns the number of lines of multi-line text.
     */
    @SuppressWarnings({"deprecation", "JavadocReference"})
    private static int countLines(CharSequence text, TextPaint paint, float size, float width,
                                  DisplayMetrics displayMetrics) {
        // Set up the paint
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size,
                displayMetrics));

        // Measure using a static layout
        StaticLayout layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f,
                0.0f, true);
        return layout.getLineCount();
    }

    /**
     * Returns the max lines of the given {@link TextView}.
     */
    @SuppressWarnings("deprecation")
    private static int getMaxLinesOf(TextView tv) {
        final TransformationMethod method = tv.getTransformationMethod();
        final int lines;

        // A single-line transformation means one line whatever maxLines says.
        if (method != null && method instanceof SingleLineTransformationMethod) {
            lines = 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            lines = tv.getMaxLines();
        } else {
            // Max lines cannot be read on older platforms
            lines = -1;
        }

        return lines;
    }

    /**
     * Notifies the registered {@link com.velsavex.corephoto.view.autofittext.AutofitHelper.OnTextSizeChangeListener} that the text size has changed.
     */
    private void notifyTextSizeChanged(float textSize, float oldTextSize) {
        // No list exists until the first addListener call.
        if (listeners == null) {
            return;
        }

        for (OnTextSizeChangeListener listener : listeners) {
            listener.onTextSizeChange(textSize, oldTextSize);
        }
    }

    public AutofitHelper addListener(OnTextSizeChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<OnTextSizeChangeListener>();
        }

        listeners.add(listener);

        return this;
    }

   /**
     * Sets the maximum text size to the given value in scaled pixels (sp).
     *
     * @return This {@link AutofitHelper} instance
     */
    public AutofitHelper setMaxTextSize(float maxTextSize) {
    	// Sizes in sp follow the user's font scale, e.g. 20sp at scaledDensity 2 gives 40px.
    	return setMaxTextSizeDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
    }
    
    /**
     * Sets the maximum text size in the given dimension type.
     *
     * @return This {@link AutofitHelper} instance
     */
    public AutofitHelper setMaxTextSizeDimension(int unit, float size) {
        final Context context = textView.getContext();
        final Resources r = (context == null) ? Resources.getSystem() : context.getResources();
        final float sizeInPx = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());

        setMaxTextSizeValue(sizeInPx);

        return this;
    }

    /**
     * @return This {@link AutofitHelper} instance
     */
    public AutofitHelper setMaxLines(int lines) {
        // Re-fits only on an actual change.
        if (maxLines != lines) {
            maxLines = lines;
            autofit();
        }

        return this;
    }

    /**
     * Recalculate and automatically update the text size. Useful when you change the
     * value of {@link TextView#getPaint} and think that more autofitting might need to
     * take place.
     */
    public void refit() {
        autofit();
    }

    /**
     * @return This {@link AutofitHelper} instance
     */
    public AutofitHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            // Enabling re-fits on every text change and layout change. Disabling detaches both and
            // restores the size recorded before fitting.
            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutChangeListener);

                autofit();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutChangeListener);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fits on every edit, so each keystroke can change the size.
            autofit();
        }

    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {

        @SuppressWarnings("deprecation")
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Any layout change, including a width change, triggers a new fit.
            autofit();
        }

    }

}
