/*
 * Wires the inflated child views to one Listener: grid taps report a position, every tab reports
 * through an ItemClickListener, and the two bars report through seek listeners built around this
 * strip. The value and ratio bars share topPanel and a label; setItems hides that panel and shows
 * the grid, while showValueBar and showRatioBar show it with only one of the two bars. Both panels
 * slide as one, because any animation on topPanel copies its translationY to bottomPanel on every
 * frame.
 */
package app.editor.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsavex.squarevideo.R;

import app.blend.item.BlendItem;

import java.util.List;

/**
 * The strip under the picture: a value bar on top (topPanel), and below (bottomPanel) a grid of
 * thumbnails over the editor's tabs. It tells its listener what the user picks.
 */
public class ThumbnailStrip extends LinearLayout {

    public interface Listener {
        void onButtonClick(int id);

        void onItemClick(int position);

        void onValueChanged(float value);

        void onValueChanging(float value);

        void onRatioChanged(float ratio);

        void onRatioChanging(float ratio);
    }

    /**
     * Length in milliseconds of every slide and flash.
     */
    private static final int DURATION = 150;

    View topPanel;
    View bottomPanel;
    List<BlendItem> items;
    Context context;
    int itemPadding;
    /**
     * Index of the marked grid item, or -1 when none is marked.
     */
    int selectedIndex = -1;
    Drawable selectedBackground;
    /**
     * Null until setListener; grid taps are dropped while it is null.
     */
    Listener listener;
    private GridView grid;
    private ThumbnailAdapter adapter;
    private TextView label;
    private SeekBar valueBar;
    private SeekBar ratioBar;

    /**
     * The view fields stay null until onFinishInflate, so methods that touch views must not run
     * before inflation finishes.
     */
    public ThumbnailStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topPanel = findViewById(R.id.strip_top_ll);
        bottomPanel = findViewById(R.id.strip_bottom_ll);
        label = findViewById(R.id.strip_value_tv);
        valueBar = findViewById(R.id.strip_value_sb);
        ratioBar = findViewById(R.id.strip_ratio_sb);
        // The ratio bar keeps this one listener for its whole life, while the value bar's listener
        // is swapped on each showValueBar.
        ratioBar.setOnSeekBarChangeListener(new SeekRatioListener(this));
        grid = findViewById(R.id.strip_gv);
        itemPadding = getResources().getDimensionPixelSize(R.dimen.op_padding_width);
        selectedBackground = getResources().getDrawable(R.drawable.border_selected_video_op);
        int size = getResources().getDimensionPixelSize(R.dimen.strip_item_size);
        // Each grid cell is a square of strip_item_size pixels on both sides.
        adapter = new ThumbnailAdapter(this, new AbsListView.LayoutParams(size, size));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onItemClick(position);
        });
        // The loop runs once, so only the tabs present at inflation get a click listener.
        ViewGroup tabs = findViewById(R.id.strip_tabs_ll);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setOnClickListener(new ItemClickListener(this));
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the items in the grid, the one at selectedIndex marked (-1 marks none).
     */
    public void setItems(List<BlendItem> items, int selectedIndex) {
        // The list is held as given, not copied.
        this.items = items;
        this.selectedIndex = selectedIndex;
        // Hides any bar left from before, so a new item set always starts with the grid alone.
        topPanel.setVisibility(GONE);
        grid.setVisibility(VISIBLE);
        adapter.notifyDataSetChanged();
    }

    public List<BlendItem> getItems() {
        return items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the value bar at value (0 to 1) with its label. A menu's own value reports through
     * SeekFractionListener, the editor's through SeekValueListener.
     */
    public void showValueBar(CharSequence text, float value, boolean fraction) {
        label.setText(text);
        // The listener is removed before setProgress so that placing the bar at its start value is
        // not reported as a change; e.g. value 0.37 silently sets progress 37.
        valueBar.setOnSeekBarChangeListener(null);
        valueBar.setProgress(Math.round(value * 100));
        // A new listener is made on each call, chosen by fraction.
        valueBar.setOnSeekBarChangeListener(fraction ? new SeekFractionListener(this) : new SeekValueListener(this));
        valueBar.setVisibility(VISIBLE);
        ratioBar.setVisibility(GONE);
        topPanel.setVisibility(VISIBLE);
    }

    /**
     * Shows the ratio bar at ratio (0 to 1) with its label.
     */
    public void showRatioBar(CharSequence text, float ratio) {
        label.setText(text);
        // Unlike the value bar, the ratio bar keeps its listener while the progress is set here,
        // so it receives this change with fromUser false.
        ratioBar.setProgress(Math.round(ratio * 100));
        ratioBar.setVisibility(VISIBLE);
        valueBar.setVisibility(GONE);
        topPanel.setVisibility(VISIBLE);
    }

    public void hideValueBar() {
        topPanel.setVisibility(GONE);
    }

    public void setGridVisible(boolean visible) {
        grid.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTabVisible(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Slides the panels down out of sight, then tells listener.
     */
    public void slideOut(Animator.AnimatorListener listener) {
        // The distance is both panels' heights together, so both leave the view; e.g. heights of
        // 120 and 200 px give a 320 px slide, with bottomPanel following through animate.
        animate(ObjectAnimator.ofFloat(topPanel, "translationY", 0, topPanel.getHeight() + bottomPanel.getHeight()), listener);
    }

    public void slideIn(Animator.AnimatorListener listener) {
        // Starts from wherever topPanel is now, so it also works from part way through a slide.
        animate(ObjectAnimator.ofFloat(topPanel, "translationY", topPanel.getTranslationY(), 0), listener);
    }

    /**
     * Dims the panels for a moment while the picture changes, then tells listener.
     */
    public void flash(Animator.AnimatorListener listener) {
        // The bottom panel's background alpha goes from 255 to 128 and back to 255 within one
        // DURATION.
        ObjectAnimator animator = ObjectAnimator.ofInt(bottomPanel.getBackground(), "alpha", 255, 128, 255);
        animator.addListener(new AlphaResetListener(this));
        animate(animator, listener);
    }

    private void animate(ObjectAnimator animator, Animator.AnimatorListener listener) {
        // Only animations that target topPanel drag bottomPanel along; the flash targets a
        // drawable and moves neither panel.
        if (animator.getTarget() == topPanel) {
            // Copying the offset on every frame keeps the two panels together for the whole slide.
            animator.addUpdateListener(a -> bottomPanel.setTranslationY(topPanel.getTranslationY()));
        }
        animator.setDuration(DURATION);
        // A null listener is allowed and just means no one is told when the animation ends.
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * Puts the panels at x, y from their place in the layout.
     */
    public void layout(int x, int y) {
        // Both panels get the same offset, which replaces any offset left by a slide.
        topPanel.setTranslationX(x);
        topPanel.setTranslationY(y);
        bottomPanel.setTranslationX(x);
        bottomPanel.setTranslationY(y);
    }
}
