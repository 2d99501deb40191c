/*
 * Holds what every presenter shares: the activity, the surface_fl frame found under the root view,
 * and the strip, kept as pageView. onFinish and onCancel surround long work by showing and hiding
 * the activity's busy layer. The other hooks do nothing here and are overridden by subclasses.
 */
package app.editor.ui;

import android.view.View;
import android.view.ViewGroup;

import com.velsavex.squarevideo.R;

import app.activity.BaseActivity;

/**
 * The base of the editors' and cameras' presenters: the activity, the frame that holds the
 * picture and the strip of thumbnails under it.
 */
public class BaseView {

    /**
     * What a settings panel may report to its editor.
     */
    public interface Callback {
        void onIntA(int featureId);

        void onFloatA(float value);

        void onBoolA(boolean value);

        void onFloatB(float value);

        void onFloatC(float value);

        void onFloatD(float value);

        void onIntD(int additional);
    }

    public final BaseActivity activity;
    protected final ViewGroup container;
    protected ThumbnailStrip pageView;
    protected int pendingIndex;

    BaseView(BaseActivity activity, View root) {
        this.activity = activity;
        // The frame is looked up under root, not in the activity, and is null if root has no such
        // view.
        this.container = root.findViewById(R.id.surface_fl);
    }

    /**
     * The settings mode of the presenter's random operations (see SettingsActivity): the default
     * editor's.
     */
    protected int getMode() {
        // The camera presenter overrides this with 1.
        return 11;
    }

    public void onButtonClick(int id) {
    }

    protected void show(SettingsPanel panel) {
        panel.show();
    }

    /**
     * Work on the picture has started: the busy layer covers the screen.
     */
    public void onFinish() {
        activity.showBusyLayer();
    }

    /**
     * Work on the picture is done.
     */
    public void onCancel() {
        activity.hideBusyLayer();
    }

    protected void clearState() {
    }
}
