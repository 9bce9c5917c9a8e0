package app.onlinetest;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's screens. The fields are filled when the fragment is attached to its activity;
 * index stays -1 while the fragment is not attached, so arguments may only be set before that.
 */
public abstract class BaseFragment extends Fragment {

    int index = -1;
    Bundle arguments;
    FragmentActivity activity;
    FragmentManager fragmentManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
        this.fragmentManager = activity.getFragmentManager();
        this.index = arguments.getInt("index");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        index = -1;
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }
}
