/*
 * Creates and shows a titled ProgressDialog in one call and returns it, so the request's listener
 * can dismiss it when the answer arrives.
 */
package app.onlinetest;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a registration request runs.
 */
public final class LoadingDialog extends ProgressDialog {

    LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }
}
