package app.onlinetest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import net.mprep.android.MyActivity;

import org.robolectric.Robolectric;

/** Starts the app and shows a screen in its container, as the screens show one another. */
final class Screens {

    static MyActivity show(BaseFragment fragment) {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        activity.fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
        activity.fragmentStack.push(fragment);
        activity.findViewById(R.id.container).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.main).setVisibility(View.INVISIBLE);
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
