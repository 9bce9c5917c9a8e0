/*
 * Handles a failed registration request by closing the progress dialog and showing the
 * request-failed message. When asked, it also ends the hosting activity with a result that reports
 * the failure. ConfirmationFragment passes finishOnError false, so the user stays on the form, and
 * RegistrationApi.sendRequest passes its caller's flag.
 */
package app.onlinetest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Holds everything onErrorResponse needs, captured when the request is built.
 */
final class RegistrationErrorListener implements Response.ErrorListener {

    final RegistrationApi owner;
    final Dialog progressDialog;
    final Context context;
    /**
     * When true, context must be an Activity, since onErrorResponse casts it in order to finish
     * it.
     */
    final boolean finishOnError;

    RegistrationErrorListener(RegistrationApi owner, Dialog progressDialog, Context context, boolean finishOnError) {
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.context = context;
        this.finishOnError = finishOnError;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The same string is shown for every kind of VolleyError and reused as the result message
        // below.
        Toast.makeText(context, context.getResources().getString(R.string.qlr_request_failed), Toast.LENGTH_LONG).show();

        if(finishOnError) {

            Intent intent = new Intent();
            // The result code is RESULT_OK even on failure, so the caller tells failure apart by
            // the false flag under the first decoded key and the message under the second.
            intent.putExtra(decode(0, 6, 3), false);
            intent.putExtra(decode(0, 0, -3), context.getResources().getString(R.string.qlr_request_failed));
            ((Activity)context).setResult(Activity.RESULT_OK, intent);
            ((Activity)context).finish();
        }
    }

    private static final byte[] encodedStrings = {(byte) -6, (byte) 16, (byte) 2, (byte) -16, (byte) 8, (byte) 0, (byte) 4, (byte) -16, (byte) 2, (byte) 4, (byte) 16, (byte) 2};

    /**
     * Always builds 7 characters starting at seed + 112, each next one adding a table entry minus
     * 2; it reads six entries from index, so index can be at most 6 in this 12-entry table, and
     * the first parameter is not read.
     */
    private static String decode(int ignored, int index, int seed) {
        int position = 0;
        int value = seed + 112;
        byte[] source = encodedStrings;
        byte[] decoded = new byte[7];

        if (source == null) {
            value = 7 + index++ - 2;
        }

        while (true) {

            decoded[position] = (byte) value;

            if (++position >= 7) {
                return new String(decoded, 0);
            }

            byte delta = source[index];
            index++;
            value = value + delta - 2;
        }
    }
}
