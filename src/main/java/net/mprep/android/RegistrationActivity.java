/*
 * Collects the registration form and hands it to a ConfirmationFragment: the next button reads the
 * name, city, mobile and email fields as text, adds the confirmation screen to container and swaps
 * main for it.
 */
package net.mprep.android;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.util.Stack;

import app.onlinetest.ConfirmationFragment;
import app.onlinetest.R;

/**
 * The registration form (main); its button shows the entries for confirmation in container.
 */
public class RegistrationActivity extends FragmentActivity implements View.OnClickListener {

    /** The screens shown in container, the top one last. */
    public Stack<Fragment> fragmentStack = new Stack<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity_layout);
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ConfirmationFragment fragment = ConfirmationFragment.newInstance(0, text(R.id.nameEditText),
                text(R.id.cityEditText), text(R.id.mobileEditText), text(R.id.emailEditText));
        // The fragment is pushed right after the commit is scheduled, so fragmentStack names it
        // before it is attached.
        getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        fragmentStack.push(fragment);
        findViewById(R.id.main).setVisibility(View.GONE);
        findViewById(R.id.container).setVisibility(View.VISIBLE);
    }

    private String text(int id) {
        // Each id must be a TextView, or a subclass such as EditText, in the layout.
        return ((TextView) findViewById(id)).getText().toString();
    }
}
