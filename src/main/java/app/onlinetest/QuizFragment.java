package app.onlinetest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.mprep.android.ds.QuestionListResponse;

/**
 * The quiz screen, reached from the online-test screens. It shows that the quiz has started and
 * counts the online attempt that ScoreFragment reads.
 */
public final class QuizFragment extends BaseFragment {

    public static final int PRACTICE = 1;
    public static final int ONLINE = 2;

    /** The type of the test last started. */
    public static int testType;

    public static QuizFragment newInstance(int index, int level, QuestionListResponse questions) {
        QuizFragment fragment = new QuizFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("level", level);
        args.putParcelable("questions", questions);
        fragment.arguments = args;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.quiz_fragment_layout, container, false);
        TextView quizText = (TextView) view.findViewById(R.id.quizText);
        quizText.setText(getResources().getString(R.string.quiz_started, arguments.getInt("level")));

        testType = ONLINE;
        // The attempt count is stored as text, as ScoreFragment reads it.
        Context context = activity.getApplicationContext();
        int attempts = 0;
        try {
            attempts = Integer.parseInt(context.getSharedPreferences(AttemptStore.PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(AttemptStore.ATTEMPTS_KEY, "0"));
        } catch (NumberFormatException ignored) {
        }
        if (AttemptStore.instance == null) {
            AttemptStore.instance = new AttemptStore();
        }
        AttemptStore.instance.save(context, String.valueOf(attempts + 1), AttemptStore.ATTEMPTS_KEY);
        return view;
    }
}
