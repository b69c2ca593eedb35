/*
 * Lets subclasses make one runtime-permission request at a time. requestPermission stores the
 * listener and the refusal message, then Android answers through onRequestPermissionsResult. The
 * stored listener is then told of the grant or denial under the request code that served as the
 * tag.
 */
package com.quavodor.mnframework.application.controller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Base of the library's activities: runtime permission requests reported by tag, and toasts.
 */
public abstract class BaseActivity extends Activity {

    public interface PermissionListener {
        void onPermissionGranted(int requestedPermissionTag);

        void onPermissionDenied(int requestedPermissionTag);
    }

    /**
     * Only one listener and message are kept, so a second request made before the first answer
     * replaces both.
     */
    private PermissionListener permissionListener;
    private String permissionMessage;

    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks Android for the permission; the listener hears the answer under the tag, and a refusal
     * shows the message.
     */
    public void requestPermission(PermissionListener listener, String permission, int tag, String message) {
        permissionListener = listener;
        permissionMessage = message;
        ActivityCompat.requestPermissions(this, new String[]{permission}, tag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An answer to a request not made through requestPermission is ignored.
        if (permissionListener == null) {
            return;
        }
        // Only the first result is read, since one permission is asked for; an empty array, which
        // Android gives when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionListener.onPermissionGranted(requestCode);
        } else {
            showLongToast(permissionMessage);
            permissionListener.onPermissionDenied(requestCode);
        }
    }

    public void showLongToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
