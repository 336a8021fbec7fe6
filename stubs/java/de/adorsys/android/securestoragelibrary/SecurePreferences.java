// Stand-in for de.adorsys.android.securestoragelibrary.SecurePreferences (not served): the getter
// and setter the app calls, over the app's own SharedPreferences; values are kept unencrypted.
package de.adorsys.android.securestoragelibrary;

import android.content.Context;
import android.content.SharedPreferences;

public final class SecurePreferences {

    private static final String PREFERENCES_NAME = "SecurePreferences";

    private SecurePreferences() {
    }

    public static void setValue(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getStringValue(String key, Context context, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
