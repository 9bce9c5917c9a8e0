/*
 * Requests virtual-key haptic feedback before the normal click handling, so taps and programmatic
 * performClick calls both ask for it; the result is the base button's.
 */
package net.mprep.android.utility.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.widget.Button;

/**
 * A button that gives haptic feedback when it is clicked.
 */
public class VibratingButton extends Button {

    public VibratingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        return super.performClick();
    }
}
