package com.quatalor.service;

import android.content.Intent;
import android.os.Bundle;

import com.quatalor.FillrApplication;
import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.oneformapp.PopEncryptorV2_;
import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.ProfileManager;
import net.oneformapp.schema.Schema_;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Captures what the user typed into a form: maps com.quatalor.jsonfields, then stores each value
 * of com.quatalor.jsonvalues ("values": pop id → value) in the profile at its field's schema path,
 * unless the capture preferences exclude it (passwords, credit cards). An array field gets a new
 * item unless it already holds the value; the fields of an array group (an address) go to one new
 * item on a new page (com.quatalor.isnewpage), else to the last one. The receiver gets what
 * MappingRequestService answers plus "captured", the paths stored.
 */
public class CaptureFieldsMappingService extends MappingRequestService {

    @Override
    protected Bundle onFieldsMapped(Intent intent, FillrMappedFields mappedFields) {
        Bundle result = super.onFieldsMapped(intent, mappedFields);
        ArrayList<String> captured = new ArrayList<>();
        JSONObject json = FillrUtils.parsedJsonOrNull(intent.getStringExtra("com.quatalor.jsonvalues"));
        JSONObject values = json != null ? json.optJSONObject("values") : null;
        // Set up as the SDK's screens do, so a save before they were ever opened has a profile;
        // set-up already tried the generated PIN, so a closed encryptor means a PIN the user chose.
        FillrApplication.getInstance().init(this);
        ProfileStore_ profileStore = ProfileStore_.getInstance_(this);
        boolean isOpen = PopEncryptorV2_.getInstance_(this).isInit() && profileStore.load();
        if (values != null && isOpen) {
            AppPreferenceStore preferences = new AppPreferenceStore(this);
            ProfileManager profileManager = new ProfileManager(profileStore);
            boolean isNewPage = intent.getBooleanExtra("com.quatalor.isnewpage", false);
            Map<String, Integer> groupIndexes = new HashMap<>();
            for (Map.Entry<String, String> field : mappedFields.getMappedNamespaces().entrySet()) {
                String value = values.optString(field.getKey());
                String namespace = field.getValue();
                Element element = Schema_.getInstance_(this).getElement(namespace);
                if (element != null && element.isSingleSelection()) {
                    value = optionName(element, value);
                }
                if (value.isEmpty() || element == null
                        || namespace.endsWith(".Password") && !preferences.shouldCapturePasswordValue()
                        || namespace.startsWith("CreditCards.") && !preferences.shouldCaptureCreditCardValue()) {
                    continue;
                }
                Element array = element;
                while (array != null && !array.isArrayElement()) {
                    array = array.getParent();
                }
                String pathKey = namespace;
                if (array == element) {
                    if (profileManager.indexOfArrayValue(namespace, value) >= 0) {
                        continue;
                    }
                    pathKey = namespace + "[" + profileManager.getArrayCount(namespace) + "]";
                } else if (array != null) {
                    String arrayKey = array.getPathKey();
                    if (!groupIndexes.containsKey(arrayKey)) {
                        int count = profileManager.getArrayCount(arrayKey);
                        groupIndexes.put(arrayKey, isNewPage || count == 0 ? count : count - 1);
                    }
                    pathKey = arrayKey + "[" + groupIndexes.get(arrayKey) + "]" + namespace.substring(arrayKey.length());
                }
                profileStore.setData(pathKey, value);
                captured.add(pathKey);
            }
            if (!captured.isEmpty() && !profileStore.store()) {
                ErrorReportHandler.reportException(new IllegalStateException("captured values not stored"));
                captured.clear();
            }
        }
        result.putStringArrayList("captured", captured);
        return result;
    }

    /**
     * A single selection stores the name of the option the value names ("mr." → Mr), "" for none.
     */
    private static String optionName(Element element, String value) {
        for (Element option : element.getChildren()) {
            if (option.getName().equalsIgnoreCase(value.replaceAll("[^A-Za-z]", ""))) {
                return option.getName();
            }
        }
        return "";
    }
}
