/*
 * Stand-in for Facebook Audience Network's scrolling row of native ads (not served by any
 * registry here): an empty row, as the stand-in manager holds no ads.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class NativeAdScrollView extends LinearLayout {
    public NativeAdScrollView(Context context, NativeAdsManager nativeAdsManager) {
        super(context);
    }
}
