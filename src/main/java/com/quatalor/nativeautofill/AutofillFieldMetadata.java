/*
 * Captures the autofill properties of one view node (id, type, options, focus, text hint, web
 * domain and HTML info) and derives from them a filtered hint list and a SaveInfo save-type bit
 * mask. It also picks the dropdown option that best matches a value. Most fields use a normalized
 * edit distance for this; honorific, gender and administrative-area fields go through a matching
 * manager instead. Instances are added to AutofillFieldMetadataCollection, which reads their
 * hints, save type, pop id and type to build the mapping request.
 */
package com.quatalor.nativeautofill;

import android.app.assist.AssistStructure;
import android.content.Context;
import android.os.Build;
import android.service.autofill.SaveInfo;
import android.support.annotation.RequiresApi;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import com.quatalor.nativeautofill.model.MappingFieldMetaData;

import net.oneformapp.helper.matching.POPMatchingManager;
import net.oneformapp.helper.matching.POPMatchingProviderFields;
import net.oneformapp.schema.Element;

import org.apache.commons.text.similarity.LevenshteinDistance;

import static android.view.View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DATE;
import static android.view.View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DAY;
import static android.view.View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_MONTH;
import static android.view.View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_YEAR;
import static android.view.View.AUTOFILL_HINT_CREDIT_CARD_NUMBER;
import static android.view.View.AUTOFILL_HINT_CREDIT_CARD_SECURITY_CODE;
import static android.view.View.AUTOFILL_HINT_EMAIL_ADDRESS;
import static android.view.View.AUTOFILL_HINT_NAME;
import static android.view.View.AUTOFILL_HINT_PASSWORD;
import static android.view.View.AUTOFILL_HINT_PHONE;
import static android.view.View.AUTOFILL_HINT_POSTAL_ADDRESS;
import static android.view.View.AUTOFILL_HINT_POSTAL_CODE;
import static android.view.View.AUTOFILL_HINT_USERNAME;

@RequiresApi(api = Build.VERSION_CODES.O)
public class AutofillFieldMetadata {

    private final String mWebDomain;
    private final ViewStructure.HtmlInfo mHtmlInfo;
    /**
     * The hash code of the autofill id, sent as the field's pop_id in mapping requests.
     */
    private int popId;
    private String[] mAutofillHints;
    private AutofillId mAutofillId;
    private int mAutofillType;
    private CharSequence[] mAutofillOptions;
    private boolean mFocused;
    /**
     * Bit mask of SaveInfo data types; it is 0 when the field has no hints.
     */
    private int mSaveType = 0;
    private String mTextHint;
    private POPMatchingManager matchingManager;
    private MappingFieldMetaData mappingFieldMetaData;
    private static final String TAG = "AutofillFieldMetadata";


    public AutofillFieldMetadata(Context context, AssistStructure.ViewNode viewNode) {
        this.mAutofillId = viewNode.getAutofillId();
        this.popId = mAutofillId.hashCode();
        this.mAutofillType = viewNode.getAutofillType();

        this.mAutofillOptions = viewNode.getAutofillOptions();
        this.mFocused = viewNode.isFocused();
        mTextHint = viewNode.getHint();

        this.mWebDomain = viewNode.getWebDomain();
        this.mHtmlInfo = viewNode.getHtmlInfo();

        // filterForSupportedHints may return an empty array, for example for a checkbox, which
        // leaves the save type at 0. setHints must run before mappingFieldMetaData is built,
        // because that object reads mAutofillHints.
        setHints(AutofillHelper.filterForSupportedHints(context, viewNode.getAutofillHints(),
                mTextHint, mHtmlInfo));

        mappingFieldMetaData = new MappingFieldMetaData(mAutofillHints, mHtmlInfo);

        matchingManager = new POPMatchingManager();
        matchingManager.setProvider(new POPMatchingProviderFields(context));
    }

    public String[] getHints() {
        return mAutofillHints;
    }

    /**
     * The save type is recomputed on every call, so the mask always matches the current hints.
     */
    public void setHints(String[] hints) {
        this.mAutofillHints = hints;
        updateSaveTypeFromHints();
    }

    public int getSaveType() {
        return mSaveType;
    }

    public AutofillId getId() {
        return mAutofillId;
    }

    public int getAutofillType() {
        return mAutofillType;
    }

    public String getWebDomain() {
        return mWebDomain;
    }

    public String getTextHint() {
        return mTextHint;
    }

    /**
     * Returns the index of the option with the smallest normalized edit distance to value, or -1
     * when there are no options or value is null. Because the comparison is strict, a tie keeps
     * the earlier option. Example: "New York" against options "NY" and "New York" gives distances
     * 5 and 0, so the result is index 1.
     */
    public int getAutofillOptionIndex(String value) {
        int index = -1;
        if (mAutofillOptions != null) {
            Integer closestDistance = null;
            for (int i = 0; i < mAutofillOptions.length; i++) {
                Integer distance = getTextDistance(value, mAutofillOptions[i]);
                if (distance != null && (closestDistance == null || distance < closestDistance)) {
                    index = i;
                    closestDistance = distance;
                }
            }
        }
        return index;
    }

    public String getFirstOption() {
        if (mAutofillOptions != null && mAutofillOptions.length > 0) {
            // The cast assumes the first option is a String.
            return (String) mAutofillOptions[0];
        }
        return null;
    }

    /**
     * Like the one-argument version, but options of honorific, gender or administrative-area
     * fields are mapped through the matching manager and compared case-insensitively. A null field
     * or an empty option falls back to edit distance.
     */
    public int getAutofillOptionIndex(String value, Element field) {

        int index = -1;
        if (mAutofillOptions != null) {
            Integer closestDistance = null;
            for (int i = 0; i < mAutofillOptions.length; i++) {
                CharSequence option = mAutofillOptions[i];
                if (field != null &&
                        (field.isHonorific() || field.isGender() || field.isAdministrativeArea()) &&
                        option != null && option.length() > 0) {
                    String fieldPath = field.getFormattedPathKey();
                    /**
                     * For honorific, gender and administrative area fields the matching provider
                     * maps this option to a form value for the given field path, which is then
                     * compared with the value to fill.
                     */
                    String mapDropdownValue = matchingManager.getMatchedFormValue(fieldPath,
                            option.toString(), field);
                    if (mapDropdownValue != null
                            && mapDropdownValue.equalsIgnoreCase(value)) {
                        /**
                         * An exact match from the matching provider is used right away instead of
                         * the text distance.
                         */
                        index = i;
                        break;
                    }
                } else {
                    Integer distance = getTextDistance(value, option);
                    if (distance != null && (closestDistance == null
                            || distance < closestDistance)) {
                        index = i;
                        closestDistance = distance;
                    }
                }
            }
        }
        return index;
    }

    public Integer getTextDistance(CharSequence value, CharSequence option) {
        // Both sides are lowercased and stripped of everything but ASCII letters and digits before
        // comparing, so "Mr." and "mr" have distance 0. Returns null when either side is null; 200
        // is the distance threshold passed to the calculator.
        LevenshteinDistance lev = new LevenshteinDistance(200);
        if (value != null && option != null) {
            String string1 = value.toString();
            String string2 = option.toString();

            string1 = string1.toLowerCase();
            string2 = string2.toLowerCase();
            string1 = string1.replaceAll("[^a-zA-Z0-9]", "");
            string2 = string2.replaceAll("[^a-zA-Z0-9]", "");
            return lev.apply(string1, string2);
        } else {
            return null;
        }
    }

    boolean isFocused() {
        return mFocused;
    }

    /**
     * Hints are processed in order and the password case clears the email and username bits. So
     * hints [username, password] give only the password bit, while [password, username] keep both.
     * Name, phone and any hint not listed add the generic bit.
     */
    private void updateSaveTypeFromHints() {
        mSaveType = 0;
        if (mAutofillHints == null) {
            return;
        }
        for (String hint : mAutofillHints) {
            switch (hint) {
                case AUTOFILL_HINT_USERNAME:
                    mSaveType |= SaveInfo.SAVE_DATA_TYPE_USERNAME;
                    break;
                case AUTOFILL_HINT_PASSWORD:
                    mSaveType |= SaveInfo.SAVE_DATA_TYPE_PASSWORD;
                    mSaveType &= ~SaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS;
                    mSaveType &= ~SaveInfo.SAVE_DATA_TYPE_USERNAME;
                    break;
                case AUTOFILL_HINT_POSTAL_ADDRESS:
                case AUTOFILL_HINT_POSTAL_CODE:
                    mSaveType |= SaveInfo.SAVE_DATA_TYPE_ADDRESS;
                    break;
                case AUTOFILL_HINT_CREDIT_CARD_NUMBER:
                case AUTOFILL_HINT_CREDIT_CARD_SECURITY_CODE:
                case AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_MONTH:
                case AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DAY:
                case AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_YEAR:
                case AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DATE:
                    mSaveType |= SaveInfo.SAVE_DATA_TYPE_CREDIT_CARD;
                    break;
                case AUTOFILL_HINT_EMAIL_ADDRESS:
                    mSaveType |= SaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS;
                    break;
                case AUTOFILL_HINT_NAME:
                case AUTOFILL_HINT_PHONE:
                default:
                    mSaveType |= SaveInfo.SAVE_DATA_TYPE_GENERIC;
                    break;
            }
        }
    }

    public int getPopId() {
        return popId;
    }

    /**
     * Returns a mapping type only when the node had HTML info; otherwise it returns null and the
     * collection falls back to the first hint.
     */
    public String getType() {
        String type = null;
        if (hasHtmlInfo()) {
            type = mappingFieldMetaData.getType();
        }
        return type;
    }

    private boolean hasHtmlInfo() {
        return (mHtmlInfo != null);
    }
}
