/*
 * Holds one public preferences field, assigned from outside the class.
 */
package acr.browser.lightning.settings.fragment;

import acr.browser.lightning.preference.PreferenceManager;

public class DisplaySettingsFragment {
    public PreferenceManager preferenceManager;
}
