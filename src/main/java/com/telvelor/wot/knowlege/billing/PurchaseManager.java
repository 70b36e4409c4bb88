/*
 * Wraps a single IabHelper in static methods and static flags that the whole app shares. setup
 * starts billing and queries the inventory, which sets isPro and isAdFree, and checkSpecialUser
 * can then raise both flags. The dialog methods route the chosen product to purchase, which
 * launches the purchase flow under PURCHASE_REQUEST_CODE through the same helper. On success it
 * sets the matching flag before running the caller's callback.
 */
package com.telvelor.wot.knowlege.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.auth.AuthData;

import java.util.Collections;
import java.util.List;

/**
 * In-app purchases: "pro" unlocks the paid features and hides the ads, "ad_free" hides the ads.
 */
public class PurchaseManager {
    public static final String SKU_PRO = "pro";
    public static final String SKU_AD_FREE = "ad_free";
    /** BaseActivity hands results of this request code to iabHelper. */
    public static final int PURCHASE_REQUEST_CODE = 13311515;
    private static final String PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    /** Account ids granted pro without a purchase; none ship. */
    private static final List<String> SPECIAL_ACCOUNT_IDS = Collections.emptyList();

    /**
     * Both start false. They change only through setup's inventory query, a purchase or
     * checkSpecialUser. Only setup can set them back to false, when the inventory lacks the
     * product.
     */
    public static boolean isPro = false;
    public static boolean isAdFree = false;
    /**
     * Created on first use by helper() and reused for every later call.
     */
    public static IabHelper iabHelper;

    public interface SetupCallback {
        void onFinished();
    }

    public interface PurchaseCallback {
        void onFinished();
    }

    /**
     * The application context is used so the cached helper does not keep the first activity passed
     * in.
     */
    private static IabHelper helper(Context context) {
        if (iabHelper == null) {
            iabHelper = new IabHelper(context.getApplicationContext(), PUBLIC_KEY);
        }
        return iabHelper;
    }

    /**
     * Starts billing, reads the owned products into isPro / isAdFree, then calls onFinished (also
     * when billing is unavailable, with the flags unchanged).
     */
    public static void setup(Activity activity, final SetupCallback callback) {
        final IabHelper helper = helper(activity);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // On failure the inventory is not queried and the flags keep their earlier values,
                // but the callback still runs.
                if (result.isFailure()) {
                    callback.onFinished();
                    return;
                }
                helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        // A failed query leaves both flags as they were. A successful one
                        // overwrites both, so a product that is not owned sets its flag false.
                        if (result.isSuccess()) {
                            isPro = inventory.hasPurchase(SKU_PRO);
                            isAdFree = inventory.hasPurchase(SKU_AD_FREE);
                        }
                        callback.onFinished();
                    }
                });
            }
        });
    }

    /**
     * Grants pro to the signed-in account when it is on the special list; otherwise the purchase
     * state stays as it is.
     */
    public static void checkSpecialUser(Context context) {
        AuthData auth = new AuthData(context);
        // An account that is not authorized is ignored even if its id is listed. With the list
        // empty, contains is false and nothing changes.
        if (auth.authorized && SPECIAL_ACCOUNT_IDS.contains(auth.accountId)) {
            isPro = true;
            isAdFree = true;
        }
    }

    /**
     * Offers both products; proCallback runs after pro is bought, adFreeCallback after ad_free.
     */
    public static void showPurchaseDialog(final Activity activity, final PurchaseCallback proCallback, final PurchaseCallback adFreeCallback) {
        // Order matters: index 0 is pro, and any other index is treated as ad_free by the which
        // check below.
        String[] items = {activity.getString(R.string.purchase_pro), activity.getString(R.string.purchase_ad_free)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.purchase_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            purchase(activity, SKU_PRO, proCallback);
                        } else {
                            purchase(activity, SKU_AD_FREE, adFreeCallback);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Runs the callback at once for pro users; otherwise offers pro and runs the callback only
     * once it is bought.
     */
    public static void checkAndShowPurchase(final Activity activity, final PurchaseCallback callback) {
        // Only pro skips the dialog; ad_free alone does not count.
        if (isPro) {
            callback.onFinished();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.purchase_title)
                .setMessage(R.string.purchase_pro_needed)
                .setPositiveButton(R.string.purchase_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchase(activity, SKU_PRO, callback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void purchase(final Activity activity, String sku, final PurchaseCallback callback) {
        // The listener fires only after the activity result for PURCHASE_REQUEST_CODE has been
        // handed to the helper.
        helper(activity).launchPurchaseFlow(activity, sku, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // A failure leaves the flags unchanged and skips the callback. The toast fills the
                // purchase_failed format with the billing message.
                if (result.isFailure()) {
                    Toast.makeText(activity, activity.getString(R.string.purchase_failed, result.getMessage()), Toast.LENGTH_LONG).show();
                    return;
                }
                // The flag is chosen from the bought product's SKU, not from the sku argument. A
                // SKU matching neither flag still reaches the callback.
                if (SKU_PRO.equals(purchase.getSku())) {
                    isPro = true;
                } else if (SKU_AD_FREE.equals(purchase.getSku())) {
                    isAdFree = true;
                }
                // A null callback is allowed here.
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }
}
