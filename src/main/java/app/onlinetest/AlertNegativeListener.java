/*
 * Closes the score fragment's alertDialog on click; AlertPositiveListener reuses this and then
 * opens the related app.
 */
package app.onlinetest;

import android.view.View;

/**
 * The score alert's no: closes the alert.
 */
class AlertNegativeListener implements View.OnClickListener {

    final ScoreFragment fragment;

    AlertNegativeListener(ScoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.alertDialog.dismiss();
    }
}
