/*
 * Robolectric tests that start MappingRequestService, CaptureFieldsMappingService and
 * UserRegistrationService with the extras their callers put, against a fresh StubServer. The
 * mapping and capture services answer through the ResultReceiver passed as the "receiver" extra.
 * start() clears the last result and polls the main looper until that answer arrives. Registration
 * is checked instead by reading back what the stub recorded at /api/register. Captures in one test
 * share the profile opened by FillrApplication.init, so each later capture sees what the earlier
 * ones stored.
 */
package com.quatalor.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.quatalor.FillrApplication;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.MappingClientTest;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.nativeautofill.FillrNativeAutofillService;
import com.quatalor.stub.StubServer;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MappingServicesTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StubServer mServer;
    private int mResultCode;
    private Bundle mResult;
    /**
     * The handler is on the main looper, so onReceiveResult runs only while start() idles that
     * looper.
     */
    private final ResultReceiver mReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            mResultCode = resultCode;
            mResult = resultData;
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(0).start();
        System.setProperty(APIEndpoint.BASE_URL_SETTING, mServer.getBaseUrl());
        // init sets up the PIN and profile that the capture service stores into.
        FillrApplication.getInstance().init(mContext);
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty(APIEndpoint.BASE_URL_SETTING);
    }

    private Bundle start(Class<? extends Service> service, Intent intent) throws InterruptedException {
        // Cleared so the loop waits for this call's answer and not a previous one.
        mResult = null;
        intent.putExtra("receiver", mReceiver);
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // 500 rounds of 10 ms give about 5 s for the service's request to reach the stub and for
        // the answer to be posted back.
        for (int i = 0; i < 500 && mResult == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, mResultCode);
        return mResult;
    }

    @Test
    public void mappingRequestActionAnswersItsReceiverWithMappings() throws Exception {
        // An implicit intent limited to this package; the next check proves the manifest resolves
        // the action to MappingRequestService.
        Intent intent = new Intent("com.quatalor.service.MappingRequestService").setPackage(mContext.getPackageName());
        assertEquals(MappingRequestService.class.getName(),
                mContext.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // The developer key, secret, SDK version and form JSON extras that MappingRequestService
        // reads.
        intent.putExtra("com.quatalor.devkey", "dev").putExtra("com.quatalor.secretkey", "secret")
                .putExtra("com.quatalor.sdkversion", "3.8.5").putExtra("com.quatalor.jsonfields", MappingClientTest.FORM);

        Bundle result = start(MappingRequestService.class, intent);
        // "mappings" holds the schema paths per field: the first field maps to an email, the third
        // to a last name, the fourth to nothing ("ignore").
        JSONArray fields = new JSONObject(result.getString("mappings")).getJSONArray("fields");
        assertEquals("ContactDetails.Emails.Email", fields.getJSONObject(0).getString("param"));
        assertEquals("PersonalDetails.LastName", fields.getJSONObject(2).getString("param"));
        assertEquals("ignore", fields.getJSONObject(3).getString("param"));
        // "raw_response" keeps the server's full answer, all four fields.
        assertEquals(4, new JSONObject(result.getString("raw_response")).getJSONArray("fields").length());
    }

    private Bundle capture(String fields, String values, boolean isNewPage) throws Exception {
        // The extras FillrNativeAutofillService.sendServiceRequest puts.
        Intent intent = new Intent(mContext, CaptureFieldsMappingService.class);
        // The test reuses the service's own helper for the field and key extras, so the capture
        // sees the same intent as in production.
        FillrNativeAutofillService.setIntentExtras(mContext, intent, fields);
        // Values are keyed by pop_id and wrapped in an object with the initial-page flag.
        intent.putExtra("com.quatalor.jsonvalues", "{\"is_initial_page_getvalues\":true,\"values\":" + values + "}");
        // isNewPage decides whether array items such as addresses get a new index or reuse the
        // current one.
        intent.putExtra("com.quatalor.disable.prompt", true).putExtra("com.quatalor.isnewpage", isNewPage);
        return start(CaptureFieldsMappingService.class, intent);
    }

    @Test
    public void capturedValuesAreStoredInTheProfileAsThePreferencesAllow() throws Exception {
        // Four fields: email and password by type, first name and honorific by label text.
        String form = "{\"fields\":[{\"pop_id\":1,\"name\":\"email\",\"type\":\"email\"},"
                + "{\"pop_id\":2,\"name\":\"password\",\"type\":\"password\"},"
                + "{\"pop_id\":3,\"name\":\"given\",\"label\":\"First name\"},{\"pop_id\":4,\"name\":\"title\",\"label\":\"Honorific\"}]}";
        capture(form, "{\"1\":\"ann@example.com\",\"2\":\"s3cret\",\"3\":\"Ann\",\"4\":\"Mrs.\"}", true);
        ProfileStore profile = ProfileStore_.getInstance_(mContext);
        assertTrue(profile.load());
        assertEquals("ann@example.com", profile.getData("ContactDetails.Emails.Email[0]"));
        assertEquals("s3cret", profile.getData("AccountDetails.Password"));
        assertEquals("Ann", profile.getData("PersonalDetails.FirstName"));
        // "Mrs." is stored as "Mrs", so the honorific is matched to its option without the dot.
        assertEquals("Mrs", profile.getData("PersonalDetails.Honorific"));

        // A password is no longer captured; a known email is not added again, a new one is.
        new AppPreferenceStore(mContext).doNotCapturePasswordValue();
        // Second capture with password capture switched off: the email is already stored and the
        // password is skipped. Only FirstName is reported, although its value "Ann" is unchanged.
        Bundle result = capture(form, "{\"1\":\"ann@example.com\",\"2\":\"changed\",\"3\":\"Ann\"}", true);
        assertEquals(Arrays.asList("PersonalDetails.FirstName"), result.getStringArrayList("captured"));
        // A new address is added at the next index, Email[1], and the password stays s3cret.
        capture(form, "{\"1\":\"bo@example.com\"}", true);
        assertTrue(profile.load());
        assertEquals("s3cret", profile.getData("AccountDetails.Password"));
        assertEquals("bo@example.com", profile.getData("ContactDetails.Emails.Email[1]"));
    }

    @Test
    public void anAddressGoesToOneArrayItemPerPage() throws Exception {
        String form = "{\"fields\":[{\"pop_id\":1,\"name\":\"street_address\"},{\"pop_id\":2,\"name\":\"postalcode\"}]}";
        capture(form, "{\"1\":\"1 Main St\",\"2\":\"2000\"}", true);
        // On the same page (isNewPage false) the values go to index 0 again, so the street is
        // updated in place.
        Bundle samePage = capture(form, "{\"1\":\"1 Main Street\",\"2\":\"2000\"}", false);
        assertEquals(Arrays.asList("AddressDetails.PostalAddress[0].StreetAddress", "AddressDetails.PostalAddress[0].PostalCode"),
                samePage.getStringArrayList("captured"));
        // A new page moves the address to index 1; get(1) is the second captured path, the postal
        // code.
        Bundle newPage = capture(form, "{\"1\":\"9 High St\",\"2\":\"3000\"}", true);
        assertEquals("AddressDetails.PostalAddress[1].PostalCode", newPage.getStringArrayList("captured").get(1));
        // Index 0 keeps the same-page update, not the first value.
        assertEquals("1 Main Street", ProfileStore_.getInstance_(mContext).getData("AddressDetails.PostalAddress[0].StreetAddress"));
    }

    @Test
    public void registrationDeliversSignUpDataReferrerAndDevKey() throws Exception {
        // Sign-up data is "email|first|last"; the last part is empty, so last_name arrives as "".
        new AppPreferenceStore(mContext).storeSignUpData("ann@example.com|Ann|");
        Intent intent = new Intent(mContext, UserRegistrationService.class)
                .putExtra("com.quatalor.browser_ref", "com.example.browser").putExtra("com.quatalor.browser_dev_key", "dev123");
        Robolectric.buildService(UserRegistrationService.class, intent).create().startCommand(0, 1);
        JSONArray received = new JSONArray();
        // Polls for up to about 5 s until the stub's GET returns a non-empty array of posted
        // registrations.
        for (int i = 0; i < 500 && received.length() == 0; i++) {
            Thread.sleep(10);
            // The \A delimiter makes the scanner read the whole response as one token.
            received = new JSONArray(new Scanner(new URL(mServer.getBaseUrl() + "/api/register").openStream()).useDelimiter("\\A").next());
        }
        JSONObject registration = received.getJSONObject(0);
        assertEquals("ann@example.com", registration.getString("email"));
        assertEquals("Ann", registration.getString("first_name"));
        assertEquals("", registration.getString("last_name"));
        assertEquals("com.example.browser", registration.getString("referrer"));
        assertEquals("dev123", registration.getString("dev_key"));
    }
}
