/*
 * Runs real mapping calls through Repository and ConsumerAPIClientImp against a per-test
 * StubServer, recording each listener callback in order. The success test then groups the mapped
 * fields with FillrMappingProcessor, while the failure test covers an HTTP 400 and a server that
 * is not listening. tearDown clears the base-URL property set in setUp.
 */
package com.quatalor.core.apiclientv2;

import android.content.Context;

import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.model.FillrMappingProcessor;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.core.model.ModelBase;
import com.quatalor.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MappingClientTest {

    /**
     * Four fields: the first three map to email, first name and last name, while promo maps to
     * nothing and comes back marked "ignore".
     */
    public static final String FORM = "{\"fields\":[{\"pop_id\":1,\"name\":\"email\",\"type\":\"email\"},"
            + "{\"pop_id\":2,\"name\":\"fname\",\"label\":\"First name\",\"type\":\"text\"},"
            + "{\"pop_id\":3,\"name\":\"last_name\",\"placeholder\":\"Last Name\"},"
            + "{\"pop_id\":4,\"name\":\"promo\",\"type\":\"text\"}],\"location\":{\"domain\":\"shop.example\"}}";

    private StubServer mServer;
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Records the callbacks a call delivers, in order. */
    static class Recorder implements ConsumerAPIClientListener {
        final List<String> calls = new ArrayList<>();
        ModelBase model;
        ConsumerClientException error;

        public boolean onBeforeAPICallback() { return true; }
        public void onConsumerAPICallProgressStart(int id, String label) { calls.add("start " + id); }
        public void onConsumerAPICallProgressEnd(int id, ConsumerAPIResponse r) { calls.add("end " + id + " " + r.getStatusCode()); }
        public void onConsumerAPIData(int id, APIEndpoint endpoint, ModelBase m) { calls.add("data " + id + " " + endpoint); model = m; }
        public void onConsumerAPIError(int id, APIEndpoint endpoint, ConsumerClientException e) { calls.add("error " + id + " " + endpoint); error = e; }
        public void onConsumerAPILog(int id, String message) { }

        /**
         * Polls up to 500 times 10 ms apart, idling the main looper so callbacks posted there run,
         * until a model or an error arrives; it never fails itself, so a timeout shows up in the
         * assertions that follow.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 500 && model == null && error == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(0).start();
        System.setProperty(APIEndpoint.BASE_URL_SETTING, mServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty(APIEndpoint.BASE_URL_SETTING);
    }

    @Test
    public void smallFormIsMappedToSchemaElements() throws Exception {
        Recorder listener = new Recorder();
        JSONObject request = new FillrMappingsHelper(mContext).buildRequest(mContext, FORM, "5.0", "5.1.7", "dev", "secret");
        new Repository(new ConsumerAPIClientImp(listener)).getMappingFields("mapping", 42, request, listener);
        listener.await();

        // The callbacks always come as progress start, progress end with the HTTP status, then
        // data, all tagged with the call id 42.
        assertEquals(Arrays.asList("start 42", "end 42 200", "data 42 MAPPING"), listener.calls);
        FillrMappedFields mapped = (FillrMappedFields) listener.model;
        // Keys are pop_ids in field order; pop_id 4 is absent because promo mapped to nothing.
        assertEquals("{1=ContactDetails.Emails.Email, 2=PersonalDetails.FirstName, 3=PersonalDetails.LastName}",
                mapped.getMappedNamespaces().toString());
        assertEquals("ignore", mapped.getJson().getJSONArray("fields").getJSONObject(3).getString("param"));

        FillrMappingProcessor processor = new FillrMappingProcessor(mContext, mapped);
        assertEquals(Arrays.asList("ContactDetails.Emails.Email", "PersonalDetails.FirstName", "PersonalDetails.LastName"),
                new ArrayList<>(processor.groupFieldsIntoElements(false).keySet()));
        assertTrue(processor.groupFieldsIntoElements(false).get("ContactDetails.Emails.Email").isArrayElement());
        assertEquals(Arrays.asList("ContactDetails", "PersonalDetails"),
                new ArrayList<>(processor.groupFieldsIntoElements(true).keySet()));
        // Not JSON with fields: nothing to ask.
        assertNull(new FillrMappingsHelper(mContext).buildRequest(mContext, "{\"errors\":[]}", "5.0", "5.1.7", "dev", "secret"));
    }

    @Test
    public void failuresReachOnConsumerAPIError() throws Exception {
        // The server refuses a request without fields.
        Recorder refused = new Recorder();
        // An empty request has no fields, so the server answers 400 and the error carries that
        // status.
        new Repository(new ConsumerAPIClientImp(refused)).getMappingFields("mapping", 7, new JSONObject(), refused);
        refused.await();
        assertEquals(Arrays.asList("start 7", "end 7 400", "error 7 MAPPING"), refused.calls);
        assertEquals(400, refused.error.getStatusCode());

        // No server at all.
        StubServer gone = new StubServer(0).start();
        System.setProperty(APIEndpoint.BASE_URL_SETTING, gone.getBaseUrl());
        gone.stop();
        Recorder unanswered = new Recorder();
        new Repository(new ConsumerAPIClientImp(unanswered)).getMappingFields("mapping", 8, new JSONObject(FORM), null);
        unanswered.await();
        // Index 2 because progress start and end are still reported before the error.
        assertEquals("error 8 MAPPING", unanswered.calls.get(2));
        assertEquals(0, unanswered.error.getStatusCode());
    }
}
