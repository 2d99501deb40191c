package app.filter.gl;

import app.blend.source.ZoomablePageView;

/**
 * Page view marked as Drawable2 whose render draws nothing.
 */
public class NoOpFilter extends ZoomablePageView implements Drawable2{
    public NoOpFilter() {
        super("", -1, -1);
    }
    @Override
    public void render() {

    }
}
