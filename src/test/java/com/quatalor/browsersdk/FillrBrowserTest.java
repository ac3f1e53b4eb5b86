/*
 * Robolectric tests that drive the browser SDK as a host app would: a host Activity holds a
 * WebView subclass that records each script the SDK evaluates instead of running it, and a local
 * StubServer started per test answers every API call through the base-URL system property. Each
 * test initialises the Fillr singleton, subscribes to analytics and tracks the WebView, then plays
 * the page side by calling the JavaScript interfaces the SDK registered on the WebView, fetched
 * through Robolectric shadows. Background work is advanced by idling the main looper or polling
 * with waitFor. Because Fillr and the analytics service are singletons shared across tests,
 * tearDown resets their browser properties, subscriber and toggles property.
 */
package com.quatalor.browsersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.apiclient.FillrWidgetDownloader;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.model.FillrCartInformationExtraction;
import com.quatalor.browsersdk.model.FillrIntentBuilder;
import com.quatalor.browsersdk.model.FillrWidget;
import com.quatalor.browsersdk.model.JSNativeInterface;
import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest;
import com.quatalor.service.CaptureFieldsMappingService;
import com.quatalor.service.MappingRequestService;
import com.quatalor.stub.StubServer;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The browser SDK driven as a host app drives it: an Activity with a WebView, the page's script
 * side played by calling the interfaces the SDK registered on the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class FillrBrowserTest {

    /**
     * Page answer holding two fields, pop_id 1 for email and pop_id 2 for first name; callers fill
     * the %s with the tracked view's id from viewId(), so the message names the same view the SDK
     * set in the page.
     */
    private static final String FIELDS = "{\"view_id\":\"%s\",\"fields\":[{\"pop_id\":1,\"name\":\"email\",\"type\":\"email\",\"label\":\"Email\"},"
            + "{\"pop_id\":2,\"name\":\"first_name\",\"type\":\"text\",\"label\":\"First name\"}]}";

    /**
     * Forwards every activity result to the Fillr singleton; the toolbar test relies on this path
     * to hand the profile UI's approved values back to the SDK.
     */
    public static class HostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            Fillr.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Records the scripts the SDK runs in the page. */
    static class PageWebView extends WebView {
        final List<String> scripts = new ArrayList<>();

        PageWebView(Context context) {
            super(context);
        }

        /**
         * Scripts are stored, not executed, and the callback is never invoked, so tests inspect
         * what the SDK would have run through ran and script.
         */
        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }

        boolean ran(String part) {
            return script(part) != null;
        }

        /**
         * Returns the first recorded script containing part, in the order the SDK evaluated them,
         * or null when none does; ran is just a null check on this.
         */
        String script(String part) {
            for (String script : scripts) {
                if (script.contains(part)) {
                    return script;
                }
            }
            return null;
        }
    }

    private StubServer mServer;
    private HostActivity mActivity;
    private PageWebView mWebView;
    /**
     * Filled by the subscriber that start registers, one action string per analytics event, in the
     * order the events are delivered.
     */
    private final List<String> mAnalyticsActions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server's base URL is published as a system property so that endpoint URLs resolved
        // afterwards, such as APIEndpoint.ANALYTICS.getUrl(), point at this server.
        mServer = new StubServer(0).start();
        System.setProperty(APIEndpoint.BASE_URL_SETTING, mServer.getBaseUrl());
        // setup() takes the activity through create, start and resume, so views added later can be
        // found and shown.
        mActivity = Robolectric.buildActivity(HostActivity.class).setup().get();
        mWebView = new PageWebView(mActivity);
        mActivity.setContentView(mWebView);
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Fillr and the analytics service outlive a test; clearing browser properties, the
        // subscriber and the toggles file path keeps one test's settings from leaking into the
        // next.
        Fillr.getInstance().setBrowserProperties(null);
        FillrAnalyticsService.getInstance(null, null).registerSubscriber(null);
        System.clearProperty("quatalor.stub.toggles");
    }

    /**
     * Order matters: the analytics subscriber must be in place before tracking so events from the
     * page are caught, and onPageFinished is what makes the SDK emit the injection check script
     * that injectWidget then answers.
     */
    private Fillr start(Fillr.FillrAutofillPromptMode mode) {
        Fillr fillr = Fillr.getInstance();
        fillr.initialise("browser-dev-key", "secret", mActivity, mode);
        FillrAnalyticsService.getInstance(null, null).registerSubscriber(event -> mAnalyticsActions.add(event.getAction()));
        fillr.trackWebView(mWebView);
        fillr.onUrlChanged("https://shop.example/checkout");
        fillr.onPageFinished();
        return fillr;
    }

    /** Plays the page answering the injection check: the widget is loaded and set up. */
    private void injectWidget(String jniName) throws Exception {
        // The injection object is looked up by its registered name and called reflectively; a name
        // ending in "CS" selects the cart scraper method, any other the autofill widget method,
        // both passed false.
        Object injection = shadowOf(mWebView).getJavascriptInterface(jniName);
        injection.getClass().getMethod(jniName.endsWith("CS") ? "injectFillrAndroidCartScraper" : "injectFillrAndroidWidget", boolean.class)
                .invoke(injection, false);
        // idleFor advances the main looper's clock by 300 ms so delayed posts from the injection
        // run, then idle drains whatever those posts queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSNativeInterface page() {
        return (JSNativeInterface) shadowOf(mWebView).getJavascriptInterface("fillrJNI");
    }

    private String viewId() {
        return Fillr.getInstance().getFillrWebView().getViewId();
    }

    /** Runs the mapping service the SDK started, against the stand-in. */
    private void runMappingService() {
        // Robolectric only records started services, so the test builds MappingRequestService from
        // the recorded intent and runs one start command itself; the action check fails fast if
        // the SDK started something else first.
        Intent request = shadowOf(mActivity).getNextStartedService();
        assertEquals("com.quatalor.service.MappingRequestService", request.getAction());
        Robolectric.buildService(MappingRequestService.class, request).create().startCommand(0, 1);
    }

    /**
     * Polls up to 250 times 20 ms apart, about five seconds, idling the main looper each round so
     * callbacks posted from background threads run; the final assert turns a timeout into a test
     * failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The page's fields are checked and mapped by the stand-in, so the toolbar shows. */
    private View showToolbar() throws Exception {
        // The page reports its fields, the SDK queues a mapping request, the service runs against
        // the stub server, and the toolbar becomes visible only once the mapping result arrives,
        // hence the wait.
        page().checkFields(String.format(FIELDS, viewId()));
        shadowOf(Looper.getMainLooper()).idle();
        runMappingService();
        waitFor(() -> mActivity.findViewById(R.id.fillr_toolbar) != null
                && mActivity.findViewById(R.id.fillr_toolbar).getVisibility() == View.VISIBLE);
        return mActivity.findViewById(R.id.fillr_toolbar);
    }

    /** The events the stand-in's analytics endpoint holds once the queue is flushed with one that has part. */
    private String serverAnalytics(String part) throws Exception {
        // Flushing sends the queued events to the analytics endpoint; polling for part waits until
        // the batch holding that event has landed.
        FillrAnalyticsService.getInstance(null, null).flushEvents(mActivity);
        return shownOnceItHolds(APIEndpoint.ANALYTICS.getUrl(), part);
    }

    /** What the stand-in shows at url once it holds part. */
    private static String shownOnceItHolds(String url, String part) throws Exception {
        // String.valueOf turns a null response into "null", so an empty server answer keeps the
        // loop polling instead of throwing.
        waitFor(() -> String.valueOf(FillrWidgetDownloader.getContent(url, false)).contains(part));
        return FillrWidgetDownloader.getContent(url, false);
    }

    /**
     * Plays the widget in a page of two fields: its script, then the SDK's fill call, run in a JS
     * engine that hands the page interface's calls to the SDK. Returns the values the fields got.
     */
    private String runFill(String fill) throws Exception {
        // The Rhino context is bound to this thread and must be exited in finally, even when a
        // script throws.
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            Scriptable scope = js.initStandardObjects();
            // The JSNativeInterface is exposed as fillrJNI, so calls the widget script makes on it
            // run the SDK's Java methods directly.
            ScriptableObject.putProperty(scope, "fillrJNI", org.mozilla.javascript.Context.javaToJS(page(), scope));
            // A minimal DOM: window is the global scope, and querySelector takes the first quoted
            // run of digits in the selector as a pop_id and returns one element per id, created on
            // first use; a selector containing "2" always yields fields["2"], so later reads see
            // what the widget set.
            js.evaluateString(scope, "var window = this, fields = {};"
                    + "function Event(type) { this.type = type; }"
                    + "function field() { return { tagName: 'INPUT', setAttribute: function () {}, dispatchEvent: function () {} }; }"
                    + "var document = { querySelector: function (s) { var id = /\"(\\d+)\"/.exec(s)[1]; return fields[id] = fields[id] || field(); } };",
                    "page", 1, null);
            // Runs the recorded widget script, the one that defines PopWidgetInterface, before the
            // fill call that uses it.
            js.evaluateString(scope, mWebView.script("var PopWidgetInterface"), "widget", 1, null);
            js.evaluateString(scope, fill, "fill", 1, null);
            // Joins the values given to pop_id 1 and 2 as "value1|value2"; a field the widget
            // never set reads as "undefined".
            return String.valueOf(js.evaluateString(scope, "fields[1].value + '|' + fields[2].value", "values", 1, null));
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    @Test
    public void toolbarModeFillsTheApprovedValuesIntoThePage() throws Exception {
        Fillr fillr = start(Fillr.FillrAutofillPromptMode.TOOLBAR);
        // start alone must have asked the page whether the widget is loaded.
        assertTrue(mWebView.ran("FillrAndroidWidget.injectFillrAndroidWidget"));
        injectWidget("FillrAndroidWidget");
        assertTrue(mWebView.ran("var PopWidgetInterface"));
        // With no browser properties set, the widget script comes from the bundled FillrWidget.js
        // asset rather than the server.
        assertEquals(FillrUtils.getFileFromAssets(mActivity, "FillrWidget.js"), fillr.getFillrWidget().getWidgetJavaScript());
        assertTrue(mWebView.ran("PopWidgetInterface.setViewId(new String('" + viewId() + "'))"));
        assertTrue(mWebView.ran("PopWidgetInterface.checkFields()"));
        View toolbar = showToolbar();

        // A tap asks the widget for the fields, which open the profile UI for a result.
        toolbar.performClick();
        assertTrue(mWebView.ran("PopWidgetInterface.getFields();"));
        // The page answers getFields; the SDK then opens the profile UI for a result carrying
        // those fields as JSON.
        page().setFields(String.format(FIELDS, viewId()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent profileUi = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals("com.quatalor.embedded.browsersdk.activity.FESDKMainActivity", profileUi.getComponent().getClassName());
        assertTrue(profileUi.getStringExtra("com.quatalor.jsonfields").contains("first_name"));

        // The profile UI approves the profile's values for the mapped fields.
        ProfileStore profile = ProfileStore_.getInstance_(mActivity);
        profile.setData("PersonalDetails.FirstName", "Ann");
        profile.setData("ContactDetails.Emails.Email[0]", "ann@example.com");
        profile.store();
        new AppPreferenceStore(mActivity).markSignUpCompleted(true);
        FESDKMainActivity profileActivity = FESDKMainActivityTest.start(profileUi);
        View approve = profileActivity.findViewById(com.quatalor.core.R.id.fe_fill_approve);
        // The approve button is enabled only once the activity has loaded, so the test waits
        // before clicking.
        waitFor(approve::isEnabled);
        approve.performClick();

        // The approved values come back and are filled into the page; each field's fill result
        // names its schema path.
        shadowOf(mActivity).receiveResult(profileUi, Activity.RESULT_OK, shadowOf(profileActivity).getResultIntent());
        assertEquals("ann@example.com|Ann", runFill(mWebView.script("PopWidgetInterface.populateWithMappings(")));
        String events = serverAnalytics("Field Fill Result");
        // Each fill result event carries the schema path as label and the filled field's pop_id as
        // value.
        assertTrue(events.contains("\"label\":\"ContactDetails.Emails.Email\",\"value\":\"1\""));
        assertTrue(events.contains("\"label\":\"PersonalDetails.FirstName\",\"value\":\"2\""));

        // A new page hides the toolbar until its fields are checked.
        fillr.onUrlChanged("https://shop.example/done");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void turningAutofillOffAndOnHidesAndShowsTheToolbarAndIsReportedOnChange() throws Exception {
        Fillr fillr = start(Fillr.FillrAutofillPromptMode.TOOLBAR);
        injectWidget("FillrAndroidWidget");
        View toolbar = showToolbar();
        // Repeating each state checks that the toolbar's visibility follows every call while only
        // an actual change is reported.
        for (boolean enabled : new boolean[] {false, false, true, true}) {
            fillr.setEnabled(enabled);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(enabled ? View.VISIBLE : View.GONE, toolbar.getVisibility());
        }
        JSONArray events = new JSONArray(serverAnalytics("Toolbar Enabled"));
        List<String> toolbarEvents = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            // Other event types are in the same batch, so only those starting with "Toolbar" are
            // kept; two unchanged repeats would otherwise show up as extra entries.
            if (events.getJSONObject(i).getString("event").startsWith("Toolbar")) {
                toolbarEvents.add(events.getJSONObject(i).getString("event"));
            }
        }
        assertEquals(Arrays.asList("Toolbar Disabled", "Toolbar Enabled"), toolbarEvents);
    }

    @Test
    public void pageEventsGoToTheServerAndTypedValuesToTheProfile() throws Exception {
        start(Fillr.FillrAutofillPromptMode.TOOLBAR);
        injectWidget("FillrAndroidWidget");
        page().pageEvent("page-load", null, "https://shop.example/checkout", viewId());
        page().pageEvent("page-click", "{\"tag\":\"button\"}", "https://shop.example/checkout", viewId());
        page().pageEvent("page-navigation", "{\"action\":\"/buy\"}", "https://shop.example/checkout", viewId());
        String pageEventsUrl = APIEndpoint.PAGE_EVENT.getUrl();
        // The load is sent at once, while the click is held rather than sent; waiting for the
        // navigation event ensures the earlier events have had their chance to arrive.
        String sent = shownOnceItHolds(pageEventsUrl, "page-navigation");
        assertTrue(sent.contains("\"event\":\"page-load\""));
        assertFalse(sent.contains("page-click"));

        // The host hands on the page's responses: a fillr/json one is a page event, and uses up
        // the load and click held for its view; another mime type is not.
        Fillr fillr = Fillr.getInstance();
        // The last URL and click are kept per WebView until a page event response uses them up.
        assertEquals("https://shop.example/checkout", fillr.getLastUrlForWebview(mWebView));
        assertEquals("{\"tag\":\"button\"}", fillr.getLastClickForWebview(mWebView));
        // An application/json response is not a page event and is dropped; only the fillr/json one
        // that follows is sent.
        fillr.handlePageEventForView(mWebView, new WebResourceResponse("application/json", "UTF-8",
                new ByteArrayInputStream("{\"event\":\"page-json\"}".getBytes())));
        fillr.handlePageEventForView(mWebView, new WebResourceResponse("fillr/json", "UTF-8",
                new ByteArrayInputStream("{\"event\":\"page-submit\"}".getBytes())));
        // Once page-submit is on the server, page-json must be absent, and the held URL and click
        // are cleared.
        assertFalse(shownOnceItHolds(pageEventsUrl, "page-submit").contains("page-json"));
        assertNull(fillr.getLastUrlForWebview(mWebView));
        assertNull(fillr.getLastClickForWebview(mWebView));

        // Only the first send of a page is flagged as a new page.
        String typed = "{\"fields\":[{\"pop_id\":1,\"name\":\"email\"}],\"values\":{\"1\":\"ann@example.com\"}}";
        // Both sends have the same arguments; only the SDK's own state makes the second differ.
        page().setValues(typed, "true");
        page().setValues(typed, "true");
        Intent first = shadowOf(mActivity).getNextStartedService();
        assertEquals(CaptureFieldsMappingService.class.getName(), first.getComponent().getClassName());
        assertEquals(typed, first.getStringExtra("com.quatalor.jsonvalues"));
        assertTrue(first.getBooleanExtra("com.quatalor.isnewpage", false));
        // The default is true here, so a pass proves the extra was explicitly false on the second
        // send.
        assertFalse(shadowOf(mActivity).getNextStartedService().getBooleanExtra("com.quatalor.isnewpage", true));
    }

    @Test
    public void inFieldModeShowsThePromptWhenTheFieldsMap() throws Exception {
        start(Fillr.FillrAutofillPromptMode.IN_FIELD);
        injectWidget("FillrAndroidWidget");
        // In-field mode sets up focus events in the page instead of checking fields at once;
        // checkFields is only asked for after a field gains focus.
        assertTrue(mWebView.ran("PopWidgetInterface.setupEvents(window);"));

        page().fieldFocussed(viewId());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mWebView.ran("PopWidgetInterface.checkFields()"));
        // The prompt waits for a mapping result, so focus alone does not show it.
        assertFalse(mWebView.ran("PopWidgetInterface.showPrompt();"));

        page().checkFields(String.format(FIELDS, viewId()));
        shadowOf(Looper.getMainLooper()).idle();
        runMappingService();
        waitFor(() -> mWebView.ran("PopWidgetInterface.showPrompt();"));
        // Both the shown and the tapped in-field actions must have reached the subscriber by the
        // time the prompt script ran.
        assertTrue(mAnalyticsActions.contains(FillrAnalyticsEvents.FillrInFieldButtonShown.getAction().getText()));
        assertTrue(mAnalyticsActions.contains(FillrAnalyticsEvents.FillrInFieldButtonTapped.getAction().getText()));

        // As in toolbar mode, the page's field answer starts the profile UI for a result.
        page().setFields(String.format(FIELDS, viewId()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    @Test
    public void aDetectedCartReachesTheListenerAndAnalytics() throws Exception {
        // The widgets come from the stand-in's widget server.
        Fillr.getInstance().setBrowserProperties(new FillrBrowserProperties("Browser", "Autofill",
                R.drawable.com_quatalor_icon_toolbar_sdk, R.color.com_quatalor_toolbar_autofill_text_color,
                FillrAuthenticationStore.WidgetSource.REMOTE));
        // Browser properties are set before initialise so the REMOTE widget source is in effect
        // when the widgets are fetched from the stub server.
        Fillr fillr = Fillr.getInstance();
        fillr.initialise("browser-dev-key", "secret", mActivity, Fillr.FillrAutofillPromptMode.TOOLBAR);
        FillrAnalyticsService.getInstance(null, null).registerSubscriber(event -> mAnalyticsActions.add(event.getAction()));
        FillrCartInformationExtraction extraction = fillr.getCartInformationExtraction();
        List<Object> detected = new ArrayList<>();
        // Each detected cart appends the WebView then the cart, so the first cart sits at indices
        // 0 and 1 and the second at 2 and 3.
        extraction.setListener((webView, cart) -> {
            detected.add(webView);
            detected.add(cart);
        });
        // Extraction is enabled before the WebView is tracked, which is when the cart scraper is
        // set up for it.
        extraction.setEnabled(true);
        fillr.trackWebView(mWebView);
        FillrWidget mobile = fillr.getFillrWidget();
        // The remote widget downloads in the background; its script must be available before the
        // page finishes.
        waitFor(mobile::widgetAvailable);
        assertTrue(mobile.getWidgetJavaScript().contains("var PopWidgetInterface"));

        fillr.onPageFinished();
        waitFor(() -> mWebView.ran("FillrAndroidWidgetCS.injectFillrAndroidCartScraper"));
        injectWidget("FillrAndroidWidgetCS");
        assertTrue(mWebView.ran("var FillrCartInformationExtractionInterface"));
        assertTrue(mWebView.ran("FillrCartInformationExtractionInterface.start()"));
        String viewId = viewId();
        assertTrue(mWebView.ran("FillrCartInformationExtractionInterface.setViewId(new String('" + viewId + "'))"));

        FillrCartInformationExtraction.FillrCartInformationExtractionJNI jni =
                (FillrCartInformationExtraction.FillrCartInformationExtractionJNI) shadowOf(mWebView).getJavascriptInterface(FillrCartInformationExtraction.jniName);
        // The cart message names the tracked view's id, so the SDK routes it to this WebView's
        // listener call.
        jni.cartDetected("{\"view_id\":\"" + viewId + "\",\"page_url\":\"https://shop.example/cart\",\"currency\":\"USD\",\"cart_total\":2500,"
                + "\"products\":[{\"name\":\"Mug\",\"item_price\":1250,\"quantity\":2}]}");
        assertEquals(mWebView, detected.get(0));
        FillrCartInformationExtraction.FillrCartInformation cart = (FillrCartInformationExtraction.FillrCartInformation) detected.get(1);
        assertEquals(Integer.valueOf(2500), cart.total);
        assertEquals("Mug", cart.products.get(0).name);
        assertEquals(Integer.valueOf(2), cart.products.get(0).quantity);
        assertTrue(mAnalyticsActions.contains("Cart Detected"));

        // A cart whose products are not a list still reaches the listener, with no products.
        jni.cartDetected("{\"view_id\":\"" + viewId + "\",\"products\":null}");
        // Index 3 is the second cart: with products null it still arrives, carrying an empty
        // product list.
        assertTrue(((FillrCartInformationExtraction.FillrCartInformation) detected.get(3)).products.isEmpty());
    }

    @Test
    public void theIntentBuilderPicksTheInstalledAppOrTheEmbeddedActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no matching app installed, the intent targets the embedded profile activity in the
        // host's own package and carries the keys, the fields JSON and additional info naming the
        // developer key.
        Intent embedded = new FillrIntentBuilder(context, "browser-dev-key", "secret").buildIntent("{}");
        assertEquals(context.getPackageName(), embedded.getComponent().getPackageName());
        assertEquals("com.quatalor.embedded.browsersdk.activity.FESDKMainActivity", embedded.getComponent().getClassName());
        assertEquals("browser-dev-key", embedded.getStringExtra("com.quatalor.devkey"));
        assertEquals("secret", embedded.getStringExtra("com.quatalor.secretkey"));
        assertEquals("{}", embedded.getStringExtra("com.quatalor.jsonfields"));
        assertEquals("browser-dev-key", new JSONObject(embedded.getStringExtra("com.quatalor.additionalinfo")).getString("developer_key"));

        // Installing a package under that name makes the builder target that app's approve
        // activity instead.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.quatalor.dolphin";
        shadowOf(context.getPackageManager()).installPackage(app);
        Intent installed = new FillrIntentBuilder(context, "browser-dev-key", "secret").buildIntent("{}");
        assertEquals("com.quatalor.dolphin", installed.getComponent().getPackageName());
        assertEquals("com.quatalor.browsersdk.activities.FillrBSDKProfileDataApproveActivity", installed.getComponent().getClassName());

        // A partner app always uses its embedded activity.
        Intent partner = new FillrIntentBuilder(context, "klarna", "secret").buildIntent("{}");
        assertEquals(context.getPackageName(), partner.getComponent().getPackageName());
    }

    @Test
    public void theAbandonmentScriptIsInjectedOnlyWithItsToggleOn() throws Exception {
        for (boolean on : new boolean[] {false, true}) {
            // Each pass writes a toggles file with abandonment tracking on or off and points the
            // stub toggles property at it before refreshing.
            File toggles = File.createTempFile("toggles", ".json");
            Files.write(toggles.toPath(), ("{\"features\":[{\"name\":\"abandonment-tracking\",\"enabled\":" + on
                    + ",\"strategies\":[{\"name\":\"default\",\"parameters\":{}}]}]}").getBytes());
            System.setProperty("quatalor.stub.toggles", toggles.getPath());
            FeatureToggleManagerImp.getInstance().refreshToggles(mActivity);
            // Scripts from the previous pass are cleared so the assertion only sees what this
            // pass's start injected.
            mWebView.scripts.clear();
            start(Fillr.FillrAutofillPromptMode.TOOLBAR);
            assertEquals(on, mWebView.ran("fillrAbandonmentJNI.report"));
        }
    }
}
