/*
 * Fills the three injected fields of a DownloadsPage (the Application, PreferenceManager and
 * DownloadsRepository) for Dagger's members injection. A caller builds the injector through create
 * with one Provider per field, and injectMembers then takes a value from each provider and writes
 * it straight into the instance's fields. The static inject methods each set a single field from a
 * value the caller already has.
 */
package acr.browser.lightning.html.download;

import acr.browser.lightning.database.downloads.DownloadsRepository;
import acr.browser.lightning.preference.PreferenceManager;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadsPage_MembersInjector implements MembersInjector<DownloadsPage> {
  private final Provider<Application> appProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<DownloadsRepository> managerProvider;

  public DownloadsPage_MembersInjector(
      Provider<Application> appProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<DownloadsRepository> managerProvider) {
    this.appProvider = appProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.managerProvider = managerProvider;
  }

  public static MembersInjector<DownloadsPage> create(
      Provider<Application> appProvider,
      Provider<PreferenceManager> preferenceManagerProvider,
      Provider<DownloadsRepository> managerProvider) {
    return new DownloadsPage_MembersInjector(appProvider, preferenceManagerProvider, managerProvider);
  }

  /**
   * Each call asks every provider again, so whether the instance gets a shared or a new object
   * depends on how each provider is scoped.
   */
  @Override
  public void injectMembers(DownloadsPage instance) {
    instance.app = appProvider.get();
    instance.preferenceManager = preferenceManagerProvider.get();
    instance.manager = managerProvider.get();
  }

  public static void injectApp(DownloadsPage instance, Application app) {
    instance.app = app;
  }

  public static void injectPreferenceManager(DownloadsPage instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectManager(DownloadsPage instance, DownloadsRepository manager) {
    instance.manager = manager;
  }
}
