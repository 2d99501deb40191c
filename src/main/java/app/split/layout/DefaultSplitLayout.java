/*
 * Builds the simplest split layout: one region covering 0 to 1 on both axes.
 */
package app.split.layout;

/**
 * One region over the whole view.
 */
public class DefaultSplitLayout extends SplitLayout {

    public DefaultSplitLayout() {
        super(1);
        handles = new Handle[4];
        regions[0] = addRegion(0f, 1f, 0f, 1f);
    }
}
