/*
 * Builds the retry/cancel dialog shown after a permission is refused and checks permission arrays
 * in all-or-any mode. The dialog is returned unshown, with the caller's listeners on its positive
 * (retry) and negative (cancel) buttons. Both methods are static and keep no state.
 */
package il.lanravio.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import il.lanravio.sdk.R;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Helpers for checking permissions and for the dialog shown when permissions are refused.
 */
@SuppressWarnings("WeakerAccess")
public class PermissionUtils {

    public static Dialog createPermissionRefusedMessage(final Activity activity, CharSequence msg,
                                                        DialogInterface.OnClickListener retryListener, DialogInterface.OnClickListener cancelListener) {
        return createPermissionRefusedMessage(activity, msg, retryListener, cancelListener, -1);
    }

    /**
     * A theme of -1, which the four-argument overload passes, or an SDK before Honeycomb uses the
     * builder without a theme and forces the inverse background; otherwise the given theme is
     * applied.
     */
    public static Dialog createPermissionRefusedMessage(final Activity activity, CharSequence msg,
                                                        DialogInterface.OnClickListener retryListener, DialogInterface.OnClickListener cancelListener,
                                                        int theme) {
        AlertDialog.Builder b;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ||
                theme == -1) {
            b = new AlertDialog.Builder(activity);
            b.setInverseBackgroundForced(true);
        } else {
            b = new AlertDialog.Builder(activity, theme);
        }
        b.setMessage(msg);
        b.setNegativeButton(R.string.permission_refuses_btn_cancel, cancelListener);
        b.setPositiveButton(R.string.permission_refuses_btn_retry, retryListener);

        return b.create();
    }

    /**
     * Returns <code>true</code> if all permissions are granted (when {@code all}) or if any of them
     * is granted (otherwise); <code>false</code> for a null or empty array.
     */
    public static boolean checkPermissions(Context context, String[] permissions, boolean all) {
        boolean result = false;
        if (!ArrayUtils.isEmpty(permissions)) {
            boolean nonGranted;
            // In all mode it returns false at the first refused permission; in any mode it stops
            // at the first granted one. Traced with A granted and B refused: all mode returns
            // false at B, any mode returns true at A. All mode reaching the end sets true.
            for (String p : permissions) {
                nonGranted = (ActivityCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED);
                if (nonGranted && all) {
                    return result;
                } else if (!nonGranted && !all) {
                    result = true;
                    break;
                }
            }
            if(all) {
                result = true;
            }
        }

        return result;
    }
}
