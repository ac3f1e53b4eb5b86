/*
 * Fills five dependency fields of a BookmarksFragment: the bookmark repository, dialog builder,
 * preference manager, favicon model and database scheduler. injectMembers calls get once on each
 * stored provider, in that order, and passes each result to a static setter that assigns the
 * matching field. The fragment is injected by field rather than through a constructor, so these
 * fields are set only when injectMembers or the individual setters run.
 */
package acr.browser.lightning.browser.fragment;

import acr.browser.lightning.database.bookmark.BookmarkRepository;
import acr.browser.lightning.dialog.LightningDialogBuilder;
import acr.browser.lightning.favicon.FaviconModel;
import acr.browser.lightning.preference.PreferenceManager;

import dagger.MembersInjector;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class BookmarksFragment_MembersInjector implements MembersInjector<BookmarksFragment> {
  private final Provider<BookmarkRepository> bookmarkModelProvider;

  private final Provider<LightningDialogBuilder> bookmarksDialogBuilderProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<FaviconModel> faviconModelProvider;

  private final Provider<Scheduler> databaseSchedulerProvider;

  /**
   * The constructor only stores the providers; nothing is fetched until injectMembers.
   */
  public BookmarksFragment_MembersInjector(
      Provider<BookmarkRepository> bookmarkModelProvider, 
      Provider<LightningDialogBuilder> bookmarksDialogBuilderProvider, 
      Provider<PreferenceManager> preferenceManagerProvider, 
      Provider<FaviconModel> faviconModelProvider, 
      Provider<Scheduler> databaseSchedulerProvider) {  
    this.bookmarkModelProvider = bookmarkModelProvider;
    this.bookmarksDialogBuilderProvider = bookmarksDialogBuilderProvider;
    this.preferenceManagerProvider = preferenceManagerProvider;
    this.faviconModelProvider = faviconModelProvider;
    this.databaseSchedulerProvider = databaseSchedulerProvider;
  }

  public static MembersInjector<BookmarksFragment> create(
      Provider<BookmarkRepository> bookmarkModelProvider, 
      Provider<LightningDialogBuilder> bookmarksDialogBuilderProvider, 
      Provider<PreferenceManager> preferenceManagerProvider, 
      Provider<FaviconModel> faviconModelProvider, 
      Provider<Scheduler> databaseSchedulerProvider) {  
    return new BookmarksFragment_MembersInjector(bookmarkModelProvider, bookmarksDialogBuilderProvider, preferenceManagerProvider, faviconModelProvider, databaseSchedulerProvider);
  }

  /**
   * A failing provider stops the sequence, leaving the later fields as they were. For example, if
   * the favicon provider fails, the database scheduler is not set.
   */
  @Override
  public void injectMembers(BookmarksFragment instance) {
    injectBookmarkModel(instance, bookmarkModelProvider.get());
    injectBookmarksDialogBuilder(instance, bookmarksDialogBuilderProvider.get());
    injectPreferenceManager(instance, preferenceManagerProvider.get());
    injectFaviconModel(instance, faviconModelProvider.get());
    injectDatabaseScheduler(instance, databaseSchedulerProvider.get());
  }

  /**
   * The setters assign without checks and can be called on their own to replace one dependency
   * without going through any provider.
   */
  public static void injectBookmarkModel(BookmarksFragment instance, BookmarkRepository bookmarkModel) {
    instance.bookmarkModel = bookmarkModel;
  }

  public static void injectBookmarksDialogBuilder(BookmarksFragment instance, LightningDialogBuilder bookmarksDialogBuilder) {
    instance.bookmarksDialogBuilder = bookmarksDialogBuilder;
  }

  public static void injectPreferenceManager(BookmarksFragment instance, PreferenceManager preferenceManager) {
    instance.preferenceManager = preferenceManager;
  }

  public static void injectFaviconModel(BookmarksFragment instance, FaviconModel faviconModel) {
    instance.faviconModel = faviconModel;
  }

  /**
   * The scheduler is stored as given; this class only assigns it and never calls it.
   */
  public static void injectDatabaseScheduler(BookmarksFragment instance, Scheduler databaseScheduler) {
    instance.databaseScheduler = databaseScheduler;
  }
}
