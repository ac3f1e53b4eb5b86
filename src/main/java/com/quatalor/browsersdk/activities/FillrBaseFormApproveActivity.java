/*
 * On create the activity records whether sign-up was done and routes its shared Next button to
 * whichever fragment in the container implements the navigation listener. startFillFlow shows
 * sign-up or the fill view; loadFillView swaps in FillViewFragment, which builds a mapping request
 * from the intent extras and, on the server's answer, reads profile values into two JSON objects
 * it owns. Approving hands those objects back to the activity, which sends one analytics event,
 * counts the fill and returns the result in the form chosen by the starting intent's action.
 */
package com.quatalor.browsersdk.activities;

import android.app.assist.AssistStructure;
import android.content.Intent;
import android.os.Bundle;
import android.service.autofill.Dataset;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrSDKNavigationListener;
import com.quatalor.browsersdk.fragments.FillrSignUpFragment;
import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.core.BaseActionbarActivity;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.sdk.FillrFormApproveScreenAnalytics;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.nativeautofill.AutofillFieldMetadata;
import com.quatalor.nativeautofill.AutofillFieldMetadataCollection;
import com.quatalor.nativeautofill.StructureParser;

import net.oneformapp.ProfileStore_;
import net.oneformapp.helper.HelperFunctions;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.Schema_;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Fills a form from the profile: the fields a browser page or an app reported
 * (com.quatalor.jsonfields) are mapped through the mapping server, the profile's values for them
 * are shown, and approving returns them: to the browser as JSON (pop id → value, empty for a
 * mapped field the profile has no value for) under
 * Fillr.EXTRA_KEY_VALUES, with each field's schema path (pop id → path) under
 * Fillr.EXTRA_KEY_PARAMS; to the autofill service (the chip action) as a Dataset.
 */
public abstract class FillrBaseFormApproveActivity extends BaseActionbarActivity {

    /**
     * The fields JSON in this extra is passed unchanged to FillrMappingsHelper.buildRequest.
     */
    public static final String EXTRA_KEY_FIELDS = "com.quatalor.jsonfields";
    /**
     * When the starting intent carries this action the result is an autofill Dataset instead of
     * the JSON extras.
     */
    public static final String ACTION_CHIP_TAPPED = "com.quatalor.action.chip.tapped";
    private static final String FILL_VIEW_TAG = "fill_view";

    protected AppPreferenceStore mPreferenceStore = null;
    private FillrFormApproveScreenAnalytics mFillAnalytics = null;
    private Button mNextButton = null;
    /**
     * Read once in onCreate, so it stays true for this activity even after sign-up completes in
     * it.
     */
    private boolean mFirstTimeUser;
    /**
     * Set by loadFillView and read in onFillApproved to choose the analytics event.
     */
    private boolean mFillAfterSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceStore = new AppPreferenceStore(this);
        mFirstTimeUser = !mPreferenceStore.isSignUpCompleted();
        mFillAnalytics = new FillrFormApproveScreenAnalytics(this);
        mNextButton = (Button) findViewById(R.id.fe_btn_next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fragments that do not implement the listener ignore the press.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fe_fragment_container);
                if (shown instanceof FillrSDKNavigationListener) {
                    ((FillrSDKNavigationListener) shown).onNextPressed();
                }
            }
        });
    }

    /**
     * Sign-up first when it was never completed, else the fill view.
     */
    protected void startFillFlow() {
        // Checked when called rather than using mFirstTimeUser, so a sign-up finished in this
        // activity leads straight to the fill view.
        if (mPreferenceStore.isSignUpCompleted()) {
            loadFillView(false);
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fe_fragment_container, new FillrSignUpFragment(), FillrSignUpFragment.TAG)
                    .commit();
        }
    }

    public void showNextButton() {
        mNextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the fill view for the reported fields; afterSignUp tells the fill analytics that the
     * user has just signed up.
     */
    public void loadFillView(boolean afterSignUp) {
        mFillAfterSignUp = afterSignUp;
        // Hidden because the fill view approves with its own button; showNextButton is the way to
        // show it again.
        mNextButton.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fe_fragment_container, new FillViewFragment(), FILL_VIEW_TAG)
                .commit();
        // Sent on every call, so each showing of the fill view is counted.
        mFillAnalytics.sendEvent(FillrFormApproveScreenAnalytics.initScreen);
    }

    /**
     * True when sign-up was not completed when the activity started.
     */
    public boolean isFirstTimeUser() {
        return mFirstTimeUser;
    }

    public String getDevKey() {
        return getIntent().getStringExtra("com.quatalor.devkey");
    }

    /**
     * The package of the app that asked for the fill.
     */
    public String getSDKPackageReferrerName() {
        return getIntent().getStringExtra("com.quatalor.sdkpackage");
    }

    /**
     * Returns the approved values (pop id → value) to the caller and closes.
     */
    void onFillApproved(JSONObject values, JSONObject params) {
        // Exactly one fill event per approval: a fill right after sign-up wins, then a first fill
        // judged by the count before it is incremented below, e.g. count 0 gives
        // trackFirstTimeFill and the count becomes 1.
        if (mFillAfterSignUp) {
            mFillAnalytics.sendEvent(FillrFormApproveScreenAnalytics.trackSignUpFill);
        } else if (mPreferenceStore.getCountOfFormsFilled() == 0) {
            mFillAnalytics.sendEvent(FillrFormApproveScreenAnalytics.trackFirstTimeFill);
        } else {
            mFillAnalytics.sendEvent(FillrFormApproveScreenAnalytics.trackFill);
        }
        // Counted even when the chip path below ends cancelled for want of a dataset.
        mPreferenceStore.incrementFormsFilled();
        Intent result = new Intent();
        if (ACTION_CHIP_TAPPED.equals(getIntent().getAction())) {
            Dataset dataset = buildDataset(values);
            if (dataset == null) {
                // No field could be set, so the caller gets a cancel with no data.
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // The autofill framework reads the dataset from this extra of an authentication
            // activity's result.
            result.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, dataset);
        } else {
            result.putExtra(Fillr.EXTRA_KEY_VALUES, values.toString());
            result.putExtra(Fillr.EXTRA_KEY_PARAMS, params.toString());
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The values set on the app's fields (found again in the structure the autofill framework
     * hands over, by pop id); null when none of them gets a value.
     */
    private Dataset buildDataset(JSONObject values) {
        // Null when the intent did not come from the autofill framework, which leads to a
        // cancelled result.
        AssistStructure structure = getIntent().getParcelableExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE);
        if (structure == null) {
            return null;
        }
        StructureParser parser = new StructureParser(structure);
        parser.parseForFill(this);
        AutofillFieldMetadataCollection fields = parser.getAutofillFields();
        Dataset.Builder dataset = new Dataset.Builder();
        boolean hasValue = false;
        for (String hint : fields.getAllHints()) {
            for (AutofillFieldMetadata field : fields.getFieldsForHint(hint)) {
                // optString gives "" for a missing key, so fields with no entry and mapped fields
                // sent back empty are both skipped.
                String value = values.optString(String.valueOf(field.getPopId()));
                if (value.isEmpty()) {
                    continue;
                }
                if (field.getAutofillType() == View.AUTOFILL_TYPE_LIST) {
                    int index = field.getAutofillOptionIndex(value);
                    // A value that matches none of the list's options gives -1 and the field is
                    // left unset.
                    if (index == -1) {
                        continue;
                    }
                    dataset.setValue(field.getId(), AutofillValue.forList(index));
                } else {
                    dataset.setValue(field.getId(), AutofillValue.forText(value));
                }
                hasValue = true;
            }
        }
        // Dataset.Builder.build throws when no value was set, so an empty builder is never built.
        return hasValue ? dataset.build() : null;
    }

    /**
     * The fill view: asks the mapping server which profile path fills each reported field and
     * lists the profile's values for them; its button approves them.
     */
    public static class FillViewFragment extends Fragment implements ConsumerAPIClientListener {

        /**
         * Passed with the request; the callbacks do not check it.
         */
        private static final int MAPPING_REQUEST_ID = 1;
        /**
         * pop id → profile value; filled in onConsumerAPIData and handed by reference to
         * onFillApproved.
         */
        private final JSONObject mValues = new JSONObject();
        /**
         * pop id → schema path for the same fields as mValues.
         */
        private final JSONObject mParams = new JSONObject();
        private LinearLayout mFieldList;
        private Button mApproveButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fe_fill_view, container, false);
            mFieldList = (LinearLayout) rootView.findViewById(R.id.fe_fill_fields);
            mApproveButton = (Button) rootView.findViewById(R.id.fe_fill_approve);
            mApproveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FillrBaseFormApproveActivity) getActivity()).onFillApproved(mValues, mParams);
                }
            });
            // Started here so mFieldList exists before any answer or error message is added to it.
            requestMappings();
            return rootView;
        }

        private void requestMappings() {
            FillrBaseFormApproveActivity activity = (FillrBaseFormApproveActivity) getActivity();
            Intent intent = activity.getIntent();
            try {
                JSONObject request = new FillrMappingsHelper(activity).buildRequest(activity,
                        intent.getStringExtra(EXTRA_KEY_FIELDS), HelperFunctions.getSchemaVersion(activity),
                        intent.getStringExtra("com.quatalor.sdkversion"), activity.getDevKey(),
                        intent.getStringExtra("com.quatalor.secretkey"));
                if (request != null) {
                    // Returning here means the error message shows only when no request was sent,
                    // either because buildRequest gave null or threw.
                    new Repository(new ConsumerAPIClientImp(this)).getMappingFields("fill view", MAPPING_REQUEST_ID, request, this);
                    return;
                }
            } catch (JSONException e) {
                ErrorReportHandler.reportException(e);
            }
            showMessage(R.string.fe_fill_error);
        }

        @Override
        public void onConsumerAPIData(int requestId, APIEndpoint endpoint, ModelBase model) {
            // Answers of any other model type are dropped without a message.
            if (!(model instanceof FillrMappedFields)) {
                return;
            }
            Schema_ schema = Schema_.getInstance_(getActivity());
            ProfileStore_ profileStore = ProfileStore_.getInstance_(getActivity());
            boolean hasValue = false;
            for (Map.Entry<String, String> field : ((FillrMappedFields) model).getMappedNamespaces().entrySet()) {
                Element element = schema.getElement(field.getValue());
                // Paths the schema lacks are left out of both mValues and mParams.
                if (element == null) {
                    continue;
                }
                String value = profileStore.getData(element.getFormattedPathKey());
                try {
                    // A mapped field the profile has no value for goes back empty.
                    mValues.put(field.getKey(), value != null ? value : "");
                    mParams.put(field.getKey(), field.getValue());
                } catch (JSONException e) {
                    ErrorReportHandler.reportException(e);
                }
                // Only values the profile has are listed, e.g. three mapped fields with one stored
                // value show one row and still enable approval.
                if (value != null) {
                    TextView row = new TextView(getActivity());
                    row.setText(element.getName() + ": " + value);
                    mFieldList.addView(row);
                    hasValue = true;
                }
            }
            // Approval is enabled only when at least one value was listed; otherwise a message
            // says there is nothing to fill.
            if (hasValue) {
                mApproveButton.setEnabled(true);
            } else {
                showMessage(R.string.fe_fill_no_fields);
            }
        }

        @Override
        public void onConsumerAPIError(int requestId, APIEndpoint endpoint, ConsumerClientException e) {
            ErrorReportHandler.reportException(e);
            showMessage(R.string.fe_fill_error);
        }

        /**
         * Messages are appended to the same list as the value rows.
         */
        private void showMessage(int messageId) {
            TextView message = new TextView(getActivity());
            message.setText(messageId);
            mFieldList.addView(message);
        }

        @Override
        public boolean onBeforeAPICallback() {
            // Answers that come after the fill view closed are dropped.
            return isAdded();
        }
    }
}
