/*
 * Carries preferences, application, search engine provider and database scheduler as public
 * mutable fields, assigned from outside; it has no methods.
 */
package acr.browser.lightning.browser;

import acr.browser.lightning.preference.PreferenceManager;
import acr.browser.lightning.search.SearchEngineProvider;

import android.app.Application;

import io.reactivex.Scheduler;

public class TabsManager {
    public PreferenceManager preferenceManager;
    public Application app;
    public SearchEngineProvider searchEngineProvider;
    public Scheduler databaseScheduler;
}
