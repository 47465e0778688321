package il.lanravio.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;

import il.lanravio.InstalledApps;
import il.lanravio.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest {

    @Test
    public void storeAndSiteIntentsOpenTheirAddresses() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("market://details?id=a.b", IntentUtils.getGooglePlayIntent("a.b").getDataString());
        assertEquals("market://search?q=pub:\"Me\"", IntentUtils.getGooglePlaySearchIntent("Me", true).getDataString());
        assertEquals("market://search?q=\"Me\"", IntentUtils.getGooglePlaySearchIntent("Me", false).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=a.b",
                IntentUtils.getGooglePlaySiteIntent("a.b").getDataString());
        assertEquals("https://play.google.com/store/search?c=apps&q=x",
                IntentUtils.getGooglePlaySiteSearchIntent("x").getDataString());
        Intent privacy = IntentUtils.getPrivacyPolicyUrl(app);
        assertEquals("https://apps.example/privacy.html#app:il.lanravio.Elul", privacy.getDataString());
        assertTrue(privacy.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue((privacy.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void contactMeChoosesAnEmailAboutThisAppAndVersion() {
        Application app = RuntimeEnvironment.getApplication();
        Intent chooser = IntentUtils.getContactMeIntent(app);
        assertEquals(app.getString(R.string.sendMeEmail), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"contact@apps.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Elul (v1.0)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("", IntentUtils.getAppNameAndVersion(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        }));
    }

    @Test
    public void startsSafelyAndLaunchesOrOpensTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = IntentUtils.getBrowsableIntent("https://apps.example/");
        view.setFlags(0);
        assertTrue(IntentUtils.safelyStartActivity(app, view));
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(IntentUtils.launchOrPlayStore(app, "a.b"));
        assertEquals("market://details?id=a.b", shadowOf(app).getNextStartedActivity().getDataString());

        ComponentName installed = InstalledApps.install("a.b");
        assertTrue(IntentUtils.launchOrPlayStore(app, "a.b"));
        assertEquals(installed, shadowOf(app).getNextStartedActivity().getComponent());

        shadowOf(app).checkActivities(true);
        assertFalse(IntentUtils.safelyStartActivity(app, view));
        assertFalse(IntentUtils.launchOrPlayStore(app, "c.d"));
    }
}
