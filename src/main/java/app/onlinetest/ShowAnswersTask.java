package app.onlinetest;

/**
 * Opens the answer list from the score screen, posted with a delay.
 */
final class ShowAnswersTask implements Runnable {

    final ScoreFragment fragment;

    ShowAnswersTask(ScoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showAnswers();
    }
}
