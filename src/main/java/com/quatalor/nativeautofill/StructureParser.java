/*
 * Walks every window's view tree of an AssistStructure depth-first and picks out views that have
 * autofill hints, non-empty hint text or an HTML tag. A fill pass wraps each such view as field
 * metadata in a collection kept for the parser's lifetime. A save pass wraps them as filled fields
 * in a collection that every parse replaces. Callers run parseForFill before getAutofillFields and
 * parseForSave before getClientFormData; the activity package and class name are read once at
 * construction.
 */
package com.quatalor.nativeautofill;

import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.quatalor.nativeautofill.model.FilledAutofillField;
import com.quatalor.nativeautofill.model.FilledAutofillFieldCollection;

@RequiresApi(api = Build.VERSION_CODES.O)
public final class StructureParser {
    /**
     * Never cleared, so calling parseForFill twice on one parser adds every view again.
     */
    private final AutofillFieldMetadataCollection mAutofillFields = new AutofillFieldMetadataCollection();
    /**
     * Null until the first parse and replaced by every parse, fill passes included, so client data
     * must be read after the last parseForSave.
     */
    private FilledAutofillFieldCollection mFilledAutofillFieldCollection;

    private final AssistStructure mStructure;
    private String mPackage, mClassName;

    public StructureParser(AssistStructure structure) {
        mStructure = structure;
        ComponentName componentName = mStructure.getActivityComponent();
        mPackage = componentName.getPackageName();
        mClassName = componentName.getClassName();
    }

    public void parseForFill(Context context) {
        parse(true, context);
    }

    public void parseForSave(Context context) {
        parse(false, context);
    }

    private void parse(boolean forFill, Context context) {
        Log.d("Autofill", "Parsing structure for " + mStructure.getActivityComponent());
        int nodes = mStructure.getWindowNodeCount();
        // Reset here for both pass types; a fill pass leaves it empty.
        mFilledAutofillFieldCollection = new FilledAutofillFieldCollection();

        // Windows are visited in index order, so fields are collected window by window.
        for (int i = 0; i < nodes; i++) {

            AssistStructure.WindowNode windowsNode = mStructure.getWindowNodeAt(i);
            AssistStructure.ViewNode viewNode = windowsNode.getRootViewNode();
            parseLocked(forFill, viewNode, context);
        }
    }

    /**
     * Pre-order traversal adds a parent before its children. Example: a root with hint text, a
     * child with none and a grandchild with autofill hints adds the root and then the grandchild.
     */
    private void parseLocked(boolean forFill, AssistStructure.ViewNode viewNode, Context context) {

        // Any one of the three signals is enough; a node with none of them is still descended
        // into.
        if (((viewNode.getAutofillHints() != null && viewNode.getAutofillHints().length > 0) ||
                (viewNode.getHint() != null && viewNode.getHint().length() > 0) ||
                (viewNode.getHtmlInfo() != null && viewNode.getHtmlInfo().getTag() != null))) {
            if (forFill) {
                mAutofillFields.add(new AutofillFieldMetadata(context, viewNode));
            } else {
                mFilledAutofillFieldCollection.add(new FilledAutofillField(context, viewNode));
            }

        }

        parseNodeChildren(forFill, viewNode, context);
    }

    /**
     * Recursion depth equals the depth of the view tree.
     */
    private void parseNodeChildren(boolean forFill, AssistStructure.ViewNode viewNode, Context context) {

        int childrenSize = viewNode.getChildCount();
        if (childrenSize > 0) {
            for (int i = 0; i < childrenSize; i++) {
                parseLocked(forFill, viewNode.getChildAt(i), context);
            }
        }
    }

    public AutofillFieldMetadataCollection getAutofillFields() {
        return mAutofillFields;
    }


    public FilledAutofillFieldCollection getClientFormData() {
        return mFilledAutofillFieldCollection;
    }

    public String getPackage() {
        return mPackage;
    }

    public String getClassName() {
        return mClassName;
    }
}
