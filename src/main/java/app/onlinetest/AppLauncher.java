package app.onlinetest;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens another app: the installed one, else its store page.
 */
final class AppLauncher {

    static void open(Activity activity, String packageName) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            RegistrationApi.openStore(activity, packageName);
        }
    }
}
