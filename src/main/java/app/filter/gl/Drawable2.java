package app.filter.gl;

/**
 * Marker interface.
 */
public interface Drawable2 {
}
