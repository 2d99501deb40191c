/*
 * Top-level task-code table. It is static, so callers can resolve a code without an instance;
 * getActivityClass delegates to it, and the content fragment is a HostFragment. Codes only mean
 * something within one router: 301 here is MultiPhotoSelectorActivity, but in GalleryActivity it
 * is VideoPlayerActivity.
 */
package com.velsavex.videolib;

import androidx.fragment.app.Fragment;

import app.selector.HomeActivity;

import app.activity2.CaptureActivity;
import com.velsavex.videolib.fragment.HostFragment;

public class MainRouterActivity
        extends HomeActivity {

    /**
     * Pure lookup with no side effects; for example 2001 gives GalleryActivity, 1006 gives
     * SecondaryRouterActivity, and an unlisted code such as 1001 gives null.
     */
    public static Class<?> findActivityClass(int task) {
        Class actClass = null;
        switch (task) {
            case 301:
                actClass = MultiPhotoSelectorActivity.class;
                break;
            case 1004:
                actClass = CaptureActivity.class;
                break;
            case 103:
                actClass = SquareEditorActivity.class;
                break;
            case 102:
                actClass = ShapeEditorActivity.class;
                break;
            case 303:
                actClass = TemplateActivity.class;
                break;
            case 2002:
                actClass = RewardedVideoActivity.class;
                break;
            case 2001:
                actClass = GalleryActivity.class;
                break;
            case 1006:
                actClass = SecondaryRouterActivity.class;
                break;
            case 302:
                actClass = SplashScreen.class;
                break;
            case 3001:
                actClass = MultiVideoSelectorActivity.class;
                break;
            case 3002:
                actClass = MultiPhotoVideoSelectorActivity.class;
                break;
            // Unlisted codes give null; HomeActivity resolves its own codes before falling back
            // here.
            default:
                return actClass;
        }
        return actClass;
    }

    @Override
    protected Class<?> getActivityClass(int task) {
        return findActivityClass(task);
    }

    @Override
    protected Fragment createContentFragment() {
        return new HostFragment();
    }
}
