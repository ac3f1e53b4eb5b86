/*
 * Fills the four dependency fields of an existing TabsManager. injectMembers pulls one value from
 * each stored provider and hands it to a matching static setter, which writes the field directly.
 * The setters can also be called on their own, with a value obtained elsewhere, to set one field
 * without touching any provider. Fields are written in a fixed order: preferences, application,
 * search engine provider, then database scheduler. If one provider fails, the fields after it are
 * not set.
 */
package acr.browser.lightning.browser;

import acr.browser.lightning.preference.PreferenceManager;
import acr.browser.lightning.search.SearchEngineProvider;

import android.app.Application;

import dagger.MembersInjector;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class TabsManager_MembersInjector implements MembersInjector<TabsManager> {
  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<Application> appProvider;

  private final Provider<SearchEngineProvider> searchEngineProvider;

  private final Provider<Scheduler> databaseSchedulerProvider;

  public TabsManager_MembersInjector(
      Provider<PreferenceManager> preferenceManagerProvider, 
      Provider<Application> appProvider, 
      Provider<SearchEngineProvider> searchEngineProvider, 
      Provider<Scheduler> databaseSchedulerProvider) {  
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.appProvider = appProvider;
    this.searchEngineProvider = searchEngineProvider;
    this.databaseSchedulerProvider = databaseSchedulerProvider;
  }

  /**
   * This is equivalent to the constructor: the four providers are stored without being called.
   */
  public static MembersInjector<TabsManager> create(
      Provider<PreferenceManager> preferenceManagerProvider, 
      Provider<Application> appProvider, 
      Provider<SearchEngineProvider> searchEngineProvider, 
      Provider<Scheduler> databaseSchedulerProvider) {  
    return new TabsManager_MembersInjector(preferenceManagerProvider, appProvider, searchEngineProvider, databaseSchedulerProvider);
  }

  /**
   * Each call queries every provider once, so injecting two instances makes two separate get calls
   * per provider.
   */
  @Override
  public void injectMembers(TabsManager instance) {
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectApp(instance, appProvider.get());
    injectSearchEngineProvider(instance, searchEngineProvider.get());
    injectDatabaseScheduler(instance, databaseSchedulerProvider.get());
  }

  /**
   * This writes the field directly, so the field must be visible from this package, not private.
   */
  public static void injectPreferenceManager(TabsManager instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectApp(TabsManager instance, Application app) {
    instance.app = app;
  }

  public static void injectSearchEngineProvider(TabsManager instance, SearchEngineProvider searchEngineProvider) {
    instance.searchEngineProvider = searchEngineProvider;
  }

  public static void injectDatabaseScheduler(TabsManager instance, Scheduler databaseScheduler) {
    instance.databaseScheduler = databaseScheduler;
  }
}
