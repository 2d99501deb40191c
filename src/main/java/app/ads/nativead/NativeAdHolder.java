/*
 * Holds the views of one Facebook native ad cell; NativeAdViewBinder fills the three texts and
 * registers adLayout, mediaView and the clickable views with the ad.
 */
package app.ads.nativead;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;

/**
 * The views of one native ad item in the gallery, kept as the item view's tag.
 */
public class NativeAdHolder {
    public TextView titleView;
    public TextView socialContextView;
    public Button callToActionView;
    public MediaView mediaView;
    public LinearLayout adChoicesContainer;
    public NativeAdLayout adLayout;
}
