package com.quatalor.nativeautofill.model;

import android.os.Build;
import android.service.autofill.Dataset;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.autofill.AutofillValue;

import com.quatalor.nativeautofill.AutofillFieldMetadata;
import com.quatalor.nativeautofill.AutofillFieldMetadataCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The filled values of one form, found by hint (to fill) and by pop id (to save).
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public final class FilledAutofillFieldCollection {

    private final List<FilledAutofillField> mFields = new ArrayList<>();
    private final HashMap<String, FilledAutofillField> mHintMap = new HashMap<>();
    private String mDatasetName;

    public void add(FilledAutofillField field) {
        mFields.add(field);
        for (String hint : field.getHints()) {
            mHintMap.put(hint, field);
        }
    }

    public String getDatasetName() {
        return mDatasetName;
    }

    public void setDatasetName(String datasetName) {
        mDatasetName = datasetName;
    }

    /**
     * Sets the text value of the field that carries the hint; a hint no field carries is skipped.
     */
    public void populateValues(String hint, String value) {
        FilledAutofillField field = mHintMap.get(hint);
        if (field != null) {
            field.setTextValue(value);
        }
    }

    /**
     * Puts into the dataset, for each field of the form, the value held for its hint, in the form
     * the field's autofill type takes. True if at least one value was set.
     */
    public boolean applyToFields(AutofillFieldMetadataCollection autofillFields, Dataset.Builder datasetBuilder) {
        boolean hasValue = false;
        for (String hint : autofillFields.getAllHints()) {
            FilledAutofillField filledField = mHintMap.get(hint);
            List<AutofillFieldMetadata> fields = autofillFields.getFieldsForHint(hint);
            if (filledField == null || fields == null) {
                continue;
            }
            for (AutofillFieldMetadata field : fields) {
                AutofillValue value = null;
                switch (field.getAutofillType()) {
                    case View.AUTOFILL_TYPE_TEXT:
                        if (filledField.getTextValue() != null) {
                            value = AutofillValue.forText(filledField.getTextValue());
                        }
                        break;
                    case View.AUTOFILL_TYPE_LIST:
                        int index = field.getAutofillOptionIndex(filledField.getTextValue());
                        if (index != -1) {
                            value = AutofillValue.forList(index);
                        }
                        break;
                    case View.AUTOFILL_TYPE_DATE:
                        if (filledField.getDateValue() != null) {
                            value = AutofillValue.forDate(filledField.getDateValue());
                        }
                        break;
                    case View.AUTOFILL_TYPE_TOGGLE:
                        if (filledField.getToggleValue() != null) {
                            value = AutofillValue.forToggle(filledField.getToggleValue());
                        }
                        break;
                    default:
                        Log.w("Autofill", "Invalid autofill type " + field.getAutofillType());
                        break;
                }
                if (value != null) {
                    datasetBuilder.setValue(field.getId(), value);
                    hasValue = true;
                }
            }
        }
        return hasValue;
    }

    /**
     * The fields' values keyed by pop id, as the mapping request names the fields; fields without
     * a value are left out.
     */
    public JSONObject getValuesWithIds() throws JSONException {
        JSONObject values = new JSONObject();
        for (FilledAutofillField field : mFields) {
            Object value = field.getTextValue();
            if (value == null) {
                value = field.getToggleValue() != null ? field.getToggleValue() : field.getDateValue();
            }
            if (value != null) {
                values.put(String.valueOf(field.getPopId()), value);
            }
        }
        return values;
    }
}
