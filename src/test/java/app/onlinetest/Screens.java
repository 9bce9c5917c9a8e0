package app.onlinetest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.mprep.android.MyActivity;

import org.robolectric.Robolectric;

/** Starts the app and shows a screen in its container, as the screens show one another. */
final class Screens {

    static MyActivity show(BaseFragment fragment) {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        activity.show(fragment);
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(BaseFragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        idle();
    }
}
