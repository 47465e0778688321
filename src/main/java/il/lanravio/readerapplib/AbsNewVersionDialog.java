/*
 * Base for a dialog announcing an update, which compares the installed version code with the last
 * one kept in private preferences. Cancelling the dialog stores the installed code, so the
 * comparison no longer reports a new version for that code.
 */
package il.lanravio.readerapplib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public abstract class AbsNewVersionDialog extends StyledDialog {
    private static final String PREFERENCES = "version_prefs";
    private static final String KEY_VERSION_CODE = "version_code";

    public static final String TAG = AbsNewVersionDialog.class.getSimpleName();

    private SharedPreferences mSharedPrefs;
    private int mPkgVersionCode;
    private int mVersionCode;
    private boolean mIsNewVersion;

    public AbsNewVersionDialog(Context context) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Records the installed version code so that later checks treat it as already
                // seen.
                mSharedPrefs.edit().putInt(KEY_VERSION_CODE, mPkgVersionCode).apply();
            }
        });
        try {
            mSharedPrefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            mPkgVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
            // A default of -1 makes a first run, with nothing stored, count as a new version.
            mVersionCode = mSharedPrefs.getInt(KEY_VERSION_CODE, -1);
            // E.g. stored 5 and installed 6 gives true; stored 6 and installed 6 gives false.
            mIsNewVersion = mPkgVersionCode > mVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean shouldKeepSquared() {
        return true;
    }

    public final boolean isNewVersion() {
        // The app controller can also turn the dialog off even when the version is new.
        return mIsNewVersion && ReaderUtils.getReaderAppController(getContext()).showNewVersionDialog();
    }

    /**
     * Final so subclasses cannot override it; a later call still replaces the version-recording
     * listener set in the constructor.
     */
    @Override
    public final void setOnCancelListener(OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }
}
