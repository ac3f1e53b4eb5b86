/*
 * Supplies a TabsFragment with its preferences field. Each time injectMembers runs, it fetches a
 * PreferenceManager from the held provider and assigns it through the static injectPreferences
 * setter.
 */
package acr.browser.lightning.browser.fragment;

import acr.browser.lightning.preference.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TabsFragment_MembersInjector implements MembersInjector<TabsFragment> {
  private final Provider<PreferenceManager> preferencesProvider;

  public TabsFragment_MembersInjector(Provider<PreferenceManager> preferencesProvider) {  
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<TabsFragment> create(Provider<PreferenceManager> preferencesProvider) {  
    return new TabsFragment_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(TabsFragment instance) {
    injectPreferences(instance, preferencesProvider.get());
  }

  /**
   * The field is assigned exactly as passed, with no null check.
   */
  public static void injectPreferences(TabsFragment instance, PreferenceManager preferences) {
    instance.preferences = preferences;
  }
}
