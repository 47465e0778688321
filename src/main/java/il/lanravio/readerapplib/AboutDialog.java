/*
 * Shows an about dialog titled with the app name and version, with the icon the reader app
 * controller supplies beside the title. It shows an optional thanks line, and three controls each
 * start an activity: the privacy policy, a contact intent, and a Google Play search for more apps.
 * If no activity can handle one of them, the error is only logged.
 */
package il.lanravio.readerapplib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import il.lanravio.scansreader.R;
import il.lanravio.sdk.utils.IntentUtils;
import il.lanravio.sdk.utils.LocaleUtils;

import java.util.Locale;

/**
 * The about dialog.
 */
public class AboutDialog extends StyledDialog {
    /**
     * Search term passed to the Google Play search behind the more-apps button.
     */
    private static final String MORE_APPS_QUERY = "Example Developer";

    public AboutDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int appIcon = ReaderUtils.getReaderAppController(getContext()).getAppIcon();

        Window window = getWindow();

        // The title icon goes on the side where text starts, the right side in right-to-left
        // locales.
        int feature = Window.FEATURE_LEFT_ICON;
        if (LocaleUtils.isRtl()) {
            feature = Window.FEATURE_RIGHT_ICON;
        }

        // requestFeature must come before setContentView, and the feature drawable can only be set
        // after it, so this order is required.
        window.requestFeature(feature);
        setContentView(R.layout.about);
        window.setFeatureDrawableResource(feature, appIcon);

        // Uppercasing uses Locale.US so the result does not depend on the device language; the
        // replace then restores a lowercase version prefix, e.g. "Name (v1.2)" becomes "NAME
        // (V1.2)" and then "NAME (v1.2)".
        setTitle(IntentUtils.getAppNameAndVersion(getContext().getApplicationContext()).toUpperCase(Locale.US).replace("(V", "(v"));

        TextView thanks = (TextView) findViewById(R.id.about_thanks);
        CharSequence v = thanks.getResources().getString(R.string.about_thanks);
        // An empty thanks string hides the line entirely instead of leaving blank space.
        if (!TextUtils.isEmpty(v)) {
            thanks.setVisibility(View.VISIBLE);
            thanks.setText(v);
        } else {
            thanks.setVisibility(View.GONE);
        }

        TextView privacyPolicy = (TextView) findViewById(R.id.about_privacy_policy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent launch = IntentUtils.getPrivacyPolicyUrl(context);
                try {
                    context.startActivity(launch);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        Button contactMe = (Button) findViewById(R.id.about_contact_me);
        contactMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launch = IntentUtils.getContactMeIntent(getContext());
                try {
                    getContext().startActivity(launch);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        Button moreApps = (Button) findViewById(R.id.about_more_apps);
        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launch = IntentUtils.getGooglePlaySearchIntent(MORE_APPS_QUERY, true);
                try {
                    getContext().startActivity(launch);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
