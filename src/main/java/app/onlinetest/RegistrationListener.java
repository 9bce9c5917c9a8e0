package app.onlinetest;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.volley.Response;

import net.mprep.android.ds.Registration;

/**
 * Handles the registration request's answer: dismisses the dialog, then ends the activity with
 * RESULT_OK when the server lets the user proceed and finish is set, or shows the server's message
 * when it does not.
 */
final class RegistrationListener implements Response.Listener<Registration> {

    final FragmentActivity activity;
    final LoadingDialog progressDialog;
    final boolean finish;

    RegistrationListener(FragmentActivity activity, LoadingDialog progressDialog, boolean finish) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.finish = finish;
    }

    @Override
    public void onResponse(Registration registration) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Registration.Status status = registration.getMprep().getStatus();
        if (Boolean.valueOf(status.getProceed())) {
            if (finish) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else {
            Toast.makeText(activity, status.getUserMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
