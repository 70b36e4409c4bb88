/*
 * Covers the purchase gate in two cases: setup runs its callback, then checkAndShowPurchase either
 * runs the feature callback for a Pro user or shows the Pro offer. The calls list records which
 * callbacks ran, and in what order.
 */
package com.telvelor.wot.knowlege.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CorePurchaseManagerTest {
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Each test gets its own list, in callback order.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * PurchaseManager's flags and IabHelper's test answer are static, so they are reset after each
     * test to keep one test from unlocking the next.
     */
    @After
    public void unpaidAgain() {
        IabHelper.answerPaidForTest();
        PurchaseManager.isPro = false;
        PurchaseManager.isAdFree = false;
    }

    private void setupAndCheck() {
        PurchaseManager.setup(activity, () -> calls.add("setup"));
        PurchaseManager.checkAndShowPurchase(activity, () -> calls.add("feature"));
    }

    @Test
    public void unpaidUserIsOfferedProAndTheFeatureStaysLocked() {
        setupAndCheck();

        assertFalse(PurchaseManager.isPro);
        assertFalse(PurchaseManager.isAdFree);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Taking the offer neither runs the feature nor sets Pro.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("[setup]", calls.toString());
        assertFalse(PurchaseManager.isPro);
    }

    @Test
    public void proUserGetsTheFeatureAtOnce() {
        IabHelper.answerPaidForTest(PurchaseManager.SKU_PRO);
        setupAndCheck();

        assertTrue(PurchaseManager.isPro);
        assertEquals("[setup, feature]", calls.toString());
    }
}
