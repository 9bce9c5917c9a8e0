/*
 * Checks what ScoreFragment shows, where its buttons lead and when it offers the related app, each
 * time in a fresh MyActivity opened through Screens.show and tapped through Screens.tap, which
 * idle the main looper so fragment changes take effect. QuizFragment.testType and
 * MyActivity.pendingScreen are static and reset before each test, since the fragment acts
 * differently after an online test and after practice. score() builds a fragment for two answers
 * in Maths with four options, and setAttempts writes the attempt count the fragment reacts to into
 * AttemptStore's preferences.
 */
package app.onlinetest;

import static app.onlinetest.Screens.show;
import static app.onlinetest.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import net.mprep.android.MyActivity;
import net.mprep.android.ds.Answer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

    @Before
    public void onlineTest() {
        // ONLINE is the starting case; tests switch to PRACTICE for the other path.
        QuizFragment.testType = QuizFragment.ONLINE;
        MyActivity.pendingScreen = null;
    }

    private static ScoreFragment score(String score, String time, String weeklyBest, String desc1, String desc2,
            String desc3) {
        // Of these arguments the tests check the subject Maths, the two Answers, 4 as optionCount
        // and the six display strings at the end.
        return ScoreFragment.newInstance(0, new ArrayList<>(Arrays.asList(new Answer(), new Answer())), "Maths", 4,
                new Bundle(), 2, "session", 5, 30, score, time, weeklyBest, desc1, desc2, desc3);
    }

    private static ScoreFragment score() {
        return score("8/10", "5:30", "9/10", "Well done", "Top 10%", "Try the next level");
    }

    /**
     * A null text means the view must be GONE; otherwise it must be visible with exactly that
     * text.
     */
    private static void assertShows(ScoreFragment fragment, int id, String text) {
        TextView view = (TextView) fragment.getView().findViewById(id);
        assertEquals(text == null ? View.GONE : View.VISIBLE, view.getVisibility());
        if (text != null) {
            assertEquals(text, view.getText().toString());
        }
    }

    /**
     * commit() writes synchronously, so the count is in place before the next fragment is shown.
     */
    private static void setAttempts(String count) {
        RuntimeEnvironment.getApplication().getSharedPreferences(AttemptStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AttemptStore.ATTEMPTS_KEY, count).commit();
    }

    @Test
    public void showsEachValueAndHidesMissingOnes() {
        ScoreFragment full = score();
        show(full);
        assertShows(full, R.id.scoreText, "8/10");
        assertShows(full, R.id.timeText, "5:30");
        assertShows(full, R.id.weeklyBest, "9/10");
        assertEquals(View.VISIBLE, full.getView().findViewById(R.id.weeklyBestView).getVisibility());
        assertShows(full, R.id.desc1, "Well done");
        assertShows(full, R.id.desc2, "Top 10%");
        assertShows(full, R.id.desc3, "Try the next level");
        assertEquals(View.VISIBLE, full.scoreLayout.getVisibility());
        assertEquals(View.GONE, full.answersLayout.getVisibility());

        // null, empty, "NULL" and "null" all count as missing; a missing weekly best hides
        // weeklyBestView as well as the value.
        ScoreFragment empty = score(null, "", "NULL", "null", null, "");
        show(empty);
        for (int id : new int[] {R.id.scoreText, R.id.timeText, R.id.weeklyBest, R.id.weeklyBestView, R.id.desc1,
                R.id.desc2, R.id.desc3}) {
            assertShows(empty, id, null);
        }
    }

    @Test
    public void viewAnswersOpensTheAnswerListAfterThreeSeconds() {
        ScoreFragment fragment = score();
        MyActivity activity = show(fragment);

        // The tap swaps the score layout for the answers layout at once but keeps the score
        // fragment on top; the answer list replaces it only after three seconds of looper time.
        tap(fragment, R.id.view_answers);
        assertEquals(View.VISIBLE, fragment.answersLayout.getVisibility());
        assertEquals(View.GONE, fragment.scoreLayout.getVisibility());
        assertSame(fragment, activity.fragmentStack.peek());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AnswerListFragment answers = (AnswerListFragment) activity.fragmentStack.peek();
        assertTrue(answers.isAdded());
        assertSame(activity.findViewById(R.id.container), answers.getView().getParent());
        assertFalse(fragment.isAdded());
        assertEquals(1, activity.fragmentStack.size());
        // The header combines the subject with the answer count, here two.
        assertEquals("Answers of Maths: 2",
                ((TextView) answers.getView().findViewById(R.id.answersText)).getText().toString());
        assertEquals(4, answers.arguments.getInt("optionCount"));
    }

    @Test
    public void mainMenuLeavesTheScreensAndAfterPracticeOpensTheOnlineTest() {
        ScoreFragment online = score();
        MyActivity activity = show(online);
        // After an online test, the main menu returns to the main layout with an empty stack.
        tap(online, R.id.main_menu);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        assertTrue(activity.fragmentStack.isEmpty());
        assertFalse(online.isAdded());
        assertNull(MyActivity.pendingScreen);

        QuizFragment.testType = QuizFragment.PRACTICE;
        ScoreFragment practice = score();
        activity = show(practice);
        // After practice, the same button replaces the score with OnlineTestInfoFragment, leaving
        // one screen in the container.
        tap(practice, R.id.main_menu);
        assertFalse(practice.isAdded());
        assertEquals(1, activity.fragmentStack.size());
        assertTrue(((OnlineTestInfoFragment) activity.fragmentStack.peek()).isAdded());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
        assertNull(MyActivity.pendingScreen);
    }

    @Test
    public void everyTenthOnlineAttemptOffersTheRelatedApp() {
        // Stored counts of 9 after an online test and 10 after practice show no dialog; below,
        // online tests with 10, 20 and 30 do show the prompt.
        setAttempts("9");
        show(score());
        QuizFragment.testType = QuizFragment.PRACTICE;
        setAttempts("10");
        show(score());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        QuizFragment.testType = QuizFragment.ONLINE;
        ScoreFragment declined = score();
        show(declined);
        // The prompt is the fragment's alertDialog, with the score_alert_text message and the ques
        // icon.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertSame(declined.alertDialog, alert);
        assertTrue(alert.isShowing());
        assertEquals(declined.getResources().getString(R.string.score_alert_text),
                ((TextView) alert.findViewById(R.id.message)).getText().toString());
        assertEquals(R.drawable.ques,
                shadowOf(((ImageView) alert.findViewById(R.id.message_icon)).getDrawable()).getCreatedFromResId());
        // Declining closes the prompt and starts nothing.
        alert.findViewById(R.id.negativeButton).performClick();
        assertFalse(alert.isShowing());
        assertNull(shadowOf(declined.activity).getNextStartedActivity());

        setAttempts("20");
        ScoreFragment accepted = score();
        show(accepted);
        // Accepting closes the prompt and starts a launcher intent for the offered package.
        accepted.alertDialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(accepted.alertDialog.isShowing());
        assertTrue(shadowOf(accepted.activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_LAUNCHER));

        // Once no app answers for the package, yes opens its store page.
        shadowOf(accepted.activity.getPackageManager()).removePackage(accepted.activity.getPackageName());
        setAttempts("30");
        ScoreFragment toStore = score();
        show(toStore);
        toStore.alertDialog.findViewById(R.id.positiveButton).performClick();
        // With that package removed, accepting falls back to a market: store link.
        assertEquals("market", shadowOf(toStore.activity).getNextStartedActivity().getData().getScheme());
    }
}
