/*
 * Stand-in for Play Billing's purchase (not served by any registry here): the stand-in client
 * holds none.
 */
package com.android.billingclient.api;

public interface Purchase {
    int getPurchaseState();
}
