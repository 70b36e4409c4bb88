/*
 * Checks and requests external storage read and write permissions for MainActivity and reports the
 * result through its granted or denied callbacks. checkPermissions either answers at once or asks
 * the system using request code 0. handlePermissionResult acts only on that same code.
 */
package com.telvelor.wot.knowlege.activities.main;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainPermissions {
    private static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**Проверяет, разрешено ли нам трогать внешнюю память.*/
    static void checkPermissions(MainActivity mainActivity) {
        if (PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
            mainActivity.onStoragePermissionGranted();
        } else {
            ActivityCompat.requestPermissions(mainActivity, permissions, 0);
        }
    }

    static void handlePermissionResult(MainActivity mainActivity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // For apps that target a version below Android M, the grant array is not used; the
                // current permission state decides the result instead.
                if ((PermissionUtils.getTargetSdkVersion(mainActivity) < Build.VERSION_CODES.M)
                        && !PermissionUtils.hasSelfPermissions(mainActivity, permissions)) {
                    mainActivity.onStoragePermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    mainActivity.onStoragePermissionGranted();
                } else {
                    mainActivity.onStoragePermissionDenied();
                }
                break;
        }
    }
}
