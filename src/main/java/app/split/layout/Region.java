/*
 * Groups the four handles that bound one cell; the final fields keep a region tied to the same
 * handles as they move.
 */
package app.split.layout;

/**
 * A cell of a split layout, bounded by four handles: vertical ones left and right, horizontal
 * ones top and bottom.
 */
class Region {
    final Handle left;
    final Handle top;
    final Handle right;
    final Handle bottom;

    Region(Handle left, Handle top, Handle right, Handle bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
