/*
 * Robolectric tests of the settings screen, opened the way a user reaches it: through the main
 * screen's settings menu item. The preferences are found in the PreferenceFragmentCompat hosted in
 * the content frame. The tests check the default checkboxes and their effect on the app
 * controller, silent mode's dependence on notification policy access, the about dialog's three
 * actions, and the toast shown by the what's-new item. Stored preferences persist between steps
 * inside a test, so each step reads the state the previous step left.
 */
package il.lanravio.readerapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.TextView;

import il.lanravio.Elul.MainActivity;
import il.lanravio.Elul.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsActivityTest {

    /** Opens the settings from the main screen's menu item. */
    private static AppCompatActivity openSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The settings screen is built from the very intent this click started.
        shadowOf(main).clickMenuItem(R.id.main_menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AppCompatActivity settings = Robolectric.buildActivity(ReaderSettingsActivity.class, intent).setup().get();
        // Lets the fragment's posted setup finish before its preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static PreferenceFragmentCompat fragment(AppCompatActivity settings) {
        // The settings fragment is hosted in the activity's content frame.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static CheckBoxPreference checkBox(AppCompatActivity settings, String key) {
        return (CheckBoxPreference) fragment(settings).findPreference(key);
    }

    @Test
    public void settingsShowTheirDefaultsAndReachTheReader() {
        AppCompatActivity settings = openSettings();
        // The screen holds exactly five preferences.
        assertEquals(5, fragment(settings).getPreferenceScreen().getPreferenceCount());
        assertTrue(checkBox(settings, ReaderSettingsActivity.PREFERENCES_ENABLE_FULLSCREEN).isChecked());
        assertTrue(checkBox(settings, ReaderSettingsActivity.PREFERENCES_ENABLE_SCREEN_ON).isChecked());
        assertFalse(checkBox(settings, ReaderSettingsActivity.PREFERENCES_SILENT_MODE).isChecked());
        assertTrue(fragment(settings).findPreference(ReaderSettingsActivity.PREFERENCES_WHATS_NEW).isVisible());

        // The controller is obtained from the activity. Its answers change right after the clicks
        // below, so it follows the stored checkbox values.
        IReaderAppController controller = ReaderUtils.getReaderAppController(settings);
        assertTrue(controller.forceFullScreen() && controller.forceScreenOn());
        checkBox(settings, ReaderSettingsActivity.PREFERENCES_ENABLE_FULLSCREEN).performClick();
        checkBox(settings, ReaderSettingsActivity.PREFERENCES_ENABLE_SCREEN_ON).performClick();
        assertFalse(controller.forceFullScreen() || controller.forceScreenOn());
        // Recreating the screen must not stack a second settings fragment on the restored one.
        assertEquals(1, Robolectric.buildActivity(ReaderSettingsActivity.class).setup().recreate().get()
                .getSupportFragmentManager().getFragments().size()); // rotated: one settings screen
    }

    @Test
    public void silentModeNeedsNotificationPolicyAccess() {
        Context app = RuntimeEnvironment.getApplication();
        // Silent mode is stored as on before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(ReaderSettingsActivity.PREFERENCES_SILENT_MODE, true).commit();
        AppCompatActivity settings = openSettings();
        CheckBoxPreference silent = checkBox(settings, ReaderSettingsActivity.PREFERENCES_SILENT_MODE);
        // Without notification policy access, the box is shown unchecked despite the stored value.
        assertFalse(silent.isChecked());
        silent.performClick();
        assertFalse(silent.isChecked());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());
        // From here, starting an activity that nothing resolves throws. The click must catch this
        // rather than crash.
        shadowOf(settings.getApplication()).checkActivities(true); // no access screen: no crash
        silent.performClick();

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        silent.performClick();
        // With access granted, the click turns silent mode on and stores true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(ReaderSettingsActivity.PREFERENCES_SILENT_MODE, false));
    }

    @Test
    public void aboutShowsTheAppAndItsThreeActions() {
        AppCompatActivity settings = openSettings();
        fragment(settings).findPreference(ReaderSettingsActivity.PREFERENCES_ABOUT).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
        // The title is the upper-cased app name followed by its version in parentheses.
        assertEquals("ELUL (v1.0)", ((TextView) about.findViewById(android.R.id.title)).getText().toString());
        assertEquals(settings.getString(R.string.about_thanks),
                ((TextView) about.findViewById(R.id.about_thanks)).getText().toString());

        about.findViewById(R.id.about_privacy_policy).performClick();
        // The privacy item opens a web page whose fragment names the app's package.
        assertEquals("https://apps.example/privacy.html#app:il.lanravio.Elul",
                shadowOf(settings).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_contact_me).performClick();
        // Contact opens a chooser. The mail intent inside it carries the app name and version as
        // its subject.
        Intent email = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Elul (v1.0)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        about.findViewById(R.id.about_more_apps).performClick();
        assertEquals("market://search?q=pub:\"Example Developer\"",
                shadowOf(settings).getNextStartedActivity().getDataString());
        shadowOf(settings.getApplication()).checkActivities(true); // no mail app: no crash
        // Contact must not crash when no mail app can receive the intent.
        about.findViewById(R.id.about_contact_me).performClick();
    }

    @Test
    public void whatsNewSaysThereIsNoNewVersionDialog() {
        AppCompatActivity settings = openSettings();
        fragment(settings).findPreference(ReaderSettingsActivity.PREFERENCES_WHATS_NEW).performClick();
        // With no new-version dialog available, the what's-new item shows a toast saying so.
        assertEquals(settings.getString(R.string.settings_no_newversiondialog), ShadowToast.getTextOfLatestToast());
    }
}
