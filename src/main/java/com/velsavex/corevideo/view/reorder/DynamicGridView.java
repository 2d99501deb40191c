/*
 * Lets the user reorder an ArrayAdapter-backed grid by dragging its cells. The long-press listener
 * set in init calls startDrag, which copies the pressed cell into a bitmap, hides the real cell
 * and starts the wobble. dispatchDraw paints that copy over the children. Each ACTION_MOVE shifts
 * the copy by the finger's travel since ACTION_DOWN, then calls handleCellSwitch to move the item
 * in the adapter and handleMobileCellScroll to scroll at the edges. On up or cancel,
 * touchEventsEnded drops the copy back, unless an edge scroll is still running, in which case only
 * waitingForScrollFinish is set. The package-private fields and methods are open to the listener
 * classes that are handed this view.
 */
package com.velsavex.corevideo.view.reorder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.velsavex.squarevideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose cells are reordered by dragging: a long press lifts a cell (the mobile cell), which
 * follows the finger as a hover image while the other cells wobble; passing over another cell
 * moves the item there in the ArrayAdapter, and the displaced cell slides to its new place; the
 * grid scrolls when the hover reaches its top or bottom edge.
 */
public class DynamicGridView extends GridView {
    /**
     * Each wobble swings between -2 and +2 degrees of rotation, and each half-swing takes 180 ms
     * before it reverses.
     */
    private static final int WOBBLE_DEGREES = 2;
    private static final int WOBBLE_DURATION = 180;

    /**
     * Adapter id of the dragged item, or -1 when no drag is running; it is re-read after every
     * switch.
     */
    long mobileItemId = -1L;
    /**
     * True from the long press until the drop animation ends; onTouchEvent moves the hover copy
     * only while it is set.
     */
    boolean cellIsMobile;
    /**
     * Set by handleMobileCellScroll when the latest move started an edge scroll, so a release
     * during that scroll defers the drop.
     */
    boolean mobileScrolling;
    /**
     * Set when the finger lifts while an edge scroll is still moving; touchEventsEnded clears it.
     */
    boolean waitingForScrollFinish;
    boolean wobbleInEditMode = true;
    /**
     * Compared with SCROLL_STATE_IDLE on release to decide whether the drop must wait; it starts
     * idle.
     */
    int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * updateEnableState keeps the grid disabled while either this flag or stateAnimationRunning is
     * true.
     */
    boolean moveAnimationRunning;
    boolean stateAnimationRunning;

    /**
     * Bitmap copy of the lifted cell, drawn over the children; it is null outside a drag.
     */
    private BitmapDrawable hoverCell;
    /**
     * hoverStartBounds is the cell's place at the long press, and hoverBounds is that rect shifted
     * by the finger's whole travel, so offsets never build up from one move to the next.
     */
    private final Rect hoverBounds = new Rect();
    private final Rect hoverStartBounds = new Rect();
    /**
     * Adapter position the dragged item holds now; it changes on every switch.
     */
    private int mobilePosition = INVALID_POSITION;
    private float downX;
    private float downY;
    /**
     * Ids the dragged item may switch with: the visible items other than itself, rebuilt after
     * each switch.
     */
    private final List<Long> neighborIds = new ArrayList<>();
    /**
     * Every wobble animator started, kept so that the drop can cancel them all.
     */
    private final List<ObjectAnimator> wobbleAnimators = new ArrayList<>();

    public DynamicGridView(Context context) {
        super(context);
        init();
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here, so the scroll listener and the long-press entry into dragging
     * exist however the view is created.
     */
    private void init() {
        setOnScrollListener(new DynamicGridScrollListener(this));
        // startDrag returns true, so the long press is consumed and no click follows it.
        setOnItemLongClickListener((parent, view, position, id) -> startDrag(view, position));
    }

    private boolean startDrag(View view, int position) {
        // Math.max(1, ...) keeps createBitmap from getting a zero size for a cell that has not
        // been laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        hoverStartBounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        hoverBounds.set(hoverStartBounds);
        hoverCell.setBounds(hoverBounds);
        mobilePosition = position;
        mobileItemId = getAdapter().getItemId(position);
        cellIsMobile = true;
        // The real cell is hidden, so only the hover copy shows while dragging.
        view.setVisibility(INVISIBLE);
        updateNeighborViewsForId(mobileItemId);
        if (wobbleInEditMode) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Even and odd children start their swings in opposite directions, so neighbouring
                // cells tilt against each other.
                if (i % 2 == 0) {
                    animateWobble(child);
                } else {
                    animateWobbleInverse(child);
                }
                // The tag marks a wobbling child, and touchEventsEnded sets it back to FALSE.
                child.setTag(R.id.dgv_wobble_tag, Boolean.TRUE);
            }
        }
        // The lift fades the hover copy from full opacity to 200 of 255 over the default duration;
        // ItemStateAnimatorListener receives its events.
        ObjectAnimator lift = ObjectAnimator.ofInt(hoverCell, "alpha", 255, 200);
        lift.addListener(new ItemStateAnimatorListener(this));
        lift.start();
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the origin of every later hover offset.
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (cellIsMobile && hoverCell != null) {
                    hoverBounds.set(hoverStartBounds);
                    // Example: a cell at left 100, top 300, with the finger moved by (+40, -25)
                    // from the down point, puts the hover at left 140, top 275.
                    hoverBounds.offset((int) (event.getX() - downX), (int) (event.getY() - downY));
                    hoverCell.setBounds(hoverBounds);
                    invalidate();
                    // Switching runs before scrolling, and both read the hover bounds just set.
                    handleCellSwitch();
                    handleMobileCellScroll();
                    // The move is consumed so the GridView neither scrolls nor clicks under the
                    // drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (cellIsMobile) {
                    // If an edge scroll started by the last move is still running, the drop waits;
                    // otherwise it starts at once.
                    if (mobileScrolling && scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                        waitingForScrollFinish = true;
                    } else {
                        touchEventsEnded();
                    }
                    // True is returned even when the drop is deferred, so the grid does not treat
                    // the lift as a click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first and the hover copy after, so the copy always sits above every
        // cell.
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }

    void animateWobble(View v) {
        startWobble(v, -WOBBLE_DEGREES, WOBBLE_DEGREES);
    }

    void animateWobbleInverse(View v) {
        startWobble(v, WOBBLE_DEGREES, -WOBBLE_DEGREES);
    }

    private void startWobble(View v, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", from, to);
        animator.setDuration(WOBBLE_DURATION);
        // REVERSE with INFINITE repeat swings the view back and forth until the drop cancels it.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        wobbleAnimators.add(animator);
    }

    /**
     * Scrolls by a cell's height while the hover cell touches the top or bottom edge.
     */
    void handleMobileCellScroll() {
        int offset = computeVerticalScrollOffset();
        int extent = computeVerticalScrollExtent();
        int range = computeVerticalScrollRange();
        // The step is half the hover copy's height and at least 1 px, so a 200 px cell scrolls 100
        // px for each move event at an edge.
        int step = Math.max(1, hoverBounds.height() / 2);
        // The flag is reset on every call, so it reflects only the latest move.
        mobileScrolling = false;
        // The grid scrolls up only while the hover's top has reached the view's top and content
        // lies above (offset > 0). It scrolls down only while the hover's bottom reaches the
        // view's height and offset + extent is short of range.
        if (hoverBounds.top <= 0 && offset > 0) {
            smoothScrollBy(-step, 0);
            mobileScrolling = true;
        } else if (hoverBounds.bottom >= getHeight() && offset + extent < range) {
            smoothScrollBy(step, 0);
            mobileScrolling = true;
        }
    }

    /**
     * Drops the hover cell back into the mobile cell's place and leaves drag mode.
     */
    void touchEventsEnded() {
        // These flags are cleared first, so a deferred drop that calls back here does not wait
        // again.
        waitingForScrollFinish = false;
        mobileScrolling = false;
        // There is nothing to drop when no drag is running.
        if (!cellIsMobile || hoverCell == null) {
            return;
        }
        // The slot is where the item sits now, which may differ from the long-press place after
        // switches. If that cell is off screen, the copy returns to the last start bounds.
        View mobileView = getChildAt(mobilePosition - getFirstVisiblePosition());
        if (mobileView != null) {
            hoverStartBounds.set(mobileView.getLeft(), mobileView.getTop(), mobileView.getRight(), mobileView.getBottom());
        }
        // The drop restores full opacity. The cleanup below runs only when it ends, so the hover
        // copy, the wobble and the hidden cell last through the animation.
        ObjectAnimator drop = ObjectAnimator.ofInt(hoverCell, "alpha", 200, 255);
        drop.addListener(new ItemStateAnimatorListener(this));
        drop.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hoverCell = null;
                cellIsMobile = false;
                mobileItemId = -1L;
                mobilePosition = INVALID_POSITION;
                for (ObjectAnimator wobble : wobbleAnimators) {
                    wobble.cancel();
                }
                wobbleAnimators.clear();
                // Every child is shown again with no rotation, including the one hidden for the
                // dragged item.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setVisibility(VISIBLE);
                    child.setRotation(0);
                    child.setTag(R.id.dgv_wobble_tag, Boolean.FALSE);
                }
                invalidate();
            }
        });
        // The copy snaps to the slot at once; only its alpha is animated.
        hoverBounds.set(hoverStartBounds);
        hoverCell.setBounds(hoverBounds);
        drop.start();
    }

    /**
     * Remembers the ids of the visible cells other than the mobile one: the cells it may switch with.
     */
    void updateNeighborViewsForId(long itemId) {
        neighborIds.clear();
        // Only visible positions are scanned, so a switch target must be on screen.
        for (int position = getFirstVisiblePosition(); position <= getLastVisiblePosition(); position++) {
            long id = getAdapter().getItemId(position);
            if (id != itemId) {
                neighborIds.add(id);
            }
        }
    }

    /**
     * Moves the mobile item to the neighbour cell under the hover cell's centre.
     */
    @SuppressWarnings("unchecked")
    void handleCellSwitch() {
        // The hover copy's centre picks the target, so a cell is entered once that centre lies
        // over it.
        int target = pointToPosition(hoverBounds.centerX(), hoverBounds.centerY());
        // Nothing happens off the grid, on the item's own slot, with an adapter that is not an
        // ArrayAdapter, or over an item that is not a neighbour.
        if (target == INVALID_POSITION || target == mobilePosition || !(getAdapter() instanceof ArrayAdapter)
                || !neighborIds.contains(getAdapter().getItemId(target))) {
            return;
        }
        // The displaced cell's screen place is read before the data changes and serves as the
        // slide's starting point.
        final View displaced = getChildAt(target - getFirstVisiblePosition());
        final int fromX = displaced.getLeft();
        final int fromY = displaced.getTop();
        final int from = mobilePosition;
        ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) getAdapter();
        Object item = adapter.getItem(from);
        // Notifications are held during remove and insert, so the grid is told of the change only
        // once, after both.
        adapter.setNotifyOnChange(false);
        // Removing and then inserting at the target shifts everything in between by one place;
        // moving from 2 to 5 sends the items at 3, 4 and 5 to 2, 3 and 4.
        adapter.remove(item);
        adapter.insert(item, target);
        adapter.notifyDataSetChanged();
        mobilePosition = target;
        mobileItemId = adapter.getItemId(target);
        // Children take their new places only at the next layout, so the slide is set up just
        // before the next draw.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so it runs only once.
                getViewTreeObserver().removeOnPreDrawListener(this);
                for (int i = 0; i < getChildCount(); i++) {
                    // After the rebind, the view at the dragged item's new position is hidden and
                    // every other view is shown.
                    getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mobilePosition ? INVISIBLE : VISIBLE);
                }
                // The cell that stood at the target now stands one place towards the old slot.
                int moved = from < mobilePosition ? mobilePosition - 1 : mobilePosition + 1;
                // Example: moving from 2 to 5, the item that stood at 5 is now at 4. It starts
                // offset back to its old place and slides to translation 0.
                View view = getChildAt(moved - getFirstVisiblePosition());
                if (view != null) {
                    ObjectAnimator slide = ObjectAnimator.ofPropertyValuesHolder(view,
                            PropertyValuesHolder.ofFloat("translationX", fromX - view.getLeft(), 0),
                            PropertyValuesHolder.ofFloat("translationY", fromY - view.getTop(), 0));
                    slide.addListener(new ItemMoveAnimatorListener(DynamicGridView.this, view));
                    slide.start();
                }
                // Neighbours are rebuilt around the new position for the next switch.
                updateNeighborViewsForId(mobileItemId);
                // Returning true lets this draw go ahead.
                return true;
            }
        });
    }

    boolean isPostHoneycomb() {
        return true;
    }

    void updateEnableState() {
        // The grid is disabled while a slide or a lift or drop animation is running.
        setEnabled(!moveAnimationRunning && !stateAnimationRunning);
    }

    /**
     * Clears what a move animation left on a cell.
     */
    void reset(View view) {
        view.setTranslationX(0);
        view.setTranslationY(0);
    }
}
