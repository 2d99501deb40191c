/*
 * Stand-in for Facebook Audience Network's native ad layout (not served by any registry here): a
 * plain frame around the ad's views.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
