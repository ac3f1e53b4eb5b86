/*
 * Persists the app's flags, counters and small JSON blobs in one SharedPreferences instance, with
 * a getter/setter pair per key and a fixed default when a key is absent. The larger part tracks
 * which element of a named array the user picks for each schema namespace. setSelectedArrayIndex
 * stores an explicit index and can add weight. addWeightToArraySelection and
 * clearExistingArrayWeight keep a per-namespace weight map and a streak counter as JSON strings,
 * and getArrayIndex returns the explicit index or else the heaviest one. A separate string set
 * records namespace-to-submission-id pairs as single-entry JSON strings, rewritten as a fresh copy
 * on each change.
 */
package com.quatalor.core.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quatalor.core.ErrorReportHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferenceStore {

    private static final String F_IS_SIGN_UP_COMPLETED = "F_HAS_COMPLETED_SIGNUP";
    private static final String F_HAS_PASSCODE = "F_HAS_PASSCODE";
    private static final String F_PROFILE_CREDITCARD_PROMPT = "F_HAS_CREDIT_CARD_SECURITY_PROMPT";
    private static final String F_EMPTY_FIELDS_NOTIFY = "F_EMPTY_FIELDS_NOTIFY";
    private static final String F_SHOW_FEEDBACK_FORM = "F_FEEDBACK_FORM";
    /**
     * Prefix for explicit selection keys, built as prefix + arrayName + "_" + translated
     * namespace; the weight and streak prefixes below also begin with this text.
     */
    private static final String F_ARRAY_PRESELECTION_INDEX = "ArrayIndex_";
    /**
     * The streak key is this prefix plus "_" plus the namespace, e.g. "ArrayIndex_Last_Used_ns"
     * for namespace "ns".
     */
    private static final String F_ARRAY_PRESELECTION_WEIGHT_LAST_USED_COUNT = "ArrayIndex_Last_Used";
    /**
     * The weight key gets a further "_" and the namespace appended, giving a double underscore
     * such as "ArrayIndex_Weight__ns"; getWeightedArrayIndex builds the same form.
     */
    private static final String F_ARRAY_PRESELECTION_WEIGHT = "ArrayIndex_Weight_";
    private static final String F_SDK_CREATED_DEFAULT_PIN = "F_CREATED_DEFAULT_PIN";
    private static final String F_LAST_MAPPING_REQUEST_META = "F_LAST_MAPPING_REQUEST_META";
    private static final String F_PROFILE_INITIAL_DATA = "F_INITIAL_DATA";
    private static final String F_AUTOFILL_SERVICE_ENABLED = "F_AUTOFILL_SERVICE_ENABLED";
    private static final String F_PROFILE_IMAGE_PATH = "F_PROF_IMAGE_PATH";
    private static final String F_LAST_CREATED_ARRAYS = "F_LAST_CREATED_ARRAYS";
    private static final String F_USING_GENERATED_PIN = "F_USE_GENERATED_PIN";
    private static final String F_NUMBER_OF_FORMS_FILLED = "F_NUMBER_OF_FORMS_FILLED";
    private static final String F_IS_SCHEMA_DOWNLOADED = "F_LANG_SPEC_SCHEMA_DOWNLOADED";

    private static final String F_CAPTURE_PASSWORD = "F_CAPTURE_PASSWORD";
    private static final String F_CAPTURE_CREDIT_CARD = "F_CAPTURE_CREDIT_CARD";
    private static final String F_SHOW_PASSWORD_PROMPT = "F_SHOW_PASSWORD_PROMPT";
    private static final String F_SHOW_CREDIT_CARD_PROMPT = "F_SHOW_CREDIT_CARD_PROMPT";
    private static final String F_USER_DATA_IMPORT_LOGGED_EVENTS = "F_USER_DATA_IMPORT_LOGGED_EVENTS";
    /**
     * Null only when the SharedPreferences constructor is given null. Most accessors then skip the
     * write and return their default, but clearPreferences, the array-selection methods and the
     * user-data-import methods require a non-null instance.
     */
    private SharedPreferences mPreferences;


    public AppPreferenceStore(Context context) {

        // Reads and writes the default preferences file of the context's package.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public AppPreferenceStore(SharedPreferences preferences) {
        // Uses the given instance as is; see the null rule on the field.
        mPreferences = preferences;
    }

    public void clearPreferences() {
        // Removes every key, including array weights, streaks and the created-array set, and
        // commits synchronously.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Written with commit, which blocks until the value is stored.
     */
    public void markSignUpCompleted(boolean complete) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_IS_SIGN_UP_COMPLETED, complete);
            editor.commit();
        }
    }

    /**
     * False when the key was never written or no preferences object is held.
     */
    public boolean isSignUpCompleted() {
        boolean isCompleted = false;
        if (mPreferences != null) {
            isCompleted = mPreferences.getBoolean(F_IS_SIGN_UP_COMPLETED, false);
        }
        return isCompleted;

    }

    public void storePasscodePrefs(boolean hasPincode) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_HAS_PASSCODE, hasPincode);
            editor.commit();
        }
    }

    /**
     * False until storePasscodePrefs(true) has been stored.
     */
    public boolean hasPinSetup() {
        boolean hasPass = false;
        if (mPreferences != null) {
            hasPass = mPreferences.getBoolean(F_HAS_PASSCODE, false);
        }
        return hasPass;
    }

    /**
     * apply persists in the background; getProfileImagePath still sees the new value at once
     * through the in-memory copy.
     */
    public void storeProfileImagePath(String imagePath) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(F_PROFILE_IMAGE_PATH, imagePath);
            editor.apply();
        }
    }

    /**
     * All the data the user has signed up with.
     */
    public void storeSignUpData(String initialData) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(F_PROFILE_INITIAL_DATA, initialData);
            editor.commit();
        }
    }

    /**
     * All the data the user has signed up with.
     */
    public String getSignedUpData() {
        // Null when nothing has been stored or no preferences object is held.
        String initialData = null;
        if (mPreferences != null) {
            initialData = mPreferences.getString(F_PROFILE_INITIAL_DATA, null);
        }
        return initialData;
    }

    /**
     * Removes only the stored path string; no file is touched here.
     */
    public void removeProfileImagePath() {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove(F_PROFILE_IMAGE_PATH);
            editor.apply();
        }
    }

    public String getProfileImagePath() {
        String imagePath = null;
        if (mPreferences != null) {
            imagePath = mPreferences.getString(F_PROFILE_IMAGE_PATH, null);
        }
        return imagePath;
    }

    /**
     * Stores the language string itself; getSchemaLanguage returns null until this is called.
     */
    public void storeSchemaLanguage(String language) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(F_IS_SCHEMA_DOWNLOADED, language);
            editor.apply();
        }
    }

    public String getSchemaLanguage() {
        String language = null;
        if (mPreferences != null) {
            language = mPreferences.getString(F_IS_SCHEMA_DOWNLOADED, null);
        }
        return language;
    }

    public void creditcardSecurityPrompt(boolean willShow) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_PROFILE_CREDITCARD_PROMPT, willShow);
            editor.apply();
        }
    }

    /**
     * Defaults to true, so the prompt shows until creditcardSecurityPrompt(false) is stored; also
     * true when no preferences object is held.
     */
    public boolean isCreditCardPromptOn() {
        boolean onPrompt = true;
        if (mPreferences != null) {
            onPrompt = mPreferences.getBoolean(F_PROFILE_CREDITCARD_PROMPT, true);
        }
        return onPrompt;
    }

    /**
     * Defaults to true until setEmptyFieldsNotify(false) is stored.
     */
    public boolean isEmptyFieldsNotify() {
        boolean showing = true;
        if (mPreferences != null) {
            showing = mPreferences.getBoolean(F_EMPTY_FIELDS_NOTIFY, true);
        }
        return showing;
    }

    public void setEmptyFieldsNotify(boolean showing) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_EMPTY_FIELDS_NOTIFY, showing);
            editor.apply();
        }
    }

    public void setFeedbackFormShow(boolean showing) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_SHOW_FEEDBACK_FORM, showing);
            editor.commit();
        }
    }

    /**
     * Defaults to true until setFeedbackFormShow(false) is stored.
     */
    public boolean sholdShowFeedbackForm() {
        boolean showing = true;
        if (mPreferences != null) {
            showing = mPreferences.getBoolean(F_SHOW_FEEDBACK_FORM, true);
        }
        return showing;
    }

    /**
     * Null names are dropped here; the four-argument form also rejects blank names, and this path
     * never adds weight.
     */
    public void setSelectedArrayIndex(String arrayName, String schemaNamespace, int index) {
        //save which index in the array was last selected.
        if (arrayName != null) {
            setSelectedArrayIndex(arrayName, schemaNamespace, index, false);
        }

    }

    /**
     * Example: arrayName "addresses" with a namespace that translates to "ns" stores the index
     * under "ArrayIndex_addresses_ns". Null or whitespace-only names store nothing.
     */
    public void setSelectedArrayIndex(String arrayName, String schemaNamespace, int index, boolean addWeighting) {
        //save which index in the array was last selected.
        if (arrayName != null && !arrayName.trim().equals("")) {
            // The namespace is translated first so this key, the weight key and the lookup in
            // getArrayIndex all use the same form.
            String translatedMWNamespace = SchemaTranslation
                    .translateSchemaNamespaceToMiddlewareNamespace(schemaNamespace);

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(F_ARRAY_PRESELECTION_INDEX + arrayName + "_" + translatedMWNamespace, index);
            // Committed before any weighting, so the explicit index is stored even if the JSON
            // work below fails.
            editor.commit();

            // Passes the translated namespace with true so it is not translated twice. The array
            // name plays no part in the weight key, so all arrays in one namespace share a single
            // weight map.
            if (addWeighting) {
                //add more weighting to that index
                addWeightToArraySelection(translatedMWNamespace, index, true);
            }
        }
    }

    /**
     * Removes only the explicit index; getArrayIndex then falls back to the weighted index for
     * that namespace.
     */
    public void removeSelectedIndex(String arrayName, String schemaNamespace) {

        if (arrayName != null) {
            String translatedMWNamespace = SchemaTranslation
                    .translateSchemaNamespaceToMiddlewareNamespace(schemaNamespace);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove(F_ARRAY_PRESELECTION_INDEX + arrayName + "_" + translatedMWNamespace);
            editor.apply();
        }

    }

    /**
     * The first argument is used as a namespace: it is translated here when alreadyTranslated is
     * false, else used as given. Adds 1 to the index's weight in the map {"index": weight}, unless
     * the streak check calls for a reset, in which case the map restarts as just {index: 1}.
     */
    public void addWeightToArraySelection(String arrayName, int index, boolean alreadyTranslated) {
        StringBuilder keyName = new StringBuilder();
        String namespace;
        if (!alreadyTranslated) {
            namespace = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(arrayName);
        } else {
            namespace = arrayName;
        }
        keyName.append(F_ARRAY_PRESELECTION_WEIGHT);
        keyName.append("_");
        keyName.append(namespace);

        String weightsAsJSON = null;
        // The streak check runs first and writes its own counter. When it returns true the stored
        // weights are not read, so the else branch below replaces them.
        boolean resetArraySelection = clearExistingArrayWeight(namespace, index);
        if (!resetArraySelection) {
            weightsAsJSON = mPreferences.getString(keyName.toString(), null);
        }
        if (weightsAsJSON != null) {
            try {
                JSONObject indexWeights = new JSONObject(weightsAsJSON);
                // Example: stored {"0":1,"2":3} and index 2 gives {"0":1,"2":4}; a new index 5 is
                // added with weight 1.
                int weightToAdd = 1;
                if (indexWeights.has(Integer.toString(index))) {
                    //add some new weight
                    weightToAdd = weightToAdd + indexWeights.getInt(Integer.toString(index));
                }
                indexWeights.put(Integer.toString(index), weightToAdd);
                weightsAsJSON = indexWeights.toString();
            } catch (JSONException e) {
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }

        } else {

            // Reached on first use or after a reset, leaving only this index with weight 1.
            Map<String, Integer> map = new HashMap<String, Integer>();
            map.put(Integer.toString(index), 1);
            JSONObject indexWeightings = new JSONObject(map);
            weightsAsJSON = indexWeightings.toString();
        }
        Log.d("array_score", keyName.toString() + " | weighting -> " + weightsAsJSON);

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(keyName.toString(), weightsAsJSON);
        // apply persists the map in the background.
        editor.apply();
    }

    /**
     * This will record & decide if weight for the given index is eligible for reset.
     * Weight is reset once the same index has been selected three times in a row.
     */
    private boolean clearExistingArrayWeight(String namespace, int index) {
        // A null namespace skips the counter entirely and never triggers a reset.
        boolean shouldResetWeight = false;
        if (namespace == null)
            return shouldResetWeight;


        StringBuilder lastUsedCountStringObject = new StringBuilder();
        lastUsedCountStringObject.append(F_ARRAY_PRESELECTION_WEIGHT_LAST_USED_COUNT);
        lastUsedCountStringObject.append("_");
        lastUsedCountStringObject.append(namespace);

        // The stored object holds at most one entry: the last index picked and how many times in a
        // row it was picked.
        String lastUsedCountAsJSON = mPreferences.getString(lastUsedCountStringObject.toString(), null);
        if (lastUsedCountAsJSON != null) {
            try {
                JSONObject indexWeights = new JSONObject(lastUsedCountAsJSON);
                int incrementToLastUsedCount = 1;
                // A different index discards the old entry, so the streak restarts at 1 for the
                // new index.
                if (!indexWeights.has(Integer.toString(index))) {
                    indexWeights = new JSONObject();
                } else {
                    incrementToLastUsedCount = incrementToLastUsedCount + indexWeights.getInt(Integer.toString(index));
                    // Trace for index 4 picked with no prior record: first pick stores {"4":1} and
                    // returns false, second {"4":2} and false, third 2+1=3 so it returns true and
                    // stores {"4":1}; a fourth pick gives 2 again.
                    if (incrementToLastUsedCount >= 3) {
                        shouldResetWeight = true;
                        incrementToLastUsedCount = 1;
                    }
                }
                indexWeights.put(Integer.toString(index), incrementToLastUsedCount);
                lastUsedCountAsJSON = indexWeights.toString();
            } catch (JSONException e) {
                // On parse failure the stored text is rewritten unchanged and false is returned.
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }

        } else {
            Map<String, Integer> map = new HashMap<String, Integer>();
            map.put(Integer.toString(index), 1);
            JSONObject indexWeightings = new JSONObject(map);
            lastUsedCountAsJSON = indexWeightings.toString();
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(lastUsedCountStringObject.toString(), lastUsedCountAsJSON);
        // Committed synchronously before the caller reads and rewrites the weight key.
        editor.commit();
        return shouldResetWeight;
    }


    /**
     * Returns the index with the highest weight in the namespace's weight map, or -1 when no map
     * is stored or it fails to parse. getArrayIndex passes the already translated namespace here.
     */
    private int getWeightedArrayIndex(String arrayName) {
        int max = -1;

        String prefKeyName = F_ARRAY_PRESELECTION_WEIGHT + "_" + arrayName;
        String weightsAsJSON = mPreferences.getString(prefKeyName, null);
        if (weightsAsJSON != null) {
            try {
                JSONObject indexWeights = new JSONObject(weightsAsJSON);
                Iterator<String> propertyNameIterator = indexWeights.keys();
                int maxWeight = 0;
                while (propertyNameIterator.hasNext()) {
                    String propertyName = propertyNameIterator.next();
                    int currentWeight = indexWeights.getInt(propertyName);
                    // The maxWeight == 0 test takes the first key regardless, since stored weights
                    // start at 1. The strict comparison keeps the earlier key on a tie:
                    // {"0":2,"3":5,"1":5} iterated in that order gives 3.
                    if (maxWeight == 0 || currentWeight > maxWeight) {
                        max = Integer.valueOf(propertyName);
                        maxWeight = currentWeight;
                    }

                }
            } catch (JSONException e) {
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }

        }
        return max;
    }

    /**
     * An explicitly stored index wins; only when none is stored does the weighted favourite apply,
     * and -1 means neither exists.
     */
    public int getArrayIndex(String arrayName, String schemaNamespace) {
        int index;
        StringBuilder spName = new StringBuilder();

        String translatedMWNamespace = SchemaTranslation
                .translateSchemaNamespaceToMiddlewareNamespace(schemaNamespace);

        spName.append(F_ARRAY_PRESELECTION_INDEX);
        spName.append(arrayName);
        spName.append("_");
        spName.append(translatedMWNamespace);

        int arrayPreferenceIndex = mPreferences.getInt(spName.toString(), -1);
        // -1 is the sentinel for a missing key, so an explicitly stored -1 also falls through to
        // the weights.
        if (arrayPreferenceIndex == -1) {
            arrayPreferenceIndex = getWeightedArrayIndex(translatedMWNamespace);
        }
        index = arrayPreferenceIndex;
        Log.d("Mapping Request", "array_score selected index: getting index for " + spName.toString() + index + " | " + arrayName + "|" + translatedMWNamespace);

        return index;
    }

    public void setSDKCreatedDefaultPIN(boolean isDefaultPin) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_SDK_CREATED_DEFAULT_PIN, isDefaultPin);
            editor.commit();
        }
    }

    /**
     * Returns true only when no preferences object is held; otherwise it returns the stored value,
     * false when unset.
     */
    public boolean isDefaultPin() {
        boolean isDefaultPin = true;
        if (mPreferences != null) {
            isDefaultPin = mPreferences.getBoolean(F_SDK_CREATED_DEFAULT_PIN, false);
        }
        return isDefaultPin;
    }

    /**
     * Replaces any earlier value with a synchronous commit; getMappingRequestMetaData returns null
     * until this is called.
     */
    public void setMappingRequestData(String mappingRequestData) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(F_LAST_MAPPING_REQUEST_META, mappingRequestData);
            editor.commit();
        }
    }

    public String getMappingRequestMetaData() {
        String mappingRequestData = null;
        if (mPreferences != null) {
            mappingRequestData = mPreferences.getString(F_LAST_MAPPING_REQUEST_META, null);
        }
        return mappingRequestData;
    }

    public void setAutofillServiceEnabled(boolean isEnabled) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_AUTOFILL_SERVICE_ENABLED, isEnabled);
            editor.commit();
        }
    }

    /**
     * False when unset or no preferences object is held.
     */
    public boolean isAutofillServiceEnabled() {
        boolean isAutofillServiceEnabled = false;
        if (mPreferences != null) {
            isAutofillServiceEnabled = mPreferences.getBoolean(F_AUTOFILL_SERVICE_ENABLED, false);
        }
        return isAutofillServiceEnabled;
    }

    /**
     * Replaces the whole stored set with the given one in a single synchronous commit.
     */
    public void setListOfCreatedArrays(HashSet<String> namespaceFormSubmissionIdHashSet) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putStringSet(F_LAST_CREATED_ARRAYS, namespaceFormSubmissionIdHashSet);
            editor.commit();
        }
    }

    /**
     * Adds one JSON string such as {"ns":"id"} to the set; adding the same pair again leaves a
     * single entry, since it is a set.
     */
    public void addProfilePathPreferenceForNamespace(String arrayNamespace, String formSubmissionId) throws JSONException {
        if (mPreferences != null) {
            Set<String> existingIds = getListCreatedArrays();
            if (existingIds == null) {
                existingIds = new HashSet<>();
            } else {
                // the set returned by SharedPreferences must not be modified in place
                existingIds = new HashSet<>(existingIds);
            }
            // A one-key JSON object always serializes to the same text for the same pair, which
            // removeNamespaceForProfilePath relies on to find the entry.
            JSONObject namespaceFormSubmissionId = new JSONObject();
            namespaceFormSubmissionId.put(arrayNamespace, formSubmissionId);
            existingIds.add(namespaceFormSubmissionId.toString());
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putStringSet(F_LAST_CREATED_ARRAYS, existingIds);
            editor.apply();
        }
    }

    /**
     * Removes an entry only when both the namespace and the identifier match a stored pair. The
     * set is rewritten either way, and a missing set is stored as an empty one.
     */
    public void removeNamespaceForProfilePath(String namespace, String newIdentifier) throws JSONException {
        if (mPreferences != null) {
            Set<String> existingIds = getListCreatedArrays();
            if (existingIds == null) {
                existingIds = new HashSet<>();
            } else {
                // the set returned by SharedPreferences must not be modified in place
                existingIds = new HashSet<>(existingIds);
            }
            JSONObject namespaceFormSubmissionId = new JSONObject();
            namespaceFormSubmissionId.put(namespace, newIdentifier);
            if (existingIds.contains(namespaceFormSubmissionId.toString())) {
                existingIds.remove(namespaceFormSubmissionId.toString());
            }
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putStringSet(F_LAST_CREATED_ARRAYS, existingIds);
            editor.apply();
        }
    }

    /**
     * Null when nothing is stored. The returned set belongs to SharedPreferences, which is why the
     * methods above copy it before editing.
     */
    public Set<String> getListCreatedArrays() {
        Set<String> listCreatedArrays = null;
        if (mPreferences != null) {
            listCreatedArrays = mPreferences.getStringSet(F_LAST_CREATED_ARRAYS, null);
        }
        return listCreatedArrays;
    }

    public void setUseGeneratedPin(boolean useGeneratedPin) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_USING_GENERATED_PIN, useGeneratedPin);
            editor.commit();
        }
    }

    /**
     * Like isDefaultPin: true only when no preferences object is held, otherwise the stored value
     * with false when unset.
     */
    public boolean isGeneratedPin() {
        boolean isUseGeneratedPin = true;
        if (mPreferences != null) {
            isUseGeneratedPin = mPreferences.getBoolean(F_USING_GENERATED_PIN, false);
        }
        return isUseGeneratedPin;
    }

    public int getCountOfFormsFilled() {
        int countForms = 0;
        if (mPreferences != null) {
            countForms = mPreferences.getInt(F_NUMBER_OF_FORMS_FILLED, 0);
        }
        return countForms;
    }

    /**
     * Reads then writes the stored count; a missing key counts as 0, so the first call stores 1.
     */
    public void incrementFormsFilled() {
        if (mPreferences != null) {
            int countForms = mPreferences.getInt(F_NUMBER_OF_FORMS_FILLED, 0);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(F_NUMBER_OF_FORMS_FILLED, countForms + 1);
            editor.commit();
        }
    }

    /**
     * Only false is ever written; resetCaptureValuesPreferences removes the key to bring back the
     * true default.
     */
    public void doNotCapturePasswordValue() {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_CAPTURE_PASSWORD, false);
            editor.commit();
        }
    }

    /**
     * True when unset and preferences exist; false when no preferences object is held.
     */
    public boolean shouldCapturePasswordValue() {
        boolean shouldCapture = false;
        if (mPreferences != null) {
            shouldCapture = mPreferences.getBoolean(F_CAPTURE_PASSWORD, true);
        }
        return shouldCapture;
    }

    public void doNotShowPasswordPromptAgain() {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_SHOW_PASSWORD_PROMPT, false);
            editor.commit();
        }
    }

    /**
     * True until doNotShowPasswordPromptAgain runs or after a reset; false without a preferences
     * object.
     */
    public boolean shouldShowPasswordPrompt() {
        boolean shouldShow = false;
        if (mPreferences != null) {
            shouldShow = mPreferences.getBoolean(F_SHOW_PASSWORD_PROMPT, true);
        }
        return shouldShow;
    }

    public void doNotCaptureCreditCardValue() {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_CAPTURE_CREDIT_CARD, false);
            editor.commit();
        }
    }

    /**
     * True until doNotCaptureCreditCardValue runs or after a reset; false without a preferences
     * object.
     */
    public boolean shouldCaptureCreditCardValue() {
        boolean shouldCapture = false;
        if (mPreferences != null) {
            shouldCapture = mPreferences.getBoolean(F_CAPTURE_CREDIT_CARD, true);
        }
        return shouldCapture;
    }

    public void doNotShowCreditCardPromptAgain() {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_SHOW_CREDIT_CARD_PROMPT, false);
            editor.commit();
        }
    }

    /**
     * True until doNotShowCreditCardPromptAgain runs or after a reset; false without a preferences
     * object.
     */
    public boolean shouldShowCreditCardPrompt() {
        boolean shouldShow = false;
        if (mPreferences != null) {
            shouldShow = mPreferences.getBoolean(F_SHOW_CREDIT_CARD_PROMPT, true);
        }
        return shouldShow;
    }

    /**
     * Removes the four capture and prompt keys so their getters return true again, and also clears
     * every array weight and streak.
     */
    public void resetCaptureValuesPreferences() {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove(F_CAPTURE_PASSWORD);
            editor.remove(F_SHOW_PASSWORD_PROMPT);
            editor.remove(F_CAPTURE_CREDIT_CARD);
            editor.remove(F_SHOW_CREDIT_CARD_PROMPT);
            // resetWeightedArraySelection uses its own editor and commits before this editor does;
            // the two edits touch different keys.
            resetWeightedArraySelection();
            editor.commit();
        }
    }

    /**
     * Scans every stored key and removes those that start with the weight or streak prefix.
     * Explicit selected-index keys are not matched unless the array name itself begins with
     * "Weight_" or "Last_Used".
     */
    public void resetWeightedArraySelection() {
        SharedPreferences.Editor editor = mPreferences.edit();
        // getAll returns a map that must not be modified, so removals go through the editor.
        Map<String, ?> keys = mPreferences.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            if (entry.getKey().startsWith(F_ARRAY_PRESELECTION_WEIGHT) ||
                    entry.getKey().startsWith(F_ARRAY_PRESELECTION_WEIGHT_LAST_USED_COUNT)) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();

    }

    public Set<String> getUserDataImportLoggedDataTypes() {
        // Returns a new empty set when nothing is stored; a stored set belongs to
        // SharedPreferences and must not be changed in place.
        return mPreferences.getStringSet(F_USER_DATA_IMPORT_LOGGED_EVENTS, new HashSet<String>());
    }

    public void addUserDataImportLoggedDataTypes(String namespace) {
        //grab a copy of the existing set and add new value then write back
        Set<String> userDataImportLoggedDataTypes = new HashSet<String>(mPreferences.getStringSet(F_USER_DATA_IMPORT_LOGGED_EVENTS, new HashSet<String>()));
        // Adding a namespace that is already present leaves the set unchanged, but it is still
        // committed.
        userDataImportLoggedDataTypes.add(namespace);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putStringSet(F_USER_DATA_IMPORT_LOGGED_EVENTS, userDataImportLoggedDataTypes);
        editor.commit();
    }

}
