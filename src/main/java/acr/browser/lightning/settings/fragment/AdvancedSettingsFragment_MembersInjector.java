/*
 * Sets AdvancedSettingsFragment's preferenceManager field for Dagger members injection, either
 * from the Provider given to create, through injectMembers, or from a ready value, through the
 * static injectPreferenceManager.
 */
package acr.browser.lightning.settings.fragment;

import acr.browser.lightning.preference.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdvancedSettingsFragment_MembersInjector implements MembersInjector<AdvancedSettingsFragment> {
  private final Provider<PreferenceManager> preferenceManagerProvider;
  
  public AdvancedSettingsFragment_MembersInjector(
      Provider<PreferenceManager> preferenceManagerProvider) {
    this.preferenceManagerProvider = preferenceManagerProvider;
  }
  
  public static MembersInjector<AdvancedSettingsFragment> create(
      Provider<PreferenceManager> preferenceManagerProvider) {  
    return new AdvancedSettingsFragment_MembersInjector(preferenceManagerProvider);
  }  

  /**
   * Overwrites the field on every call with whatever the provider returns, so injecting twice
   * replaces the earlier value.
   */
  @Override
  public void injectMembers(AdvancedSettingsFragment instance) {
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  public static void injectPreferenceManager(AdvancedSettingsFragment instance,
      PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }
}
