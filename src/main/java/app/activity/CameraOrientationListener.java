/*
 * Copies each orientation change into the owning camera activity's orientation field, which
 * getOrientation then returns.
 */
package app.activity;

import android.content.Context;
import android.view.OrientationEventListener;

class CameraOrientationListener extends OrientationEventListener {
    final BaseCameraActivity owner;

    CameraOrientationListener(BaseCameraActivity owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        owner.orientation = orientation;
    }
}
