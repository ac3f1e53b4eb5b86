/*
 * Keeps the preference manager given to its constructor in a final public field, and nothing else.
 */
package acr.browser.lightning.search;

import acr.browser.lightning.preference.PreferenceManager;

public class SearchEngineProvider {
    public final PreferenceManager preferenceManager;

    public SearchEngineProvider(PreferenceManager preferenceManager) {
        this.preferenceManager = preferenceManager;
    }
}
