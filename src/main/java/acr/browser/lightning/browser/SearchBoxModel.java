/*
 * Holds the preference manager and application given to its constructor, in final public fields
 * that other code reads.
 */
package acr.browser.lightning.browser;

import acr.browser.lightning.preference.PreferenceManager;

import android.app.Application;

public class SearchBoxModel {
    public final PreferenceManager preferences;
    public final Application application;

    public SearchBoxModel(PreferenceManager preferences, Application application) {
        this.preferences = preferences;
        this.application = application;
    }
}
