/*
 * One public preferences field, assigned from outside and inherited by BrowserActivity.
 */
package acr.browser.lightning.browser.activity;

import acr.browser.lightning.preference.PreferenceManager;

public class ThemableBrowserActivity {
    public PreferenceManager preferences;
}
