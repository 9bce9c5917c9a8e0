/*
 * Shows the end-of-test score screen and leads on to the answer review. newInstance packs the
 * score, time, weekly best, three description texts and the answer data into an arguments Bundle.
 * onCreateView reads them back, hides every text whose value is missing, and logs analytics by
 * test type. onAttach may open a prompt dialog, driven by an attempt count kept in shared
 * preferences. The view-answers button either shows the answers layout and schedules
 * ShowAnswersTask, or calls showAnswers, which swaps this fragment for an AnswerListFragment on
 * the activity's fragment stack.
 */
package app.onlinetest;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.mprep.android.MyActivity;
import net.mprep.android.constants.PrepConstant;
import net.mprep.android.ds.Answer;
import net.mprep.android.utility.ui.VibratingButton;

public final class ScoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Delta table read by decode: each byte, plus a fixed step, turns one character into the next.
     * newInstance and onCreateView both pass the same arguments to decode, so their Bundle keys
     * match.
     */
    private static final byte[] encodedTable = { 48, -1, -12, -17, -25, 3, -6, -22, 4, -4, -5, -27, 4, -8, 5, -25,
            -57, -8, 5, -25, -59, -8, 5, -25, -58, -7, -20, -8, 53, -12, 2, -24, 60, -19, -6, 1, -26, 4, 0 };

    /**
     * Static, so it is shared by every ScoreFragment instance. onClick reads it to choose between
     * the delayed answers view and the immediate switch to showAnswers.
     */
    private static boolean showingAnswers = true;

    /**
     * These fields are copied from the arguments in onCreateView and passed on to
     * AnswerListFragment in showAnswers. They stay null or zero until onCreateView has run.
     */
    String testName;
    int optionCount;
    ArrayList<Answer> answers;
    int questionNumber;
    Bundle answerMap;
    Dialog alertDialog;
    String sessionId;
    int minutes;
    int seconds;

    /**
     * These two layouts are toggled against each other: one is GONE whenever the other is VISIBLE.
     */
    LinearLayout answersLayout;
    RelativeLayout scoreLayout;
    String scoreValue;

    // Derives another package name from this app's one and hands it to the AppLauncher
    static void openRelatedApp(final ScoreFragment fragment, final int variant) {
        String packageName = fragment.activity.getApplicationContext().getPackageName();
        // Variants 1 and 2 replace the same decoded substring, each with a different replacement.
        // Any other variant leaves the package name unchanged, so AppLauncher gets this app's own
        // package.
        if (variant == 1) {
            packageName = packageName.replace(decode(28, -2, -34), decode(32, 0, -34));
        } else if (variant == 2) {
            packageName = packageName.replace(decode(28, -2, -34), decode(0, -2, -34));
        }
        AppLauncher.open(fragment.activity, packageName);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container) {

        // With a container and attachToRoot false, the root gets layout params of the container's
        // type, which the cast on the next line expects to be FrameLayout params.
        final View view = inflater.inflate(R.layout.score_fragment_layout, container, false);

        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        final int displayMargin = (int) getResources().getDimension(R.dimen.screen_padding);
        final int index = this.arguments.getInt("index");
        // The left margin grows with stack depth: index 0 gives one screen_padding, index 2 gives
        // three. The view is right-aligned inside that margin.
        params.setMargins(displayMargin * (index + 1), 0, 0, 0);
        params.gravity = Gravity.RIGHT;
        view.setLayoutParams(params);

        final TextView title = (TextView) view.findViewById(R.id.includedTitle).findViewById(R.id.titleView);
        title.setText(this.getResources().getString(R.string.your_score));

        // FontHelper is a lazily created shared instance, also created on demand in onClick.
        if (FontHelper.instance == null) {
            FontHelper.instance = new FontHelper();
        }
        // Package names containing ".hindi." skip the custom typefaces on the title and labels.
        // Every getTypeface result may be null, so each use is guarded.
        final boolean isEnglishPackage = !this.activity.getApplicationContext().getPackageName().contains(".hindi.");
        if (isEnglishPackage) {
            Typeface ubuntuMed = FontHelper.instance.getTypeface(2, this.activity);
            if (ubuntuMed != null) {
                title.setTypeface(ubuntuMed);
            }
        }

        final TextView scoreText = (TextView) view.findViewById(R.id.scoreText);
        final TextView timeText = (TextView) view.findViewById(R.id.timeText);
        final TextView weeklyBestView = (TextView) view.findViewById(R.id.weeklyBestView);
        final TextView weeklyBest = (TextView) view.findViewById(R.id.weeklyBest);

        final TextView desc1 = (TextView) view.findViewById(R.id.desc1);
        final TextView desc2 = (TextView) view.findViewById(R.id.desc2);
        final TextView desc3 = (TextView) view.findViewById(R.id.desc3);

        // The score and time values get their typefaces whatever the package; only the labels
        // depend on isEnglishPackage.
        final Typeface tf = FontHelper.instance.getTypeface(4, this.activity);
        if (tf != null) {
            scoreText.setTypeface(tf);
        }

        final Typeface timeTf = FontHelper.instance.getTypeface(2, this.activity);
        if (timeTf != null) {
            timeText.setTypeface(timeTf);
        }

        if (isEnglishPackage) {
            final Typeface timeLabelTf = FontHelper.instance.getTypeface(2, this.activity);
            if (timeLabelTf != null) {
                ((TextView) view.findViewById(R.id.timeLabel)).setTypeface(timeLabelTf);
            }

            final Typeface weeklyBestViewTf = FontHelper.instance.getTypeface(2, this.activity);
            if (weeklyBestViewTf != null) {
                weeklyBestView.setTypeface(weeklyBestViewTf);
            }

            final Typeface weeklyBestTf = FontHelper.instance.getTypeface(2, this.activity);
            if (weeklyBestTf != null) {
                weeklyBest.setTypeface(weeklyBestTf);
            }
        }

        // Reads the keys written by newInstance. Missing int keys come back as 0 and missing
        // strings as null.
        this.answers = this.arguments.<Answer>getParcelableArrayList("answerList");
        this.testName = this.arguments.getString(decode(8, -1, 17));
        this.optionCount = this.arguments.getInt(decode(25, -3, 29));
        this.answerMap = this.arguments.getBundle("answerMap");
        this.questionNumber = this.arguments.getInt("currentQuestion");
        this.sessionId = this.arguments.getString("sessionId");
        this.minutes = this.arguments.getInt("min");
        this.seconds = this.arguments.getInt("sec");
        this.scoreValue = this.arguments.getString(decode(4, -2, 35));
        final String time = this.arguments.getString("time");
        final String weeklyBestText = this.arguments.getString("weeklyBest");

        final String desc1Text = this.arguments.getString(decode(17, -2, 20));
        final String desc2Text = this.arguments.getString(decode(21, -2, 20));
        final String desc3Text = this.arguments.getString(decode(13, -2, 20));

        // A length of 0 marks a value as absent: null, empty, or the literal text "null" in any
        // case. For example, "NULL" hides the view just as null does.
        final int scoreLen = this.scoreValue == null || this.scoreValue.equals("")
                || this.scoreValue.equalsIgnoreCase("null") ? 0 : this.scoreValue.length();
        final int timeLen = time == null || time.equals("") || time.equalsIgnoreCase("null") ? 0 : time.length();
        final int weeklyLen = weeklyBestText == null || weeklyBestText.equals("")
                || weeklyBestText.equalsIgnoreCase("null") ? 0 : weeklyBestText.length();
        final int desc1Len = desc1Text == null || desc1Text.equals("") || desc1Text.equalsIgnoreCase("null") ? 0
                : desc1Text.length();
        final int desc2Len = desc2Text == null || desc2Text.equals("") || desc2Text.equalsIgnoreCase("null") ? 0
                : desc2Text.length();
        final int desc3Len = desc3Text == null || desc3Text.equals("") || desc3Text.equalsIgnoreCase("null") ? 0
                : desc3Text.length();

        // Held in a local so the same score string reaches both the view and the analytics events.
        final String finalScoreValue = this.scoreValue;
        if (scoreLen > 0) {
            scoreText.setText(finalScoreValue);
        } else {
            scoreText.setVisibility(View.GONE);
        }
        if (timeLen > 0) {
            timeText.setText(time);
        } else {
            timeText.setVisibility(View.GONE);
        }
        if (weeklyLen > 0) {
            weeklyBest.setText(weeklyBestText);
        } else {
            weeklyBest.setVisibility(View.GONE);
        }

        if (desc1Len > 0) {
            desc1.setText(desc1Text);
        } else {
            desc1.setVisibility(View.GONE);
        }
        if (desc2Len > 0) {
            desc2.setText(desc2Text);
        } else {
            desc2.setVisibility(View.GONE);
        }
        if (desc3Len > 0) {
            desc3.setText(desc3Text);
        } else {
            desc3.setVisibility(View.GONE);
        }

        // The weekly-best label copies its value view's visibility, so the label never shows
        // without a value.
        weeklyBestView.setVisibility(weeklyBest.getVisibility());

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.view_answers).setOnClickListener(this);
        view.findViewById(R.id.main_menu).setOnClickListener(this);

        this.answersLayout = (LinearLayout) view.findViewById(R.id.ll1);
        this.scoreLayout = (RelativeLayout) view.findViewById(R.id.ll2);
        // The score layout is shown first; the answers layout only appears through onClick.
        this.answersLayout.setVisibility(View.GONE);
        this.scoreLayout.setVisibility(View.VISIBLE);

        // Analytics calls are wrapped so any exception is swallowed and the score screen still
        // returns. Test types other than PRACTICE and ONLINE log nothing.
        if (QuizFragment.testType == QuizFragment.PRACTICE) {
            try {
                Analytics.trackScreen("Practice Test Score",
                        new Event(decode(0, -6, 17), PrepConstant.APP_LABEL));
                Analytics.trackEvent("Practice_Test_Finish",
                        new Event(decode(4, -2, 35), finalScoreValue, "time", time,
                                decode(0, -6, 17), PrepConstant.APP_LABEL));
            } catch (final Exception ignored) {
            }
        } else if (QuizFragment.testType == QuizFragment.ONLINE) {
            try {
                Analytics.trackScreen("Online Test Score",
                        new Event(decode(0, -6, 17), PrepConstant.APP_LABEL));
                Analytics.trackEvent("Online_Test_Finish",
                        new Event(decode(4, -2, 35), finalScoreValue, "time", time,
                                decode(0, -6, 17), PrepConstant.APP_LABEL));
            } catch (final Exception ignored) {
            }
        }

        return view;
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The activity field is read only after super.onAttach has run.
        final Context applicationContext = this.activity.getApplicationContext();
        final String attemptsKey = AttemptStore.ATTEMPTS_KEY;
        // The stored count is read as a string with "" as the default, so an unset preference
        // produces an empty byte array.
        final byte[] attemptsContainer = applicationContext.getSharedPreferences(AttemptStore.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(attemptsKey, "").getBytes();
        // Defaults to 1 when nothing is stored or the stored text is not an integer.
        int numberOfAttempts = 1;
        if (attemptsContainer != null && attemptsContainer.length > 0) {
            try {
                numberOfAttempts = Integer.parseInt(new String(attemptsContainer));

            } catch (final Exception ignored) {
            }
        }

        final int attempts = numberOfAttempts;
        final int type = QuizFragment.testType;
        // The dialog opens only for online tests on every tenth attempt. With 10, 20 or 30 it
        // shows; with 15 it does not; 0 is excluded by attempts > 1 even though 0 % 10 is 0.
        if (attempts > 1 && attempts % 10 == 0 && (type == QuizFragment.ONLINE)) {
            this.alertDialog = new Dialog(this.activity, R.style.customDialogTheme);
            final LayoutInflater inflater = LayoutInflater.from(this.activity);
            final View customlayout = inflater.inflate(R.layout.score_alert_dialog_layout, null);
            this.alertDialog.setContentView(customlayout);
            ((TextView) customlayout.findViewById(R.id.message)).setText(this.getResources().getString(R.string.score_alert_text));
            ((ImageView) customlayout.findViewById(R.id.message_icon)).setImageDrawable(this.getResources().getDrawable(R.drawable.ques));

            final VibratingButton buttonPositive = (VibratingButton) customlayout.findViewById(R.id.positiveButton);
            final VibratingButton buttonNegative = (VibratingButton) customlayout.findViewById(R.id.negativeButton);

            // Each listener receives this fragment so it can act on it when tapped.
            buttonPositive.setOnClickListener(new AlertPositiveListener(this));
            buttonNegative.setOnClickListener(new AlertNegativeListener(this));

            this.alertDialog.show();
        }
    }

    /**
     * Builds a fragment whose arguments use the same keys onCreateView reads. Any key renamed here
     * must also change there.
     */
    public static ScoreFragment newInstance(final int index, final ArrayList answers, final String testName,
            final int optionCount, final Bundle answerMap, final int currentQuestion, final String sessionId,
            final int min, final int sec, final String score, final String time, final String weeklyBest,
            final String desc1, final String desc2, final String desc3) {

        final ScoreFragment fragment = new ScoreFragment();
        final Bundle args = new Bundle();

        args.putInt("index", index);
        args.putParcelableArrayList("answerList", answers);
        args.putString(decode(8, -1, 17), testName);
        args.putInt(decode(25, -3, 29), optionCount);
        args.putBundle("answerMap", answerMap);
        args.putInt("currentQuestion", currentQuestion);
        args.putString("sessionId", sessionId);
        args.putInt("min", min);
        args.putInt("sec", sec);
        args.putString(decode(4, -2, 35), score);
        args.putString("time", time);
        args.putString("weeklyBest", weeklyBest);

        args.putString(decode(17, -2, 20), desc1);
        args.putString(decode(21, -2, 20), desc2);
        args.putString(decode(13, -2, 20), desc3);

        // Refuses to attach arguments to a fragment whose index is already zero or more.
        if (fragment.index >= 0) {
            throw new IllegalStateException("Fragment already active");
        }
        fragment.arguments = args;

        return fragment;
    }

    // Rebuilds an obfuscated string from the encoded table
    private static String decode(int offset, final int lengthDelta, final int base) {
        // The first character is base + 80, and the result is lengthDelta + 7 characters long.
        // Each later character is the previous one plus table[offset] + 9, with offset advancing
        // by one. For example, decode(28, -2, -34) yields 5 characters and consumes table[28..31].
        int c = base + 80;
        final int length = lengthDelta + 7;
        final byte[] table = ScoreFragment.encodedTable;
        int i = 0;
        final byte[] container = new byte[length];
        if (table == null) {
            c = length + offset++ + 9;
        }
        while (true) {
            // c is kept as an int and cut down to its low byte only when stored.
            container[i] = (byte) c;
            if (++i >= length) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to a
                // char whose high byte is zero.
                return new String(container, 0);
            }
            final byte b = table[offset];
            offset++;
            c = c + b + 9;
        }
    }

    @Override
    public final void onClick(final View v) {
        // For practice tests, pendingScreen is set before returning to the main menu, so
        // MyActivity can read it as part of showMainMenu.
        if (v.getId() == R.id.main_menu) {
            final MyActivity myActivity = (MyActivity) this.activity;
            if (QuizFragment.testType == QuizFragment.PRACTICE) {
                MyActivity.pendingScreen = "ONLINE_TEST";
            }

            myActivity.showMainMenu();
        } else if (v.getId() == R.id.view_answers) {

            // showingAnswers is static and starts true, so this branch runs unless it has been
            // cleared.
            if (showingAnswers) {
                this.answersLayout.setVisibility(View.VISIBLE);
                this.scoreLayout.setVisibility(View.GONE);
                // The font is applied to the answers layout except when APP_VARIANT equals the
                // decoded value.
                if (!PrepConstant.APP_VARIANT.equals(decode(38, -5, 21))) {
                    if (FontHelper.instance == null) {
                        FontHelper.instance = new FontHelper();
                    }
                    FontHelper.instance.applyFont(this.answersLayout, this.activity);
                }

                // The Handler is created on the calling (UI) thread, and ShowAnswersTask runs on
                // it after 3000 ms. showAnswers returns early if the fragment has been detached by
                // then.
                final Handler delayHandler = new Handler();
                delayHandler.postDelayed(new ShowAnswersTask(this), 3000);

            } else {
                // Restores the score layout and moves straight on to the answer list without any
                // delay.
                this.answersLayout.setVisibility(View.GONE);
                this.scoreLayout.setVisibility(View.VISIBLE);
                showAnswers();
            }

        }
    }

    final void showAnswers() {
        final MyActivity myActivity = (MyActivity) this.activity;
        // Covers clicks or delayed tasks that arrive after the fragment has left its activity.
        if (myActivity == null || !this.isAdded()) {
            return;
        }

        // Committing on a destroyed FragmentManager throws, so the switch is skipped instead.
        if (myActivity.fragmentManager != null && myActivity.fragmentManager.isDestroyed()) {
            return;
        }

        // Forwards the fields captured in onCreateView, so showAnswers must not run before
        // onCreateView.
        final AnswerListFragment answerListFragment = AnswerListFragment.newInstance(myActivity.screenIndex,
                this.answers, this.testName, this.optionCount, this.answerMap, this.questionNumber, this.sessionId,
                this.minutes, this.seconds);

        final FragmentTransaction fTransaction = myActivity.fragmentManager.beginTransaction();
        fTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        // Removes this fragment and replaces the container contents in one animated transaction.
        fTransaction.remove(this);
        fTransaction.replace(R.id.container, answerListFragment);
        fTransaction.commit();

        // Swaps the top of fragmentStack so it matches the fragment now shown.
        myActivity.fragmentStack.pop();
        myActivity.fragmentStack.push(answerListFragment);
    }
}
