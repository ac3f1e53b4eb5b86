package com.quatalor.nativeautofill.model;

import android.app.assist.AssistStructure;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;

import com.quatalor.nativeautofill.AutofillHelper;

/**
 * The value one view node holds (what the user typed, picked or toggled), with the same filtered
 * hints and pop id that AutofillFieldMetadata gives the node.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class FilledAutofillField {

    private final AutofillId mAutofillId;
    private final String[] mAutofillHints;
    private String mTextValue;
    private Long mDateValue;
    private Boolean mToggleValue;

    public FilledAutofillField(Context context, AssistStructure.ViewNode viewNode) {
        mAutofillId = viewNode.getAutofillId();
        mAutofillHints = AutofillHelper.filterForSupportedHints(context, viewNode.getAutofillHints(),
                viewNode.getHint(), viewNode.getHtmlInfo());

        AutofillValue value = viewNode.getAutofillValue();
        if (value != null) {
            if (value.isText()) {
                mTextValue = value.getTextValue().toString();
            } else if (value.isDate()) {
                mDateValue = value.getDateValue();
            } else if (value.isToggle()) {
                mToggleValue = value.getToggleValue();
            } else if (value.isList()) {
                // A picked option is kept as the option's text.
                CharSequence[] options = viewNode.getAutofillOptions();
                int index = value.getListValue();
                if (options != null && index >= 0 && index < options.length) {
                    mTextValue = options[index].toString();
                }
            }
        }
    }

    public String[] getHints() {
        return mAutofillHints;
    }

    /**
     * The same id AutofillFieldMetadata sends as "pop_id" in the mapping request.
     */
    public int getPopId() {
        return mAutofillId.hashCode();
    }

    public String getTextValue() {
        return mTextValue;
    }

    public void setTextValue(String textValue) {
        mTextValue = textValue;
    }

    public Long getDateValue() {
        return mDateValue;
    }

    public Boolean getToggleValue() {
        return mToggleValue;
    }
}
