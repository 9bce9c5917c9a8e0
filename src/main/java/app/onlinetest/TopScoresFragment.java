/*
 * Shows up to four leaderboard pages (daily, weekly, monthly, latest) before a quiz starts.
 * onCreateView reads the level, the question list and a Bundle of score pages from its arguments.
 * It rebuilds the page list from Bundle entries named by a decoded prefix plus the page number,
 * then populateScores adds one row per Scorer to each page's box. Only the daily box is visible at
 * first. Each click on the continue view shows the next box and advances pageIndex; the click on
 * the last page replaces this fragment with a QuizFragment built from the level and the questions.
 */
package app.onlinetest;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.mprep.android.MyActivity;
import net.mprep.android.ds.QuestionListResponse;
import net.mprep.android.ds.Scorer;

public final class TopScoresFragment extends BaseFragment implements View.OnClickListener {

    /**
     * questions and level are not shown on screen; they are handed to QuizFragment when the last
     * page is passed.
     */
    QuestionListResponse questions;
    int level;
    View rootView;
    /**
     * scorePages is null when the arguments carry no pages Bundle, and pageCount then stays 0.
     */
    ArrayList<ArrayList<Scorer>> scorePages;
    int pageCount;
    /**
     * pageIndex is the number of continue clicks taken so far. Together with pageCount it decides
     * whether the next click reveals a box or starts the quiz.
     */
    int pageIndex;
    Bundle pagesBundle;

    private static final byte[] encodedTable = { 6, -14, 16, 3, -9, 8, 1, -32, 31, 12, 3, -32, 21, 16, -1, 1, 1, 7,
            -12, 4, -9, 3, -14, 14, 5, -11, -23, 31, 12, 3 };

    // Rebuilds an obfuscated string from the encoded table
    static String decode(final int lengthDelta, int offset, final int base) {
        // The result is lengthDelta + 20 characters long, and the first character is base + 112.
        // Each later character is the previous one plus table[offset] - 2. For example,
        // decode(-16, 19, -3) yields 4 characters from table[19..21], and decode(0, 0, 1) yields
        // 20 characters from table[0..18].
        final int length = lengthDelta + 20;
        int i = 0;
        int c = base + 112;
        final byte[] table = encodedTable;
        final byte[] container = new byte[length];
        if (table == null) {
            c = length + offset++ - 2;
        }
        while (true) {
            container[i] = (byte) c;
            if (++i >= length) {
                // hibyte 0 makes each stored byte one char with a zero high byte.
                return new String(container, 0);
            }
            final byte b = table[offset];
            offset++;
            c = c + b - 2;
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container) {

        final View view = inflater.inflate(R.layout.top_score_fragment_layout, container, false);

        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

        final int displayMargin = (int) this.getResources().getDimension(R.dimen.screen_padding);
        final int index = this.arguments.getInt("index");
        // Same depth-based margin as ScoreFragment: index 1 gives a left margin of two
        // screen_padding units.
        params.setMargins(displayMargin * (index + 1), 0, 0, 0);
        params.gravity = Gravity.RIGHT;
        view.setLayoutParams(params);

        this.level = this.arguments.getInt(decode(-16, 19, -3));
        this.questions = this.arguments.getParcelable(decode(0, 0, 1));
        this.pagesBundle = this.arguments.getBundle(decode(-11, 22, 3));
        // Without a pages Bundle nothing is read, and populateScores gets count 0, so no rows are
        // added.
        this.scorePages = this.pagesBundle == null ? null : new ArrayList<ArrayList<Scorer>>();
        if (this.scorePages != null) {
            // The page count is the Bundle's size, and entries are read as prefix + 0 up to prefix
            // + (size - 1). A Bundle of 4 entries therefore needs those exact four keys.
            this.pageCount = this.pagesBundle.size();
            this.pageIndex = 0;
            for (int i = 0; i < this.pageCount; i++) {
                this.scorePages.add((ArrayList) this.pagesBundle.get(decode(-11, 22, 3) + i));
            }
        }

        // This must run before any click, because onClick only changes which box is visible and
        // never adds rows.
        populateScores(this.scorePages, (ViewGroup) view, this.pageCount);

        view.findViewById(R.id.cont).setOnClickListener(this);

        this.rootView = view;
        return view;
    }

    private void populateScores(final ArrayList<ArrayList<Scorer>> pages, final ViewGroup container, final int count) {

        // Starts with only the daily box visible; onClick reveals the others one at a time.
        final ViewGroup weekBox = (ViewGroup) container.findViewById(R.id.weekly);
        final ViewGroup monthBox = (ViewGroup) container.findViewById(R.id.monthly);
        final ViewGroup dayBox = (ViewGroup) container.findViewById(R.id.daily);
        final ViewGroup lastBox = (ViewGroup) container.findViewById(R.id.latest);
        weekBox.setVisibility(View.GONE);
        monthBox.setVisibility(View.GONE);
        dayBox.setVisibility(View.VISIBLE);
        lastBox.setVisibility(View.GONE);
        // The page position picks the box: 0 daily, 1 weekly, 2 monthly, 3 latest. Positions 4 and
        // above match no case and are not drawn.
        for (int i = 0; i < count; i++) {
            switch (i) {
            case 0:
                final ArrayList<Scorer> dayScores = pages.get(0);
                final ViewGroup dayParent = (ViewGroup) container.findViewById(R.id.daily);
                for (int j = 0; j < dayScores.size(); j++) {
                    final Scorer scorer = dayScores.get(j);
                    final LayoutInflater layoutInflater = (LayoutInflater) this.activity
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    // With a null root, the row's XML layout params are dropped and addView gives
                    // it the parent's defaults.
                    final View addView = layoutInflater.inflate(R.layout.top_score_fragment_support_layout, null);
                    if (j % 2 == 1) {
                        // Color.BLACK (0xFF000000) masked with 0x80ffffff gives 0x80000000, a
                        // half-transparent black. Odd rows (j = 1, 3, ...) get this stripe.
                        addView.setBackgroundColor(Color.BLACK & 0x80ffffff);
                    }
                    final TextView name = (TextView) addView.findViewById(R.id.nameText);
                    final TextView score = (TextView) addView.findViewById(R.id.scoreText);
                    name.setText(scorer.getName());
                    score.setText(scorer.getScore());
                    dayParent.addView(addView);
                }
                break;

            case 1:
                // Same row building as the daily page, placed into the weekly box.
                final ArrayList<Scorer> weekScores = pages.get(1);
                final ViewGroup weekParent = (ViewGroup) container.findViewById(R.id.weekly);
                for (int j = 0; j < weekScores.size(); j++) {
                    final Scorer scorer = weekScores.get(j);
                    final LayoutInflater layoutInflater = (LayoutInflater) this.activity
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    final View addView = layoutInflater.inflate(R.layout.top_score_fragment_support_layout, null);
                    if (j % 2 == 1) {
                        addView.setBackgroundColor(Color.BLACK & 0x80ffffff);
                    }
                    final TextView name = (TextView) addView.findViewById(R.id.nameText);
                    final TextView score = (TextView) addView.findViewById(R.id.scoreText);
                    name.setText(scorer.getName());
                    score.setText(scorer.getScore());
                    weekParent.addView(addView);
                }
                break;

            case 2:
                // Same row building, placed into the monthly box.
                final ArrayList<Scorer> monthScores = pages.get(2);
                final ViewGroup monParent = (ViewGroup) container.findViewById(R.id.monthly);
                for (int j = 0; j < monthScores.size(); j++) {
                    final Scorer scorer = monthScores.get(j);
                    final LayoutInflater layoutInflater = (LayoutInflater) this.activity
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    final View addView = layoutInflater.inflate(R.layout.top_score_fragment_support_layout, null);
                    if (j % 2 == 1) {
                        addView.setBackgroundColor(Color.BLACK & 0x80ffffff);
                    }
                    final TextView name = (TextView) addView.findViewById(R.id.nameText);
                    final TextView score = (TextView) addView.findViewById(R.id.scoreText);
                    name.setText(scorer.getName());
                    score.setText(scorer.getScore());
                    monParent.addView(addView);
                }
                break;

            case 3:
                // Same row building, placed into the latest box.
                final ArrayList<Scorer> lastscores = pages.get(3);
                final ViewGroup lastParent = (ViewGroup) container.findViewById(R.id.latest);
                for (int j = 0; j < lastscores.size(); j++) {
                    final Scorer scorer = lastscores.get(j);
                    final LayoutInflater layoutInflater = (LayoutInflater) this.activity
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    final View addView = layoutInflater.inflate(R.layout.top_score_fragment_support_layout, null);
                    if (j % 2 == 1) {
                        addView.setBackgroundColor(Color.BLACK & 0x80ffffff);
                    }
                    final TextView name = (TextView) addView.findViewById(R.id.nameText);
                    final TextView score = (TextView) addView.findViewById(R.id.scoreText);
                    name.setText(scorer.getName());
                    score.setText(scorer.getScore());
                    lastParent.addView(addView);
                }
                break;
            }
        }
    }

    @Override
    public final void onClick(final View v) {
        if (v.getId() == R.id.cont) {
            // The last page starts the quiz. With 4 pages, clicks at pageIndex 0, 1 and 2 reveal
            // weekly, monthly and latest, and the click at pageIndex 3 opens the quiz. With no
            // pages, the first click opens it.
            if (this.pageCount <= (this.pageIndex + 1)) {
                // Guards against a click arriving after detach, when there is no activity to
                // switch fragments in.
                final MyActivity myActivity = (MyActivity) this.activity;
                if (myActivity == null || !this.isAdded()) {
                    return;
                }

                // A destroyed FragmentManager cannot commit, so the quiz is not started.
                if (myActivity.fragmentManager != null && myActivity.fragmentManager.isDestroyed()) {
                    return;
                }
                final QuizFragment quizFragment = QuizFragment.newInstance(myActivity.screenIndex, this.level,
                        this.questions);

                final FragmentTransaction fTransaction = myActivity.fragmentManager.beginTransaction();
                fTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);

                // Removes this fragment and puts the quiz in the container within one animated
                // transaction.
                fTransaction.remove(this);
                fTransaction.replace(R.id.container, quizFragment);
                fTransaction.commit();

                // The container must be visible and the main view hidden for the quiz to be seen.
                final View main = myActivity.findViewById(R.id.main);
                final View container = myActivity.findViewById(R.id.container);
                container.setVisibility(View.VISIBLE);
                main.setVisibility(View.INVISIBLE);
                // Replaces this fragment at the top of fragmentStack with the quiz, so the stack
                // matches the screen.
                myActivity.fragmentStack.pop();
                myActivity.fragmentStack.push(quizFragment);
            } else {
                // Each case shows only the box for the next page. With more than four pages,
                // clicks past pageIndex 2 match no case and only advance pageIndex.
                switch (this.pageIndex) {
                case 0:
                    final ViewGroup dayBox = (ViewGroup) this.rootView.findViewById(R.id.daily);
                    final ViewGroup weekBox = (ViewGroup) this.rootView.findViewById(R.id.weekly);
                    final ViewGroup monthBox = (ViewGroup) this.rootView.findViewById(R.id.monthly);
                    final ViewGroup lastBox = (ViewGroup) this.rootView.findViewById(R.id.latest);

                    dayBox.setVisibility(View.GONE);
                    weekBox.setVisibility(View.VISIBLE);
                    monthBox.setVisibility(View.GONE);
                    lastBox.setVisibility(View.GONE);
                    break;
                case 1:
                    final ViewGroup dayBox1 = (ViewGroup) this.rootView.findViewById(R.id.daily);
                    final ViewGroup weekBox1 = (ViewGroup) this.rootView.findViewById(R.id.weekly);
                    final ViewGroup monthBox1 = (ViewGroup) this.rootView.findViewById(R.id.monthly);
                    final ViewGroup lastBox1 = (ViewGroup) this.rootView.findViewById(R.id.latest);

                    dayBox1.setVisibility(View.GONE);
                    weekBox1.setVisibility(View.GONE);
                    monthBox1.setVisibility(View.VISIBLE);
                    lastBox1.setVisibility(View.GONE);
                    break;
                case 2:
                    final ViewGroup dayBox2 = (ViewGroup) this.rootView.findViewById(R.id.daily);
                    final ViewGroup weekBox2 = (ViewGroup) this.rootView.findViewById(R.id.weekly);
                    final ViewGroup monthBox2 = (ViewGroup) this.rootView.findViewById(R.id.monthly);
                    final ViewGroup lastBox2 = (ViewGroup) this.rootView.findViewById(R.id.latest);

                    dayBox2.setVisibility(View.GONE);
                    weekBox2.setVisibility(View.GONE);
                    monthBox2.setVisibility(View.GONE);
                    lastBox2.setVisibility(View.VISIBLE);
                    break;
                }
                // Advanced after the switch, so the case always matches the page just left, never
                // the one being revealed.
                this.pageIndex = this.pageIndex + 1;
            }
        }
    }
}
