/*
 * Builds a SearchBoxModel on demand from a PreferenceManager and an Application taken from the two
 * stored providers. Each call to get constructs a new model and asks both providers again; whether
 * they hand back shared objects depends on the providers.
 */
package acr.browser.lightning.browser;

import acr.browser.lightning.preference.PreferenceManager;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchBoxModel_Factory implements Factory<SearchBoxModel> {
  private final Provider<PreferenceManager> preferencesProvider;

  private final Provider<Application> applicationProvider;

  public SearchBoxModel_Factory(
      Provider<PreferenceManager> preferencesProvider, 
      Provider<Application> applicationProvider) {
    this.preferencesProvider = preferencesProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SearchBoxModel get() {
    // The preference manager is passed first and the application second, the order in which
    // SearchBoxModel's constructor takes them.
    return new SearchBoxModel(
        preferencesProvider.get(), 
        applicationProvider.get());
  }

  public static SearchBoxModel_Factory create(
      Provider<PreferenceManager> preferencesProvider, 
      Provider<Application> applicationProvider) {
    return new SearchBoxModel_Factory(preferencesProvider, applicationProvider);
  }
}
