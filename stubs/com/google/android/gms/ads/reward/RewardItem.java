/*
 * Stand-in for Google Mobile Ads' reward (not served by any registry here): none is ever granted.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
