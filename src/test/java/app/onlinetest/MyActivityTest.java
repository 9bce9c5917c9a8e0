package app.onlinetest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());

        activity.findViewById(R.id.register).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), started.getComponent().getClassName());
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, registration.findViewById(R.id.nameEditText).getVisibility());
    }
}
