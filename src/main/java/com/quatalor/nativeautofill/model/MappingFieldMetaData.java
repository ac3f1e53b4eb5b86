package com.quatalor.nativeautofill.model;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Pair;
import android.view.ViewStructure;

/**
 * The field type a web form field is sent with in the mapping request.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class MappingFieldMetaData {

    private final String[] mHints;
    private final ViewStructure.HtmlInfo mHtmlInfo;

    public MappingFieldMetaData(String[] hints, ViewStructure.HtmlInfo htmlInfo) {
        mHints = hints;
        mHtmlInfo = htmlInfo;
    }

    /**
     * The HTML type attribute; else the tag of a field that is not an input (select, textarea);
     * else the first hint, as fields without HTML are typed. Lower case; null when none is known.
     */
    public String getType() {
        String type = null;
        if (mHtmlInfo != null) {
            if (mHtmlInfo.getAttributes() != null) {
                for (Pair<String, String> attribute : mHtmlInfo.getAttributes()) {
                    if ("type".equalsIgnoreCase(attribute.first) && attribute.second != null) {
                        type = attribute.second;
                    }
                }
            }
            if (type == null && mHtmlInfo.getTag() != null && !"input".equalsIgnoreCase(mHtmlInfo.getTag())) {
                type = mHtmlInfo.getTag();
            }
        }
        if (type == null && mHints != null && mHints.length > 0) {
            type = mHints[0];
        }
        return type != null ? type.toLowerCase() : null;
    }
}
