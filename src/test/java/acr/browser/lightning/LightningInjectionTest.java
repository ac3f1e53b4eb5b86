/*
 * Checks generated injector and factory classes against Provider lambdas that each hand back one
 * fixed instance. Every injector is created from providers, applied to a new target, and checked
 * with assertSame, which tests identity rather than equality. The shared fixtures are one
 * PreferenceManager behind preferencesProvider, the Robolectric application and a single-thread
 * RxJava scheduler. Each comparison can only succeed because those fixtures exist once.
 */
package acr.browser.lightning;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import acr.browser.lightning.browser.SearchBoxModel;
import acr.browser.lightning.browser.SearchBoxModel_Factory;
import acr.browser.lightning.browser.TabsManager;
import acr.browser.lightning.browser.TabsManager_MembersInjector;
import acr.browser.lightning.browser.activity.BrowserActivity;
import acr.browser.lightning.browser.activity.BrowserActivity_MembersInjector;
import acr.browser.lightning.browser.fragment.BookmarksFragment;
import acr.browser.lightning.browser.fragment.BookmarksFragment_MembersInjector;
import acr.browser.lightning.database.bookmark.BookmarkRepository;
import acr.browser.lightning.database.downloads.DownloadsRepository;
import acr.browser.lightning.database.history.HistoryRepository;
import acr.browser.lightning.dialog.LightningDialogBuilder;
import acr.browser.lightning.favicon.FaviconModel;
import acr.browser.lightning.html.download.DownloadsPage;
import acr.browser.lightning.html.download.DownloadsPage_MembersInjector;
import acr.browser.lightning.network.NetworkConnectivityModel;
import acr.browser.lightning.preference.PreferenceManager;
import acr.browser.lightning.search.SearchEngineProvider;
import acr.browser.lightning.search.SearchEngineProvider_Factory;
import acr.browser.lightning.settings.fragment.DisplaySettingsFragment;
import acr.browser.lightning.settings.fragment.DisplaySettingsFragment_MembersInjector;
import acr.browser.lightning.utils.ProxyUtils;
import android.app.Application;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import javax.inject.Provider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightningInjectionTest {

    /**
     * One instance for the whole test, so every preference field that gets injected can be
     * compared to it by identity.
     */
    private final PreferenceManager preferences = new PreferenceManager();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Scheduler scheduler = Schedulers.single();
    /**
     * Returns the same object on every get(), which is what lets assertSame compare the injected
     * field to preferences.
     */
    private final Provider<PreferenceManager> preferencesProvider = () -> preferences;

    @Test
    public void injectorsFillTheirTargetsFromTheProviders() {
        SearchEngineProvider engines = new SearchEngineProvider(preferences);
        SearchBoxModel box = new SearchBoxModel(preferences, app);
        BookmarkRepository bookmarks = new BookmarkRepository();
        LightningDialogBuilder dialogs = new LightningDialogBuilder();
        ProxyUtils proxy = new ProxyUtils();

        BrowserActivity browser = new BrowserActivity();
        // The arguments are positional and must follow the order of the create signature.
        // HistoryRepository::new and NetworkConnectivityModel::new yield a new object on each
        // get(), so the fields they fill have no fixed instance to compare and are not asserted.
        BrowserActivity_MembersInjector.create(preferencesProvider, () -> bookmarks, HistoryRepository::new,
                () -> dialogs, () -> box, () -> engines, NetworkConnectivityModel::new, () -> scheduler,
                () -> proxy).injectMembers(browser);
        // Each assertion pairs a provider's instance with the field that this injector filled from
        // it.
        assertSame(preferences, browser.preferences);
        assertSame(bookmarks, browser.bookmarkManager);
        assertSame(dialogs, browser.bookmarksDialogBuilder);
        assertSame(box, browser.searchBoxModel);
        assertSame(engines, browser.searchEngineProvider);
        assertSame(scheduler, browser.databaseScheduler);
        assertSame(proxy, browser.proxyUtils);

        TabsManager tabs = new TabsManager();
        // Preferences and the scheduler are supplied here too, but only the application and the
        // engines are checked.
        TabsManager_MembersInjector.create(preferencesProvider, () -> app, () -> engines, () -> scheduler)
                .injectMembers(tabs);
        assertSame(app, tabs.app);
        assertSame(engines, tabs.searchEngineProvider);

        FaviconModel favicons = new FaviconModel();
        BookmarksFragment fragment = new BookmarksFragment();
        // Bookmarks come first here, unlike in BrowserActivity's injector, because each create
        // method has its own parameter order.
        BookmarksFragment_MembersInjector.create(() -> bookmarks, () -> dialogs, preferencesProvider,
                () -> favicons, () -> scheduler).injectMembers(fragment);
        assertSame(favicons, fragment.faviconModel);
        assertSame(bookmarks, fragment.bookmarkModel);

        DownloadsRepository downloads = new DownloadsRepository();
        DownloadsPage page = new DownloadsPage();
        DownloadsPage_MembersInjector.create(() -> app, preferencesProvider, () -> downloads).injectMembers(page);
        assertSame(downloads, page.manager);

        DisplaySettingsFragment display = new DisplaySettingsFragment();
        // This injector takes a single provider, so the one field it fills must be the shared
        // preferences.
        DisplaySettingsFragment_MembersInjector.create(preferencesProvider).injectMembers(display);
        assertSame(preferences, display.preferenceManager);
    }

    @Test
    public void factoriesBuildAFreshModelFromTheProvidersEachTime() {
        // The factory keeps the providers and only builds a model when get() is called.
        SearchBoxModel_Factory boxes = SearchBoxModel_Factory.create(preferencesProvider, () -> app);
        SearchBoxModel box = boxes.get();
        assertSame(preferences, box.preferences);
        assertSame(app, box.application);
        // Shows that the factory caches nothing: a second get() from the same providers gives a
        // different object.
        assertNotSame(box, boxes.get());

        // The factory is called once here, enough to check it passes preferences through.
        SearchEngineProvider engines = SearchEngineProvider_Factory.create(preferencesProvider).get();
        assertSame(preferences, engines.preferenceManager);
    }
}
