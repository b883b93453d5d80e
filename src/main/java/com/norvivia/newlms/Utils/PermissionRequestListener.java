/*
 * Outcome of a permission request, reported as granted or denied.
 */
package com.norvivia.newlms.Utils;

public interface PermissionRequestListener {
    void onGranted();

    void onDenied();
}
