/*
 * Tests the analytics pipeline against a local StubServer. setUp points APIEndpoint's base URL at
 * the stub, builds the service, and wires it to FillrAPI and to a subscriber that records each
 * event as JSON. The FillrAPI queue can already hold events from earlier tests, so mQueued records
 * its size and queued() returns only the events added later. values() flattens an event into
 * "name/v1/v2…" so that one assertEquals checks many fields. tearDown resets the subscriber, the
 * tracking flag and the client id so that later tests start clean.
 */
package com.quatalor.analytics.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.analytics.FillrAbandonmentTracking;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.app.FillrSyncScreenAnalytics;
import com.quatalor.core.analytics.sdk.FillrFormApproveScreenAnalytics;
import com.quatalor.core.analytics.sdk.FillrPinScreenAnalytics;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class FillrAnalyticsTest {
    /**
     * The same key is given to the service and to FillrAPI, and it reappears as devKey in
     * subscriber payloads.
     */
    private static final String DEV_KEY = "analytics-test-key";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mSubscribed = new ArrayList<>();
    private StubServer mServer;
    private FillrAnalyticsService mService;
    private FillrAPI mApi;
    private int mQueued;

    @Before
    public void setUp() throws Exception {
        // Started with port 0, and the address it actually uses is read back through getBaseUrl.
        mServer = new StubServer(0).start();
        System.setProperty(APIEndpoint.BASE_URL_SETTING, mServer.getBaseUrl());
        mService = FillrAnalyticsServiceBuilder.build();
        mService.setDevKey(DEV_KEY);
        mApi = FillrAPI.getInstance(mContext, DEV_KEY);
        mService.setFillrApi(mApi);
        mService.registerSubscriber(event -> mSubscribed.add(new Gson().toJson(event)));
        // The baseline that queued() counts from.
        mQueued = mApi.getQueue().size();
    }

    @After
    public void tearDown() {
        mService.registerSubscriber(null);
        mService.setTrackingDisabled(false);
        mService.setClientID(null);
        mServer.stop();
    }

    /** The events queued since setUp. */
    private List<JSONObject> queued() {
        List<JSONObject> queue = mApi.getQueue();
        return queue.subList(mQueued, queue.size());
    }

    /** The event's name, then the values of the keys in its properties, joined by "/". */
    private static String values(JSONObject event, String... keys) {
        // Queued events carry their values under properties, while subscriber payloads are flat.
        // opt returns null for a missing key, which is appended as "null".
        JSONObject properties = event.has("properties") ? event.optJSONObject("properties") : event;
        // optString gives "" when there is no event name. That is why the subscriber string at 843
        // begins with "/".
        StringBuilder values = new StringBuilder(event.optString("event"));
        for (String key : keys) {
            values.append('/').append(properties.opt(key));
        }
        return values.toString();
    }

    @Test
    public void screenCodesReachFillrApiAsTheScreensSetThem() throws Exception {
        // Starts a timer for LOGIN, so the queued PIN event has a $duration, while the
        // missing-fields event shows "null" for it at 849.
        mService.timeEvent(mContext, "LOGIN");
        new FillrPinScreenAnalytics(mContext, null).sendEvent(FillrPinScreenAnalytics.pinScreenAuth);
        FillrFormApproveScreenAnalytics.missingFieldsPrompt(mContext, 3);

        // The timer call sends nothing; only the PIN screen event and the missing-fields prompt
        // reach the subscriber and the queue.
        assertEquals(2, mSubscribed.size());
        assertEquals("/SDK Pin Screen/FILLAPP_AUTH/LOGIN/PIN_OFF/5.1.7/" + DEV_KEY, values(new JSONObject(mSubscribed.get(0)),
                "screen", "category", "action", "label", "embeddedSdkVersion", "devKey"));
        List<JSONObject> queued = queued();
        assertEquals(2, queued.size());
        assertEquals("LOGIN/PIN_OFF/" + mApi.getDistinctId(), values(queued.get(0), "label", "distinct_id"));
        assertTrue(queued.get(0).getJSONObject("properties").getDouble("$duration") >= 0);
        assertEquals("Missing Fields Prompt/Fill Screen/FILL/3/5.1.7/null", values(queued.get(1),
                "screen", "category", "label", "embeddedSdkVersion", "$duration"));
    }

    @Test
    public void disabledTrackingSendsNothing() {
        // With tracking off, neither the subscriber nor the queue receives the sync event.
        mService.setTrackingDisabled(true);
        new FillrSyncScreenAnalytics(mContext).sendEvent(FillrSyncScreenAnalytics.SYNC_IMPORT);
        assertTrue(mSubscribed.isEmpty());
        assertTrue(queued().isEmpty());
    }

    @Test
    public void aClientIdIsAliasedOnceItDiffersFromTheDistinctId() throws Exception {
        // This id differs from the distinct id only in case. The first event therefore has a null
        // clientId and no alias is queued.
        mService.setClientID(mApi.getDistinctId().toUpperCase());
        new FillrSyncScreenAnalytics(mContext).sendEvent(FillrSyncScreenAnalytics.SYNC_EXPORT);
        // "client-7" really differs, so a $create_alias event is queued ahead of IMPORT, which
        // makes three events in total.
        mService.setClientID("client-7");
        new FillrSyncScreenAnalytics(mContext).sendEvent(FillrSyncScreenAnalytics.SYNC_IMPORT);

        List<JSONObject> queued = queued();
        assertEquals(3, queued.size());
        assertEquals("EXPORT/null", values(queued.get(0), "clientId"));
        assertEquals("$create_alias/client-7/" + mApi.getDistinctId(), values(queued.get(1), "alias", "distinct_id"));
        assertEquals("IMPORT/client-7", values(queued.get(2), "clientId"));
    }

    @Test
    public void flushDeliversTheQueueToTheServer() throws Exception {
        new FillrSyncScreenAnalytics(mContext).sendEvent(FillrSyncScreenAnalytics.SYNC_EXPORT);
        int count = mApi.getQueue().size();
        mService.flushEvents(mContext);
        // Flushing finishes in the background, so the test polls at most 100 × 50 ms (5 s) for the
        // queue to empty.
        for (int i = 0; i < 100 && !mApi.getQueue().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(mApi.getQueue().isEmpty());

        // The \A delimiter makes Scanner return the whole body as one token: the JSON array the
        // stub shows for this endpoint.
        String shown = new Scanner(new URL(APIEndpoint.ANALYTICS.getUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        JSONArray events = new JSONArray(shown);
        assertEquals(count, events.length());
        // The export sent above is the last of the count events that were flushed, because earlier
        // tests may have left others in front of it.
        assertEquals("EXPORT/SYNC SCREEN", values(events.getJSONObject(count - 1), "screen"));
    }

    private FillrAnalyticsManager browserAnalytics() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The browser manager is built only after Fillr has been initialised with a real, set-up
        // activity.
        Fillr.getInstance().initialise(DEV_KEY, "secret", activity, Fillr.FillrAutofillPromptMode.IN_FIELD);
        return new FillrAnalyticsManager(activity, DEV_KEY);
    }

    @Test
    public void fillResultsSendOneEventPerFieldWithItsOutcome() throws Exception {
        // org.json accepts the single-quoted keys. Four fields give three events.
        // successfully_filled true gives Successful. false gives Error, even when
        // mapped_but_no_value is set. mapped_but_no_value alone gives Mapped But No Value. misc
        // has neither flag, so it sends nothing.
        browserAnalytics().trackEvent(FillrAnalyticsEvents.FillrFillResult, "{'fill_id':'f1','widget_version':'w2','fields':["
                + "{'pop_id':4,'param':'email','successfully_filled':true},"
                + "{'pop_id':5,'param':'phone','successfully_filled':false,'mapped_but_no_value':true},"
                + "{'pop_id':6,'param':'city','mapped_but_no_value':true},{'pop_id':7,'param':'misc'}]}");

        List<JSONObject> queued = queued();
        String[] outcomes = {"Successful/email/4", "Error/phone/5", "Mapped But No Value/city/6"};
        assertEquals(3, queued.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(outcomes[i] + "/Field Fill Result/f1/w2/3.8.5", values(queued.get(i),
                    "label", "value", "category", "fillId", "widgetVersion", "browserSdkVersion"));
        }
    }

    @Test
    public void anAbandonmentReportIsSentOnlyWithTheToggleOn() throws Exception {
        // FillrAbandonmentJNI is an inner class, so it is created through an outer instance that
        // wraps the browser analytics manager.
        FillrAbandonmentTracking.FillrAbandonmentJNI jni = new FillrAbandonmentTracking(browserAnalytics(), null).new FillrAbandonmentJNI();
        String report = "{'type':'navigation','timeOnPage':12.7,'domain':'shop.example','autofillUsed':true,"
                + "'total':5,'autofilled':3,'id':'a1','version':null}";
        FeatureToggleManagerImp.getInstance().refreshToggles(mContext); // stubs/toggles.json: on
        jni.report(report);

        List<JSONObject> queued = queued();
        assertEquals(1, queued.size());
        // A timeOnPage of 12.7 arrives as 12, so the value is cut to a whole number.
        assertEquals("Abandonment Report/abandonment/WebView/Abandonment/navigation/12/shop.example/true/5/3/a1/null",
                values(queued.get(0), "type", "screen", "category", "exitAction", "timeOnPage", "domain", "autofillUsed",
                        "totalFieldsCount", "autofilledCount", "abandonmentId", "abandonmentClientVersion"));

        // Writes toggles that turn abandonment tracking off, and points the stub at them through
        // the quatalor.stub.toggles property.
        File off = File.createTempFile("toggles", ".json");
        off.deleteOnExit();
        Files.write(off.toPath(), "{'features':[{'name':'abandonment-tracking','enabled':false}]}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("quatalor.stub.toggles", off.getPath());
        try {
            FeatureToggleManagerImp.getInstance().refreshToggles(mContext);
            jni.report(report);
            // Still one event: the report made with the toggle off adds nothing.
            assertEquals(1, queued().size());
        } finally {
            // Clears the property and refreshes again even when the assertion fails, so later
            // tests see the default toggles.
            System.clearProperty("quatalor.stub.toggles");
            FeatureToggleManagerImp.getInstance().refreshToggles(mContext);
        }
    }
}
