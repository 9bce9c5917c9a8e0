package net.mprep.android;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Stack;

import app.onlinetest.R;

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
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, RegistrationActivity.class));
    }

    public void showMainMenu() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        while (!fragmentStack.isEmpty()) {
            transaction.remove(fragmentStack.pop());
        }
        transaction.commit();
        findViewById(R.id.container).setVisibility(View.GONE);
        findViewById(R.id.main).setVisibility(View.VISIBLE);
    }
}
