/*
 * Parses the bundled XSD into a tree of Elements, once, while the object is being constructed. The
 * constructor walks the top-level xs:element nodes. parseElement then recurses through each
 * complexType's groups to attach children, and adds each element that counts as a field to mFields
 * once its subtree is built. getElement later resolves a dotted path by walking that tree one name
 * at a time. A failure anywhere in parsing is reported and swallowed, which leaves both lists
 * holding only what was built before the failure.
 */
package net.oneformapp.schema;

import android.content.Context;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.utilities.SchemaTranslation;

import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The profile schema: the bundled XSD named by FillrSchemaConfig.schema, parsed into Elements.
 */
public class Schema {

    /**
     * Only child nodes in this namespace are read, so text, comments and foreign elements are
     * skipped.
     */
    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    private final List<Element> mRootElements = new ArrayList<Element>();
    private final List<Element> mFields = new ArrayList<Element>();

    /**
     * Any exception here is reported and not rethrown, so the object always exists even when the
     * schema could not be read. This covers a missing asset, malformed XML, an element without a
     * name attribute, or a maxOccurs that is neither numeric nor unbounded.
     */
    protected Schema(Context context) {
        try {
            InputStream in = context.getAssets().open(FillrSchemaConfig.schema.getFileName());
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Without namespace awareness getNamespaceURI and getLocalName return null, and
                // xsdChildren would then match nothing.
                factory.setNamespaceAware(true);
                Node root = factory.newDocumentBuilder().parse(in).getDocumentElement();
                for (Node node : xsdChildren(root, "element")) {
                    mRootElements.add(parseElement(node, null));
                }
            } finally {
                // Closes the asset even when parsing throws; the exception still reaches the outer
                // catch.
                in.close();
            }
        } catch (Exception e) {
            ErrorReportHandler.reportException(e);
        }
    }

    private Element parseElement(Node node, Element parent) {
        Node maxOccurs = node.getAttributes().getNamedItem("maxOccurs");
        // maxOccurs="unbounded" or "3" makes an array element, while "1" or no attribute does not.
        // Any other non-numeric value throws NumberFormatException, which the constructor catches.
        boolean isArray = maxOccurs != null && ("unbounded".equals(maxOccurs.getNodeValue())
                || Integer.parseInt(maxOccurs.getNodeValue()) > 1);
        Element element = new Element(node.getAttributes().getNamedItem("name").getNodeValue(), parent, isArray);
        for (Node type : xsdChildren(node, "complexType")) {
            // A null local name takes every XSD child of the complexType (sequence, choice, all
            // and so on). The flag is set once per group, so when there are several groups the
            // last one decides.
            for (Node group : xsdChildren(type, null)) {
                // The flag is set before the children are parsed because each child's isField
                // check reads its parent's flag. This keeps the options of an xs:choice out of
                // mFields.
                element.setSingleSelection("choice".equals(group.getLocalName()));
                for (Node child : xsdChildren(group, "element")) {
                    element.addChild(parseElement(child, element));
                }
            }
        }
        // Checked only after the children are attached, since isField depends on whether the
        // element has any children.
        if (element.isField()) {
            mFields.add(element);
        }
        return element;
    }

    /**
     * Returns element children in document order; with a null localName, every XSD element child
     * is returned.
     */
    private static List<Node> xsdChildren(Node node, String localName) {
        List<Node> children = new ArrayList<Node>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && XSD_NAMESPACE.equals(child.getNamespaceURI())
                    && (localName == null || localName.equals(child.getLocalName()))) {
                children.add(child);
            }
        }
        return children;
    }

    public List<Element> getRootElements() {
        return mRootElements;
    }

    /**
     * Every field of the schema (see Element.isField), in schema order.
     */
    public List<Element> getFields() {
        return mFields;
    }

    public int getTotalCountFields() {
        return mFields.size();
    }

    /**
     * The element for a path key; array indexes in the key are ignored. Null when the schema has
     * no such element.
     */
    public Element getElement(String pathKey) {
        String key = SchemaTranslation.stripArraySuffix(pathKey);
        List<Element> level = mRootElements;
        Element found = null;
        // Walks one level per dotted name. For example, PersonalDetails.FirstName is found among
        // the root elements first, and FirstName is then found among PersonalDetails' children.
        // The inner loop does not break, so when siblings share a name, the last one wins.
        for (String name : key.split("\\.")) {
            found = null;
            for (Element element : level) {
                if (element.getName().equals(name)) {
                    found = element;
                }
            }
            // The first name with no match ends the walk with null, without looking at the rest of
            // the key.
            if (found == null) {
                return null;
            }
            level = found.getChildren();
        }
        return found;
    }
}
