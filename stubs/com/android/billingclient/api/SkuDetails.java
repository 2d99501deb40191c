/*
 * Stand-in for Play Billing's product details (not served by any registry here): the stand-in
 * client offers no products.
 */
package com.android.billingclient.api;

public interface SkuDetails {
    String getSubscriptionPeriod();

    String getFreeTrialPeriod();

    String getIntroductoryPrice();

    String getIconUrl();

    String getPrice();

    String getDescription();
}
