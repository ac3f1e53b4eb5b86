package com.quatalor.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import com.quatalor.core.utilities.AppPreferenceStore;

/**
 * Base of the SDK's screens. While attached, the fragment listens to its fragment manager's back
 * stack, so onBackStackChanged is called on every push and pop.
 */
public abstract class BaseFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {

    protected AppPreferenceStore mPreferenceStore = null;
    private FragmentManager mBackStackManager = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPreferenceStore = new AppPreferenceStore(context);
        mBackStackManager = getFragmentManager();
        mBackStackManager.addOnBackStackChangedListener(this);
    }

    @Override
    public void onDetach() {
        mBackStackManager.removeOnBackStackChangedListener(this);
        super.onDetach();
    }

    /**
     * The host activity, or null when the fragment is detached or hosted by another kind of
     * activity.
     */
    public BaseActionbarActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActionbarActivity) {
            return (BaseActionbarActivity) activity;
        }
        return null;
    }

    public void setFillrActionBarTitleTitle(String title) {
        BaseActionbarActivity activity = getMainActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            } else {
                activity.setTitle(title);
            }
        }
    }
}
