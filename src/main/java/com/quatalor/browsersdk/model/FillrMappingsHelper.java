package com.quatalor.browsersdk.model;

import android.content.Context;

import com.quatalor.browsersdk.utilities.FillrUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the mapping server's request from the fields a page or an app reported.
 */
public class FillrMappingsHelper {

    public FillrMappingsHelper(Context context) {
    }

    /**
     * The reported JSON (fields, location, fill_id...) with who asks: schema and SDK versions,
     * keys and app package. Null when jsonFields is not JSON with "fields".
     */
    public JSONObject buildRequest(Context context, String jsonFields, String schemaVersion, String sdkVersion,
                                   String devKey, String secretKey) throws JSONException {
        JSONObject request = FillrUtils.parsedJsonOrNull(jsonFields);
        if (request == null || !request.has("fields")) {
            return null;
        }
        request.put("schema_version", schemaVersion);
        request.put("sdk_version", sdkVersion);
        request.put("dev_key", devKey);
        request.put("secret_key", secretKey);
        request.put("app_package", context.getPackageName());
        return request;
    }
}
