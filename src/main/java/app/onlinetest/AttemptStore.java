package app.onlinetest;

import android.content.Context;

/**
 * The app's saved values: the registration's cid and ckey, the count of online attempts and the
 * token, in the shared preferences file PREFS_NAME.
 */
public final class AttemptStore {

    public static AttemptStore instance;

    public static final String PREFS_NAME = "online_test";
    public static final String KEY_CID = "cid";
    public static final String KEY_CKEY = "ckey";
    public static final String ATTEMPTS_KEY = "attempts";
    private static final String KEY_TOKEN = "token";

    public void save(Context context, String value, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void remove(Context context, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public String readToken(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }
}
