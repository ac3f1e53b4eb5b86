/*
 * Builds a SearchEngineProvider for Dagger by passing it the PreferenceManager held by the given
 * Provider.
 */
package acr.browser.lightning.search;

import acr.browser.lightning.preference.PreferenceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchEngineProvider_Factory implements Factory<SearchEngineProvider> {
  private final Provider<PreferenceManager> preferenceManagerProvider;
  
  public SearchEngineProvider_Factory(Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }
  
  /**
   * Nothing is cached here: every get call constructs a new SearchEngineProvider and fetches the
   * PreferenceManager again from its provider.
   */
  @Override
  public SearchEngineProvider get() {  
    return new SearchEngineProvider(preferenceManagerProvider.get());
  }

  public static SearchEngineProvider_Factory create(
      Provider<PreferenceManager> preferenceManagerProvider) {  
    return new SearchEngineProvider_Factory(preferenceManagerProvider);
  }
}
