/*
 * Robolectric tests of MyActivity's two menu buttons. register must start RegistrationActivity,
 * whose form can then be built from the captured intent. online_test must stack the info screen in
 * container and let its Continue replace it with the quiz.
 */
package app.onlinetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.mprep.android.MyActivity;
import net.mprep.android.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    @Test
    public void startsOnTheMainMenuWhoseButtonOpensRegistration() {
        // setup drives the activity through create, start and resume, so the layout and listeners
        // exist.
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());

        activity.findViewById(R.id.register).performClick();

        // Robolectric records the started intent without launching it, so the registration
        // activity is built from it here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), started.getComponent().getClassName());
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, registration.findViewById(R.id.nameEditText).getVisibility());
    }

    @Test
    public void onlineTestButtonOpensTheInfoPageWhoseContinueStartsTheQuiz() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        activity.findViewById(R.id.online_test).performClick();
        // The add transaction is only scheduled by commit, so pending work must run before info
        // has a view.
        Screens.idle();

        OnlineTestInfoFragment info = (OnlineTestInfoFragment) activity.fragmentStack.peek();
        assertSame(activity.findViewById(R.id.container), info.getView().getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main).getVisibility());
        assertEquals(activity.getString(R.string.online_test_info),
                ((TextView) info.getView().findViewById(R.id.infoTextView)).getText().toString());

        Screens.tap(info, R.id.cont);
        // Still one screen: the quiz takes the info screen's place rather than stacking on it.
        assertEquals(1, activity.fragmentStack.size());
        assertSame(activity.findViewById(R.id.container), activity.fragmentStack.peek().getView().getParent());
        assertEquals(QuizFragment.class, activity.fragmentStack.peek().getClass());
    }
}
