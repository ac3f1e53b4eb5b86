/*
 * Gathers AutofillFieldMetadata for one fill request. It ORs the fields' save-type bits and keeps
 * their autofill ids, all hints, the hints of focused fields, and a map from each hint to the
 * fields that carry it, in first-seen order. The request method then walks that map and builds a
 * JSON mapping request with one entry per field per hint, a location taken from the parser's
 * package, and a random fill id. All fields must be added before the request is built.
 */
package com.quatalor.nativeautofill;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.autofill.AutofillId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.O)
public final class AutofillFieldMetadataCollection {
    /**
     * Lookups use the hint exactly as given and are case-sensitive, so only a lowercase "username"
     * is renamed to "email".
     */
    private static HashMap<String, String> alternateMappings = new HashMap<>();
    private static HashMap<String, String> mappingType = new HashMap<>();

    static {
        /**
         * The "username" hint is sent to the mapping request as "email"
         */
        alternateMappings.put("username", "email");

        /**
         * The "password" hint is sent as "password", both as name and as type
         */
        alternateMappings.put("password", "password");
        mappingType.put("password", "password");
    }

    private final List<AutofillId> mAutofillIds = new ArrayList<>();
    /**
     * LinkedHashMap keeps hints in first-seen order, which fixes the order of the entries in the
     * request.
     */
    private final LinkedHashMap<String, List<AutofillFieldMetadata>> mAutofillHintsToFieldsMap =
            new LinkedHashMap<>();
    private final List<String> mAllAutofillHints = new ArrayList<>();
    private final List<String> mFocusedAutofillHints = new ArrayList<>();
    /**
     * Rises by one on each add, so it always equals the length of mAutofillIds.
     */
    private int mSize = 0;
    private int mSaveType = 0;

    public void add(AutofillFieldMetadata autofillField) {
        mSaveType |= autofillField.getSaveType();
        ++mSize;
        mAutofillIds.add(autofillField.getId());
        // A field with an empty hint array adds nothing to the hint lists or the map, so it never
        // appears in the request, though its id is still kept.
        List<String> autofillHints = Arrays.asList(autofillField.getHints());
        mAllAutofillHints.addAll(autofillHints);
        if (autofillField.isFocused()) {
            mFocusedAutofillHints.addAll(autofillHints);
        }
        // A field with several hints is listed under each one, so the request contains it once per
        // hint.
        for (String hint : autofillField.getHints()) {
            if (mAutofillHintsToFieldsMap.get(hint) == null) {
                mAutofillHintsToFieldsMap.put(hint, new ArrayList<>());
            }
            mAutofillHintsToFieldsMap.get(hint).add(autofillField);
        }
    }

    public int getSaveType() {
        return mSaveType;
    }

    public AutofillId[] getAutofillIds() {
        return mAutofillIds.toArray(new AutofillId[mSize]);
    }

    /**
     * Returns null, not an empty list, for a hint that no field carries.
     */
    public List<AutofillFieldMetadata> getFieldsForHint(String hint) {
        return mAutofillHintsToFieldsMap.get(hint);
    }

    /**
     * Returns the internal list itself, so changes made by a caller change this collection.
     */
    public List<String> getFocusedHints() {
        return mFocusedAutofillHints;
    }

    public List<String> getAllHints() {
        return mAllAutofillHints;
    }

    /**
     * Create a JSON Request String from an AutoFillMetaData Collection
     * Returns null if the collection holds no fields
     *
     * @param parser Its package name is used as the domain and origin of the request location
     * @return the request String built from the collected information
     */
    String constructFillrMappingRequestData(StructureParser parser) throws JSONException {

        JSONObject request = new JSONObject();
        JSONArray errors = new JSONArray();
        request.put("errors", errors);
        JSONArray fields = new JSONArray();
        for (String hint : mAutofillHintsToFieldsMap.keySet()) {
            // Each HintsToFieldsMap is a list of Metadata
            List<AutofillFieldMetadata> metaDataObjects = mAutofillHintsToFieldsMap.get(hint);
            if (metaDataObjects != null) {
                for (AutofillFieldMetadata metaData : metaDataObjects) {
                    if (metaData != null) {
                        String[] hints = metaData.getHints();
                        JSONObject field = new JSONObject();
                        field.put("pop_id", metaData.getPopId());
                        // The name always comes from the field's first hint, whichever map key led
                        // here; for example, a field with hints [username, password] is sent
                        // twice, both times named "email".
                        field.put("name", replaceHint(hints[0]));
                        if (metaData.getTextHint() != null && metaData.getTextHint().length() > 0) {
                            field.put("placeholder", metaData.getTextHint());
                        }
                        // The second hint, when present, is sent as the label.
                        if (hints != null && hints.length > 1 && hints[1] != null) {
                            field.put("label", hints[1]);
                        }
                        // A type from HTML info takes precedence; otherwise the type is the
                        // lowercased first hint, so "emailAddress" becomes "emailaddress".
                        String type = metaData.getType();
                        if (type != null) {
                            field.put("type", type);
                        } else {
                            field.put("type", mappingType(hints[0]));
                        }
                        fields.put(field);
                    }
                }
            }
        }
        // With no fields the method returns null, and no location or fill id is created.
        if (fields.length() > 0) {
            request.put("fields", fields);
            JSONObject location = new JSONObject();
            location.put("domain", parser.getPackage());
            location.put("origin", parser.getPackage());
            location.put("path", "");
            location.put("referrer", "");
            request.put("location", location);
            // A new random id is made on each call, so two requests for the same fields differ.
            UUID fillId = UUID.randomUUID();
            request.put("fill_id", fillId);

            return request.toString();
        }
        return null;
    }

    /**
     * @param fillHint the AutoFill hint Identified, now just replace it with a proper value
     * @return the replaced value
     */
    private String replaceHint(String fillHint) {
        // Returns null for a null hint, while mappingType returns "" in that case.
        String hint = null;
        if (fillHint != null) {
            hint = fillHint.toLowerCase();
            if (alternateMappings.containsKey(fillHint)) {
                hint = alternateMappings.get(fillHint);
            }
        }
        return hint;
    }

    private String mappingType(String hint) {
        String type = "";
        if (hint != null) {
            type = hint.toLowerCase();
            if (mappingType.containsKey(hint)) {
                type = mappingType.get(hint);
            }
        }
        return type;
    }
}
