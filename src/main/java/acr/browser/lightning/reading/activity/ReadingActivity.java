/*
 * Holds one public preferences field, assigned from outside the class.
 */
package acr.browser.lightning.reading.activity;

import acr.browser.lightning.preference.PreferenceManager;

public class ReadingActivity {
    public PreferenceManager mPreferences;
}
