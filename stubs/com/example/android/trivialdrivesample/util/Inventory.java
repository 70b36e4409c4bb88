/*
 * Stand-in for Inventory of Google Play In-app Billing v3's helper classes (TrivialDrive
 * sample): the products the user owns. See IabHelper.
 */
package com.example.android.trivialdrivesample.util;

import java.util.Set;

public class Inventory {
    private final Set<String> owned;

    Inventory(Set<String> owned) {
        this.owned = owned;
    }

    public boolean hasPurchase(String sku) {
        return owned.contains(sku);
    }
}
