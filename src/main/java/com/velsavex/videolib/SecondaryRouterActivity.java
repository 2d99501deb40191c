/*
 * Task-code table for the template screen: 101 gives VideoGenerator, 102 MediaResultActivity, 201
 * to 204 the multi-photo, multi-video, mixed photo-video and GalleryResultActivity selectors, 205
 * CaptureActivity, and 206 SplashScreen.
 */
package com.velsavex.videolib;

import app.selector.VideoTemplateActivity;

import app.activity2.CaptureActivity;
import com.velsavex.videolib.media.result.MediaResultActivity;

public class SecondaryRouterActivity
        extends VideoTemplateActivity {

    @Override
    protected Class<?> getActivityClass(int task) {
        Class actClass = null;
        switch (task) {
            case 101:
                actClass = VideoGenerator.class;
                break;
            case 102:
                actClass = MediaResultActivity.class;
                break;
            case 201:
                actClass = MultiPhotoSelectorActivity.class;
                break;
            case 202:
                actClass = MultiVideoSelectorActivity.class;
                break;
            case 203:
                actClass = MultiPhotoVideoSelectorActivity.class;
                break;
            case 204:
                actClass = GalleryResultActivity.class;
                break;
            case 205:
                actClass = CaptureActivity.class;
                break;
            case 206:
                actClass = SplashScreen.class;
                break;
            // Unknown codes give null and do not fall back to VideoTemplateActivity. This screen
            // itself is reached through MainRouterActivity's code 1006 and RewardedVideoActivity's
            // templates 101 and 102.
            default:
                return actClass;

        }
        return actClass;
    }
}
