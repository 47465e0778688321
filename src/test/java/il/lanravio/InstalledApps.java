/*
 * Registers a fake installed app with Robolectric's package manager: a component named pkg plus
 * ".Main", given a MAIN/LAUNCHER filter. Launch-intent lookups for pkg then resolve to it, and the
 * returned component lets tests compare what was started.
 */
package il.lanravio;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

/** Test helper: installs an app with a launcher activity on the host. */
public class InstalledApps {

    public static ComponentName install(String pkg) {
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return launcher;
    }
}
