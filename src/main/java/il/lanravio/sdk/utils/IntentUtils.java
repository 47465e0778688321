/*
 * Builds intents for store pages, web pages and a contact email, and starts activities so that a
 * missing handler becomes a false return instead of an exception. The store and web builders all
 * return ACTION_VIEW intents with NEW_TASK set, so callers can fire them from a non-Activity
 * context, and the web variants add the browsable category through getBrowsableIntent.
 * getContactMeIntent takes its subject line from getAppNameAndVersion. No state is kept and every
 * method is static.
 */
package il.lanravio.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import il.lanravio.sdk.R;

public class IntentUtils {

    private static final String CONTACT_EMAIL = "contact@apps.example";
    private static final String PRIVACY_POLICY_BASE = "https://apps.example/privacy.html#app:";

    public static Intent getGooglePlaySearchIntent(String searchArg, boolean publisher) {
        Intent result = new Intent(Intent.ACTION_VIEW);
        StringBuilder builder = new StringBuilder();
        builder.append("market://search?q=");
        if(publisher) {
            builder.append("pub:");
        }
        builder.append("\"").append(searchArg).append("\"");
        result.setData(Uri.parse(builder.toString()));
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return result;
    }

    public static Intent getGooglePlayIntent(String pkgName) {
        Intent result = new Intent(Intent.ACTION_VIEW);
        result.setData(Uri.parse("market://details?id=" + pkgName));
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return result;
    }

    /**
     * Web-page counterpart of getGooglePlayIntent, opened through a browser rather than the market
     * scheme.
     */
    public static Intent getGooglePlaySiteIntent(String pkgName) {
        return getBrowsableIntent("https://play.google.com/store/apps/details?id=" + pkgName);
    }

    public static Intent getGooglePlaySiteSearchIntent(String q) {
        return getBrowsableIntent("https://play.google.com/store/search?c=apps&q=" + q);
    }

    /**
     * Appends the calling app's package name to the policy base, so each app gets its own fragment
     * on the same page.
     */
    public static Intent getPrivacyPolicyUrl(Context app) {
        return getBrowsableIntent(PRIVACY_POLICY_BASE + app.getPackageName());
    }

    /**
     * The browsable category limits the resolved handlers to activities that accept links opened
     * from a browser.
     */
    public static Intent getBrowsableIntent(String url) {
        Intent result = new Intent(Intent.ACTION_VIEW);
        result.addCategory(Intent.CATEGORY_BROWSABLE);
        result.setData(Uri.parse(url));
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return result;
    }

    /**
     * The application context is used so the subject and chooser title come from app-level
     * resources whatever context the caller passes in.
     */
    public static Intent getContactMeIntent(Context context) {
        Context app = context.getApplicationContext();

        //now send an email
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{CONTACT_EMAIL});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getAppNameAndVersion(app));
        return Intent.createChooser(emailIntent, app.getString(R.string.sendMeEmail));
    }

    /**
     * Returns "L (vV)" for label L and version name V, or " (vV)" when the label is empty; it
     * returns an empty string when the package lookup fails or applicationInfo is null.
     */
    public static final String getAppNameAndVersion(Context context) {
        final StringBuilder titleStr = new StringBuilder();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (pkgInfo != null) {
                if (pkgInfo.applicationInfo != null) {
                    CharSequence label = pkgInfo.applicationInfo.loadLabel(pm);
                    if (!TextUtils.isEmpty(label)) {
                        titleStr.append(label);
                    }
                    titleStr.append(" (v").append(pkgInfo.versionName).append(')');
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return titleStr.toString();
    }

    /**
     * Adds NEW_TASK to the caller's intent itself when the context is not an Activity, since
     * starting from such a context needs it; only ActivityNotFoundException is caught, and it
     * yields false.
     */
    public static boolean safelyStartActivity(final Context context, final Intent intent) {
        boolean result = false;
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static boolean launchOrPlayStore(Context context, String pkg) {
        Intent it = null;
        try {
            //noinspection ConstantConditions
            it = context.getPackageManager().getLaunchIntentForPackage(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean result;
        try {
            if (it == null) {
                it = IntentUtils.getGooglePlayIntent(pkg);
            }
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
