/*
 * Base Application for reader apps that answers IReaderAppController from the user's stored
 * preferences. startForcedStates switches the ringer to silent only when the silent-mode
 * preference is on and the ringer is currently normal, and records that in mForceSilentMode.
 * stopForcedStates restores the normal ringer only in that case, so a ringer already set otherwise
 * by the user is left alone. Subclasses can override the defaults for the pages activity, the
 * extra preferences and the what's-new entry.
 */
package il.lanravio.readerapplib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

@SuppressWarnings("WeakerAccess")
public abstract class ReaderApplication extends Application implements IReaderAppController {

    private boolean mForceSilentMode;

    private void toggleRingerMode(int newRingerMode) {
        // Skipped on Android 7.0 and later without notification policy access, where changing the
        // ringer is not allowed.
        if (!ReaderSettingsActivity.isSilentModeDisallowed(getApplicationContext())) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(newRingerMode);
        }
    }

    @Override
    public void startForcedStates() {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean silentMode = sPrefs.getBoolean(ReaderSettingsActivity.PREFERENCES_SILENT_MODE, false);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mForceSilentMode = silentMode && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (mForceSilentMode) {
            toggleRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    @Override
    public void stopForcedStates() {
        if (mForceSilentMode) {
            toggleRingerMode(AudioManager.RINGER_MODE_NORMAL);
            // Cleared so that a second stop call does not touch the ringer again.
            mForceSilentMode = false;
        }
    }

    @Override
    public boolean forceFullScreen() {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        // Defaults to true when the user has never changed the setting; forceScreenOn does the
        // same.
        return sPrefs.getBoolean(ReaderSettingsActivity.PREFERENCES_ENABLE_FULLSCREEN, true);
    }

    @Override
    public boolean forceScreenOn() {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        return sPrefs.getBoolean(ReaderSettingsActivity.PREFERENCES_ENABLE_SCREEN_ON, true);
    }

    @Override
    public Class<?> getPagesActivityClass() {
        return PagesActivity.class;
    }

    @Override
    public int getAdditionalPreferences() {
        // -1 tells ReaderSettingsFragment there is no extra preference resource.
        return -1;
    }

    @Override
    public boolean showNewVersionDialog() {
        return true;
    }
}
