/*
 * Stand-in for Purchase of Google Play In-app Billing v3's helper classes (TrivialDrive
 * sample): one bought product. See IabHelper.
 */
package com.example.android.trivialdrivesample.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
