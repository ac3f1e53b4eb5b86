/*
 * Robolectric tests that drive FillrNativeAutofillService through fill requests, save requests,
 * connect and disconnect calls and a start command. Each test runs against a fresh StubServer
 * whose base URL is set as the API endpoint, and against ShadowManager, which reports enablement
 * from a static flag and counts cancels. form() builds an activity with three filled EditTexts and
 * turns it into an AssistStructure under a chosen component name. fill() and save() then hand that
 * structure to the service. Results are collected in mResponses and mEvents, and waitFor polls the
 * main looper because the service answers asynchronously.
 */
package com.quatalor.nativeautofill;

import android.app.Activity;
import android.app.Application;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.CancellationSignal;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IFillCallback;
import android.service.autofill.ISaveCallback;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveInfo;
import android.service.autofill.SaveRequest;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.service.CaptureFieldsMappingService;
import com.quatalor.stub.StubServer;

import net.oneformapp.PopEncryptorV2_;
import net.oneformapp.ProfileStore_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAutofillManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering ShadowManager here makes every AutofillManager call the service makes land in the
 * two overrides below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeAutofillServiceTest.ShadowManager.class)
public class NativeAutofillServiceTest {

    /** The system's side of AutofillManager: whether this service is enabled, and cancels. */
    @Implements(AutofillManager.class)
    public static class ShadowManager extends ShadowAutofillManager {
        /**
         * setUp resets sCancels but not this flag; only the enablement test sets it.
         */
        static boolean sEnabled;
        /**
         * Reset to 0 in setUp, so each test counts only its own cancels.
         */
        static int sCancels;

        @Implementation
        protected boolean hasEnabledAutofillServices() {
            // The service's check for whether it is the enabled autofill service reads this flag,
            // so a test can switch enablement without touching system settings.
            return sEnabled;
        }

        @Implementation
        protected void cancel() {
            // Counts instead of cancelling, so a test can see how many requests the service turned
            // away.
            sCancels++;
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Holds the action text of every analytics event in arrival order; tests compare the whole
     * list, so an extra or reordered event fails them.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Every response passed to FillCallback.onSuccess, null included; the toggle-off case adds a
     * single null.
     */
    private final List<FillResponse> mResponses = new ArrayList<>();
    private StubServer mServer;
    private FillrNativeAutofillService mService;
    /**
     * Reassigned by each form() call, so autofill IDs always refer to the views of the latest form
     * built.
     */
    private EditText mUser, mWeb, mPassword;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(0).start();
        // The base URL must be set before the toggle refresh below, so that the toggles come from
        // the stub server.
        System.setProperty(APIEndpoint.BASE_URL_SETTING, mServer.getBaseUrl());
        FeatureToggleManagerImp.getInstance().refreshToggles(mApp);
        // A fresh process: the SDK's screens were never opened, so nothing has set the app up.
        PopEncryptorV2_.getInstance_(mApp).setInit(false);
        // Records only each event's action text, which is what the assertions compare.
        FillrAnalyticsServiceBuilder.build().registerSubscriber(event -> mEvents.add(event.getAction()));
        ShadowManager.sCancels = 0;
        // The service is created last, after the toggles and the analytics subscriber are in
        // place.
        mService = Robolectric.setupService(FillrNativeAutofillService.class);
    }

    @After
    public void tearDown() throws Exception {
        // One test points the toggles at a temp file. Clearing the property and refreshing returns
        // the next test to the stub's default toggles; the refresh runs while the server and base
        // URL still exist.
        System.clearProperty("quatalor.stub.toggles");
        FeatureToggleManagerImp.getInstance().refreshToggles(mApp);
        mServer.stop();
        System.clearProperty(APIEndpoint.BASE_URL_SETTING);
    }

    /** A login form of an app: username and password fields, and a web page's input known by its type only. */
    private AssistStructure form(String packageName, String className) {
        return form(packageName, className, "jo@example.com");
    }

    private AssistStructure form(String packageName, String className, String user) {
        // A set-up activity gives the views a window, so they get autofill IDs and appear in the
        // structure.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        mUser = new EditText(activity);
        // The username and password fields carry hints; the middle field has none, so the service
        // can only recognise it by its HTML info.
        mUser.setAutofillHints(View.AUTOFILL_HINT_USERNAME);
        mWeb = new EditText(activity) {
            @Override
            public void onProvideAutofillStructure(ViewStructure structure, int flags) {
                // super runs first so the usual node is filled before the HTML info with name
                // contact and type email is added.
                super.onProvideAutofillStructure(structure, flags);
                structure.setHtmlInfo(structure.newHtmlInfoBuilder("input")
                        .addAttribute("name", "contact").addAttribute("type", "email").build());
            }
        };
        mPassword = new EditText(activity);
        mPassword.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
        layout.addView(mUser);
        layout.addView(mWeb);
        layout.addView(mPassword);
        // The content view and the texts are set before the AssistStructure is taken, so the
        // structure holds all three views and their values.
        activity.setContentView(layout);
        mUser.setText(user);
        mWeb.setText("web@example.com");
        mPassword.setText("s3cret");
        AssistStructure structure = new AssistStructure(activity, true, 0);
        // The service decides which apps to ignore from this component's package and class name.
        structure.setActivityComponent(new ComponentName(packageName, className));
        return structure;
    }

    private void fill(AssistStructure structure) throws Exception {
        // The same id, 7, is used for the context, the request and the callback, and the focused
        // view is the username field.
        FillContext context = new FillContext(7, structure, mUser.getAutofillId());
        FillRequest request = new FillRequest(7, Collections.singletonList(context), Collections.emptyList(), null, 0, null, null);
        // The callback only stores the response; when the service cancels instead, nothing is
        // added.
        mService.onFillRequest(request, new CancellationSignal(), new FillCallback(new IFillCallback.Default() {
            @Override
            public void onSuccess(FillResponse response) {
                mResponses.add(response);
            }
        }, 7));
        // A cancelled request never adds a response, so this loop then runs its full 3 s before
        // returning.
        waitFor(() -> !mResponses.isEmpty());
    }

    /** Lets the mapping call reach the stand-in and answer on the main looper (3 s at most). */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 10 ms give the 3 s limit. On timeout it returns quietly and the caller's
        // assertions report the failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling the main looper runs callbacks the service posted there, such as the
            // FillCallback answer.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void fillRequestIsMappedAndAnsweredWithTheChipDatasetAndSaveInfo() throws Exception {
        fill(form("com.example.shop", "com.example.shop.LoginActivity"));

        assertEquals(1, mResponses.size());
        FillResponse response = mResponses.get(0);
        List<AutofillId> ids = Arrays.asList(mUser.getAutofillId(), mWeb.getAutofillId(), mPassword.getAutofillId());
        SaveInfo saveInfo = response.getSaveInfo();
        // All three IDs are required in view order, including the web field, which the service
        // recognised only by its HTML type email.
        assertEquals(ids, Arrays.asList(saveInfo.getRequiredIds()));
        // The save type is the bitwise OR of the username and password types, so both kinds are
        // offered for saving.
        assertEquals(SaveInfo.SAVE_DATA_TYPE_USERNAME | SaveInfo.SAVE_DATA_TYPE_PASSWORD, saveInfo.getType());
        assertNotNull(saveInfo.getNegativeActionListener());

        // One dataset behind the chip: every field gets a value, the tap opens the SDK.
        assertEquals(1, response.getDatasets().size());
        Dataset dataset = response.getDatasets().get(0);
        assertEquals(3, dataset.getFieldIds().size());
        assertTrue(dataset.getFieldIds().containsAll(ids));
        // An authentication intent on the dataset means the values are not filled directly; the
        // tap goes through it first.
        assertNotNull(dataset.getAuthentication());
        // Exactly one event: showing the chip is reported once per fill response.
        assertEquals(Collections.singletonList(FillrAnalyticsAction.INFIELD_SHOWN.getText()), mEvents);
    }

    @Test
    public void ignoredPackageOrClassCancelsAndToggleOffAnswersWithNoFill() throws Exception {
        // Ignored by package: com.android.settings.
        fill(form("com.android.settings", "com.android.settings.SubSettings"));
        // Ignored by class name alone: the package is an ordinary app, but the activity class is
        // com.android.settings.Settings.
        fill(form("com.example.shop", "com.android.settings.Settings"));
        // Each ignored request ends in one cancel and no callback, so the count is 2 and
        // mResponses stays empty.
        assertEquals(2, ShadowManager.sCancels);
        assertTrue(mResponses.isEmpty());

        File toggles = File.createTempFile("toggles", ".json");
        toggles.deleteOnExit();
        // A toggle file with android-native-autofill disabled; the stub reads it from the path in
        // quatalor.stub.toggles after the refresh.
        Files.write(toggles.toPath(), ("{\"features\":[{\"name\":\"android-native-autofill\",\"enabled\":false,"
                + "\"strategies\":[{\"name\":\"default\",\"parameters\":{}}]}]}").getBytes());
        System.setProperty("quatalor.stub.toggles", toggles.getPath());
        FeatureToggleManagerImp.getInstance().refreshToggles(mApp);
        fill(form("com.example.shop", "com.example.shop.LoginActivity"));
        // With the feature off, the request is answered with null (no fill) rather than cancelled,
        // so sCancels stays at 2.
        assertEquals(Collections.singletonList(null), mResponses);
        assertEquals(2, ShadowManager.sCancels);
        // A null callback is enough here because with the toggle off no save is started: no
        // capture service and no event.
        mService.onSaveRequest(saveRequest(), null);
        assertNull(shadowOf(mApp).getNextStartedService());
        // This also shows that the two ignored fills raised no analytics event.
        assertTrue(mEvents.isEmpty());
    }

    private SaveRequest saveRequest() {
        return saveRequest("jo@example.com");
    }

    private SaveRequest saveRequest(String user) {
        // Builds a new form, so mUser and the other views are replaced by the ones of this save's
        // structure.
        FillContext context = new FillContext(8, form("com.example.shop", "com.example.shop.LoginActivity", user), mUser.getAutofillId());
        return new SaveRequest(new ArrayList<>(Collections.singletonList(context)), null, null);
    }

    /** Saves a form typed with user and runs the capture service the save started. */
    private void save(String user) {
        // SaveCallback has no public constructor, so it is built through reflection around an
        // ISaveCallback whose onSuccess records "saved".
        mService.onSaveRequest(saveRequest(user), ReflectionHelpers.callConstructor(SaveCallback.class,
                ReflectionHelpers.ClassParameter.from(ISaveCallback.class, new ISaveCallback.Default() {
                    @Override
                    public void onSuccess(IntentSender intentSender) {
                        mEvents.add("saved");
                    }
                })));
        // The save must start CaptureFieldsMappingService. Robolectric only records started
        // services, so the test runs it itself with the recorded intent.
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals(CaptureFieldsMappingService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(CaptureFieldsMappingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void saveRequestOnAFreshInstallCapturesTheTypedValuesIntoTheProfile() throws Exception {
        save("jo@example.com");
        // The confirmed-save event is recorded before the callback's "saved", so the service
        // reports the save before answering the callback.
        assertEquals(Arrays.asList(FillrAnalyticsAction.INAPP_SAVE_CONFIRMED.getText(), "saved"), mEvents);
        ProfileStore_ profile = ProfileStore_.getInstance_(mApp);
        // The capture runs in the background, so this waits until a second email slot appears.
        waitFor(() -> profile.getData("ContactDetails.Emails.Email[1]") != null);
        // The values are stored in the profile under the PIN that the set-up generated.
        assertTrue(profile.loadStoredPin());
        assertTrue(profile.getAllData().values().containsAll(Arrays.asList("jo@example.com", "web@example.com", "s3cret")));

        // A later save in the same process adds to that profile.
        save("ann@example.com");
        waitFor(() -> profile.getData("ContactDetails.Emails.Email[2]") != null);
        // load() rereads the profile so the assertion sees what the capture stored, not the
        // earlier in-memory state.
        assertTrue(profile.load());
        assertTrue(profile.getAllData().values().containsAll(Arrays.asList("jo@example.com", "web@example.com", "ann@example.com")));
    }

    @Test
    public void enablementIsReportedOncePerChangeAndSaveCancelIsReported() {
        // Four calls over two enablement states yield one enable event and one disable event. A
        // report is made only when the state differs from the one last reported, whichever
        // callback sees it.
        ShadowManager.sEnabled = true;
        mService.onConnected();
        mService.onDisconnected();
        ShadowManager.sEnabled = false;
        mService.onDisconnected();
        mService.onConnected();
        // A start command with the save-cancel action is reported as a cancelled in-app save.
        mService.onStartCommand(new Intent(FillrNativeAutofillService.NATIVE_SAVE_CANCELED_ACTION), 0, 1);
        assertEquals(Arrays.asList(FillrAnalyticsAction.ANDROID_SETTINGS_ENABLE.getText(),
                FillrAnalyticsAction.ANDROID_SETTINGS_DISABLE.getText(),
                FillrAnalyticsAction.INAPP_SAVE_CANCELED.getText()), mEvents);
    }
}
