package com.velsavex.videolib;

import app.selector.RewardedTemplateActivity;

/**
 * Adds nothing to RewardedTemplateActivity; reached through task code 2002.
 */
public class RewardedVideoActivity extends RewardedTemplateActivity {
}
