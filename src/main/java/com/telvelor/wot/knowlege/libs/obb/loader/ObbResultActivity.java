package com.telvelor.wot.knowlege.libs.obb.loader;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Receives the result of the expansion file check that ObbUtils runs.
 */
public abstract class ObbResultActivity extends AppCompatActivity {
    /** The request code of the check's result; RESULT_OK = present, RESULT_OBB_MISSING = missing. */
    public static final int OBB_REQUEST_CODE = 8877;
    public static final int RESULT_OBB_MISSING = 2000;

    /**
     * Fired when the check reports the file present and no other callback was given.
     */
    protected ObbCallback successCallback;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OBB_REQUEST_CODE && resultCode == RESULT_OK && successCallback != null) {
            successCallback.onComplete();
        }
    }
}
