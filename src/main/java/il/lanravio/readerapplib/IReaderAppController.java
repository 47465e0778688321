package il.lanravio.readerapplib;

import android.app.Activity;

/**
 * What the reader library asks of the application; ReaderApplication implements it.
 */
public interface IReaderAppController {

    void startForcedStates();

    void stopForcedStates();

    boolean forceFullScreen();

    boolean forceScreenOn();

    Class<?> getPagesActivityClass();

    int getAdditionalPreferences();

    boolean showNewVersionDialog();

    AbsNewVersionDialog getNewVersionDialog(Activity activity);

    int getDialogTheme();

    int getAppIcon();
}
