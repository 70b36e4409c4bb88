package com.telvelor.wot.knowlege.libs.obb.loader;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;

import java.io.IOException;

/**
 * Checks that the expansion file is present. When it is, the given callback runs, or without one
 * the activity gets RESULT_OK for ObbResultActivity.OBB_REQUEST_CODE. When it is missing, a dialog
 * says so, and closing it gives the activity RESULT_OBB_MISSING for that request.
 */
public class ObbUtils {
    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(final Activity activity, ObbCallback callback) {
        boolean present;
        try {
            BaseActivity.getObbFile(activity);
            present = true;
        } catch (IOException e) {
            present = false;
        }
        if (present) {
            if (callback != null) {
                callback.onComplete();
            } else {
                sendResult(activity, Activity.RESULT_OK);
            }
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.obb_missing_title)
                .setMessage(R.string.obb_missing_message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sendResult(activity, ObbResultActivity.RESULT_OBB_MISSING);
                    }
                })
                .show();
    }

    private static void sendResult(Activity activity, int resultCode) {
        if (activity instanceof ObbResultActivity) {
            ((ObbResultActivity) activity).onActivityResult(ObbResultActivity.OBB_REQUEST_CODE, resultCode, null);
        }
    }
}
