/*
 * Builds autofill datasets with their list-item presentations, and filters raw view hints down to
 * those the service accepts. AutofillFieldMetadata calls filterForSupportedHints while reading a
 * view node. newDataset combines the collected field metadata with filled values into one Dataset.
 */
package com.quatalor.nativeautofill;

import android.content.Context;
import android.os.Build;
import android.service.autofill.Dataset;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.util.Pair;
import android.view.ViewStructure;
import android.widget.RemoteViews;

import com.quatalor.core.R;
import com.quatalor.nativeautofill.model.FilledAutofillFieldCollection;

import java.util.HashSet;

@RequiresApi(api = Build.VERSION_CODES.O)
public final class AutofillHelper {


    /**
     * newDataset builds the Dataset Object to be appended to our Fill Response.
     * Returns null if there is no dataset name or no field could be applied.
     *
     * @param context           Context of the current Autofill Service
     * @param autofillFieldsMap The collected Autofill Field MetaData
     * @param fillWithFields    The FilledAutofillField Object holding Fillr Information
     * @return The DataSet Object with updated Information, to be appended to Fill Response
     */
    public static Dataset newDataset(Context context,
                                     AutofillFieldMetadataCollection autofillFieldsMap,
                                     FilledAutofillFieldCollection fillWithFields) {

        // Without a dataset name there is no presentation text, so null is returned before any
        // field is touched.
        String fillWithDatasetName = fillWithFields.getDatasetName();
        if (fillWithDatasetName != null) {
            Dataset.Builder datasetBuilder = new Dataset.Builder(
                    newRemoteViews(context.getPackageName(), fillWithDatasetName, R.drawable.native_autofill_icon)
            );
            // applyToFields sets values on the builder; when it returns false, the result is null.
            if (fillWithFields.applyToFields(autofillFieldsMap, datasetBuilder)) {
                return datasetBuilder.build();
            }
        }
        return null;
    }

    static RemoteViews newRemoteViews(String packageName, String remoteViewsText,
                                      @DrawableRes int icon) {

        // Uses the service's list-item layout, with the text and icon view ids taken from the core
        // resources.
        RemoteViews presentation = new RemoteViews(packageName, R.layout.native_autofill_service_list_item);
        presentation.setTextViewText(R.id.text, remoteViewsText);
        presentation.setImageViewResource(R.id.icon, icon);
        return presentation;
    }


    public static String[] filterForSupportedHints(Context context, String[] hints, String hint, ViewStructure.HtmlInfo htmlInfo) {

        HashSet<String> filteredHints = new HashSet<>();
        // Explicit hints take precedence, and the text hint is used only when the hints array is
        // null, not when it is empty. The HashSet drops duplicates and does not keep order.
        if (hints != null) {
            for (String t : hints) {
                if (t.trim().length() > 0 && validHint(context, t)) {
                    filteredHints.add(t);
                }
            }
        } else if (hint != null && hint.trim().length() > 0 && validHint(context, hint)) {
            filteredHints.add(hint);
        }

        // HTML name attributes that pass the ignore check are added as extra hints.
        if (htmlInfo != null
                && htmlInfo.getAttributes() != null) {
            for (Pair pair : htmlInfo.getAttributes()) {
                if (((String) pair.first).equalsIgnoreCase("name") && validHint(context, (String) pair.second)) {
                    filteredHints.add((String) pair.second);
                }
                if (((String) pair.first).equalsIgnoreCase("type")) {
                    String attribute = (String) pair.second;
                    // A checkbox input discards every hint found so far; for example, name "email"
                    // with type "checkbox" gives an empty array.
                    if (attribute.equalsIgnoreCase("checkbox")) {
                        Log.d("Autofill", "removing object if it's a checkbox");
                        return new String[0];
                    }
                }
            }
        }
        return filteredHints.toArray(new String[filteredHints.size()]);
    }

    private static boolean validHint(Context context, String hint) {
        boolean result = true;
        // The ignore list is loaded from resources on every call, and the comparison ignores case.
        String[] ignoreHints = context.getResources().getStringArray(R.array.autofill_ignore_hints);
        for (String ignoreHint : ignoreHints) {
            if (hint.equalsIgnoreCase(ignoreHint)) {
                result = false;
                break;
            }
        }
        return result;
    }

}
