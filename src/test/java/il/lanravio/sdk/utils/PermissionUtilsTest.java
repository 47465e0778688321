package il.lanravio.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void refusedPermissionDialogOffersRetryAndCancel() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> clicked = new ArrayList<>();
        DialogInterface.OnClickListener retry = (dialog, which) -> clicked.add("retry");
        DialogInterface.OnClickListener cancel = (dialog, which) -> clicked.add("cancel");
        int[] themes = {-1, android.R.style.Theme_DeviceDefault_Dialog_Alert};
        for (int theme : themes) {
            AlertDialog dialog = (AlertDialog) PermissionUtils.createPermissionRefusedMessage(activity, "Needed", retry, cancel, theme);
            dialog.show();
            assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        PermissionUtils.createPermissionRefusedMessage(activity, "Needed", retry, cancel).show();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("retry", "retry", "cancel"), clicked);
    }

    @Test
    public void checksAllOrAnyPermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        String[] refused = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertFalse(PermissionUtils.checkPermissions(app, both, true));
        assertTrue(PermissionUtils.checkPermissions(app, both, false));
        assertFalse(PermissionUtils.checkPermissions(app, refused, false));
        assertTrue(PermissionUtils.checkPermissions(app, new String[]{Manifest.permission.CAMERA}, true));
        assertFalse(PermissionUtils.checkPermissions(app, new String[0], true));
        assertFalse(PermissionUtils.checkPermissions(app, null, false));
    }
}
