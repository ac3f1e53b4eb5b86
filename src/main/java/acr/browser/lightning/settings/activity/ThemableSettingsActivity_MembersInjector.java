/*
 * Supplies ThemableSettingsActivity's preferences field through Dagger members injection:
 * injectMembers copies the value from the Provider held since construction, while
 * injectPreferences assigns one passed in directly.
 */
package acr.browser.lightning.settings.activity;

import acr.browser.lightning.preference.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThemableSettingsActivity_MembersInjector implements MembersInjector<ThemableSettingsActivity> {
  private final Provider<PreferenceManager> preferencesProvider;
  
  public ThemableSettingsActivity_MembersInjector(Provider<PreferenceManager> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }
  
  public static MembersInjector<ThemableSettingsActivity> create(
      Provider<PreferenceManager> preferencesProvider) {
    return new ThemableSettingsActivity_MembersInjector(preferencesProvider);
  }

  /**
   * The field is written only when this runs, so it stays unset until the activity has been
   * injected.
   */
  @Override
  public void injectMembers(ThemableSettingsActivity instance) {
    instance.preferences = preferencesProvider.get();
  }
  
  public static void injectPreferences(ThemableSettingsActivity instance,
      PreferenceManager preferences) {
    instance.preferences = preferences;
  }
}
