package app.onlinetest;

import android.view.View;

/**
 * The score alert's yes: closes the alert and opens the related app.
 */
final class AlertPositiveListener implements View.OnClickListener {

    final ScoreFragment fragment;

    AlertPositiveListener(ScoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.alertDialog.dismiss();
        ScoreFragment.openRelatedApp(fragment, 1);
    }
}
