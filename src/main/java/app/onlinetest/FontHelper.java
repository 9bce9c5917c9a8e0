package app.onlinetest;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's typefaces from assets/fonts, loaded once: style 2 for text, style 4 for the score
 * figure. A font that can't be loaded is null, and callers keep the default.
 */
final class FontHelper {

    static FontHelper instance;

    private boolean loaded;
    private Typeface text;
    private Typeface score;

    Typeface getTypeface(int style, Context context) {
        if (!loaded) {
            text = load(context, "fonts/DejaVuSans.ttf");
            score = load(context, "fonts/DejaVuSans-Bold.ttf");
            loaded = true;
        }
        return style == 4 ? score : style == 2 ? text : null;
    }

    private static Typeface load(Context context, String path) {
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Sets style 2 on every TextView in the group, nested ones included. */
    void applyFont(ViewGroup group, Context context) {
        Typeface typeface = getTypeface(2, context);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                applyFont((ViewGroup) child, context);
            }
        }
    }
}
