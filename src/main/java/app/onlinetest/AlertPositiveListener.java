package app.onlinetest;

import android.view.View;

/**
 * The score alert's yes: closes the alert, as no does, and opens the related app.
 */
final class AlertPositiveListener extends AlertNegativeListener {

    AlertPositiveListener(ScoreFragment fragment) {
        super(fragment);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        ScoreFragment.openRelatedApp(fragment, 1);
    }
}
