/*
 * Drives FESDKMainActivity under Robolectric through its sign-up, form-fill, PIN, profile-home and
 * terms-dialog screens. Before each test, setUp starts a StubServer, points
 * APIEndpoint.BASE_URL_SETTING at it and initialises FillrApplication, so the activity's network
 * calls reach that server. tearDown stops the server and clears the property again. The public
 * static helpers start and typePin are shared with FESyncFragmentTest, which uses them to launch
 * the activity and answer its PIN screen. Results are checked by reading AppPreferenceStore,
 * ProfileStore_ and the activity's shadow (started services, result code and intent) rather than
 * only the views.
 */
package com.quatalor.embedded.browsersdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quatalor.FillrApplication;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.core.R;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.service.UserRegistrationService;
import com.quatalor.stub.StubServer;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FESDKMainActivityTest {

    /**
     * Four fields keyed by pop_id. The fill test expects only pop_ids 1, 2 and 4 in the result, so
     * favourite_colour (3) is left out, and last_name (4) comes back as an empty string when the
     * profile holds no last name.
     */
    static final String FORM = "{\"fields\":[{\"pop_id\":1,\"name\":\"first_name\",\"type\":\"text\"},"
            + "{\"pop_id\":2,\"name\":\"email\",\"type\":\"email\"},{\"pop_id\":3,\"name\":\"favourite_colour\"},"
            + "{\"pop_id\":4,\"name\":\"last_name\"}]}";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final AppPreferenceStore mPreferences = new AppPreferenceStore(mContext);
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        // The server is created with 0 and its real base URL is read back after start, so the
        // property below always names the port it actually bound.
        mServer = new StubServer(0).start();
        // Set before FillrApplication.init so that init already runs with the server's address in
        // place.
        System.setProperty(APIEndpoint.BASE_URL_SETTING, mServer.getBaseUrl());
        FillrApplication.getInstance().init(mContext);
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty(APIEndpoint.BASE_URL_SETTING);
    }

    /**
     * setup() runs the activity through create, start and resume. Idling the main looper
     * afterwards runs work the activity posted, such as fragment transactions, so callers can find
     * views at once.
     */
    public static FESDKMainActivity start(Intent intent) {
        FESDKMainActivity activity = Robolectric.buildActivity(FESDKMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The dev key and host package put here come back as the browser_dev_key and browser_ref
     * extras of the registration service intent in the sign-up test.
     */
    private static Intent fillIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), FESDKMainActivity.class)
                .putExtra("com.quatalor.jsonfields", FORM).putExtra("com.quatalor.devkey", "dev-1")
                .putExtra("com.quatalor.sdkpackage", "com.host.browser");
    }

    /**
     * One call is one PIN entry: it sets the text and presses OK. Creating a PIN therefore takes
     * two calls with the same digits.
     */
    public static void typePin(Activity activity, String pin) {
        ((EditText) activity.findViewById(R.id.fe_pin_input)).setText(pin);
        activity.findViewById(R.id.fe_pin_ok).performClick();
    }

    @Test
    public void signUpStoresAValidEmailOnlyThenLoadsTheFillViewAndRegisters() {
        FESDKMainActivity activity = start(fillIntent());
        EditText email = activity.findViewById(R.id.f_txt_signup_email);
        email.setText("not-an-email");
        activity.findViewById(R.id.fe_btn_next).performClick();
        // A malformed address only sets an error on the field: nothing is stored and no service is
        // started, as the next three checks confirm.
        assertEquals(activity.getString(R.string.invalid_email_address), email.getError());
        assertFalse(mPreferences.isSignUpCompleted());
        assertNull(mPreferences.getSignedUpData());
        assertNull(shadowOf(activity).getNextStartedService());

        email.setText("jane@example.com");
        activity.findViewById(R.id.fe_btn_next).performClick();
        // The valid click posts the switch to the fill view and the service start; idling runs
        // them before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(mPreferences.isSignUpCompleted());
        // The sign-up record is the email followed by two empty '|'-separated parts.
        assertEquals("jane@example.com||", mPreferences.getSignedUpData());
        assertEquals("jane@example.com", ProfileStore_.getInstance_(mContext).getData("ContactDetails.Emails.Email[0]"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fill_view"));
        // getNextStartedService hands out the first service not yet taken; the null check above
        // proved the invalid click started none.
        Intent registration = shadowOf(activity).getNextStartedService();
        assertEquals(UserRegistrationService.class.getName(), registration.getComponent().getClassName());
        assertEquals("dev-1", registration.getStringExtra("com.quatalor.browser_dev_key"));
        assertEquals("com.host.browser", registration.getStringExtra("com.quatalor.browser_ref"));
    }

    @Test
    public void fillViewReturnsTheProfileValuesOfTheMappedFields() throws Exception {
        ProfileStore profile = ProfileStore_.getInstance_(mContext);
        profile.setData("PersonalDetails.FirstName", "Jane");
        profile.setData("ContactDetails.Emails.Email[0]", "jane@example.com");
        profile.store();
        // With sign-up marked done and a stored profile, the activity opens straight into the fill
        // view, not the sign-up form.
        mPreferences.markSignUpCompleted(true);

        FESDKMainActivity activity = start(fillIntent());
        View approve = activity.findViewById(R.id.fe_fill_approve);
        // Approve is enabled only once the field mapping has finished. The loop polls up to 500
        // times at 10 ms (about 5 s), idling the main looper each round so the result posted back
        // from the background is delivered.
        for (int i = 0; i < 500 && !approve.isEnabled(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ViewGroup rows = activity.findViewById(R.id.fe_fill_fields);
        assertEquals("FirstName: Jane", ((TextView) rows.getChildAt(0)).getText().toString());
        approve.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject values = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra(Fillr.EXTRA_KEY_VALUES));
        // Keys are pop_id strings. Field 3 has no entry, and 4 maps to an empty value because no
        // last name was stored.
        assertEquals("{\"1\":\"Jane\",\"2\":\"jane@example.com\",\"4\":\"\"}", values.toString());
        // Approving counts one filled form.
        assertEquals(1, mPreferences.getCountOfFormsFilled());
    }

    @Test
    public void aCreatedPinUnlocksTheProfileAndAWrongOneIsRefused() {
        ProfileStore_.getInstance_(mContext).setData("PersonalDetails.LastName", "Doe");
        ProfileStore_.getInstance_(mContext).store();
        Intent create = new Intent(mContext, FESDKMainActivity.class).putExtra("FESDKMainActivity_EXTRA_CREATE_PASSWORD", true);
        FESDKMainActivity activity = start(create);
        // The first entry of 2468 is followed by 1357, so the confirmation fails, the prompt shows
        // the mismatch text, and creation starts over with the next two entries.
        typePin(activity, "2468");
        typePin(activity, "1357");
        assertEquals(activity.getString(R.string.fe_pin_mismatch), ((TextView) activity.findViewById(R.id.fe_pin_prompt)).getText().toString());
        typePin(activity, "2468");
        typePin(activity, "2468");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A PIN chosen by the user replaces the default one, which this flag records.
        assertFalse(mPreferences.isDefaultPin());

        // The encryptor is cleared so that the LOAD_PROFILE launch has to unlock the profile from
        // the typed PIN, not from state left by the first activity.
        FillrApplication.getInstance().clearEncryptor();
        activity = start(new Intent(mContext, FESDKMainActivity.class).putExtra("FESDKMainActivity_EXTRA_LOAD_PROFILE", true));
        typePin(activity, "1111");
        // A wrong PIN keeps the activity open and only changes the prompt; the correct one then
        // returns RESULT_OK and the profile decrypts to the stored last name.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.fe_wrong_pin), ((TextView) activity.findViewById(R.id.fe_pin_prompt)).getText().toString());
        typePin(activity, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Doe", ProfileStore_.getInstance_(mContext).getData("PersonalDetails.LastName"));
    }

    @Test
    public void profileHomeListsTheRootElementsAndATapOpensTheEditableDetail() {
        ProfileStore_.getInstance_(mContext).setData("ContactDetails.Emails.Email[0]", "jane@example.com");
        ProfileStore_.getInstance_(mContext).store();
        FESDKMainActivity activity = start(new Intent(mContext, FESDKMainActivity.class));
        RecyclerView list = activity.findViewById(R.id.f_home_listview);
        // Five root elements are listed, and row 1 is Contact Details.
        assertEquals(5, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("Contact Details", ((TextView) row).getText().toString());

        // A tap is sent to the list as an ACTION_DOWN and ACTION_UP pair, 50 ms apart, at a point
        // 5 px inside the row's top-left corner.
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("profile_detailed_view_2");
        ViewGroup fields = detail.getView().findViewById(R.id.f_detail_fields);
        EditText email = (EditText) fields.getChildAt(0);
        assertEquals("jane@example.com", email.getText().toString());
        assertEquals(2, fields.getChildCount()); // the email and the cell phone

        email.setText("jane@work.example");
        detail.getView().findViewById(R.id.f_detail_save).performClick();
        ShadowLooper.idleMainLooper();
        // load() reads the profile back from storage, so this checks the edited email was saved,
        // not just held in memory.
        assertTrue(ProfileStore_.getInstance_(mContext).load());
        assertEquals("jane@work.example", ProfileStore_.getInstance_(mContext).getData("ContactDetails.Emails.Email[0]"));
        // After saving, the detail view closes, the home list is shown again, and the action bar
        // returns to the profile-details title.
        assertTrue(list.isShown());
        assertEquals(activity.getString(R.string.fillr_profile_details), activity.getSupportActionBar().getTitle());

        // A home view made again lists the elements too.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fe_fragment_container);
        // commitNow detaches and re-attaches the home fragment synchronously, which tears down its
        // view and builds it again before the check below.
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.f_home_listview)).getAdapter().getItemCount());
    }

    @Test
    public void termsOpenOnlyTheVendorHostAndCloseOnAFillrLink() {
        FESDKMainActivity activity = start(fillIntent());
        activity.findViewById(R.id.f_signup_tc).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = dialog.findViewById(R.id.f_webview);
        // The dialog opens the vendor terms page. shouldOverrideUrlLoading returns false for
        // another page on the same host, so the WebView loads it, and true for other hosts, so
        // they are not loaded.
        assertEquals("https://www.vendor.example/terms", shadowOf(webView).getLastLoadedUrl());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.vendor.example/privacy"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/"));
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fillr://close"));
        assertFalse(dialog.isShowing());
    }
}
