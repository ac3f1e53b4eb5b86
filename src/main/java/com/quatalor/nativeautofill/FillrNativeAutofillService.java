/*
 * An Android autofill service that answers fill requests asynchronously. onFillRequest parses the
 * newest assist structure and skips activities listed in the ignore resources. For other
 * activities it builds field-mapping JSON and sends it through the repository, tagged with the
 * request id. The reply arrives in onConsumerAPIData, which re-parses the stored request and
 * answers the stored callback with one authenticated dataset plus SaveInfo. onSaveRequest parses
 * fields and current values and hands both to a capture service as intent extras. Because mRequest
 * and mCallback are shared and overwritten by each fill request, only a reply whose id matches the
 * latest request gets a response.
 */
package com.quatalor.nativeautofill;

import android.app.PendingIntent;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ResultReceiver;
import android.service.autofill.AutofillService;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveInfo;
import android.service.autofill.SaveRequest;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.widget.RemoteViews;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.model.FillrMappingProcessor;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.nativeautofill.model.FilledAutofillFieldCollection;
import com.quatalor.service.CaptureFieldsMappingService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.oneformapp.helper.HelperFunctions;
import net.oneformapp.schema.Element;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the API listener so that the repository built in the constructor reports mapping
 * results back to this same instance.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class FillrNativeAutofillService extends AutofillService implements ConsumerAPIClientListener {


    private static final String LOGTAG = "FillrSDK";
    /**
     * Built once per service instance, with a client whose listener is this service.
     */
    private Repository repository;
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * Written by onFillRequest and read later in onConsumerAPIData, so the callback is answered
     * after onFillRequest has returned rather than inside it.
     */
    private FillCallback mCallback;
    /**
     * Overwritten by every fill request, so a late reply for an older request fails the id check
     * in onConsumerAPIData and is dropped.
     */
    private FillRequest mRequest;

    /**
     * Action carried by the save dialog's cancel PendingIntent; handleStart compares against it to
     * log a save-cancel analytics event when the system restarts this service with it.
     */
    public static final String NATIVE_SAVE_CANCELED_ACTION = "com.quatalor.action.save.canceled";

    public FillrNativeAutofillService() {
        repository = new Repository(new ConsumerAPIClientImp(this));
    }

    /**
     * Passed to the capture service with each save payload; results sent back to it are ignored,
     * and its Handler binds to the thread that constructs the service.
     */
    ResultReceiver profileFeedResultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        }
    };

    @Override
    public void onFillRequest(@NonNull FillRequest request, @NonNull CancellationSignal cancellationSignal,
                              @NonNull FillCallback callback) {
        // If the dev key or the feature toggle check fails, the request is answered at once with a
        // null response (no suggestions), so the framework is not left waiting for a reply.
        if (getResourceDevKey(this) == null || !FeatureToggleManagerImp.getInstance().isAndroidNativeAutofillEnabled()) {
            Log.w(LOGTAG, "In order for Android O native autofill to work; you need to override the String resource <string name='fillr_dev_key' /> or provide a build parameter FILLR_SDK_DEV_KEY");
            callback.onSuccess(null);
            return;
        }

        try {
            //populate autofill data
            this.mRequest = request;
            // The success path does not answer the callback here; onConsumerAPIData does, once the
            // mapping reply with this request's id comes back.
            this.mCallback = callback;

            // Find autofillable fields
            List<FillContext> fillContexts = request.getFillContexts();
            // The last fill context holds the structure for the current request; earlier contexts
            // in the list belong to previous requests in the same session.
            AssistStructure structure = fillContexts.get(fillContexts.size() - 1).getStructure();

            Bundle data = request.getClientState();
            Log.d("Autofill", "onFillRequest(): data=" + CommonUtil.bundleToString(data));

            // The listener only logs; a cancelled request is not tracked, but a late reply is
            // still filtered by the id check.
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    Log.w("Autofill", "Cancel autofill not implemented in this sample.");
                }
            });

            ComponentName componentName = structure.getActivityComponent();

            // Matched against the resource ignore lists; a hit on either the package or the class
            // list counts.
            boolean isDisabled = isNotValid(componentName.getPackageName(), componentName.getClassName());

            if (isDisabled) {
                // Cancel the current autofill session
                AutofillManager afm = getSystemService(AutofillManager.class);
                if (afm != null) {
                    afm.cancel();
                }
            } else {
                // A fresh parser per request; parseForFill adds every candidate view of the
                // structure to its field-metadata collection.
                StructureParser parser = new StructureParser(structure);
                parser.parseForFill(this);

                //get the json request string
                String fillrMappingData = parser.getAutofillFields().constructFillrMappingRequestData(parser);

                // The request id goes along with the API call and comes back as requestID in
                // onConsumerAPIData, which is how the reply is paired with mRequest.
                sendMappingRequest(fillrMappingData, request);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReportHandler.reportException(new Exception("Autofill Service Failed " + ex.getMessage()));
        }
    }

    /**
     * Runs a save pass to capture the current field values, sets every hint to placeholder text
     * and wraps the result as the single dataset. For example, hints for name and email both get
     * the same placeholder string. The in-field shown analytics event fires only if a dataset was
     * actually added to the response.
     */
    private void createMockData(StructureParser parser, AutofillFieldMetadataCollection fields, String jsonString, FillResponse.Builder response) {
        parser.parseForSave(this);
        FilledAutofillFieldCollection mClientFormData = parser.getClientFormData();

        // Fills every hint with placeholder data.
        mClientFormData.setDatasetName("fillr data");

        for (String hint : fields.getAllHints()) {
            mClientFormData.populateValues(hint, "mock data");
        }

        // The map has exactly one entry, so the loop below runs once.
        final HashMap<String, FilledAutofillFieldCollection> datasets = new HashMap();
        datasets.put("fillr data", mClientFormData);

        Set<String> datasetNames = datasets.keySet();

        boolean hasData = false;

        for (String name : datasetNames) {
            FilledAutofillFieldCollection collection = datasets.get(name);

            if (collection != null) {
                Dataset dataset = fillrDataset(jsonString, fields, collection);
                if (null != dataset) {
                    response.addDataset(dataset);
                    hasData = true;
                }
            }
        }
        if (hasData) {
            dispatchAnalyticsEvent(FillrAnalyticsScreen.NATIVE_APP, FillrAnalyticsCategory.INFIELD_CHIP, FillrAnalyticsAction.INFIELD_SHOWN);
        }

    }

    /**
     * Returns null when the collection has no dataset name or applyToFields reports that it set
     * nothing. The dataset requires authentication, so tapping the chip launches the activity
     * behind getFillIntenerSenderForResponse with the mapping JSON instead of filling directly.
     */
    private Dataset fillrDataset(String jsonString, AutofillFieldMetadataCollection fields, FilledAutofillFieldCollection collection) {
        Dataset ret = null;

        if (collection.getDatasetName() != null) {

            // Create the presentation for the dataset.
            RemoteViews presentation = AutofillHelper.newRemoteViews(getPackageName(),
                    getString(R.string.autofill_prompt), R.drawable.native_autofill_icon);
            Dataset.Builder dataset = new Dataset.Builder(presentation);

            // The entire Dataset requires authentication
            dataset.setAuthentication(getFillIntenerSenderForResponse(this, jsonString,
                    "com.quatalor.action.chip.tapped").getIntentSender());

            // Add the values for auto-fill.
            if (collection.applyToFields(fields, dataset)) {
                ret = dataset.build();
            }
        }
        return ret;
    }

    @Override
    public void onSaveRequest(@NonNull SaveRequest request, @NonNull SaveCallback callback) {
        // Same dev-key and toggle gate as onFillRequest.
        if (getResourceDevKey(this) == null || !FeatureToggleManagerImp.getInstance().isAndroidNativeAutofillEnabled()) {
            Log.w(LOGTAG, "In order for Android O native autofill to work; you need to override the String resource <string name='fillr_dev_key' /> or provide a build parameter FILLR_SDK_DEV_KEY");
            return;
        }

        List<FillContext> fillContexts = request.getFillContexts();
        // Works only when there is at least one fill context; the last one holds the structure
        // being saved.
        if (fillContexts != null && fillContexts.size() > 0) {
            try {
                // The confirmation event is sent before the payload is built, so it is logged even
                // when createPayload later throws.
                dispatchAnalyticsEvent(FillrAnalyticsScreen.NATIVE_APP, FillrAnalyticsCategory.INAPP_SAVE, FillrAnalyticsAction.INAPP_SAVE_CONFIRMED);
                StructureParser parser = new StructureParser(fillContexts.get(fillContexts.size() - 1).getStructure());
                // Sending getValues now
                createPayload(parser);
                // Reached only if createPayload completes; a JSONException skips onSuccess and
                // goes to the error report.
                callback.onSuccess();
            } catch (JSONException e) {
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses two passes on one fresh parser: the fill pass builds the mapping JSON, and the save
     * pass then collects current values keyed by id. The fill pass must come first and run only
     * once, because the field-metadata collection is never cleared.
     */
    private void createPayload(StructureParser parser) throws JSONException {

        parser.parseForFill(this);

        String fillrMappingData = parser.getAutofillFields().constructFillrMappingRequestData(parser);

        //getting values
        parser.parseForSave(this);

        JSONObject valuesJSON = parser.getClientFormData().getValuesWithIds();

        JSONObject payloadJSON = new JSONObject();
        // The payload always marks this as the initial page and reports a fixed zero timing under
        // perf.
        payloadJSON.put("is_initial_page_getvalues", true);
        payloadJSON.put("values", valuesJSON);

        JSONObject perfJSON = new JSONObject();
        perfJSON.put("w_getValues", 0);

        payloadJSON.put("perf", perfJSON);

        sendServiceRequest(fillrMappingData, payloadJSON);
    }

    /**
     * Starts the capture service with an explicit intent restricted to this app's package. The
     * mapping JSON, common extras, the values payload and flags that disable the prompt and mark a
     * new page are all passed as extras.
     */
    private void sendServiceRequest(String jsonString, final JSONObject jsonObject) {

        Intent profilePromptIntent = new Intent(FillrNativeAutofillService.this, CaptureFieldsMappingService.class);
        profilePromptIntent.setPackage(getPackageName());
        profilePromptIntent.putExtra("receiver", profileFeedResultReceiver);

        setIntentExtras(this, profilePromptIntent, jsonString);
        profilePromptIntent.putExtra("com.quatalor.jsonvalues", jsonObject.toString());

        profilePromptIntent.putExtra("com.quatalor.disable.prompt", true);
        profilePromptIntent.putExtra("com.quatalor.isnewpage", true);
        startService(profilePromptIntent);

    }

    /**
     * Detects changes in whether any autofill service is enabled by comparing the stored flag with
     * AutofillManager. For example, stored false and now true sends an enable event and stores
     * true, so the next connect sends nothing; each transition is reported once.
     */
    private void checkEnablementStatus() {
        if (getResourceDevKey(this) != null) {
            AppPreferenceStore preference = new AppPreferenceStore(this);
            AutofillManager afm = getSystemService(AutofillManager.class);
            if (afm != null) {

                boolean wasServiceEnabled = preference.isAutofillServiceEnabled();
                boolean isServiceEnabled = afm.hasEnabledAutofillServices();
                if (isServiceEnabled != wasServiceEnabled) {
                    FillrAnalyticsAction action = isServiceEnabled? FillrAnalyticsAction.ANDROID_SETTINGS_ENABLE: FillrAnalyticsAction.ANDROID_SETTINGS_DISABLE;
                    dispatchAnalyticsEvent(FillrAnalyticsScreen.ANDROID_SETTINGS, FillrAnalyticsCategory.OS_SETTINGS, action);
                    preference.setAutofillServiceEnabled(isServiceEnabled);
                }
            }
        }
    }

    /**
     * Connect and disconnect both re-check enablement, since the user can toggle autofill in
     * settings between bindings.
     */
    @Override
    public void onConnected() {
        checkEnablementStatus();
        Log.d("Autofill", "onConnected");
    }

    @Override
    public void onDisconnected() {
        checkEnablementStatus();
        Log.d("Autofill", "onDisconnected");
    }


    /**
     * Builds the activity PendingIntent used as dataset authentication. The target class is looked
     * up by reflection, so a missing class falls back instead of failing to link.
     */
    public static PendingIntent getFillIntenerSenderForResponse(
            Context context,
            String jsonFieldsString,
            String action) {
        Intent fillIntent;
        Class<?> fillClass;

        try {
            // An exact match on the host application's package selects the approve activity; every
            // other host gets the embedded main activity.
            if(context.getApplicationInfo().packageName.equals("com.quatalor"))
                fillClass = Class.forName("com.quatalor.browsersdk.activities.FillrBSDKProfileDataApproveActivity");
            else
                fillClass = Class.forName("com.quatalor.embedded.browsersdk.activity.FESDKMainActivity");

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            fillClass = null;
        }

        // Reached only after ClassNotFoundException; falls back to the directly referenced main
        // activity class.
        if (fillClass == null) {
            fillClass = FESDKMainActivity.class;
        }

        fillIntent = new Intent(context, fillClass);

        // With a null action the intent has no action, so PendingIntent matching relies on the
        // component alone.
        if (action != null) {
            fillIntent.setAction(action);
        }

        setIntentExtras(context, fillIntent, jsonFieldsString);

        // Request code 0 plus FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same
        // action and component. Extras are not part of intent matching, so this makes the newest
        // JSON extras the ones delivered, and an older chip's intent stops working. Mutable: the
        // autofill framework adds the assist structure to it.
        return PendingIntent.getActivity(context, 0, fillIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Shared by the chip PendingIntent and the capture-service intent, so both receivers get the
     * same key, package, version and field-JSON extras, plus the native-autofill flag.
     */
    public static void setIntentExtras(Context context, Intent fillIntent, String jsonFieldsString) {
        String resourceDevKey = getResourceDevKey(context);
        fillIntent.putExtra("com.quatalor.devkey", resourceDevKey);
        fillIntent.putExtra("com.quatalor.secretkey", SECRET_KEY);
        fillIntent.putExtra("com.quatalor.sdkpackage", "com.quatalor.core");
        fillIntent.putExtra("com.quatalor.integratorpackage", analyticsPackageName(context));
        fillIntent.putExtra("com.quatalor.sdkversion", "5.1.7");
        fillIntent.putExtra("com.quatalor.jsonfields", jsonFieldsString);
        fillIntent.putExtra("com.quatalor.native.autofill", true);

        // Additional info is omitted entirely when its JSON could not be built.
        String additionalInfo = getAdditionalInfo(resourceDevKey);
        if (additionalInfo != null) {
            fillIntent.putExtra("com.quatalor.additionalinfo", additionalInfo);
        }
    }

    /**
     * Returns a JSON string holding the SDK package, developer key and version, or null on
     * JSONException. Under org.json, putting a null value removes the key, so a null developer key
     * leaves developer_key out.
     */
    private static String getAdditionalInfo(String developerKey) {
        String ret = null;
        try {
            JSONObject additionalInfo = new JSONObject();
            additionalInfo.put("app_package", "com.quatalor.core");
            additionalInfo.put("developer_key", developerKey);
            additionalInfo.put("version", "5.1.7");
            ret = additionalInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * When buildRequest returns null, nothing is sent. Otherwise the request is tagged with flow
     * "fill" and passed to the repository along with the request id, so the reply can be matched
     * later.
     */
    private void sendMappingRequest(String jsonFields, FillRequest request) throws JSONException {
        JSONObject mappingRequest = new FillrMappingsHelper(this).buildRequest(this, jsonFields, HelperFunctions.getSchemaVersion(this), "5.1.7", getResourceDevKey(this), SECRET_KEY);
        if (mappingRequest != null) {
            mappingRequest.put("flow", "fill");
            this.repository.getMappingFields("getting mapping data", request.getId(), mappingRequest, this);
        }
    }

    @Override
    public boolean onBeforeAPICallback() {
        return true;
    }

    @Override
    public void onConsumerAPICallProgressStart(int requestId, String label) {

    }

    @Override
    public void onConsumerAPICallProgressEnd(int requestId, ConsumerAPIResponse consumerAPIResponse) {

    }

    /**
     * Handles only mapped-field replies. The stored request's latest structure is parsed again,
     * because the parser from onFillRequest was not kept.
     */
    @Override
    public void onConsumerAPIData(int requestID, APIEndpoint apiEndpoint, ModelBase modelBase) {
        // Payload information is in the response
        if (modelBase instanceof FillrMappedFields) {

            FillrMappedFields mappedFields = (FillrMappedFields) modelBase;
            FillrMappingProcessor processor = new FillrMappingProcessor(this, mappedFields);
            LinkedHashMap<String, Element> elements = processor.groupFieldsIntoElements(false);

            // Example: after request 6, request 7 replaces mRequest, so a reply with id 6 is
            // ignored. A reply that groups into zero elements is ignored too.
            if (this.mRequest != null && this.mRequest.getId() == requestID && elements.size() > 0) {

                try {
                    FillResponse.Builder fillResponseBuilder = new FillResponse.Builder();
                    List<FillContext> fillContexts = this.mRequest.getFillContexts();
                    StructureParser parser = new StructureParser(fillContexts.get(fillContexts.size() - 1).getStructure());
                    parser.parseForFill(this);

                    AutofillFieldMetadataCollection fieldsCollection = parser.getAutofillFields();
                    AutofillId[] fields = fieldsCollection.getAutofillIds();
                    String fillrMappingData = fieldsCollection.constructFillrMappingRequestData(parser);

                    // Needs at least one autofill id and non-null mapping JSON; SaveInfo cannot be
                    // built from an empty id array.
                    if (fields != null && fields.length > 0 && fillrMappingData != null) {

                        createMockData(parser, fieldsCollection, fillrMappingData, fillResponseBuilder);

                        // Saving covers every parsed field id with the collection's save type; the
                        // cancel button fires saveCanceledIntentSender, which restarts this
                        // service with the cancel action.
                        SaveInfo saveInfo = new SaveInfo.Builder(fieldsCollection.getSaveType(),
                                fields)
                                .setNegativeAction(SaveInfo.NEGATIVE_BUTTON_STYLE_CANCEL, saveCanceledIntentSender()).build();

                        fillResponseBuilder.setSaveInfo(saveInfo);
                        // mCallback was stored together with mRequest, so the id check above also
                        // guarantees this is the matching callback.
                        mCallback.onSuccess(fillResponseBuilder.build());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    @Override
    public void onConsumerAPIError(int requestId, APIEndpoint apiEndpoint, ConsumerClientException e) {

    }

    @Override
    public void onConsumerAPILog(int requestId, String message) {

    }
    /**
     * Ignores the start when the dev key resource is null; otherwise it sends a save-canceled
     * event only for the cancel action. The intent may be null, for example after a sticky
     * restart.
     */
    private void handleStart(Intent intent) {
        if (getString(R.string.fillr_sdk_dev_key)== null)
            return;

        if (intent != null && NATIVE_SAVE_CANCELED_ACTION.equals(intent.getAction())) {
            dispatchAnalyticsEvent(FillrAnalyticsScreen.NATIVE_APP, FillrAnalyticsCategory.INAPP_SAVE, FillrAnalyticsAction.INAPP_SAVE_CANCELED);
        }
    }

    /**
     * The legacy start entry point is routed to the same handler.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        handleStart(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent);
        // START_STICKY lets the system recreate the service after it is killed; handleStart then
        // receives a null intent and does nothing.
        return START_STICKY;
    }


    /**
     * An explicit intent back to this service carrying the cancel action. FLAG_ONE_SHOT lets it
     * fire at most once, and FLAG_IMMUTABLE stops the framework from altering it.
     */
    private IntentSender saveCanceledIntentSender() {
        Intent intent = new Intent(NATIVE_SAVE_CANCELED_ACTION);
        intent.setClass(this, FillrNativeAutofillService.class);
        return PendingIntent
                .getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE)
                .getIntentSender();
    }

    /**
     * Returns true when the package exactly equals an entry of the package ignore array, or the
     * class equals an entry of the class ignore array. If either name is null, nothing is checked
     * and the activity counts as valid.
     */
    private boolean isNotValid(String packageName, String className) {
        Resources res = getResources();
        String[] packageIgnoreList = res.getStringArray(R.array.native_autofill_packages_ignore);
        String[] classIgnoreList = res.getStringArray(R.array.native_autofill_classes_ignore);
        if (className != null && packageName != null) {
            for (String ignorePackage : packageIgnoreList) {
                if (ignorePackage.equals(packageName)) {
                    return true;
                }
            }
            for (String ignoreClass : classIgnoreList) {
                if (className.equals(ignoreClass)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Falls back to the SDK package name when the context is null or reports no package name.
     */
    private static String analyticsPackageName(Context context) {
        String packageName = null;

        if (context != null) {
            packageName = context.getPackageName();
        }

        if (packageName == null) {
            packageName = "com.quatalor.core";
        }

        return packageName;
    }

    /**
     * Stricter than the other gates: an empty dev key also blocks sending. The event is stamped
     * with the embedded SDK version and sent through the application context, using a service
     * built for this key and package.
     */
    private void dispatchAnalyticsEvent(FillrAnalyticsScreen screen, FillrAnalyticsCategory category, FillrAnalyticsAction action) {
        String devKey = getResourceDevKey(this);
        boolean isDevKeyEmpty = devKey == null || "".equals(devKey);
        if (isDevKeyEmpty) {
            Log.w(LOGTAG, "In order for Android O native autofill to work; you need to override the String resource <string name='fillr_dev_key' /> or provide a build parameter FILLR_SDK_DEV_KEY");
            return;
        }

        AnalyticsEvent event = new AnalyticsEvent(screen, category, action);
        event.setEmbeddedSdkVersion("5.1.7");
        Context context = getApplicationContext();

        FillrAnalyticsServiceBuilder.build(devKey, analyticsPackageName(context)).sendEvent(context, event);

    }

    /**
     * Read fresh on every call from the string resource; every gate in this class and the extras
     * go through it.
     */
    private static String getResourceDevKey(Context context) {
        return context.getString(R.string.fillr_sdk_dev_key);
    }
}
