/*
 * Shows the reader's settings screen and defines the preference keys that ReaderApplication reads.
 * The activity adds ReaderSettingsFragment once. The fragment inflates any app-supplied preference
 * resource first and then the library's own into the same screen. Silent mode is guarded: on
 * Android 7.0 and later without notification policy access, enabling it opens the system access
 * settings instead, and the box is unchecked on load. The About and what's-new entries share one
 * dialog field, so opening one dismisses the other, and onPause dismisses it.
 */
package il.lanravio.readerapplib;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import il.lanravio.scansreader.R;
import il.lanravio.sdk.utils.IntentUtils;

public class ReaderSettingsActivity extends AppCompatActivity {
    /**
     * These keys both locate entries in the inflated screen and read the stored values in
     * ReaderApplication.
     */
    public static final String PREFERENCES_WHATS_NEW = "whats_new";
    public static final String PREFERENCES_ENABLE_FULLSCREEN = "enable_fullscreen_checkbox";
    public static final String PREFERENCES_SILENT_MODE = "silent_mode_checkbox";
    public static final String PREFERENCES_ENABLE_SCREEN_ON = "enable_screenOn_checkbox";
    public static final String PREFERENCES_ABOUT = "about";

    /**
     * Android 7.0 (API level 24) removed the possibility of muting the device without permission
     * returns true if the silent mode can not be toggled
     */
    protected static boolean isSilentModeDisallowed(final Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 24 the check short-circuits, so isNotificationPolicyAccessGranted, added in
        // that level, is never called on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // commitNow adds the fragment synchronously, so it exists before onCreate returns. On
        // recreation super.onCreate has already restored it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ReaderSettingsFragment())
                    .commitNow();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        ReaderUtils.hideActionBarIcon(this);
    }

    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    public static class ReaderSettingsFragment extends PreferenceFragmentCompat {

        // One dialog shared by the About and what's-new entries and dismissed in onPause, so at
        // most one of them shows at a time.
        private Dialog mDialog;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            final Activity activity = getActivity();
            // A value of 0 or less, such as ReaderApplication's default -1, means the app adds no
            // preferences.
            int additionalPreferencesId = ReaderUtils.getReaderAppController(activity).getAdditionalPreferences();

            PreferenceScreen root = null;
            if (additionalPreferencesId > 0) {
                root = getPreferenceManager().inflateFromResource(activity, additionalPreferencesId, null);
            }
            // Passing root merges the library's preferences into the app's screen after the app's
            // entries; with root null, a new screen is created.
            root = getPreferenceManager().inflateFromResource(activity, R.xml.reader_prefs, root);
            setPreferenceScreen(root);

            CheckBoxPreference silentMode = (CheckBoxPreference) findPreference(PREFERENCES_SILENT_MODE);
            silentMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Enabling while disallowed sends the user to grant access and rejects the
                    // change, so the box stays unchecked until access exists; turning silent mode
                    // off is always accepted.
                    if (newValue == Boolean.TRUE && isSilentModeDisallowed(getActivity())) {
                        requestNotificationPermission();
                        return false; //returning false tells system not to change the value
                    }

                    return true;
                }
            });
            // Keeps a stored true from showing as checked while it cannot take effect.
            if (isSilentModeDisallowed(activity)) {
                silentMode.setChecked(false);
            }

            Preference about = findPreference(PREFERENCES_ABOUT);
            about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // Dismisses whichever dialog is open before replacing the reference, so none
                    // is left showing without a handle.
                    if (mDialog != null)
                        mDialog.dismiss();
                    mDialog = new AboutDialog(getActivity());
                    mDialog.show();
                    return true;
                }
            });

            Preference newBooks = findPreference(PREFERENCES_WHATS_NEW);
            if (ReaderUtils.getReaderAppController(activity).showNewVersionDialog()) {
                newBooks.setVisible(true);
                newBooks.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        if (mDialog != null)
                            mDialog.dismiss();
                        Activity activity = getActivity();
                        // The controller may return null when it has no such dialog; a toast is
                        // shown instead.
                        mDialog = ReaderUtils.getReaderAppController(activity).getNewVersionDialog(activity);
                        if (mDialog != null) {
                            mDialog.show();
                        } else {
                            Toast.makeText(activity, R.string.settings_no_newversiondialog,
                                    Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });
            } else {
                // the application doesn't offer a new version dialog
                newBooks.setVisible(false);
            }
        }

        private void requestNotificationPermission() {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            // Some devices, such as low-RAM ones, have no access screen.
            IntentUtils.safelyStartActivity(getActivity(), intent);
        }

        @Override
        public void onPause() {
            super.onPause();

            // Dismisses the dialog when the fragment pauses so it is not left attached to a window
            // that is going away.
            if (mDialog != null)
                mDialog.dismiss();
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }
    }
}
