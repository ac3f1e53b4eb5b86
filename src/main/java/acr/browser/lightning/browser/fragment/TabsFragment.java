/*
 * Holds only a public preferences field, assigned from outside the class.
 */
package acr.browser.lightning.browser.fragment;

import acr.browser.lightning.preference.PreferenceManager;

public class TabsFragment {
    public PreferenceManager preferences;
}
