/*
 * Stand-in for Facebook Audience Network's native ad listener (not served by any registry here):
 * the project only clears it, so it has no callbacks.
 */
package com.facebook.ads;

public interface NativeAdListener {
}
