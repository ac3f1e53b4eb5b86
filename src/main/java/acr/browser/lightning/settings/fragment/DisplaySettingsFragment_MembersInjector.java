/*
 * Assigns a PreferenceManager to DisplaySettingsFragment's preferenceManager field for Dagger:
 * create wraps a Provider in an injector whose injectMembers reads from it, and
 * injectPreferenceManager writes a given value directly.
 */
package acr.browser.lightning.settings.fragment;

import acr.browser.lightning.preference.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DisplaySettingsFragment_MembersInjector implements MembersInjector<DisplaySettingsFragment> {
  private final Provider<PreferenceManager> preferenceManagerProvider;
  
  public DisplaySettingsFragment_MembersInjector(
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }
  
  public static MembersInjector<DisplaySettingsFragment> create(
      Provider<PreferenceManager> preferenceManagerProvider) {  
    return new DisplaySettingsFragment_MembersInjector(preferenceManagerProvider);
  }  

  @Override
  public void injectMembers(DisplaySettingsFragment instance) {
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  /**
   * Takes no provider and does no lookup, so the field gets exactly the object passed, null
   * included.
   */
  public static void injectPreferenceManager(DisplaySettingsFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
