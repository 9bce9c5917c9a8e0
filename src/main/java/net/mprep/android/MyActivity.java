/*
 * Runs the main menu and stacks screens over it. show adds a fragment to container, records it on
 * fragmentStack and hides main. showMainMenu removes every stacked fragment in one transaction and
 * restores main; when pendingScreen asks for the online test, it clears it and opens that screen
 * again. The stack is pushed at once although the commit runs later, so it reflects what was asked
 * for.
 */
package net.mprep.android;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Stack;

import app.onlinetest.OnlineTestInfoFragment;
import app.onlinetest.R;
import net.mprep.android.ds.QuestionListResponse;

/**
 * The app's start: the main menu (main), and the screens, shown one over another in container.
 */
public class MyActivity extends FragmentActivity implements View.OnClickListener {

    public FragmentManager fragmentManager;
    /** The screens shown in container, the top one last. */
    public Stack<Fragment> fragmentStack = new Stack<Fragment>();
    public int screenIndex;
    /** The screen that the main menu is asked to open next. */
    public static String pendingScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_layout);
        fragmentManager = getFragmentManager();
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.online_test).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click but online_test, meaning the register button here, opens RegistrationActivity.
        if (v.getId() == R.id.online_test) {
            showOnlineTest();
        } else {
            startActivity(new Intent(this, RegistrationActivity.class));
        }
    }

    /** Shows a screen in container, over the main menu. */
    public void show(Fragment fragment) {
        fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
        fragmentStack.push(fragment);
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        findViewById(R.id.main).setVisibility(View.INVISIBLE);
    }

    private void showOnlineTest() {
        // Level 1, an empty QuestionListResponse and review set to false, so Continue goes
        // straight to the quiz; screenIndex, 0 unless changed, becomes the screen's index.
        show(OnlineTestInfoFragment.newInstance(screenIndex, getString(R.string.online_test_info), null, null, null,
                1, new QuestionListResponse(), false, null));
    }

    public void showMainMenu() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        while (!fragmentStack.isEmpty()) {
            transaction.remove(fragmentStack.pop());
        }
        transaction.commit();
        findViewById(R.id.container).setVisibility(View.GONE);
        findViewById(R.id.main).setVisibility(View.VISIBLE);
        if ("ONLINE_TEST".equals(pendingScreen)) {
            // Cleared before showing, so the next return to the menu does not reopen it.
            pendingScreen = null;
            showOnlineTest();
        }
    }
}
