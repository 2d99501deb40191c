/*
 * Resolves the video editor's task codes: 101 gives VideoGenerator, 102 gives SquareMediaService,
 * and any other code gives null without calling VideoEditorActivity's lookup.
 */
package com.velsavex.videolib;

import app.selector.VideoEditorActivity;

import com.velsavex.videolib.service.media.SquareMediaService;

public class MediaRouterActivity extends VideoEditorActivity {
    @Override
    protected Class<?> getActivityClass(int task) {
        Class actClass = null;
        switch (task) {
            case 101:
                actClass = VideoGenerator.class;
                break;
            case 102:
                actClass = SquareMediaService.class;
                break;
            default:
                return actClass;

        }
        return actClass;
    }
}
