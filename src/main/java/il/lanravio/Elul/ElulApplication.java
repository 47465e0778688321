/*
 * Supplies this reader app's choices to the shared reader base: no new-version dialog, a dialog
 * theme of zero, and the shofar drawable as the app icon.
 */
package il.lanravio.Elul;

import android.app.Activity;

import il.lanravio.readerapplib.AbsNewVersionDialog;
import il.lanravio.readerapplib.ReaderApplication;

public class ElulApplication extends ReaderApplication {

    @Override
    public AbsNewVersionDialog getNewVersionDialog(Activity activity) {
        return null;
    }

    @Override
    public int getDialogTheme() {
        return 0;
    }

    @Override
    public int getAppIcon() {
        return R.drawable.ic_action_shofar;
    }
}
