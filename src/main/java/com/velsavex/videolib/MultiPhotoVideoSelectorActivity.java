/*
 * MultiPhotoVideoSelectorActivity from app.selector, with nothing overridden or added.
 */
package com.velsavex.videolib;


public class MultiPhotoVideoSelectorActivity
        extends app.selector.MultiPhotoVideoSelectorActivity {
}
