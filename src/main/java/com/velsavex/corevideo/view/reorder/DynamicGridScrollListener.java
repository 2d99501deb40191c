/*
 * Feeds a DynamicGridView's scroll callbacks back into that grid's drag state. onScroll records
 * the visible window and compares it with the window from the previous call. When a cell is being
 * dragged, it has the grid refresh that cell's neighbours and try a cell switch, and it may then
 * start or stop per-child wobble. onScrollStateChanged copies the scroll state into the grid; once
 * scrolling is idle, it either continues a mobile-cell scroll or ends a touch sequence that was
 * waiting for the scroll to finish. The listener reads and writes the grid's package-visible
 * fields directly, so the two share that state.
 */
package com.velsavex.corevideo.view.reorder;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.velsavex.squarevideo.R;

class DynamicGridScrollListener implements AbsListView.OnScrollListener {

    final DynamicGridView gridView;

    private int firstVisibleItem;

    private int visibleItemCount;

    // Values seen on the previous onScroll call, -1 until the first one
    private int previousFirstVisibleItem;

    private int previousVisibleItemCount;

    private int scrollState;

    DynamicGridScrollListener(final DynamicGridView gridView) {
        // -1 means no onScroll has been seen yet, so the first call seeds the previous values from
        // the current ones and neither change check fires.
        this.previousFirstVisibleItem = -1;
        this.previousVisibleItemCount = -1;
        this.gridView = gridView;
    }

    // Starts wobbling visible children while an item is mobile, stops it otherwise
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void wobbleChildren(final int visibleItemCount) {
        for (int i = 0; i < visibleItemCount; i++) {
            final View child = this.gridView.getChildAt(i);
            if (child == null) {
                continue;
            }
            // A child is started only while its tag is not Boolean.TRUE, so a null or FALSE tag
            // means not yet wobbling and later onScroll calls do not restart a running animation.
            if ((this.gridView.mobileItemId != -1L) && (Boolean.TRUE != child
                    .getTag(R.id.dgv_wobble_tag))) {
                // Direction alternates by child index: children 0, 2 and 4 get animateWobble, and
                // 1, 3 and 5 get the inverse.
                if ((i % 2) == 0) {
                    this.gridView.animateWobble(child);
                } else {
                    this.gridView.animateWobbleInverse(child);
                }
                child.setTag(R.id.dgv_wobble_tag, Boolean.TRUE);
            } else if ((this.gridView.mobileItemId == -1L) && (child.getRotation() != 0f)) {
                child.setRotation(0);
                child.setTag(R.id.dgv_wobble_tag, Boolean.FALSE);
            }
        }
    }

    private void handleScrollIdle() {
        // Nothing happens for an empty grid (count 0) or while the last reported state is not
        // idle.
        if ((this.visibleItemCount > 0) && (this.scrollState == SCROLL_STATE_IDLE)) {
            if (this.gridView.cellIsMobile && this.gridView.mobileScrolling) {
                this.gridView.handleMobileCellScroll();
            } else if (this.gridView.waitingForScrollFinish) {
                this.gridView.touchEventsEnded();
            }
        }
    }

    public void checkVisibleRangeChanged() {
        // Compares the position just past the last visible item; for example 4+8=12 against a
        // previous 3+8=11 triggers, while a change that keeps the sum equal is left to
        // checkFirstItemChanged.
        if ((this.firstVisibleItem + this.visibleItemCount) != (this.previousFirstVisibleItem + this.previousVisibleItemCount)) {
            if (this.gridView.cellIsMobile && (this.gridView.mobileItemId != -1L)) {
                this.gridView.updateNeighborViewsForId(this.gridView.mobileItemId);
                this.gridView.handleCellSwitch();
            }
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount,
            final int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.previousFirstVisibleItem =
                (this.previousFirstVisibleItem == -1) ? this.firstVisibleItem
                        : this.previousFirstVisibleItem;
        this.previousVisibleItemCount = (this.previousVisibleItemCount == -1) ? this.visibleItemCount
                : this.previousVisibleItemCount;

        this.checkFirstItemChanged();
        this.checkVisibleRangeChanged();

        this.previousFirstVisibleItem = this.firstVisibleItem;
        this.previousVisibleItemCount = this.visibleItemCount;

        // wobbleChildren uses View rotation, which needs API 11, hence the post-Honeycomb check
        // alongside the edit-mode flag.
        if (this.gridView.isPostHoneycomb() && this.gridView.wobbleInEditMode) {
            wobbleChildren(visibleItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        this.scrollState = scrollState;
        this.gridView.scrollState = scrollState;
        this.handleScrollIdle();
    }

    /**
     * Fires when the first visible position moves even if the end stays put, for example first 3
     * to 4 with count 9 to 8.
     */
    public void checkFirstItemChanged() {
        if (this.firstVisibleItem != this.previousFirstVisibleItem) {
            if (this.gridView.cellIsMobile && (this.gridView.mobileItemId != -1L)) {

                this.gridView.updateNeighborViewsForId(this.gridView.mobileItemId);

                this.gridView.handleCellSwitch();
            }
        }
    }
}
