/*
 * Holds one public preferences field, assigned from outside the class.
 */
package acr.browser.lightning.settings.activity;

import acr.browser.lightning.preference.PreferenceManager;

public class ThemableSettingsActivity {
    public PreferenceManager preferences;
}
