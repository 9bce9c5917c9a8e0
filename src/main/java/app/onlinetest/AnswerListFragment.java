/*
 * Builds the answer-list screen of a finished test. newInstance packs the test's data into a
 * Bundle set on the arguments field. onCreateView inflates the layout and fills answersText from
 * that Bundle's test name and answer count.
 */
package app.onlinetest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The answers of a finished test, opened from the score screen.
 */
public final class AnswerListFragment extends BaseFragment {

    public static AnswerListFragment newInstance(int index, ArrayList answers, String testName, int optionCount,
            Bundle answerMap, int currentQuestion, String sessionId, int min, int sec) {
        AnswerListFragment fragment = new AnswerListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putParcelableArrayList("answerList", answers);
        args.putString("testName", testName);
        args.putInt("optionCount", optionCount);
        args.putBundle("answerMap", answerMap);
        args.putInt("currentQuestion", currentQuestion);
        args.putString("sessionId", sessionId);
        args.putInt("min", min);
        args.putInt("sec", sec);
        // Set on the field before the fragment is attached, since BaseFragment's onAttach reads
        // index from it.
        fragment.arguments = args;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.answer_list_fragment_layout, container, false);
        // A missing list counts as 0 answers; for testName "Maths" with three answers, answers_of
        // is formatted with "Maths" and 3.
        ArrayList answers = arguments.getParcelableArrayList("answerList");
        ((TextView) view.findViewById(R.id.answersText)).setText(getResources().getString(R.string.answers_of,
                arguments.getString("testName"), answers == null ? 0 : answers.size()));
        return view;
    }
}
