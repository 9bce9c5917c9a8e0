/*
 * Robolectric tests of the online-test flow as Screens shows it in a MyActivity. They cover the
 * info screen's text, fonts and link, Continue opening the quiz and counting the attempt, and
 * Continue doing nothing once state is saved. They also cover the leaderboard review stepping
 * through its pages before the quiz. assertQuizOnTop holds the checks that each path reaching the
 * quiz ends with.
 */
package app.onlinetest;

import static app.onlinetest.Screens.show;
import static app.onlinetest.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import net.mprep.android.MyActivity;
import net.mprep.android.ds.QuestionListResponse;
import net.mprep.android.ds.Scorer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnlineTestTest {

    /**
     * One shared instance, so assertSame can tell that the quiz received this very object.
     */
    private final QuestionListResponse questions = new QuestionListResponse();

    private static TextView text(BaseFragment fragment, int id) {
        return (TextView) fragment.getView().findViewById(id);
    }

    private static void assertQuizOnTop(MyActivity activity, int level, QuestionListResponse questions) {
        QuizFragment quiz = (QuizFragment) activity.fragmentStack.peek();
        assertTrue(quiz.isAdded());
        assertSame(activity.findViewById(R.id.container), quiz.getView().getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main).getVisibility());
        // Level and questions must come through untouched from the info screen's arguments.
        assertEquals(level, quiz.arguments.getInt("level"));
        assertSame(questions, quiz.arguments.getParcelable("questions"));
    }

    @Test
    public void infoShowsItsTextAndItsLinkButton() {
        // Null info text gives an empty view, and a label of only a space counts as no link, so
        // clickable is GONE.
        OnlineTestInfoFragment plain = OnlineTestInfoFragment.newInstance(0, null, " ", null, null, 1, questions,
                false, null);
        show(plain);
        assertEquals("", text(plain, R.id.infoTextView).getText().toString());
        assertEquals(View.GONE, text(plain, R.id.clickable).getVisibility());
        // FontHelper.instance must exist after show; both fonts load, and the text view holds the
        // cached style-2 typeface itself.
        assertNotNull(FontHelper.instance.getTypeface(2, plain.activity));
        assertNotNull(FontHelper.instance.getTypeface(4, plain.activity));
        assertSame(FontHelper.instance.getTypeface(2, plain.activity), text(plain, R.id.infoTextView).getTypeface());

        // Link kind url with a target: tapping clickable must start an ACTION_VIEW intent whose
        // data is that target.
        OnlineTestInfoFragment linked = OnlineTestInfoFragment.newInstance(0, "Ten questions, ten minutes.",
                "Rules", "url", "https://example.org/rules", 1, questions, false, null);
        MyActivity activity = show(linked);
        assertEquals("Ten questions, ten minutes.", text(linked, R.id.infoTextView).getText().toString());
        assertEquals("Rules", text(linked, R.id.clickable).getText().toString());
        tap(linked, R.id.clickable);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/rules", opened.getDataString());
    }

    @Test
    public void continueStartsTheQuizUnlessTheStateIsSaved() {
        OnlineTestInfoFragment info = OnlineTestInfoFragment.newInstance(0, "Info", null, null, null, 3, questions,
                false, null);
        MyActivity activity = show(info);
        tap(info, R.id.cont);

        assertQuizOnTop(activity, 3, questions);
        // The info screen is removed, not kept under the quiz, so the stack holds one screen.
        assertFalse(info.isAdded());
        assertEquals(1, activity.fragmentStack.size());
        assertEquals(QuizFragment.ONLINE, QuizFragment.testType);
        // Preferences start empty in each test, so the first start stores the count 0 + 1 as the
        // text "1".
        assertEquals("1", activity.getSharedPreferences(AttemptStore.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AttemptStore.ATTEMPTS_KEY, ""));

        // A second activity, driven by its controller so its state can be saved.
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity stopped = controller.get();
        OnlineTestInfoFragment late = OnlineTestInfoFragment.newInstance(0, "Info", null, null, null, 3, questions,
                false, null);
        stopped.show(late);
        Screens.idle();
        // After onSaveInstanceState a fragment commit would throw, so Continue must leave late on
        // top and still added.
        controller.pause().saveInstanceState(new Bundle()).stop();
        tap(late, R.id.cont);
        assertSame(late, stopped.fragmentStack.peek());
        assertTrue(late.isAdded());
    }

    @Test
    public void reviewShowsEachLeaderboardPageThenTheQuiz() {
        // Four pages in box order: the daily one has three scorers, then Week, Month and Last have
        // one each.
        ArrayList<ArrayList<Scorer>> pages = new ArrayList<>();
        pages.add(new ArrayList<>(Arrays.asList(new Scorer("Asha", "10"), new Scorer("Ravi", "9"),
                new Scorer("Meera", "8"))));
        for (String name : new String[] {"Week", "Month", "Last"}) {
            pages.add(new ArrayList<>(Arrays.asList(new Scorer(name, "7"))));
        }
        OnlineTestInfoFragment info = OnlineTestInfoFragment.newInstance(0, "Info", null, null, null, 2, questions,
                true, pages);
        MyActivity activity = show(info);
        tap(info, R.id.cont);

        TopScoresFragment top = (TopScoresFragment) activity.fragmentStack.peek();
        assertTrue(top.isAdded());
        int[] boxes = {R.id.daily, R.id.weekly, R.id.monthly, R.id.latest};
        ViewGroup daily = (ViewGroup) top.getView().findViewById(R.id.daily);
        assertEquals(4, daily.getChildCount()); // the heading and three rows
        // Child 0 is the heading, so child 2 is the second row: Ravi with 9.
        assertEquals("Ravi", ((TextView) daily.getChildAt(2).findViewById(R.id.nameText)).getText().toString());
        assertEquals("9", ((TextView) daily.getChildAt(2).findViewById(R.id.scoreText)).getText().toString());
        // Of the three rows only the second gets the asserted colour; the first and third have no
        // background.
        assertNull(daily.getChildAt(1).getBackground());
        assertEquals(0x80000000, ((ColorDrawable) daily.getChildAt(2).getBackground()).getColor());
        assertNull(daily.getChildAt(3).getBackground());
        // Each tap of cont shows the next page: only its box is VISIBLE, the others GONE, and its
        // first row names the page's first scorer; the fourth tap leaves for the quiz.
        for (int page = 0; page < boxes.length; page++) {
            for (int box = 0; box < boxes.length; box++) {
                assertEquals(box == page ? View.VISIBLE : View.GONE,
                        top.getView().findViewById(boxes[box]).getVisibility());
            }
            ViewGroup shown = (ViewGroup) top.getView().findViewById(boxes[page]);
            assertEquals(pages.get(page).get(0).getName(),
                    ((TextView) shown.getChildAt(1).findViewById(R.id.nameText)).getText().toString());
            tap(top, R.id.cont);
        }

        assertQuizOnTop(activity, 2, questions);
        // The review screen is removed when the quiz appears.
        assertFalse(top.isAdded());
    }

    @Test
    public void reviewWithoutPagesOpensEmptyAndGoesOnToTheQuiz() {
        // Review on with null pages: the daily box holds only its heading, and one tap goes on to
        // the quiz.
        OnlineTestInfoFragment info = OnlineTestInfoFragment.newInstance(0, "Info", null, null, null, 4, questions,
                true, null);
        MyActivity activity = show(info);
        tap(info, R.id.cont);

        TopScoresFragment top = (TopScoresFragment) activity.fragmentStack.peek();
        assertEquals(1, ((ViewGroup) top.getView().findViewById(R.id.daily)).getChildCount());
        tap(top, R.id.cont);

        assertQuizOnTop(activity, 4, questions);
    }
}
