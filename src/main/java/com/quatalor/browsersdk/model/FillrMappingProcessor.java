package com.quatalor.browsersdk.model;

import android.content.Context;

import net.oneformapp.schema.Element;
import net.oneformapp.schema.Schema;
import net.oneformapp.schema.Schema_;

import java.util.LinkedHashMap;

/**
 * Turns mapped fields into the schema elements that fill them.
 */
public class FillrMappingProcessor {

    private final Schema mSchema;
    private final FillrMappedFields mMappedFields;

    public FillrMappingProcessor(Context context, FillrMappedFields mappedFields) {
        mSchema = Schema_.getInstance_(context);
        mMappedFields = mappedFields;
    }

    /**
     * namespace → schema Element for each mapped field, in the order of the answer; paths the
     * schema lacks are left out. With groupByRoot the fields are grouped into their root elements
     * instead (PersonalDetails for first and last name): root path key → root Element.
     */
    public LinkedHashMap<String, Element> groupFieldsIntoElements(boolean groupByRoot) {
        LinkedHashMap<String, Element> elements = new LinkedHashMap<>();
        for (String namespace : mMappedFields.getMappedNamespaces().values()) {
            Element element = mSchema.getElement(namespace);
            while (groupByRoot && element != null && element.getParent() != null) {
                element = element.getParent();
            }
            if (element != null) {
                elements.put(groupByRoot ? element.getPathKey() : namespace, element);
            }
        }
        return elements;
    }
}
