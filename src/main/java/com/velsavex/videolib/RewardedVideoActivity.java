package com.velsavex.videolib;

import app.selector.RewardedTemplateActivity;

/**
 * RewardedTemplateActivity whose templates open the video collage editor; reached through task code 2002.
 */
public class RewardedVideoActivity extends RewardedTemplateActivity {

    /**
     * Grid (101) and classic (102) templates both open the video collage editor, MainRouterActivity's
     * code 1006.
     */
    @Override
    protected Class<?> resolveActivityClass(int task) {
        return task == 101 || task == 102 ? SecondaryRouterActivity.class : null;
    }
}
