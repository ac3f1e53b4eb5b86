/*
 * Base for the info page fragments: it sets the host activity's title from a string resource and
 * reports whether the fragment is both attached and visible.
 */
package com.quatalor.infopages;

import com.quatalor.core.BaseActionbarActivity;
import com.quatalor.core.BaseFragment;

import org.androidannotations.annotations.EFragment;

@SuppressWarnings("squid:S2160")
@EFragment
public class BaseInfoFragment extends BaseFragment {

    @Override
    public void onBackStackChanged() {
        //Not required everywhere. Intended to be overridden.
    }

    /**
     * Does nothing when getMainActivity returns null, so a detached fragment cannot fail here.
     */
    public void setTitle(int titleId) {
        BaseActionbarActivity activity = getMainActivity();
        if (activity != null) {
            activity.setTitle(getString(titleId));
        }
    }

    public boolean isActive() {
        return isAdded() && isVisible();
    }

}
