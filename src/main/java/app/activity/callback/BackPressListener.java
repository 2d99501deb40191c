/*
 * A single callback, onBackPressed, that reports a boolean result to its caller.
 */
package app.activity.callback;

public interface BackPressListener {
    public boolean onBackPressed();
}
