/*
 * Serializable carrier for a namespace and value pair, optionally tied to a schema Element.
 * getNamespace returns the stored namespace unless useSelectedSubelement is on and the element is
 * single-selection. In that case it returns the path key of the selected sub-element, with its
 * array suffix removed.
 */
package com.quatalor.browsersdk.model;

import com.quatalor.core.utilities.SchemaTranslation;

import java.io.Serializable;

import net.oneformapp.schema.Element;

public class ExtensionDataObject implements Serializable {

	private String mNamespace = null;
	private String mValue = null;
	private String groupKey = null;
	private Element element = null;
	/**
	 * Defaults to false, so getNamespace returns the stored namespace until this is set to true.
	 */
	private boolean useSelectedSubelement;


	public ExtensionDataObject(String namespace, String value, Element element) {
		this.mNamespace = namespace;
		this.mValue = value;
		this.element = element;
	}

	public ExtensionDataObject(String namespace, String value) {
		this.mNamespace = namespace;
		this.mValue = value;
	}

	public String getNamespace(){
		// Falls back to the stored namespace when the flag is off, when there is no element, or
		// when the element is not single-selection.
		if (useSelectedSubelement == false || element == null || !element.isSingleSelection()) {
			return mNamespace;
		}
		Element selectable = element.getSelectableElement(element.getSelectedIndex());
		// If no element exists at the selected index, the stored namespace is used instead.
		return selectable == null ? mNamespace : SchemaTranslation.stripArraySuffix(selectable.getPathKey());
	}

	public void setNamespace(String value){
		this.mNamespace = value;
	}

	public String getValue(){
		return this.mValue;
	}

	public void setValue(String value){
		this.mValue = value;
	}

	public Element getElement() { return element; }

	public void setGroupKey(String key) { this.groupKey = key; }

	public void setUseSelectedSubelement(boolean value) { this.useSelectedSubelement = value; }

	public void setElement(Element element) {
		this.element = element;
	}
}
