/*
 * Reads language and country from the default Locale.
 */
package il.lanravio.sdk.utils;

import java.util.Locale;

@SuppressWarnings("unused")
public class LocaleUtils {
    private static final String TAG = LocaleUtils.class.getSimpleName();

    public static boolean isRtl() {
        String langCode = Locale.getDefault().getLanguage();
        // Both codes are accepted because Java may report Hebrew under the older "iw" code.
        return "iw".equalsIgnoreCase(langCode) || "he".equalsIgnoreCase(langCode);
    }

    public static boolean isIsrael() {
        String countryCode = Locale.getDefault().getCountry();
        return "il".equalsIgnoreCase(countryCode);
    }
}
