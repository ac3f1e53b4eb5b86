/*
 * Populates the nine dependency fields of a BrowserActivity after the activity object exists.
 * injectMembers draws one value from each stored provider in field declaration order and writes it
 * through a static setter. The preferences field goes through
 * ThemableBrowserActivity_MembersInjector's setter, while the other eight use the setters in this
 * class. Every provider has a distinct type, so each value can only land in its own field.
 */
package acr.browser.lightning.browser.activity;

import acr.browser.lightning.browser.SearchBoxModel;
import acr.browser.lightning.database.bookmark.BookmarkRepository;
import acr.browser.lightning.database.history.HistoryRepository;
import acr.browser.lightning.dialog.LightningDialogBuilder;
import acr.browser.lightning.network.NetworkConnectivityModel;
import acr.browser.lightning.preference.PreferenceManager;
import acr.browser.lightning.search.SearchEngineProvider;
import acr.browser.lightning.utils.ProxyUtils;

import dagger.MembersInjector;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class BrowserActivity_MembersInjector implements MembersInjector<BrowserActivity> {
  /**
   * The providers are held rather than their values, so every injectMembers call fetches again
   * from each one.
   */
  private final Provider<PreferenceManager> preferencesProvider;

  private final Provider<BookmarkRepository> bookmarkManagerProvider;

  private final Provider<HistoryRepository> historyModelProvider;

  private final Provider<LightningDialogBuilder> bookmarksDialogBuilderProvider;

  private final Provider<SearchBoxModel> searchBoxModelProvider;

  private final Provider<SearchEngineProvider> searchEngineProvider;

  private final Provider<NetworkConnectivityModel> networkConnectivityModelProvider;

  private final Provider<Scheduler> databaseSchedulerProvider;

  private final Provider<ProxyUtils> proxyUtilsProvider;

  /**
   * The constructor only stores each provider without calling it, so no dependency is resolved
   * until injectMembers runs.
   */
  public BrowserActivity_MembersInjector(
      Provider<PreferenceManager> preferencesProvider, 
      Provider<BookmarkRepository> bookmarkManagerProvider, 
      Provider<HistoryRepository> historyModelProvider, 
      Provider<LightningDialogBuilder> bookmarksDialogBuilderProvider, 
      Provider<SearchBoxModel> searchBoxModelProvider, 
      Provider<SearchEngineProvider> searchEngineProvider, 
      Provider<NetworkConnectivityModel> networkConnectivityModelProvider, 
      Provider<Scheduler> databaseSchedulerProvider, 
      Provider<ProxyUtils> proxyUtilsProvider) {  
    this.preferencesProvider = preferencesProvider;
    this.bookmarkManagerProvider = bookmarkManagerProvider;
    this.historyModelProvider = historyModelProvider;
    this.bookmarksDialogBuilderProvider = bookmarksDialogBuilderProvider;
    this.searchBoxModelProvider = searchBoxModelProvider;
    this.searchEngineProvider = searchEngineProvider;
    this.networkConnectivityModelProvider = networkConnectivityModelProvider;
    this.databaseSchedulerProvider = databaseSchedulerProvider;
    this.proxyUtilsProvider = proxyUtilsProvider;
  }

  /**
   * This static entry point is equivalent to the constructor and takes the same nine providers in
   * the same sequence.
   */
  public static MembersInjector<BrowserActivity> create(
      Provider<PreferenceManager> preferencesProvider, 
      Provider<BookmarkRepository> bookmarkManagerProvider, 
      Provider<HistoryRepository> historyModelProvider, 
      Provider<LightningDialogBuilder> bookmarksDialogBuilderProvider, 
      Provider<SearchBoxModel> searchBoxModelProvider, 
      Provider<SearchEngineProvider> searchEngineProvider, 
      Provider<NetworkConnectivityModel> networkConnectivityModelProvider, 
      Provider<Scheduler> databaseSchedulerProvider, 
      Provider<ProxyUtils> proxyUtilsProvider) {  
    return new BrowserActivity_MembersInjector(preferencesProvider, bookmarkManagerProvider, historyModelProvider, bookmarksDialogBuilderProvider, searchBoxModelProvider, searchEngineProvider, networkConnectivityModelProvider, databaseSchedulerProvider, proxyUtilsProvider);
  }

  /**
   * The inherited preferences field is written first, then the eight BrowserActivity fields. If
   * any provider's get throws, every field after it in this sequence stays unset.
   */
  @Override
  public void injectMembers(BrowserActivity instance) {
    // This setter takes a ThemableBrowserActivity, so the call compiles only because
    // BrowserActivity is that type or a subtype of it.
    ThemableBrowserActivity_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    injectBookmarkManager(instance, bookmarkManagerProvider.get());
    injectHistoryModel(instance, historyModelProvider.get());
    injectBookmarksDialogBuilder(instance, bookmarksDialogBuilderProvider.get());
    injectSearchBoxModel(instance, searchBoxModelProvider.get());
    injectSearchEngineProvider(instance, searchEngineProvider.get());
    injectNetworkConnectivityModel(instance, networkConnectivityModelProvider.get());
    injectDatabaseScheduler(instance, databaseSchedulerProvider.get());
    injectProxyUtils(instance, proxyUtilsProvider.get());
  }

  /**
   * Each static setter assigns one package-visible field on the instance and does nothing else.
   * There is no null check, so passing null leaves the field null.
   */
  public static void injectBookmarkManager(BrowserActivity instance, BookmarkRepository bookmarkManager) {
    instance.bookmarkManager = bookmarkManager;
  }

  public static void injectHistoryModel(BrowserActivity instance, HistoryRepository historyModel) {
    instance.historyModel = historyModel;
  }

  public static void injectBookmarksDialogBuilder(BrowserActivity instance, LightningDialogBuilder bookmarksDialogBuilder) {
    instance.bookmarksDialogBuilder = bookmarksDialogBuilder;
  }

  public static void injectSearchBoxModel(BrowserActivity instance, SearchBoxModel searchBoxModel) {
    instance.searchBoxModel = searchBoxModel;
  }

  public static void injectSearchEngineProvider(BrowserActivity instance, SearchEngineProvider searchEngineProvider) {
    instance.searchEngineProvider = searchEngineProvider;
  }

  public static void injectNetworkConnectivityModel(BrowserActivity instance, NetworkConnectivityModel networkConnectivityModel) {
    instance.networkConnectivityModel = networkConnectivityModel;
  }

  public static void injectDatabaseScheduler(BrowserActivity instance, Scheduler databaseScheduler) {
    instance.databaseScheduler = databaseScheduler;
  }

  public static void injectProxyUtils(BrowserActivity instance, ProxyUtils proxyUtils) {
    instance.proxyUtils = proxyUtils;
  }
}
