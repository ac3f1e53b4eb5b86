package com.quatalor.browsersdk.model;

import com.quatalor.core.model.ModelBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The mapping server's answer: for each field sent (pop_id), the schema path that fills it
 * ("param"), or "ignore".
 */
public class FillrMappedFields extends ModelBase {

    public static final String IGNORE = "ignore";

    private final LinkedHashMap<String, String> mNamespaces = new LinkedHashMap<>();

    public FillrMappedFields(String rawResponse, JSONObject json) throws JSONException {
        super(rawResponse, json);
        JSONArray fields = json.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String param = field.getString("param");
            if (!IGNORE.equals(param)) {
                mNamespaces.put(field.getString("pop_id"), param);
            }
        }
    }

    /**
     * pop id → schema path of every field that is not ignored, in the order of the answer.
     */
    public LinkedHashMap<String, String> getMappedNamespaces() {
        return mNamespaces;
    }
}
